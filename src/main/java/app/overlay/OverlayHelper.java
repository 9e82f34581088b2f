package app.overlay;

import app.model.sheet.Workbook;

/**
 * Class overlay helper used by the sheet program.
 */
public class OverlayHelper {
    public static OverlayHelper getInstance(Workbook workbook) {
        return null;
    }

    public void updateBreaks(int[] ints, int[] ints2) {
    }
}
