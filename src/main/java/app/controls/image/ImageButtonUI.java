package app.controls.image;

import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * The look of image toggle buttons of one kind (for example the envelope orientations): the kind
 * selects the set of images.
 */
public class ImageButtonUI extends BasicToggleButtonUI {

    private final byte kind;

    public ImageButtonUI(byte kind) {
        this.kind = kind;
    }

    public byte getKind() {
        return kind;
    }
}
