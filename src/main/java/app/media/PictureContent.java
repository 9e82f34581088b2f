package app.media;

import emo.doors.CellSheet;

/**
 * Class picture content used by the sheet program.
 */
public class PictureContent {
    int imageWidth;
    int imageHeight;
    CellSheet sheet;

    public void setSheet(CellSheet sheet) {
        this.sheet = sheet;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
