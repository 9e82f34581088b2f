package core.engine;

import app.calc.cell.FormulaCell;

/**
 * Text helpers of the calculation engine.
 */
public class TextUtil {

    private TextUtil() {
    }

    /** The formula of the cell as text, starting with "=". */
    public static String formulaToText(FormulaCell cell) {
        String text = cell == null ? null : cell.getText();
        if (text == null) {
            return "";
        }
        return text.startsWith("=") ? text : "=" + text;
    }

    /** True when both texts are equal, ignoring case and surrounding blanks. */
    public static boolean matches(String text, String other) {
        if (text == null || other == null) {
            return text == other;
        }
        return text.trim().equalsIgnoreCase(other.trim());
    }
}
