package app.media.insert;

/**
 * Class clip paste helper used by the sheet program.
 */
public class ClipPasteHelper {
    String filePath;
    int mediaType;
    int sheetId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String fileName) {
        this.filePath = fileName;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setSheetId(int sheetId) {
        this.sheetId = sheetId;
    }

    String name;

    /** The name shown for the media (its file name without the extension). */
    public void setName(int sheetId, String stringValue) {
        this.sheetId = sheetId;
        this.name = stringValue;
    }

    public String getName() {
        return name;
    }

    /** The formula bar shows the media's name, as the cell does. */
    @Override
    public String toString() {
        return name;
    }

    public int getMediaType() {
        return mediaType;
    }
}
