package app.sheet.validation;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;

import java.util.Vector;

/**
 * The undo step of the data validation dialog: it keeps the sheet's validation ranges as they were
 * when it was made and as they are when it is ended, and puts the one or the other back on undo and
 * redo (the changes added to it run as well).
 */
public class RegionData extends ChangeList {

    private final SheetView view;
    private final Workbook book;
    private final SheetModel sheet;
    private final int sheetIndex;
    private final Vector before;
    private Vector after;

    public RegionData(SheetView view, Workbook book, SheetModel sheet, int sheetIndex, boolean flag) {
        super("设置单元格有效性");
        this.view = view;
        this.book = book;
        this.sheet = sheet;
        this.sheetIndex = sheetIndex;
        this.before = copy(sheet.getValidationRanges());
    }

    private static Vector copy(Vector ranges) {
        return ranges == null ? new Vector() : new Vector(ranges);
    }

    private void restore(Vector ranges) {
        Vector current = sheet.getValidationRanges();
        if (current != null) {
            current.clear();
            current.addAll(ranges);
        } else {
            sheet.setValidationRanges(new Vector(ranges));
        }
        if (view != null) {
            boolean circles = sheet instanceof PivotContainer && ((PivotContainer) sheet).circleInvalid;
            CellValidator.updateDropdown(view, book, sheet, circles, false);
            view.repaint();
        }
    }

    @Override
    public void end() {
        super.end();
        if (after == null) {
            after = copy(sheet.getValidationRanges());
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        restore(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restore(after == null ? before : after);
        return true;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }
}
