package emo.dialog.texture;

/**
 * The class type of TextureDialog.
 */
public class TextureDialog {
    public boolean isOK;

    public int showTextureDialog() {
        return 0;
    }
}
