package app.ss.util.hyperlink;

import app.common.link.Hyperlink;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import app.ss.util.mark.LineBreakMark;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

/**
 * Insert or edit the hyperlink of the active cell (SheetActions.insertHyperlink): the address it
 * opens (a web address or a file) and the text the cell shows. OK sets the link on the active
 * cell of the owner's workbook and, when the text may be edited, puts the text (or the address)
 * in the cell, as one undo step. The dialog is modal and shows itself. Labels other than the buttons are message
 * keys.
 */
public class HyperlinkDialog extends EDialog implements ActionListener {
    private static int sCopyCount;
    Hyperlink link;
    DocumentModel owner;
    String text;
    boolean editable;
    ETextField addressField;
    ETextField textField;

    public HyperlinkDialog() {
        super((Frame) null, true);
    }

    public HyperlinkDialog(Object frame, boolean flag, int n, Hyperlink link, DocumentModel owner, String text, boolean editable) {
        super(frame instanceof Frame ? (Frame) frame : null, flag);
        this.link = link;
        this.owner = owner;
        this.text = text;
        this.editable = editable;
        setTitle("Hyperlink");
        textField = new ETextField(text == null ? "" : text, 300);
        textField.setEnabled(editable);
        textField.added(panel, 0, 20, new ELabel("Text to display:"), -1, this);
        addressField = new ETextField(link == null || link.getAddress() == null ? "" : link.getAddress(), 300);
        addressField.added(panel, 0, 65, new ELabel("Address:"), -1, this);
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 145, 100, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 225, 100, this);
        sCopyCount = init(sCopyCount, 300, 125);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        String address = addressField.getText().trim();
        if (address.length() == 0 || owner == null || owner.getWorkbook() == null) {
            addressField.requestFocus();
            return;
        }
        Workbook book = owner.getWorkbook();
        SheetModel sheet = book.getActiveSheet();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        LineBreakMark mark = link instanceof LineBreakMark ? (LineBreakMark) link : new LineBreakMark();
        String shown = textField.getText().trim();
        // what Undo puts back: the cell's link (its address and text when it is edited) and value
        String[] before = {mark.getAddress(), mark.getText()};
        Object oldValue = sheet.getCellValue(row, col);
        mark.setAddress(address);
        mark.setText(shown.length() == 0 ? address : shown);
        mark.setRow(row);
        mark.setColumn(col);
        sheet.setHyperlink(row, col, mark, 1);
        if (editable) {
            sheet.setCellValue(row, col, shown.length() == 0 ? address : shown);
            // the formulas reading the cell compute again, as after a typed entry
            app.sheet.recalc.RecalcEngine.recalcRange(book, sheet, row, col, row, col);
        }
        String[] after = {mark.getAddress(), mark.getText()};
        Object newValue = sheet.getCellValue(row, col);
        EmbedSSUtil.postWorkbookEdit(new Change() {
            public boolean undo() {
                return super.undo() && set(before, link == mark ? mark : null, oldValue);
            }

            public boolean redo() {
                return super.redo() && set(after, mark, newValue);
            }

            private boolean set(String[] texts, LineBreakMark on, Object value) {
                mark.setAddress(texts[0]);
                mark.setText(texts[1]);
                sheet.setHyperlink(row, col, on, 1);
                sheet.setCellValue(row, col, value);
                app.sheet.recalc.RecalcEngine.recalcRange(book, sheet, row, col, row, col);
                book.getRepainter().repaint();
                return true;
            }
        }, book, "\u63d2\u5165\u8d85\u94fe\u63a5");
        close();
        book.getRepainter().repaint();
    }
}
