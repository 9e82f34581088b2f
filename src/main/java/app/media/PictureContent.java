package app.media;

import emo.doors.CellSheet;

/**
 * Class picture content used by the sheet program.
 */
public class PictureContent {
    int imageWidth;
    int imageHeight;
    CellSheet sheet;
    Object context;
    String imageData;

    public PictureContent() {
    }

    /** A picture of the encoded image data (ImageEncoder.encode) for the book's context. */
    public PictureContent(Object context, String imageData) {
        this.context = context;
        this.imageData = imageData;
    }

    public String getImageData() {
        return imageData;
    }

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
