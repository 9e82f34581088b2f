package app.sheet.text;

import app.model.sheet.SheetModel;
import app.text.model.TextRun;

/**
 * Joins text runs into one cell text.
 */
public class TextMerger {

    private TextMerger() {
    }

    /** The text of the runs joined into one cell text. */
    public static String merge(SheetModel sheet, TextRun[] runs) {
        StringBuilder sb = new StringBuilder();
        if (runs != null) {
            for (TextRun run : runs) {
                if (run != null && run.getText() != null) {
                    sb.append(run.getText());
                }
            }
        }
        return sb.toString();
    }
}
