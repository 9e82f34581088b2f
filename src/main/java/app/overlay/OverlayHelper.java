package app.overlay;

import app.model.sheet.Workbook;

/**
 * Class overlay helper used by the sheet program.
 */
public class OverlayHelper {
    public static OverlayHelper getInstance(Workbook book) {
        return null;
    }

    public void updateBreaks(int[] ints, int[] existingRows) {
    }
}
