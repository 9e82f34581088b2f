/*
 * Records an in-cell object's eleven format values when it is built and exchanges them with the
 * object's current values on each undo and redo. swap reads the values now on the object, writes
 * the saved ones back and keeps the ones it read. So undo followed by redo alternates between the
 * two sets. The document id, sheet id, row, column and context are only stored and handed back by
 * the getters.
 */
package app.print.action;

import app.model.sheet.Linkable;
import emo.doors.undo.Change;

/**
 * The undo record of the format dialog of an object held in a cell: made before the dialog runs,
 * it keeps the object's format values (fill, line, size, rotation, scale, placement). Undo puts
 * those back and keeps the values the dialog set for redo.
 */
public class ObjectFormatChange extends Change {
    Linkable target;
    private Object context;
    private int documentId;
    private int sheetId;
    private int row;
    private int column;
    private int[] saved;

    public ObjectFormatChange() {
    }

    public ObjectFormatChange(Object objectValue, int documentId, int sheetId, int row, int column, Linkable target) {
        this.target = target;
        this.context = objectValue;
        this.documentId = documentId;
        this.sheetId = sheetId;
        this.row = row;
        this.column = column;
        // Read before the dialog changes anything. A null target leaves saved null, and swap then
        // does nothing.
        this.saved = read(target);
    }

    @Override
    public boolean undo() {
        // When the inherited undo refuses, the object's values are left untouched.
        if (!super.undo()) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swap();
        return true;
    }

    private void swap() {
        if (target == null || saved == null) {
            return;
        }
        // Must be read before write overwrites them. With a saved fill of 5 and a current fill of
        // 9, after swap the fill is 5 and saved holds 9.
        int[] now = read(target);
        write(target, saved);
        saved = now;
    }

    private static int[] read(Linkable t) {
        if (t == null) {
            return null;
        }
        // The index order here must match write: 0 is the fill colour and 10 is the placement.
        return new int[] {t.getFillColor(), t.getLineColor(), t.getLineStyle(), t.getLineWidth(), t.getTransparency(),
                t.getWidth(), t.getHeight(), t.getRotation(), t.getHorizontalScale(), t.getVerticalScale(),
                t.getPlacement()};
    }

    private static void write(Linkable t, int[] v) {
        t.setFillColor(v[0]);
        t.setLineColor(v[1]);
        t.setLineStyle(v[2]);
        t.setLineWidth(v[3]);
        t.setTransparency(v[4]);
        t.setWidth(v[5]);
        t.setHeight(v[6]);
        t.setRotation(v[7]);
        t.setHorizontalScale(v[8]);
        t.setVerticalScale(v[9]);
        t.setPlacement(v[10]);
    }

    public int getDocumentId() {
        return documentId;
    }

    public int getSheetId() {
        return sheetId;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Object getContext() {
        return context;
    }
}
