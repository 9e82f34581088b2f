package app.sheet.action.nav;

import app.input.SheetView;
import app.ref.CellRef;
import java.util.Vector;

/**
 * NavigationHelper of the sheet (app.sheet.action.nav).
 */
public class NavigationHelper {

    public static void addRange(Vector p0, CellRef p1) {
        // GEN
        
    }

    public static void selectExternal(SheetView p0) {
        // GEN
        
    }
}
