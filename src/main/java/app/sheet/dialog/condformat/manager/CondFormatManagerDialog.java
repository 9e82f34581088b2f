/*
 * Shows the sheet's conditional formatting rules as a modal list, one line per rule, with the
 * rules vector kept index-aligned to the lines. New Rule and Delete Rule go through the handler
 * and then reload both; describe builds each line from the rule's operator, values and area names.
 */
package app.sheet.dialog.condformat.manager;

import app.border.CondFormatHandler;
import app.datasource.QueryRunner;
import app.doors.obj.FormatCondition;
import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import app.sheet.dialog.condformat.CondFormatRuleDialog;
import emo.doors.CellRange;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * The Conditional Formatting Rules Manager: lists the rules of the sheet (CondFormatHandler
 * .collectCellFormats) with the cells each applies to; Delete Rule removes the selected rule from
 * its cells (CondFormatHandler.removeFormatRange, one undo step); New Rule opens the rule dialog.
 */
public class CondFormatManagerDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final SheetModel sheetModel;
    private final CondFormatHandler handler;
    private final DefaultListModel<String> shown = new DefaultListModel<>();
    private final JList<String> list = new JList<>(shown);
    /**
     * Index-aligned with shown: entry i is the FormatRange drawn as line i, so deleteSelected can
     * map a selection index to its rule.
     */
    private Vector rules = new Vector();

    public CondFormatManagerDialog(Frame ownerFrame, String title, CondFormatHandler handler, SheetModel sheetModel) {
        super(ownerFrame, title, true);
        this.handler = handler;
        this.sheetModel = sheetModel;
        list.setName("rules");
        list.setVisibleRowCount(8);
        JButton add = new JButton("New Rule...");
        JButton delete = new JButton("Delete Rule");
        JButton close = new JButton(UIManager.getString("OptionPane.okButtonText"));
        add.addActionListener(e -> {
            handler.newFormatRule(sheetModel);
            reload();
        });
        delete.addActionListener(e -> deleteSelected());
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(add);
        buttons.add(delete);
        buttons.add(close);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        reload();
        pack();
        setLocationRelativeTo(ownerFrame);
    }

    /** Lists the sheet's rules again, as they stand now. */
    private void reload() {
        rules = handler.collectCellFormats(sheetModel, true);
        shown.clear();
        for (Object o : rules) {
            shown.addElement(describe((FormatRange) o));
        }
        // Preselects the first rule so Delete Rule works without a click; an empty list stays
        // unselected.
        if (!shown.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    /** Removes the selected rule from every cell it applies to. */
    private void deleteSelected() {
        int i = list.getSelectedIndex();
        // getSelectedIndex is -1 with nothing chosen; the upper bound keeps a stale index from
        // reaching past the rules vector.
        if (i < 0 || i >= rules.size()) {
            return;
        }
        handler.removeFormatRange(sheetModel, (FormatRange) rules.get(i), true);
        // Removal shifts the remaining rules, so both vectors are rebuilt to keep their indexes
        // matched.
        reload();
    }

    private static String describe(FormatRange range) {
        FormatCondition c = range.getCondition();
        StringBuilder b = new StringBuilder("Cell value ");
        int op = c.getOperator();
        // The operator indexes OPERATORS; for example 4 gives "greater than", and a value below 0
        // or above 7 shows "?".
        b.append(op >= 0 && op < CondFormatRuleDialog.OPERATORS.length ? CondFormatRuleDialog.OPERATORS[op] : "?");
        b.append(' ').append(c.getFormula1());
        // A second value appears only when present: between with 1.0 and 9.0 reads "Cell value
        // between 1.0 and 9.0: ".
        if (c.getFormula2() != null) {
            b.append(" and ").append(c.getFormula2());
        }
        b.append(": ");
        String sep = "";
        for (Object o : range.getAreas()) {
            CellRange r = (CellRange) o;
            b.append(sep).append(QueryRunner.cellName(r.getStartRow(), r.getStartColumn()));
            // A one-cell area prints one cell name, a larger one its start and end names joined by
            // a colon; areas after the first are comma-separated.
            if (r.getEndRow() != r.getStartRow() || r.getEndColumn() != r.getStartColumn()) {
                b.append(':').append(QueryRunner.cellName(r.getEndRow(), r.getEndColumn()));
            }
            sep = ",";
        }
        return b.toString();
    }
}
