package app.quick.status.calc;

import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import emo.system.AppContext;

/**
 * The status-bar calculation: the function chosen on the function bar (SUM, COUNT, AVERAGE,
 * COUNTA, MAX or MIN) becomes the statistic the status bar shows, and the active view's input
 * controller shows it for the selection (InputController.refreshSelection).
 */
public class StatusCalc {
    /** The functions in the order of InputController's six values (bit i of the stored choice). */
    static final String[] FUNCTIONS = {"AVERAGE", "COUNTA", "COUNT", "MAX", "MIN", "SUM"};

    /** Shows the function bar's function for the default main control. */
    public static void update() {
        update(AppContext.defaultContext);
    }

    /** Makes the function bar's function the status bar's statistic and shows it for the selection. */
    public static void update(AppContext app) {
        if (app == null || !(app.getActiveView() instanceof SheetView)) {
            return;
        }
        SheetView view = app.getActiveView();
        String function = app.inputBar == null ? null : app.inputBar.getFunction();
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i].equalsIgnoreCase(function)) {
                EmbedSSUtil.setStoredInt(app, 1 << i);
            }
        }
        if (view.getInputController() != null && view.getSheet() != null) {
            view.getInputController().refreshSelection(view.getSelectedRanges(), view.getSheet());
        }
    }
}
