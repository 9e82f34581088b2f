package app.dialog.border;

import app.border.BorderDialogHandler;
import app.style.border.BorderSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Borders dialog of the selected cells, opened on a tab with the current border settings; its handler applies the result.
 * <p>
 * Stand-in for the dialog's pages: it opens with OK and Cancel; {@link #isConfirmed()} says how
 * it was closed.
 */
public class BorderDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public BorderDialog(Frame owner, boolean modal, int tab, BorderSettings settings, BorderDialogHandler handler) {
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

    private static java.awt.Color gridColor = java.awt.Color.LIGHT_GRAY;

    /** The colour the dialog shows for the sheet's gridlines. */
    public static void setGridColor(java.awt.Color color) {
        gridColor = color;
    }

    public static java.awt.Color getGridColor() {
        return gridColor;
    }
}
