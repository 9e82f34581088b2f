package app.sheet.edit;

import emo.system.AppContext;

/**
 * StyleSnapshot of the sheet (app.sheet.edit).
 */
public class StyleSnapshot {
    private String key;
    private int type;
    private int sheetIndex;
    private String book;
    private AppContext app;
    public Object name;
    public int index;
    public boolean cellStylesEdited;
    public boolean rowStylesEdited;

    public StyleSnapshot(AppContext app, String book, int sheetIndex, int type, String key) {
        this.app = app;
        this.book = book;
        this.sheetIndex = sheetIndex;
        this.type = type;
        this.key = key;
    }
}
