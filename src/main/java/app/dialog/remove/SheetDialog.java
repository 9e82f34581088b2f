package app.dialog.remove;

import app.model.sheet.Workbook;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Delete dialog for cells of a workbook's active sheet (shift cells up or left, whole rows or columns).
 * <p>
 * Stand-in for the dialog's pages: it opens with OK and Cancel; {@link #isConfirmed()} says how
 * it was closed.
 */
public class SheetDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public SheetDialog(Workbook book, Frame owner, boolean modal) {
        super(owner, modal);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            confirmed = true;
            onOk();
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(getOwner());
        if (true) {
            setVisible(true);
        }
    }

    /** What OK does besides closing. */
    protected void onOk() {
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
