/*
 * Static operations over document models, elements and clip sources, each with an empty body:
 * every call returns at once without touching its arguments, and the two methods that return a
 * value always give the same one.
 */
package app.sheet.edit;

import app.base.doc.node.Target;
import app.base.layout.cell.Element2;
import app.clip.source.ClipSource;
import app.editor.model.text.DocumentModel;
import app.model.sheet.SheetModel;
import app.text.cell.CellNode;

/**
 * ClipSession of the sheet (app.sheet.edit).
 */
public class ClipSession {

    /**
     * Both updateCell overloads, for a CellNode or a ClipSource, return without reading p0 or p1.
     */
    public static void updateCell(Element2 p0, CellNode p1) {
    }

    public static void updateCell(Element2 p0, ClipSource p1) {
    }

    public static void clearRange(DocumentModel p0, long[] p1) {
    }

    /**
     * p2 has no effect, and the range in p1 stays as given.
     */
    public static void moveRange(DocumentModel p0, long[] p1, boolean p2) {
    }

    public static void layout(DocumentModel p0, Object p1) {
    }

    public static void merge(DocumentModel p0, ClipSource p1, ClipSource p2) {
    }

    public static void extendCell(DocumentModel p0, Element2 p1, int p2, int p3, int p4, boolean p5) {
    }

    public static void updateAutoHeight(DocumentModel p0, Element2 p1) {
    }

    /**
     * No formula is stored: the cell at p2, p3 of p1 keeps its content.
     */
    public static void setFormula(DocumentModel p0, SheetModel p1, int p2, int p3, Object p4) {
    }

    public static void removeElement(Object p0) {
    }

    public static void setRowStyle(DocumentModel p0, Object p1, int p2, int p3, Object p4) {
    }

    /**
     * Always 0, whatever model and key are given.
     */
    public static int getDefaultStyle(DocumentModel p0, Object p1) {
        return 0;
    }

    /**
     * Always null for any of the nine arguments, so a caller has to handle a null result.
     */
    public static Object paste(int p0, Object p1, Target p2, boolean p3, DocumentModel p4, Object p5, Object p6, int p7, boolean p8) {
        return null;
    }

    public static void layoutRows(DocumentModel p0, ClipSource p1, int p2, Object p3) {
    }

    public static void insertRows(Element2 p0, Object p1, int p2, boolean p3) {
    }

    public static void insertLines(DocumentModel p0, Element2 p1, Object p2, int p3, boolean p4) {
    }

    public static void setRowHeights(Element2 p0, Object p1) {
    }

    public static void restoreFormula(Object p0, Object p1, ClipSource p2, DocumentModel p3) {
    }

    public static void refreshRange(DocumentModel p0, Object p1, int p2) {
    }
}
