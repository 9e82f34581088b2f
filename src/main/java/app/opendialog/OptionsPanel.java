package app.opendialog;

import javax.swing.JPanel;

/**
 * The extra options of an open dialog: the object and texts it was set up with, and whether the
 * network workspace can be used.
 */
public class OptionsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private boolean netEnabled;
    private Object owner;
    private String[] texts;

    public void setup(Object owner, String text1, String text2, String text3) {
        this.owner = owner;
        this.texts = new String[] {text1, text2, text3};
    }

    public void setNetEnabled(boolean netEnabled) {
        this.netEnabled = netEnabled;
    }

    public boolean isNetEnabled() {
        return netEnabled;
    }

    public Object getOwner() {
        return owner;
    }

    public String[] getTexts() {
        return texts;
    }

    public void release() {
        owner = null;
        texts = null;
    }
}
