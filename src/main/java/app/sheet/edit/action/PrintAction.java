package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.PrintRangeManager;
import emo.doors.undo.Change;

/**
 * The undoable change of the print areas of a workbook: it is made before the areas change and
 * keeps their texts; undo puts those back, redo the areas the change left.
 */
public class PrintAction extends Change {
    private final Workbook workbook;
    private final Object context;
    private final Object names;
    private final String[] before;
    private String[] after;

    public PrintAction(Workbook workbook) {
        this.workbook = workbook;
        this.context = workbook;
        this.names = null;
        this.before = areas(workbook);
    }

    public PrintAction(Object context, Object names) {
        this.workbook = context instanceof Workbook ? (Workbook) context : null;
        this.context = context;
        this.names = names;
        this.before = areas(workbook);
    }

    /** The print area text of each sheet of book. */
    private static String[] areas(Workbook book) {
        if (book == null) {
            return new String[0];
        }
        String[] texts = new String[book.getSheetCount()];
        for (int i = 0; i < texts.length; i++) {
            SheetModel sheet = book.getSheetAt(i);
            texts[i] = sheet == null ? "" : PrintRangeManager.getPrintAreaText(book, sheet);
        }
        return texts;
    }

    private void apply(String[] texts) {
        if (workbook == null || texts == null) {
            return;
        }
        for (int i = 0; i < texts.length && i < workbook.getSheetCount(); i++) {
            SheetModel sheet = workbook.getSheetAt(i);
            if (sheet != null) {
                PrintRangeManager.setPrintArea(workbook, sheet, texts[i], true);
            }
        }
    }

    public Object getContext() {
        return context;
    }

    public Object getNames() {
        return names;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = areas(workbook);
        apply(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(after);
        return true;
    }
}
