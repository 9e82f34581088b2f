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

    public void setName(int sheetId, String stringValue) {
    }
}
