package app.ui.dialog;

import java.awt.Color;

/**
 * Class color picker used by the sheet program.
 */
public class ColorPicker {
    public static Color pick(int n, Object frame, String stringValue, Color color) {
        return null;
    }
}
