package emo.dialog.texture;

import emo.doors.AttributeTable;

/**
 * The texture dialog of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TextureDialog {
    public boolean isOK;
    private Object mainControl;
    private Object frame;
    private AttributeTable ba;
    private int fc;
    private Object nullValue;

    public TextureDialog(Object mainControl, Object frame, AttributeTable attributeTable, String title, int fill, Object nullValue, int mode) {
        this.mainControl = mainControl;
        this.frame = frame;
        this.ba = attributeTable;
        this.fc = fill;
        this.nullValue = nullValue;
    }


    public int showTextureDialog() {
        return 0;
    }
}
