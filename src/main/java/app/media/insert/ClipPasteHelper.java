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

    public void setFilePath(String stringValue) {
        this.filePath = stringValue;
    }

    public void setMediaType(int n) {
        this.mediaType = n;
    }

    public void setSheetId(int n) {
        this.sheetId = n;
    }

    public void setName(int n, String stringValue) {
    }
}
