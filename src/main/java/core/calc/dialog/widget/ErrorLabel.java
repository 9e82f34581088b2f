package core.calc.dialog.widget;

import javax.swing.JLabel;

/**
 * The error mark of the formula bar; its tooltip holds the message of the last input error.
 */
public class ErrorLabel extends JLabel {

    public ErrorLabel() {
        setVisible(false);
    }

    /** Shows the message as the tooltip of the error mark. */
    public void showError(String message) {
        setToolTipText(message);
        setVisible(message != null);
    }
}
