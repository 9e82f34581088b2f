package app.cell.paint;

import app.core.sheet.Sheet;
import emo.system.AppContext;

import java.awt.Component;

/**
 * Repaints a block of cells of a sheet (rows row..row+rows-1, columns col..col+cols-1) in the
 * views that show it.
 */
public class RangePainter {

    public static void repaint(int row, int col, int rows, int cols, Sheet sheet) {
        AppContext context = sheet == null ? null : sheet.getAppContext();
        Object view = context == null ? null : context.getActiveView();
        if (view instanceof Component) {
            ((Component) view).repaint();
        }
    }
}
