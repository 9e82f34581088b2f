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
 * The dialog for the active cell of a sheet (its value and format).
 * <p>
 * Plain form: the value of the active cell, entered on OK; {@link #isConfirmed()} says how it
 * was closed.
 */
public class CellDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;
    final javax.swing.JTextField value;

    public CellDialog(AppContext context, Frame owner, SheetModel sheet, boolean modal) {
        super(owner, true);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // the active cell's value (its format is Format, Cells...), entered on OK as if typed
        int row = sheet == null ? 0 : sheet.getActiveRow();
        int col = sheet == null ? 0 : sheet.getActiveColumn();
        Object shown = sheet == null ? null : sheet.getCellValue(row, col);
        value = new javax.swing.JTextField(shown == null ? "" : String.valueOf(shown), 24);
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(new javax.swing.JLabel("Value:"));
        fields.add(value);
        getContentPane().add(fields, BorderLayout.CENTER);
        ok.addActionListener(e -> {
            confirmed = true;
            if (sheet != null && sheet.getWorkbook() instanceof emo.sheet.SheetTable) {
                ((emo.sheet.SheetTable) sheet.getWorkbook()).commitInput(value.getText(), row, col, 0, null);
            } else if (sheet != null) {
                sheet.setCellValue(row, col, value.getText());
            }
            if (context != null && context.getActiveView() != null) {
                context.getActiveView().repaint();
            }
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
