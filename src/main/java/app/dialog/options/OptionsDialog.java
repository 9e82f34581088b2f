package app.dialog.options;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Options dialog of the program, showing the stored options; its handler applies the result.
 * <p>
 * Stand-in for the dialog's pages: it opens modal with OK and Cancel; {@link #isConfirmed()}
 * says how it was closed.
 */
public class OptionsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public OptionsDialog(Frame owner, boolean modal, OptionsData data, Object handler) {
        super(owner, true);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            confirmed = true;
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
