package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.doors.obj.DocObject;
import app.overlay.PrintRangeManager;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import emo.doors.undo.Change;

import java.util.Vector;

/**
 * The undoable change of the print areas and defined names of a workbook: it is made before they
 * change and keeps their texts and a copy of the names; undo puts those back, redo what the change
 * left.
 */
public class PrintAction extends Change {
    private final Workbook workbook;
    private final Object context;
    private final Object names;
    private final String[] before;
    private String[] after;
    private final Vector namesBefore;
    private Vector namesAfter;

    public PrintAction(Workbook workbook) {
        this.workbook = workbook;
        this.context = workbook;
        this.names = null;
        this.before = areas(workbook);
        this.namesBefore = copyNames(workbook);
    }

    public PrintAction(Object context, Object names) {
        this.workbook = context instanceof Workbook ? (Workbook) context : null;
        this.context = context;
        this.names = names;
        this.before = areas(workbook);
        this.namesBefore = copyNames(workbook);
    }

    /** A copy of each name the book defines (Define Name, Delete, Create, print areas). */
    private static Vector copyNames(Workbook book) {
        PrintRangeManager mgr = PrintRangeManager.forContext(book);
        Vector copy = new Vector();
        if (mgr != null) {
            for (Object entry : mgr.getAllNames()) {
                copy.add(((DocObject) entry).clone());
            }
        }
        return copy;
    }

    /** Makes the names the book defines those saved (copied again), and computes the formulas again. */
    private void restoreNames(Vector saved) {
        PrintRangeManager.getOrCreate(workbook, true).replaceAll2(copyOf(saved));
        RangeTracker.updateNameRefs(workbook, null, true, false);
        RecalcEngine.recalcNaturalIfReady(workbook);
    }

    private static Vector copyOf(Vector saved) {
        Vector copy = new Vector();
        for (Object entry : saved) {
            copy.add(((DocObject) entry).clone());
        }
        return copy;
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
        if (workbook != null) {
            namesAfter = copyNames(workbook);
            restoreNames(namesBefore);
        }
        apply(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (workbook != null && namesAfter != null) {
            restoreNames(namesAfter);
        }
        apply(after);
        return true;
    }
}
