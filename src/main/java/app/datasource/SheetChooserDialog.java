/*
 * Shows a modal list of a workbook's sheet names, with the first one picked when there are any. OK
 * stores the sheet at the picked index, clears the cancelled flag and disposes the dialog. Cancel
 * or closing the window only disposes it, so the flag stays set. The caller shows the dialog and
 * then reads isCancelled and getSelectedSheet.
 */
package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Asks which sheet of a workbook to import from: a list of the sheet names; OK takes the chosen
 * sheet, Cancel (or closing) cancels.
 */
public class SheetChooserDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook book;
    private final JList<String> list;
    /**
     * Starts true so that every way of closing except OK reads as cancelled.
     */
    private boolean cancelled = true;
    private SheetModel selected;

    public SheetChooserDialog(Frame owner, Workbook book, File file, Object extra) {
        super(owner, true);
        this.book = book;
        // Names are added in the order of the sheets vector, so a list index picks the matching
        // sheet in the OK handler.
        Vector<String> names = new Vector<>();
        Vector sheets = book.getSheets();
        for (Object s : sheets) {
            names.add(((SheetModel) s).getName());
        }
        list = new JList<>(names);
        if (!names.isEmpty()) {
            list.setSelectedIndex(0);
        }
        if (file != null) {
            setTitle(file.getName());
        }
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            int i = list.getSelectedIndex();
            // An index of -1 means nothing is picked, as with an empty workbook, which gives a
            // null sheet while not cancelled.
            selected = i < 0 ? null : (SheetModel) sheets.get(i);
            cancelled = false;
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public SheetModel getSelectedSheet() {
        return selected;
    }
}
