package app.dialog.lookup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The Find dialog for text being edited (a text view, the equation editor or a cell's input): the
 * user types the text to look for; OK keeps it as the last search text of the target.
 */
public class LookupDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static String lastSearch = "";

    private final Object target;
    private final JTextField field = new JTextField(lastSearch, 24);

    public LookupDialog(Frame owner, boolean modal, Object target) {
        super(owner, modal);
        this.target = target;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            lastSearch = field.getText();
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(field, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public Object getTarget() {
        return target;
    }

    /** The text of the last confirmed search. */
    public static String getLastSearch() {
        return lastSearch;
    }
}
