package app.dialog.zoom;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The Zoom dialog of a sheet view.
 * <p>
 * The zoom is typed as a percent; OK applies it to the view. {@link #isConfirmed()} says how it
 * was closed.
 */
public class ZoomDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;
    private final Object view;
    private final JTextField percent = new JTextField(6);

    public ZoomDialog(Object view, Frame owner, boolean modal) {
        super(owner, modal);
        this.view = view;
        if (view instanceof app.input.SheetView) {
            percent.setText(String.valueOf(Math.round(((app.input.SheetView) view).getZoom() * 100)));
        }
        getContentPane().add(percent, BorderLayout.CENTER);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            // a zoom refused leaves the dialog open to type another
            if (!apply(percent.getText())) {
                return;
            }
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

    /** OK applies the typed zoom to the view. */
    protected void onOk() {
        if (apply(percent.getText()) && view instanceof app.input.SheetView) {
            ((app.input.SheetView) view).setZoom(ZoomSettings.getZoom());
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Applies a zoom typed as a percent ("75" or "75%"); false when the text is not a zoom, which
     * is refused with the zoom box's messages (FormatMenuHandler.setZoom): w10085 for no number,
     * w10327 for one out of 10% to 400%.
     */
    public boolean apply(String text) {
        try {
            float percent = Float.parseFloat(text.trim().replace("%", ""));
            if (percent < 10 || percent > 400) {
                emo.system.MessageBox.showFormatted(this, "w10327", "" + 10 + " 和 " + "400", "");
                return false;
            }
            ZoomSettings.getInstance().setZoom(percent / 100f);
            return true;
        } catch (NumberFormatException e) {
            emo.system.MessageBox.show("w10085");
            return false;
        }
    }
}
