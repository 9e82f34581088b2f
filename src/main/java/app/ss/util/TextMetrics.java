package app.ss.util;

/**
 * Class text metrics used by the sheet program.
 */
public class TextMetrics {
    /** The width of the text in the dialogs' font (UIConstants.FONT). */
    public static int stringWidth(String stringValue) {
        return new java.awt.Canvas().getFontMetrics(emo.ebeans.UIConstants.FONT).stringWidth(stringValue);
    }
}
