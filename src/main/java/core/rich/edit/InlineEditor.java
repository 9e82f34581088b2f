package core.rich.edit;

import javax.swing.JTextField;

/**
 * The text field that edits a cell in place.
 */
public class InlineEditor extends JTextField {

    public InlineEditor() {
        setBorder(null);
    }
}
