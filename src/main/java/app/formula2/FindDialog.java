package app.formula2;

import app.model.sheet.Workbook;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The find dialog (Edit, Find): the text to find and the case, whole-cell, whole-workbook and
 * format (the active cell's) options; Find Next selects the next cell that holds the text and
 * format (RangeSearch). It stays open while the user works on; messages of a search are shown
 * over it.
 */
public final class FindDialog extends EDialog implements ActionListener {
    /** The find dialog while it is shown, else null. */
    static Component instance;

    private final Workbook book;
    ETextField textField;
    ECheckBox caseBox;
    ECheckBox wholeCellBox;
    ECheckBox workbookBox;
    /** Find cells of the active cell's format (RangeSearch's format search). */
    ECheckBox formatBox;
    EButton findNext;

    /** Opens the find dialog on the book (the one already open is brought to the front). */
    public static FindDialog open(Frame owner, Workbook book) {
        if (instance instanceof FindDialog && ((FindDialog) instance).book == book && instance.isShowing()) {
            ((FindDialog) instance).toFront();
            return (FindDialog) instance;
        }
        FindDialog d = new FindDialog(owner, book);
        instance = d;
        d.setVisible(true);
        return d;
    }

    private FindDialog(Frame owner, Workbook book) {
        super(owner, false);
        this.book = book;
        setTitle("\u67e5\u627e");
        textField = new ETextField("", 200);
        textField.added(panel, 0, 0, new ELabel("\u67e5\u627e\u5185\u5bb9(N):", 'N'), 90, this);
        caseBox = new ECheckBox("\u533a\u5206\u5927\u5c0f\u5199(C)", false, 'C').added(panel, 0, 30, 200);
        wholeCellBox = new ECheckBox("\u5355\u5143\u683c\u5339\u914d(O)", false, 'O').added(panel, 0, 52, 200);
        workbookBox = new ECheckBox("\u8303\u56f4\u4e3a\u5de5\u4f5c\u7c3f(W)", false, 'W').added(panel, 0, 74, 200);
        formatBox = new ECheckBox("\u683c\u5f0f(M)", false, 'M').added(panel, 0, 104, 105);
        findNext = new EButton("\u67e5\u627e\u4e0b\u4e00\u4e2a(F)", 'F', panel, 110, 104, 100, this);
        findNext.addActionListener(this);
        cancel = new EButton("\u5173\u95ed", panel, 215, 104, 75, this);
        setDefaultFocus(textField);
        init(0, 290, 128);
        getRootPane().setDefaultButton(findNext);
    }

    /** The search options RangeSearch reads: [1] whole cell, [7] by rows, [9] case, [10] all sheets. */
    int[] options() {
        int[] options = new int[11];
        options[1] = wholeCellBox.isSelected() ? 1 : 0;
        options[7] = 1;
        options[9] = caseBox.isSelected() ? 1 : 0;
        options[10] = workbookBox.isSelected() ? 1 : 0;
        return options;
    }

    /** Find Next: selects the next cell holding the text, or tells that none does. */
    public void actionPerformed(ActionEvent e) {
        String text = textField.getText();
        app.model.sheet.SheetModel sheet = book.getActiveSheet();
        app.style.CellStyle format = formatBox.isSelected()
                ? RangeSearch.getCellFormat(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), false) : null;
        if ((text == null || text.isEmpty()) && format == null) {
            return;
        }
        if (!new RangeSearch(book).search(options(), text, format)) {
            MessageBox.showOwnedMessage(this, "w10064");
        }
    }

    @Override
    public void close() {
        if (instance == this) {
            instance = null;
        }
        super.close();
    }
}
