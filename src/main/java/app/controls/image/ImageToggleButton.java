package app.controls.image;

import javax.swing.JToggleButton;

/**
 * A toggle button that shows image {@code index} of its set; buttons of one group title act as a
 * group in the dialog that lays them out.
 */
public class ImageToggleButton extends JToggleButton {

    private static final long serialVersionUID = 1L;

    private final char set;
    private final int index;
    private String groupTitle;

    public ImageToggleButton(char set, boolean selected, int index) {
        super((String) null, selected);
        this.set = set;
        this.index = index;
    }

    public char getImageSet() {
        return set;
    }

    public int getIndex() {
        return index;
    }

    public void setUI(ImageButtonUI ui) {
        super.setUI(ui);
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }
}
