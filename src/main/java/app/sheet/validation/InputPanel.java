package app.sheet.validation;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The input message page of the data validation dialog: whether to show a message when the cell
 * is selected, its title and its text.
 */
public class InputPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Longest title and message a validation keeps. */
    public static final int MAX_TITLE = 32;
    public static final int MAX_MESSAGE = 255;

    public JCheckBox showMessageCheck = new JCheckBox();
    public JTextField titleField = new JTextField();
    public JTextArea messageArea = new JTextArea(5, 30);

    public InputPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(showMessageCheck, BorderLayout.NORTH);
        top.add(titleField, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(messageArea), BorderLayout.CENTER);
        resetToDefaults();
    }

    /** True when the title and the message fit the lengths a validation keeps. */
    public boolean validateInput() {
        return titleField.getText().length() <= MAX_TITLE && messageArea.getText().length() <= MAX_MESSAGE;
    }

    /** The message is shown, with no title and no text. */
    public void resetToDefaults() {
        showMessageCheck.setSelected(true);
        titleField.setText("");
        messageArea.setText("");
    }
}
