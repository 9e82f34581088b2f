package app.controls.image;

/**
 * Image toggle button.
 */
public class ImageToggleButton {

    private ImageButtonUI uI;
    private String groupTitle;
    private boolean selected;

    public ImageToggleButton(char ch, boolean flag, int n) {
    }

    public void setUI(ImageButtonUI imageButtonUI) {
        this.uI = imageButtonUI;
    }

    public void setGroupTitle(String text) {
        this.groupTitle = text;
    }

    public void setSelected(boolean flag) {
        this.selected = flag;
    }
}
