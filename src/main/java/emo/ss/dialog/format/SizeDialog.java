/*
 * Shows a modal dialog that asks for one number and hands it back through the row and column size
 * handler. The constructor reads its texts and the starting value from the dialog data and lays
 * out a label, the field, an optional trailing label and OK/Cancel. On OK, confirm parses the
 * field, writes the number back into the same dialog data, then asks the handler to apply it. The
 * dialog data is shared and changed in place, so the handler reads the new value from it.
 */
package emo.ss.dialog.format;

import app.border.RowColumnSizeHandler;
import app.dialog.DialogData;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The size dialog of the spreadsheet (row height, column width, standard sizes): the title (768),
 * the label (769) and the size shown (771) come from the dialog data; OK hands the size typed to
 * the handler with the dialog's kind (256), and the dialog stays open while the handler refuses.
 */
public class SizeDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Both the source of every shown text and the place confirm writes the typed size before
     * calling the handler.
     */
    private final DialogData dlg;
    private final RowColumnSizeHandler handler;
    private final JTextField size = new JTextField(8);

    public SizeDialog(Frame frame, DialogData dlg, RowColumnSizeHandler handler) {
        super(frame, true);
        this.dlg = dlg;
        this.handler = handler;
        Object title = dlg.getValue(768);
        setTitle(title == null ? "" : title.toString());
        Object label = dlg.getValue(769);
        Object value = dlg.getValue(771);
        size.setName("size");
        // A null value leaves the field empty instead of showing "null".
        size.setText(value == null ? "" : value.toString());
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(label == null ? "" : label.toString()));
        row.add(size);
        // Key 770 may hold nothing; the row then has only the label and the field.
        Object unit = dlg.getValue(770);
        if (unit != null) {
            row.add(new JLabel(unit.toString()));
        }
        // Button texts come from the look-and-feel defaults for option panes, so they follow the
        // running locale.
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(row, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the field acts as OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(frame);
    }

    private void confirm() {
        float value;
        try {
            // Surrounding spaces are trimmed, so " 12.5 " gives 12.5; an empty or non-numeric
            // entry shows the message and keeps the dialog open with its text.
            value = Float.parseFloat(size.getText().trim());
        } catch (NumberFormatException e) {
            emo.system.MessageBox.show("w10085");
            return;
        }
        // The value is stored before the handler runs, so after a refusal (null result) dlg still
        // holds it and the dialog stays open for another try.
        dlg.setValue(771, value);
        if (handler.applyDialogValue(dlg, dlg.getInt(256), 0) != null) {
            dispose();
        }
    }
}
