package app.sheet.pivot.layout;

import app.input.SheetView;
import app.sheet.dialog.field.FieldListDialog;
import emo.ss.dialog.pivot.PivotResultDialog;

/**
 * PivotDialogRegistry of the sheet (app.sheet.pivot.layout).
 */
public class PivotDialogRegistry {
    public static Object dialog;

    public static PivotResultDialog getRowLabels(SheetView p0) {
        // GEN
        return null;
    }

    public static void buildOptionLabels(PivotResultDialog p0) {
        // GEN
        
    }

    public static void buildOptionLabels(FieldListDialog p0) {
        // GEN
        
    }

    public static boolean isOverButton(SheetView p0, int p1, int p2) {
        // GEN
        return false;
    }

    public static void hideDialogs(SheetView p0) {
        // GEN
        
    }

    public static PivotResultDialog findDialog(SheetView p0) {
        // GEN
        return null;
    }

    public static PivotResultDialog getDialog(SheetView p0) {
        // GEN
        return null;
    }

    public static void setDialog(PivotResultDialog p0) {
        PivotDialogRegistry.dialog = p0;
    }
}
