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

    public TextureDialog(Object a0, Object a1, AttributeTable a2, String a3, int a4, Object a5, int a6) {
        this.mainControl = a0;
        this.frame = a1;
        this.ba = a2;
        this.fc = a4;
        this.nullValue = a5;
    }


    public int showTextureDialog() {
        return 0;
    }
}
