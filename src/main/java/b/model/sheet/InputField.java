package b.model.sheet;

import javax.swing.JTextField;

/**
 * The text field where cell input is typed, shown above the sheet.
 */
public class InputField extends JTextField {

    public InputField() {
        super();
    }

    /** Number of characters typed. */
    public int getLength() {
        return getDocument().getLength();
    }
}
