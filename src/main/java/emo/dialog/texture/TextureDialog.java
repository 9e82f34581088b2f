package emo.dialog.texture;

/**
 * The texture dialog of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TextureDialog {
    public boolean isOK;

    public int showTextureDialog() {
        return 0;
    }
}
