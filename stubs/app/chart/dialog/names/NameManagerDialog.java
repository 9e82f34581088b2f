package app.chart.dialog.names;

import app.input.SheetView;
import app.model.sheet.Workbook;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The name manager of a workbook: the defined names, opened over the given view.
 * <p>
 * Stand-in for the dialog's pages: it opens modal with OK and Cancel and keeps the workbook.
 */
public class NameManagerDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook book;
    private boolean confirmed;

    public NameManagerDialog(Frame owner, Workbook book, SheetView view) {
        super(owner, true);
        this.book = book;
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
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public Workbook getBook() {
        return book;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
