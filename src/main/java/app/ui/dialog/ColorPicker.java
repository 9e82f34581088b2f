package app.ui.dialog;

import java.awt.Color;

/**
 * The colour picker of the fill and font colour commands: a modal colour chooser.
 */
public class ColorPicker {
    /** The colour chosen in a chooser titled stringValue that starts on color; null when cancelled. */
    public static Color pick(int n, Object frame, String stringValue, Color color) {
        return javax.swing.JColorChooser.showDialog((java.awt.Component) frame, stringValue, color);
    }
}
