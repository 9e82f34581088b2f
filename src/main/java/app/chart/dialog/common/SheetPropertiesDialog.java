package app.chart.dialog.common;

import app.model.sheet.Workbook;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The sheet properties dialog of the active sheet of a workbook (name, tab colour, visibility).
 * <p>
 * Plain form: the name and the tab colour of the active sheet, set on OK (visibility is the
 * Hide Sheet / Unhide Sheet commands).
 */
public class SheetPropertiesDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook book;
    private boolean confirmed;
    final javax.swing.JTextField name;
    java.awt.Color tabColor;

    public SheetPropertiesDialog(Frame owner, Workbook book) {
        super(owner, true);
        this.book = book;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // the active sheet's name and tab colour, set on OK
        app.model.sheet.SheetModel sheet = book == null ? null : book.getActiveSheet();
        name = new javax.swing.JTextField(sheet == null ? "" : sheet.getName(), 20);
        tabColor = sheet == null ? null : sheet.getTabColor();
        JButton color = new JButton("Tab Color...");
        color.addActionListener(e -> {
            java.awt.Color c = javax.swing.JColorChooser.showDialog(this, "Tab Color", tabColor);
            if (c != null) {
                tabColor = c;
            }
        });
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(new javax.swing.JLabel("Name:"));
        fields.add(name);
        fields.add(color);
        getContentPane().add(fields, BorderLayout.CENTER);
        ok.addActionListener(e -> {
            confirmed = true;
            if (sheet != null) {
                String text = name.getText().trim();
                if (!text.equals(sheet.getName()) && book.isStructureLocked()) {
                    // a workbook whose structure is protected keeps its sheets' names (w11414, as Rename Sheet)
                    emo.system.MessageBox.show(this, "w11414");
                    return;
                }
                if (!text.equals(sheet.getName()) && !book.renameSheet(sheet, text)) {
                    emo.system.MessageBox.show(this, "w10143");
                    return;
                }
                sheet.setTabColor(tabColor);
                owner.repaint();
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
        setVisible(true);
    }

    public Workbook getBook() {
        return book;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
