package app.chart.dialog.common;

import app.cell.CellRange;
import app.clip.paste.PasteCommand;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.AutoFillHandler;
import app.view.events.SheetStateAccessor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Sort dialog: up to three keys (columns of the range), each ascending or descending, whether
 * the range's first row is a header, and the order of the first key (normal or a custom list).
 * The sort engine (AutoFillHandler) finds the range and opens the dialog with itself as the
 * accessor; on OK the choices go back to it (fill flags, header flags, pending values) and the
 * engine sorts. Opened from a menu, the dialog hands the selection to the engine.
 */
public class SortDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook book;
    private final SheetStateAccessor accessor;
    private final List<JComboBox<String>> keys = new ArrayList<>();
    private final List<JComboBox<String>> orders = new ArrayList<>();
    private final JCheckBox header = new JCheckBox("Header row");
    private final JComboBox<String> customOrder = new JComboBox<>();
    /** Sorts the columns by the keys' rows (the engine's left to right sort). */
    private final JCheckBox leftToRight = new JCheckBox("Left to right");

    /** The Sort command of a menu: the sort engine takes the active selection and opens the dialog. */
    public SortDialog(Frame owner, Workbook book) {
        super(owner, true);
        this.book = book;
        this.accessor = null;
        Object view = book == null || book.getAppContext() == null ? null : book.getAppContext().getActiveView();
        if (view instanceof SheetView) {
            AutoFillHandler.fill((SheetView) view);
        }
        // the engine showed its own dialog; this one is never shown
        dispose();
    }

    /** The dialog of the engine's range, reporting to the accessor; the caller shows it. */
    public SortDialog(Workbook book, Frame owner, SheetStateAccessor accessor) {
        super(owner, true);
        this.book = book;
        this.accessor = accessor;
        setTitle("Sort");
        int[] flags = accessor == null ? new int[7] : accessor.getFillFlags();
        int[] headerFlags = accessor == null ? new int[3] : accessor.getHeaderFlags();
        header.setName("header");
        header.setSelected(flags != null && flags.length > 6 && flags[6] != 0);
        header.addActionListener(e -> headerChanged());
        JPanel choice = new JPanel(new GridLayout(0, 3, 6, 4));
        String[] labels = {"Sort by", "Then by", "Then by"};
        for (int i = 0; i < 3; i++) {
            JComboBox<String> key = new JComboBox<>();
            key.setName("key" + (i + 1));
            JComboBox<String> order = new JComboBox<>(new String[] {"Ascending", "Descending"});
            order.setName("order" + (i + 1));
            keys.add(key);
            orders.add(order);
            choice.add(new JLabel(labels[i]));
            choice.add(key);
            choice.add(order);
        }
        fillKeyNames();
        for (int i = 0; i < 3 && flags != null && flags.length > 5; i++) {
            if (flags[2 * i] >= 0 && flags[2 * i] < keys.get(i).getItemCount()) {
                keys.get(i).setSelectedIndex(flags[2 * i]);
            }
            orders.get(i).setSelectedIndex(flags[2 * i + 1] == 0 ? 0 : 1);
        }
        if (keys.get(0).getSelectedIndex() <= 0 && keys.get(0).getItemCount() > 1) {
            keys.get(0).setSelectedIndex(1);
        }
        customOrder.setName("customOrder");
        // a long custom list does not widen the dialog
        customOrder.setPrototypeDisplayValue("Sunday, Monday, Tuesday");
        String[] lists = accessor == null || book.getAppContext() == null ? null : accessor.getSortOrderNames(book.getAppContext());
        if (lists != null) {
            for (String s : lists) {
                customOrder.addItem(s);
            }
        }
        if (headerFlags != null && headerFlags.length > 0 && headerFlags[0] >= 0 && headerFlags[0] < customOrder.getItemCount()) {
            customOrder.setSelectedIndex(headerFlags[0]);
        }
        choice.add(header);
        choice.add(new JLabel("Order"));
        choice.add(customOrder);
        leftToRight.setName("leftToRight");
        leftToRight.addActionListener(e -> {
            // the range's columns are sorted whole: no header row taken out of it
            if (leftToRight.isSelected() && header.isSelected()) {
                header.doClick();
            }
            header.setEnabled(!leftToRight.isSelected());
            fillKeyNames();
        });
        choice.add(leftToRight);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        choice.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(choice, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /** The key choices: the header row's labels with a header, the column names without. */
    private void fillKeyNames() {
        String[] names = null;
        if (accessor != null) {
            names = leftToRight.isSelected() ? accessor.getLineLabels() : header.isSelected() ? accessor.getHeaderNames() : accessor.getRowNames();
        }
        if (names == null) {
            emo.doors.CellRange range = selection();
            List<String> list = new ArrayList<>();
            list.add("(none)");
            for (int c = range == null ? 0 : range.getStartColumn(); range != null && c <= range.getEndColumn() && list.size() < 257; c++) {
                list.add(CellRange.columnName(c));
            }
            names = list.toArray(new String[0]);
        }
        for (JComboBox<String> key : keys) {
            int selected = key.getSelectedIndex();
            key.removeAllItems();
            for (String n : names) {
                key.addItem(n);
            }
            if (selected >= 0 && selected < names.length) {
                key.setSelectedIndex(selected);
            }
        }
    }

    /** The header choice moves the engine's range start (its extend state) and relabels the keys. */
    private void headerChanged() {
        Object view = book == null || book.getAppContext() == null ? null : book.getAppContext().getActiveView();
        if (accessor != null && view instanceof SheetView) {
            accessor.setExtendBlocked((SheetView) view, header.isSelected());
        }
        fillKeyNames();
    }

    private emo.doors.CellRange selection() {
        SheetModel sheet = book == null ? null : book.getActiveSheet();
        Vector ranges = sheet == null ? null : sheet.getSelectedRanges();
        return ranges == null || ranges.isEmpty() ? null : (emo.doors.CellRange) ranges.get(0);
    }

    private void confirm() {
        int[] flags = new int[7];
        for (int i = 0; i < 3; i++) {
            flags[2 * i] = Math.max(0, keys.get(i).getSelectedIndex());
            flags[2 * i + 1] = orders.get(i).getSelectedIndex() == 1 ? 1 : 0;
        }
        if (flags[0] == 0) {
            // no first key: nothing to sort by
            dispose();
            return;
        }
        flags[6] = header.isSelected() ? 1 : 0;
        if (accessor != null) {
            int[] old = accessor.getHeaderFlags();
            int[] headerFlags = old == null || old.length < 3 ? new int[3] : old.clone();
            headerFlags[0] = Math.max(0, customOrder.getSelectedIndex());
            // rows are sorted top to bottom (bit 2 set), or columns left to right (bit 2 clear)
            headerFlags[2] = leftToRight.isSelected() ? headerFlags[2] & ~2 : headerFlags[2] | 2;
            accessor.setFillFlags(flags);
            accessor.setHeaderFlags(headerFlags);
            accessor.setPendingValues(new Object[] {flags[0], flags[1] == 0, flags[2], flags[3] == 0, flags[4], flags[5] == 0,
                    headerFlags[0], flags[6], headerFlags[1], headerFlags[2]});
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
        Comparator<Object[]> order = (a, b) -> compare(key < a.length ? a[key] : null, key < b.length ? b[key] : null, up);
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
