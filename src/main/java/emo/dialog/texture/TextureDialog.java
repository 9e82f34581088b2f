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

    public TextureDialog(Object mainControl, Object frame, AttributeTable attributeTable, String a3, int a4, Object nullValue, int a6) {
        this.mainControl = mainControl;
        this.frame = frame;
        this.ba = attributeTable;
        this.fc = a4;
        this.nullValue = nullValue;
    }


    public int showTextureDialog() {
        return 0;
    }
}
