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

    public void setImage(javax.swing.ImageIcon icon) {
        setIcon(icon);
    }

    /** Puts the button on the panel at the bounds and reports its clicks to the listener. */
    public void added(java.awt.Container panel, int x, int y, int width, int height,
            java.awt.event.ActionListener listener) {
        setBounds(x, y, width, height);
        if (listener != null) {
            addActionListener(listener);
        }
        panel.add(this);
    }
}
