/*
 * Runs a modal four-page wizard whose Next and Finish buttons share one step handler. Each page
 * checks its input through RegionData and, when that passes, stores it in the rule state from
 * getRuleData before the next card is shown. The condition list on screen and that state's items
 * are kept index for index. The last page takes one cell at a time and writes nothing until the
 * formula's cell is given.
 */
package app.ss.dialog.condformat;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.address.CellAddress;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The conditional-sum wizard over the state RegionData holds, in four steps: the data range (with
 * its header row), the column to sum and the conditions (column, operator, value; at most 7),
 * whether only the formula or also the condition values are written, and the cells they go to.
 * Finish writes them through RegionData.applyRule: each condition value (kind 5 on), then the
 * formula (kind 4).
 */
public class FillTask extends JDialog {
    private static final long serialVersionUID = 1L;

    /** The most conditions the formula takes (the operand arrays of RegionData hold 7). */
    static final int MAX_CONDITIONS = 7;

    SheetView sheetView;
    /**
     * Supplies operators, labels, column values, range checks and the rule state, and writes each
     * part of the rule.
     */
    RegionData regionData;
    /**
     * Typed ranges and cells are parsed against this sheet, and it is the target when a typed cell
     * names no sheet the workbook finds.
     */
    private SheetModel sheet;

    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    final JTextField rangeField = new JTextField(24);
    /**
     * Gets the same labels, in the same order, as conditionColumn; getSortIndex turns an index
     * into a column.
     */
    final JComboBox<String> sumColumn = new JComboBox<String>();
    final JComboBox<String> conditionColumn = new JComboBox<String>();
    final JComboBox<String> operator = new JComboBox<String>();
    /**
     * Editable, so addCondition takes typed text as well as a listed value.
     */
    final JComboBox<String> conditionValue = new JComboBox<String>();
    final JButton addCondition = new JButton("Add Condition");
    final JButton removeCondition = new JButton("Remove Condition");
    /**
     * One readable line per condition, index for index with the rule state's items;
     * removeCondition deletes from both.
     */
    final DefaultListModel<String> conditions = new DefaultListModel<String>();
    private final JList<String> conditionList = new JList<String>(conditions);
    final JRadioButton formulaOnly = new JRadioButton("Copy just the formula to a single cell", true);
    final JRadioButton withValues = new JRadioButton("Copy the formula and conditional values");
    final JLabel summary = new JLabel(" ");
    final JLabel cellPrompt = new JLabel(" ");
    final JTextField cellField = new JTextField(12);
    final JButton back = new JButton("< Back");
    final JButton next = new JButton("Next >");
    /**
     * Runs next() just as Next does; show enables only one of the two buttons.
     */
    final JButton finish = new JButton("Finish");
    final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

    /** The step shown: 1 range, 2 sum and conditions, 3 kind, 4 the cells. */
    private int step = 1;
    /** On step 4: which cell is asked for (0 .. conditions-1 the values, then the formula). */
    private int cellIndex;
    /**
     * Set only once the formula is written; the constructor blocks until the dialog closes, so
     * read it afterwards.
     */
    private boolean finished;

    public FillTask() {
    }

    public FillTask(Object objectValue, SheetView sheetView, Object sheet, RegionData regionData) {
        // Modal, and owned by objectValue only when that is a Frame.
        super(objectValue instanceof Frame ? (Frame) objectValue : null, "Conditional Sum Wizard", true);
        this.sheetView = sheetView;
        this.regionData = regionData;
        this.sheet = (SheetModel) sheet;
        build();
        rangeField.setText(regionData.getFormula());
        show(1);
        pack();
        setLocationRelativeTo(objectValue instanceof Window ? (Window) objectValue : null);
        // Blocks until the wizard is hidden or disposed, by Cancel or by a finished write.
        setVisible(true);
    }

    private void build() {
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.add(new JLabel("Range (with its labels):"));
        p1.add(rangeField);

        JPanel p2 = new JPanel(new BorderLayout());
        JPanel top = new JPanel(new GridLayout(0, 2, 4, 4));
        top.add(new JLabel("Column to sum:"));
        top.add(sumColumn);
        top.add(new JLabel("Column:"));
        top.add(conditionColumn);
        top.add(new JLabel("Is:"));
        top.add(operator);
        top.add(new JLabel("This value:"));
        top.add(conditionValue);
        conditionValue.setEditable(true);
        // A condition stores the operator's index in this combo, which follows the order
        // getOperators returns.
        for (String op : regionData.getOperators()) {
            operator.addItem(op);
        }
        conditionColumn.addActionListener(e -> fillValues());
        addCondition.addActionListener(e -> addCondition());
        removeCondition.addActionListener(e -> removeCondition());
        JPanel buttons2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons2.add(addCondition);
        buttons2.add(removeCondition);
        p2.add(top, BorderLayout.NORTH);
        p2.add(buttons2, BorderLayout.CENTER);
        JScrollPane list = new JScrollPane(conditionList);
        list.setPreferredSize(new java.awt.Dimension(300, 100));
        p2.add(list, BorderLayout.SOUTH);

        JPanel p3 = new JPanel(new GridLayout(0, 1));
        ButtonGroup group = new ButtonGroup();
        group.add(formulaOnly);
        group.add(withValues);
        p3.add(formulaOnly);
        p3.add(withValues);
        p3.add(summary);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(cellPrompt);
        p4.add(cellField);

        pages.add(p1, "1");
        pages.add(p2, "2");
        pages.add(p3, "3");
        pages.add(p4, "4");
        pages.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        back.addActionListener(e -> back());
        next.addActionListener(e -> next());
        finish.addActionListener(e -> next());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        getContentPane().add(pages, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private void show(int step) {
        this.step = step;
        cards.show(pages, String.valueOf(step));
        back.setEnabled(step > 1);
        // Step 4 is last once cellIndex has reached the condition count; with 2 conditions,
        // cellIndex 2 asks for the formula's cell.
        boolean last = step == 4 && cellIndex >= conditionCount();
        next.setEnabled(!last);
        finish.setEnabled(last);
        addCondition.setEnabled(conditions.size() < MAX_CONDITIONS);
    }

    private ClipPasteHelper data() {
        // Every read and write of the rule state goes through this call, not a stored reference.
        return regionData.getRuleData();
    }

    private int conditionCount() {
        return data().items == null ? 0 : data().items.size();
    }

    /** The values below the header of the column chosen for a condition. */
    private void fillValues() {
        conditionValue.removeAllItems();
        int index = conditionColumn.getSelectedIndex();
        if (index < 0) {
            return;
        }
        for (String v : regionData.getSortedValuesAt(index)) {
            if (v != null) {
                conditionValue.addItem(v);
            }
        }
    }

    private void addCondition() {
        int index = conditionColumn.getSelectedIndex();
        // The editor's item is the text typed or picked; a combo that is not editable gives its
        // selected item instead.
        Object value = conditionValue.isEditable() ? conditionValue.getEditor().getItem() : conditionValue.getSelectedItem();
        if (index < 0 || value == null || conditions.size() >= MAX_CONDITIONS) {
            return;
        }
        if (data().items == null) {
            data().items = new ArrayList();
        }
        int op = Math.max(0, operator.getSelectedIndex());
        // Stores {column sort index, operator index, value text}; promptCell reads the value back
        // as element 2.
        data().items.add(new Object[] {Integer.valueOf(regionData.getSortIndex(index)), Integer.valueOf(op), value.toString()});
        conditions.addElement(conditionColumn.getSelectedItem() + " " + operator.getItemAt(op) + " " + value);
        addCondition.setEnabled(conditions.size() < MAX_CONDITIONS);
    }

    private void removeCondition() {
        int index = conditionList.getSelectedIndex();
        if (index < 0) {
            // With no row selected the last condition goes; on an empty list the index is -1 and
            // nothing is removed.
            index = conditions.size() - 1;
        }
        if (index >= 0) {
            conditions.remove(index);
            data().items.remove(index);
        }
        addCondition.setEnabled(conditions.size() < MAX_CONDITIONS);
    }

    private void back() {
        // On the cell page Back steps to the previous prompt, down to firstCell, and only then to
        // step 3.
        if (step == 4 && cellIndex > firstCell()) {
            cellIndex--;
            promptCell();
            show(4);
        } else if (step > 1) {
            show(step - 1);
        }
    }

    /** The first cell step 4 asks for: the formula's when only the formula is written. */
    private int firstCell() {
        // In formula-only mode cellIndex starts at the condition count, so no value cell is asked
        // for.
        return formulaOnly.isSelected() ? conditionCount() : 0;
    }

    private void next() {
        switch (step) {
            case 1: {
                // The range must pass checkAndApply; otherwise the wizard stays on step 1.
                CellAddress address = RegionData.makeRangeFromRefs(RegionData.parseFormulaRanges(rangeField.getText().trim(), sheet), sheet);
                if (!regionData.checkAndApply(address, sheet)) {
                    return;
                }
                String[] labels = regionData.collectSortedValues();
                sumColumn.removeAllItems();
                conditionColumn.removeAllItems();
                for (String label : labels) {
                    sumColumn.addItem(label);
                    conditionColumn.addItem(label);
                }
                // A new range resets both the shown list and the items, whose column indexes
                // belong to the old labels.
                conditions.clear();
                data().items = new ArrayList();
                show(2);
                return;
            }
            case 2: {
                // Step 2 needs at least one condition, a column to sum, and isColumnClear
                // accepting that column.
                if (conditionCount() == 0 || sumColumn.getSelectedIndex() < 0) {
                    return;
                }
                int column = regionData.getSortIndex(sumColumn.getSelectedIndex());
                if (!regionData.isColumnClear(column)) {
                    return;
                }
                data().column = column;
                String[] rule = regionData.getRuleSummary();
                // With rule {a, null, c} the summary reads "a: c"; with {a, b, c} it reads "b a:
                // c".
                summary.setText((rule[1] == null ? "" : rule[1] + " ") + rule[0] + ": " + rule[2]);
                show(3);
                return;
            }
            case 3: {
                int n = conditionCount();
                data().flat = formulaOnly.isSelected();
                // One slot per condition value plus slot 0 for the formula; in formula-only mode
                // slots 1 to n stay unused.
                data().sheets = new SheetModel[n + 1];
                data().addresses = new CellAddress[n + 1];
                cellIndex = firstCell();
                promptCell();
                show(4);
                return;
            }
            default:
                takeCell();
        }
    }

    /** The prompt of the cell asked for: a condition's value (the last condition first), then the formula. */
    private void promptCell() {
        int n = conditionCount();
        if (cellIndex < n) {
            // Values are asked for in reverse: with 3 conditions, cellIndex 0 asks for item 2, 1
            // for item 1, 2 for item 0, then 3 for the formula.
            Object[] item = (Object[]) data().items.get(n - cellIndex - 1);
            cellPrompt.setText("Cell for the value " + item[2] + ":");
        } else {
            cellPrompt.setText("Cell for the formula:");
        }
        cellField.setText("");
    }

    /** Checks the cell typed; after the last one, writes the values and the formula. */
    private void takeCell() {
        CellAddress address = RegionData.makeRangeFromRefs(RegionData.parseFormulaRanges(cellField.getText().trim(), sheet), sheet);
        // An unparsable or rejected cell keeps the same prompt, so it can be typed again.
        if (address == null || !regionData.isValidRange(address, sheet)) {
            return;
        }
        // The address's start sheet picks the target in the workbook; when none is found the
        // wizard's own sheet is used.
        SheetModel target = sheet.getWorkbook().getSheet(address.getStartSheet());
        if (target == null) {
            target = sheet;
        }
        int n = conditionCount();
        // slot 0 is the formula's cell; slot i + 1 the cell of the condition value i (the last first)
        int slot = cellIndex < n ? cellIndex + 1 : 0;
        data().sheets[slot] = target;
        data().addresses[slot] = address;
        // Until the formula's cell is stored, each accepted cell only moves on to the next prompt.
        if (cellIndex < n) {
            cellIndex++;
            promptCell();
            show(4);
            return;
        }
        if (!data().flat) {
            for (int i = 0; i < n; i++) {
                // Slot i + 1 goes out as kind 5 + i: with 2 conditions, slot 1 (the last
                // condition's value) as 5 and slot 2 as 6. A failed write stops here and the
                // wizard stays open.
                if (!regionData.applyRule(data().sheets[i + 1], 5 + i, data().addresses[i + 1])) {
                    return;
                }
            }
        }
        // The formula goes out as kind 4 from slot 0; only its success marks the wizard finished
        // and closes it.
        if (regionData.applyRule(data().sheets[0], 4, data().addresses[0])) {
            finished = true;
            dispose();
        }
    }

    /** True once Finish wrote the formula. */
    public boolean isFinished() {
        return finished;
    }
}
