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
 * The Insert, Symbol... dialog for text being edited (a text view, the equation editor or a cell's
 * input): the user types the symbol; OK inserts it into a cell's input and keeps it as the last text.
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
            // the text goes in where the command was given: the active cell's input
            if (target instanceof app.conditional.TextInputHandler && !lastSearch.isEmpty()) {
                ((app.conditional.TextInputHandler) target).insertText(lastSearch, null);
            }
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
