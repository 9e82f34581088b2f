/*
 * Builds the dialog's controls from the inserter's current SubtotalOptions and writes the user's
 * edits back into that same object. The constructor clamps saved indexes into range and blocks in
 * setVisible(true) until the dialog closes. Both OK and Remove All wrap their sheet change in
 * undoable. That method snapshots cells and row breaks beforehand, so a single undo step restores
 * them.
 */
package app.subtotal;

import app.model.sheet.Workbook;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * The subtotal dialog that SubtotalInserter.showDialog opens (modal; the constructor returns when
 * it closes): the column to group by, one of the 11 functions (in the order of
 * SubtotalInserter.getFunctionTitle), the columns that get a subtotal, and the options replace
 * current, page break between groups and summary below data. OK inserts the subtotals
 * (SubtotalInserter.applyOptions); Remove All deletes the subtotal rows of the range
 * (SubtotalInserter.reapply).
 */
public class SubtotalDialog extends EDialog implements ActionListener {
    /**
     * Static, so one value is shared by every dialog; each constructor replaces it with what init
     * returns.
     */
    private static int sCopyCount;

    /** The function names, as SubtotalInserter.getFunctionTitle gives them by index. */
    static final String[] FUNCTIONS = {"求和", "计数", "平均值", "最大值", "最小值", "乘积", "计数值",
            "标准偏差", "总体标准偏差", "方差", "总体方差"};

    Frame frame;
    Workbook sheet;
    SubtotalInserter subtotalInserter;
    EComboBox groupCombo;
    EComboBox functionCombo;
    JList<String> columnList;
    ECheckBox replaceBox;
    ECheckBox pageBreakBox;
    ECheckBox belowBox;
    EButton removeAll;

    public SubtotalDialog(Frame frame, Workbook sheet, SubtotalInserter subtotalInserter) {
        super(frame, true);
        this.frame = frame;
        this.sheet = sheet;
        this.subtotalInserter = subtotalInserter;
        SubtotalOptions options = subtotalInserter.getOptions();
        // Null names become an empty array, so the combo and list build with no entries and the
        // selection steps below are skipped.
        String[] names = options.getColumnNames() == null ? new String[0] : options.getColumnNames();
        setTitle("Subtotal");
        new ELabel("At each change in:").added(panel, 0, 0);
        groupCombo = new EComboBox(names, 220);
        if (names.length > 0) {
            // Clamps the saved group column into 0..names.length-1; with 5 names a saved 7 selects
            // 4 and a saved -1 selects 0.
            groupCombo.setSelectedIndex(Math.max(0, Math.min(options.getGroupColumn(), names.length - 1)));
        }
        groupCombo.added(panel, 0, 20);
        new ELabel("Use function:").added(panel, 0, 45);
        functionCombo = new EComboBox(FUNCTIONS, 220);
        // Same clamp over the 11 functions: a saved 15 selects 10, the last entry.
        functionCombo.setSelectedIndex(Math.max(0, Math.min(options.getFunction(), FUNCTIONS.length - 1)));
        functionCombo.added(panel, 0, 65);
        new ELabel("Add subtotal to:").added(panel, 0, 90);
        columnList = new JList<String>(names);
        int[] selected = options.getSelectedColumns();
        // Saved choices are used only when their length equals the column count, and any entry
        // other than -1 selects index i. Otherwise the last column is selected.
        if (selected != null && selected.length == names.length) {
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] != -1) {
                    columnList.addSelectionInterval(i, i);
                }
            }
        } else if (names.length > 0) {
            columnList.setSelectedIndex(names.length - 1);
        }
        JScrollPane scroll = new JScrollPane(columnList);
        scroll.setBounds(0, 110, 220, 90);
        panel.add(scroll);
        replaceBox = new ECheckBox("Replace current subtotals", options.isReplaceCurrent());
        replaceBox.added(panel, 0, 205, 220);
        pageBreakBox = new ECheckBox("Page break between groups", options.isPageBreak());
        pageBreakBox.added(panel, 0, 225, 220);
        belowBox = new ECheckBox("Summary below data", options.isSummaryBelow());
        belowBox.added(panel, 0, 245, 220);
        removeAll = new EButton("Remove All", panel, 0, 275, 100, this);
        // Remove All runs reapply inside one undo step and then closes; the dialog's current
        // choices are not written into the options first.
        removeAll.addActionListener(e -> {
            undoable(subtotalInserter::reapply);
            close();
        });
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 105, 275, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 180, 275, this);
        sCopyCount = init(sCopyCount, 260, 300);
        // Modal, so this call blocks and the constructor returns only once the dialog has closed.
        setVisible(true);
    }

    /** OK: the choices become the inserter's options and the subtotals are inserted. */
    public void actionPerformed(ActionEvent e) {
        SubtotalOptions options = subtotalInserter.getOptions();
        int count = columnList.getModel().getSize();
        // With no columns or nothing selected, OK returns without closing and nothing changes.
        if (columnList.isSelectionEmpty() || count == 0) {
            return;
        }
        // One slot per column, holding its index if selected and -1 otherwise. With 4 columns and
        // 1 and 3 selected this gives {-1, 1, -1, 3}, the form the constructor reads back.
        int[] columns = new int[count];
        for (int i = 0; i < count; i++) {
            columns[i] = columnList.isSelectedIndex(i) ? i : -1;
        }
        options.setGroupColumn(groupCombo.getSelectedIndex());
        options.setFunction(functionCombo.getSelectedIndex());
        options.setSelectedColumns(columns);
        options.setReplaceCurrent(replaceBox.isSelected());
        options.setPageBreak(pageBreakBox.isSelected());
        options.setSummaryBelow(belowBox.isSelected());
        close();
        undoable(() -> subtotalInserter.applyOptions(options));
    }

    /** Runs the change of the sheet as one undo step: its cells (the rows below the list too), page breaks, outline and hidden rows. */
    private void undoable(Runnable command) {
        app.model.sheet.SheetModel grid = sheet.getActiveSheet();
        // Bounds are twice the last row plus 2 and the last column plus 2, so rows the insertion
        // pushes down are covered. A last row of 100 and last column of 5 give 202 and 7.
        emo.doors.undo.Change cells = grid.snapshotRange(0, 0, grid.getLastRow() * 2 + 2, grid.getLastColumn() + 2);
        // breaks[0] holds the row breaks from before the command; breaks[1] is filled on undo with
        // the breaks after it, for redo.
        java.util.Vector[] breaks = {copy(grid.getRowBreaks()), null};
        app.sheet.action.outline.OutlineCommands.undoable(sheet, grid, command, new emo.doors.undo.Change() {
            public boolean undo() {
                // The base Change's undo runs first; if it returns false, breaks and cells are
                // left as they are.
                if (!super.undo()) {
                    return false;
                }
                // Captures the current breaks before restoring the old ones, so redo can put them
                // back.
                breaks[1] = copy(grid.getRowBreaks());
                // Hands over a copy so breaks[0] itself never goes to the grid and stays usable
                // for a later undo.
                grid.setRowBreaks(copy(breaks[0]));
                return cells.undo();
            }

            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                grid.setRowBreaks(copy(breaks[1]));
                return cells.redo();
            }
        });
    }

    private static java.util.Vector copy(java.util.Vector v) {
        // Null becomes an empty Vector, so undo and redo never store or set null breaks.
        return v == null ? new java.util.Vector() : new java.util.Vector(v);
    }
}
