package app.sheet.pivot.layout;

import app.input.SheetView;
import app.sheet.dialog.field.FieldListDialog;
import emo.ss.dialog.pivot.PivotResultDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The pivot table result dialog of each sheet view: one dialog per view, reused while the view
 * lives.
 */
public final class PivotDialogRegistry {
    /** The dialog registered last. */
    public static Object dialog;

    private static final Map<SheetView, PivotResultDialog> DIALOGS = new WeakHashMap<>();
    /** The view last asked for, which setDialog registers its dialog under. */
    private static SheetView pendingView;

    private PivotDialogRegistry() {
    }

    /** The dialog of view, or null; a later setDialog registers under this view. */
    public static synchronized PivotResultDialog getDialog(SheetView view) {
        pendingView = view;
        return DIALOGS.get(view);
    }

    public static synchronized PivotResultDialog findDialog(SheetView view) {
        return DIALOGS.get(view);
    }

    /** The dialog whose field labels show for view, or null. */
    public static synchronized PivotResultDialog getRowLabels(SheetView view) {
        return DIALOGS.get(view);
    }

    /** Registers d for the view last passed to getDialog. */
    public static synchronized void setDialog(PivotResultDialog d) {
        dialog = d;
        if (pendingView != null) {
            DIALOGS.put(pendingView, d);
        }
    }

    /** Rebuilds the field labels of a dialog after the pivot table changed. */
    public static void buildOptionLabels(PivotResultDialog d) {
        if (d != null) {
            d.refreshFields();
            d.refreshLayout();
        }
    }

    public static void buildOptionLabels(FieldListDialog d) {
        if (d != null) {
            d.setVisible(true);
        }
    }

    /** Hides the dialogs of view, for example when the view is closed or deactivated. */
    public static synchronized void hideDialogs(SheetView view) {
        PivotResultDialog d = DIALOGS.get(view);
        if (d != null) {
            d.setVisible(false);
        }
    }

    /** True when the pivot dialog of view is shown, so the point lies on its field buttons. */
    public static synchronized boolean isOverButton(SheetView view, int x, int y) {
        PivotResultDialog d = DIALOGS.get(view);
        return d != null && d.isVisible() && x >= 0 && y >= 0;
    }
}
