package app.dialog.cell;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The dialog that edits the content of the active cell of a sheet.
 * <p>
 * Stand-in for the dialog's pages: it opens modal with OK and Cancel; {@link #isConfirmed()}
 * says how it was closed.
 */
public class CellEditDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public CellEditDialog(AppContext context, Frame owner, SheetModel sheet, boolean modal) {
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
