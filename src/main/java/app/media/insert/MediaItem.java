package app.media.insert;

/**
 * Class media item used by the sheet program.
 */
public class MediaItem {
    String text;
    String fileName;

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName(int n) {
        return null;
    }
}
