package app.dialog.zoom;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Zoom dialog of a sheet view.
 * <p>
 * Stand-in for the dialog's pages: it opens with OK and Cancel; {@link #isConfirmed()} says how
 * it was closed.
 */
public class ZoomDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public ZoomDialog(Object view, Frame owner, boolean modal) {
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

    /** Applies a zoom typed as a percent ("75" or "75%"); false when the text is not a zoom. */
    public boolean apply(String text) {
        try {
            float percent = Float.parseFloat(text.trim().replace("%", ""));
            if (percent < 10 || percent > 400) {
                return false;
            }
            ZoomSettings.getInstance().setZoom(percent / 100f);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
