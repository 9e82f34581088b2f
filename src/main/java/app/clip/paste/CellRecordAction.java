package app.clip.paste;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.ref.CellRef;
import app.sheet.formula.dependency.DependencyTracker;
import emo.doors.undo.Change;
import emo.system.AppContext;

import java.util.Vector;

/**
 * The formulas a move of cells pointed elsewhere (CellPasteHelper.collectPasteChanges): four
 * vectors, the moved-reference undo and redo, the overlap undo and redo, each of triples cell,
 * tokens, refresh flag. Undo gives the formulas their old tokens, redo the new ones.
 */
public class CellRecordAction extends Change {

    private final AppContext context;
    private final Vector[] records;

    public CellRecordAction(AppContext context, Vector[] records) {
        this.context = context;
        this.records = records == null ? new Vector[0] : records;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(0);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(1);
        return true;
    }

    /**
     * Puts the tokens of records first and first + 2 (undo 0, redo 1) into their formulas; undo
     * takes them in the reverse order, so a formula in both keeps the tokens it had first.
     */
    private void apply(int first) {
        for (int j = first; j < records.length; j += 2) {
            Vector v = records[first == 0 ? records.length - 2 - j : j];
            for (int i = 0; v != null && i + 2 < v.size(); i += 3) {
                CellRef cell = (CellRef) v.get(i);
                SheetModel sheet = context.getDocuments().find(cell.bookName).getWorkbook().getSheet(cell.sheetIndex);
                Object value = sheet.getCellValue(cell.row, cell.column);
                if (value instanceof Formula) {
                    sheet.setCellValue(cell.row, cell.column, null);
                    ((Formula) value).setTokens((emo.doors.value.CellValue[]) v.get(i + 1));
                    sheet.setCellValue(cell.row, cell.column, value);
                    if (Boolean.TRUE.equals(v.get(i + 2))) {
                        DependencyTracker.addCell(sheet, cell.row, cell.column, (Formula) value);
                    }
                }
            }
        }
    }

    public AppContext getContext() {
        return context;
    }

    public Vector[] getRecords() {
        return records;
    }

    /** Number of records of all kinds. */
    public int size() {
        int n = 0;
        for (Vector v : records) {
            n += v == null ? 0 : v.size();
        }
        return n;
    }
}
