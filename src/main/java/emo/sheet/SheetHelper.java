package emo.sheet;

import emo.system.AppContext;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * Helpers of SheetTable for views, scrolling and moving sheets.
 */
public final class SheetHelper {

    private SheetHelper() {
    }

    /** Repaints every open view of the program. */
    public static void repaintAll(AppContext app) {
        if (app != null && app.getMainFrame() != null) {
            app.getMainFrame().repaint();
        }
    }

    /** Takes the workbook out of the active state (its shapes are no longer edited). */
    public static void deactivate(SheetTable book, boolean keepSelection) {
        if (!keepSelection && book.getCurrent() != null) {
            book.getCurrent().setActiveCell(0, 0);
        }
    }

    public static void refreshApp(AppContext app) {
        repaintAll(app);
    }

    /** The indexes, in book sb, of the sheets listed in shapes (from position index on). */
    public static int[] getRangeIndices(SheetTable book, Vector shapes, Workbook sb, int index) {
        Workbook target = sb != null ? sb : book;
        if (shapes == null) {
            return new int[0];
        }
        int[] out = new int[Math.max(0, shapes.size() - index)];
        for (int i = index; i < shapes.size(); i++) {
            Object o = shapes.get(i);
            out[i - index] = o instanceof SheetModel ? target.indexOfItem((SheetModel) o) : -1;
        }
        return out;
    }

    /** The indexes of the sheets in shape whose name is name (any name when name is null). */
    public static int[] findIndices(SheetTable book, Vector shape, Workbook other, String name, int index, boolean flag) {
        Vector<Integer> found = new Vector<>();
        Workbook target = other != null ? other : book;
        for (int i = index; shape != null && i < shape.size(); i++) {
            Object o = shape.get(i);
            if (o instanceof SheetModel && (name == null || name.equalsIgnoreCase(((SheetModel) o).getName()))) {
                found.add(target.indexOfItem((SheetModel) o));
                if (flag) {
                    break;
                }
            }
        }
        int[] out = new int[found.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = found.get(i);
        }
        return out;
    }

    public static void refreshView(SheetTable book) {
        if (book.getModel() != null) {
            repaintAll(book.getModel().getApp());
        }
    }

    /** Scrolls the active sheet so that row (or column, when column is true) nr comes first. */
    public static void setScroll(SheetTable book, int nr, boolean column) {
        SheetModel sheet = book.getCurrent();
        if (sheet != null) {
            if (column) {
                sheet.setActiveCell(sheet.getActiveRow(), nr);
            } else {
                sheet.setActiveCell(nr, sheet.getActiveColumn());
            }
        }
    }

    /** Moves a sheet of book before sheet second of book first (or to the end when second is null). */
    public static void moveShape(SheetTable book, SheetModel shape, Workbook first, SheetModel second, boolean offset) {
        Workbook target = first != null ? first : book;
        int to = second != null ? target.indexOfItem(second) : target.getSheetCount();
        book.moveSheetsTo(offset ? to + 1 : to, new int[] {book.indexOfItem(shape)});
    }
}
