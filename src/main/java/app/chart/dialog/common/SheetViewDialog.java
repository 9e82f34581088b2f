package app.chart.dialog.common;

import app.input.SheetView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The view options of a sheet view (gridlines, headings, zoom ...), opened over the view; the
 * caller shows it.
 * <p>
 * Stand-in for the dialog's pages: it has OK and Cancel and keeps the view.
 */
public class SheetViewDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final SheetView view;
    private boolean confirmed;

    public SheetViewDialog(Frame owner, SheetView view, boolean modal) {
        super(owner, modal);
        this.view = view;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            confirmed = true;
            if (this.view != null) {
                this.view.repaint();
            }
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    public SheetView getView() {
        return view;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
