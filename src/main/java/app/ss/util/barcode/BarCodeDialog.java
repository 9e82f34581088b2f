/*
 * A modal dialog that asks for a barcode kind and the text to encode. On OK it passes them as a
 * Vector {selected index, text} to the sheet actions' edit event. The constructor builds the form,
 * wires both buttons and shows the dialog, so the call returns only after the dialog closes.
 */
package app.ss.util.barcode;

import app.chart.menu.SheetActions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The barcode dialog (Insert, Barcode): the kind of code and the text it holds. OK hands them to
 * the sheet's edit event 61 (insert a barcode), as the Vector {kind, text} that ObjectData keeps.
 */
public class BarCodeDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    final JComboBox<String> kind = new JComboBox<String>(new String[] {"PDF417", "Official document 2-D code"});
    final JTextField text = new JTextField(24);
    final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

    public BarCodeDialog(Frame owner, SheetActions actions) {
        super(owner, "Barcode", true);
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Kind:"));
        fields.add(kind);
        fields.add(new JLabel("Text:"));
        fields.add(text);
        ok.addActionListener(e -> {
            // An empty text leaves the dialog open and sends nothing.
            if (text.getText().isEmpty()) {
                return;
            }
            Vector data = new Vector();
            // The index is 0 for PDF417 and 1 for the official-document code, following the order
            // of the combo box entries.
            data.add(Integer.valueOf(kind.getSelectedIndex()));
            data.add(text.getText());
            // The dialog is disposed before the edit event is dispatched.
            dispose();
            actions.dispatchEditEvent(data, 61, 0);
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the text field triggers OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        // Because the dialog is modal, this call blocks until OK or Cancel disposes the dialog.
        setVisible(true);
    }
}
