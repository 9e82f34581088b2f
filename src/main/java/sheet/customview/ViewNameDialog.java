/*
 * A dialog with a name field, a checkbox that starts checked, and OK and Cancel buttons that both
 * only hide it; the caller shows it, then reads isConfirmed, getViewName and
 * isHiddenSettingsIncluded once setVisible returns (for a modal dialog) or later.
 */
package sheet.customview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Asks for the name of a new custom view and whether hidden rows, columns and filter settings
 * are saved with it.
 */
public class ViewNameDialog extends JDialog {

    /**
     * These strings are used as the title and checkbox text as they stand, not looked up.
     */
    static final String TITLE_KEY = "Add View";
    static final String HIDDEN_KEY = "Hidden rows, columns and filter settings";

    private final JTextField nameField = new JTextField(20);
    private final JCheckBox hiddenSettings = new JCheckBox(HIDDEN_KEY, true);
    /**
     * False until OK is pressed; Cancel sets it false again, and closing the window another way
     * leaves its last value.
     */
    private boolean confirmed;

    public ViewNameDialog(Frame owner, boolean modal) {
        super(owner, TITLE_KEY, modal);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            confirmed = true;
            // Hiding instead of disposing keeps the field and checkbox values readable after
            // setVisible(true) returns.
            setVisible(false);
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> {
            confirmed = false;
            setVisible(false);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(nameField, BorderLayout.NORTH);
        getContentPane().add(hiddenSettings, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the name field presses OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** The name typed, without surrounding blanks. */
    public String getViewName() {
        return nameField.getText().trim();
    }

    public boolean isHiddenSettingsIncluded() {
        return hiddenSettings.isSelected();
    }
}
