package app.chart.dialog.common;

import app.cell.CellRange;
import app.clip.paste.PasteCommand;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.AutoFillHandler;
import app.view.events.SheetStateAccessor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * The Sort dialog: the user picks a column of the selection and the order (ascending or
 * descending, shown by the table's sort icons). On OK the rows of the selected range of the
 * active sheet are sorted by that column (numbers before text, empty cells last), or, when the
 * dialog was opened for a fill, the choice is handed to the caller as {column, ascending}.
 */
public class SortDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook book;
    private final SheetStateAccessor accessor;
    private final JComboBox<String> column = new JComboBox<>();
    private final JToggleButton ascending = new JToggleButton(UIManager.getIcon("Table.ascendingSortIcon"), true);
    private final JToggleButton descending = new JToggleButton(UIManager.getIcon("Table.descendingSortIcon"));
    private int firstCol;

    /** Opens the dialog for the active sheet's selection and sorts on OK. */
    public SortDialog(Frame owner, Workbook book) {
        this(book, owner, null);
        setVisible(true);
    }

    /** A dialog whose choice goes to the accessor; the caller shows it. */
    public SortDialog(Workbook book, Frame owner, SheetStateAccessor accessor) {
        super(owner, true);
        this.book = book;
        this.accessor = accessor;
        emo.doors.CellRange range = selection();
        if (range != null) {
            firstCol = range.getStartColumn();
            for (int c = range.getStartColumn(); c <= range.getEndColumn() && c < firstCol + 256; c++) {
                column.addItem(CellRange.columnName(c));
            }
        }
        ButtonGroup order = new ButtonGroup();
        order.add(ascending);
        order.add(descending);
        JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choice.add(column);
        choice.add(ascending);
        choice.add(descending);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(choice, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    private emo.doors.CellRange selection() {
        SheetModel sheet = book == null ? null : book.getActiveSheet();
        Vector ranges = sheet == null ? null : sheet.getSelectedRanges();
        return ranges == null || ranges.isEmpty() ? null : (emo.doors.CellRange) ranges.get(0);
    }

    private void confirm() {
        int col = firstCol + Math.max(0, column.getSelectedIndex());
        boolean up = ascending.isSelected();
        if (accessor instanceof AutoFillHandler) {
            ((AutoFillHandler) accessor).setPendingValues(new Object[] {col, up});
        } else if (accessor == null) {
            sort(book.getActiveSheet(), selection(), col, up);
        }
        dispose();
    }

    /** Sorts the rows of the range by the values in column {@code col}. */
    public static PasteCommand.CellsChange sort(SheetModel sheet, emo.doors.CellRange range, int col, boolean up) {
        PasteCommand.CellsChange change = new PasteCommand.CellsChange(sheet);
        if (sheet == null || range == null) {
            return change;
        }
        int r1 = range.getStartRow();
        int r2 = Math.min(range.getEndRow(), Math.max(r1, sheet.getLastRow()));
        int c1 = range.getStartColumn();
        int c2 = Math.min(range.getEndColumn(), Math.max(c1, sheet.getLastColumn()));
        List<Object[]> rows = new ArrayList<>();
        for (int r = r1; r <= r2; r++) {
            Object[] row = new Object[c2 - c1 + 1];
            for (int c = c1; c <= c2; c++) {
                row[c - c1] = sheet.getCellValue(r, c);
            }
            rows.add(row);
        }
        int key = col - c1;
        Comparator<Object[]> order = (a, b) -> compare(a[key], b[key], up);
        rows.sort(order);
        for (int r = r1; r <= r2; r++) {
            Object[] row = rows.get(r - r1);
            for (int c = c1; c <= c2; c++) {
                change.set(r, c, row[c - c1]);
            }
        }
        return change;
    }

    private static int compare(Object a, Object b, boolean up) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        int result;
        if (a instanceof Number && b instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Number || b instanceof Number) {
            result = a instanceof Number ? -1 : 1;
        } else {
            result = String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        }
        return up ? result : -result;
    }
}
