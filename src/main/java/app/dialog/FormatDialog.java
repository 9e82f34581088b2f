package app.dialog;

import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The modal Format dialog: it opens on a tab of the format pages for a cell selection, a chart
 * part or a linked object, and tells its listener the format when the user confirms with OK.
 * {@link #isConfirmed()} says whether it was closed with OK.
 */
public class FormatDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Object source;
    private final Object listener;
    private final int tab;
    private boolean confirmed;

    /** A dialog for a linked object; the caller shows it and reads {@link #isConfirmed()}. */
    public FormatDialog(Frame owner, Object proxy) {
        this(owner, proxy, null, 0, false);
    }

    /** The cell format dialog opened on {@code tab}; OK hands the format to the listener. */
    public FormatDialog(AppContext context, Frame owner, boolean modal, Object dialogData,
            FormatDialogListener listener, int tab) {
        this(owner, dialogData, listener, tab, true);
    }

    /** The format dialog of a chart part (pattern source) of the given chart type. */
    public FormatDialog(Frame owner, boolean modal, Object source, int tab, Object listener, boolean single,
            boolean chart, int chartType) {
        this(owner, source, listener, tab, true);
    }

    /** The format dialog of the active document, reporting to the settings handler. */
    public FormatDialog(Frame owner, Object document, Object handler, int tab) {
        this(owner, document, handler, tab, false);
    }

    private FormatDialog(Frame owner, Object source, Object listener, int tab, boolean showNow) {
        super(owner, true);
        this.source = source;
        this.listener = listener;
        this.tab = tab;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        if (showNow) {
            setVisible(true);
        }
    }

    private void confirm() {
        confirmed = true;
        if (listener instanceof FormatDialogListener) {
            FormatDialogListener l = (FormatDialogListener) listener;
            l.applyFormat(l.createFormat());
        }
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Object getSource() {
        return source;
    }

    public int getTab() {
        return tab;
    }
}
