package app.cell.data.edit;

import emo.system.AppContext;

/**
 * Ends the edit of the active cell of a main control: commit takes the typed input into the cell,
 * stop ends the edit (keeping or dropping the input).
 */
public class CellEditHelper {

    public static void commitEditing(AppContext context) {
        if (context != null) {
            context.finishEditing();
        }
    }

    public static void stopEditing(AppContext context, boolean keep) {
        if (context != null) {
            if (!keep && context.getActiveView() != null) {
                context.getActiveView().cancelEditing();
            }
            context.finishEditing();
        }
    }
}
