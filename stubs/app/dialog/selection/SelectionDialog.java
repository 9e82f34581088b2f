package app.dialog.selection;

import app.text.view.DocumentView;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Go To Special (selection) dialog of a sheet or of a text view.
 * <p>
 * Stand-in for the dialog's pages: it opens modal with OK and Cancel; {@link #isConfirmed()}
 * says how it was closed.
 */
public class SelectionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public SelectionDialog(AppContext context, Frame owner, boolean modal, DocumentView view) {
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

    public SelectionDialog(AppContext context, Frame owner, boolean modal) {
        this(context, owner, modal, null);
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
