package app.sheet.dialog.condformat;

import app.border.CondFormatHandler;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.data.cond.range.FormatRange;
import app.style.CellStyle;
import emo.doors.CellRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The New Formatting Rule dialog: a rule on the cell value (between, not between, equal to, not
 * equal to, greater than, less than, at least, at most one or two values: numbers, texts or
 * formulas such as =$B$1) and the format the matching cells show (a fill and bold). OK hands the
 * rule, after those the active cell has, to the listener (CondFormatHandler.applyFormatConditions),
 * which puts them on the selected ranges.
 */
public class CondFormatRuleDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** The rule type of a cell-value comparison (not a colour scale, data bar or icon set). */
    public static final int CELL_VALUE_RULE = 4;
    public static final String[] OPERATORS = {"between", "not between", "equal to", "not equal to", "greater than",
        "less than", "greater than or equal to", "less than or equal to"};
    static final Color[] FILLS = {new Color(0xFF, 0xC7, 0xCE), new Color(0xFF, 0xEB, 0x9C), new Color(0xC6, 0xEF, 0xCE),
        new Color(0xBD, 0xD7, 0xEE)};
    static final String[] FILL_NAMES = {"Light red", "Yellow", "Green", "Blue"};

    private final Object listener;
    private final SheetModel sheetModel;
    private final JComboBox<String> operator = new JComboBox<>(OPERATORS);
    private final JTextField value1 = new JTextField(8);
    private final JTextField value2 = new JTextField(8);
    private final JComboBox<String> fill = new JComboBox<>(FILL_NAMES);
    private final JCheckBox bold = new JCheckBox("Bold");

    public CondFormatRuleDialog(Frame ownerFrame, String p1, Object p2, int i, int j, SheetModel sheetModel, Object p6, Object p7) {
        super(ownerFrame, p1, true);
        this.listener = p2;
        this.sheetModel = sheetModel;
        operator.setName("operator");
        value1.setName("value1");
        value2.setName("value2");
        fill.setName("fill");
        bold.setName("bold");
        operator.setSelectedIndex(4);
        operator.addActionListener(e -> value2.setEnabled(operator.getSelectedIndex() <= 1));
        value2.setEnabled(false);
        JPanel rule = new JPanel(new GridLayout(0, 2, 6, 4));
        rule.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        rule.add(new JLabel("Cell value"));
        rule.add(operator);
        rule.add(value1);
        rule.add(value2);
        rule.add(new JLabel("Fill"));
        rule.add(fill);
        rule.add(bold);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(rule, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(ownerFrame);
    }

    /** A number when the text is one, otherwise the text; null when empty. */
    static Object operand(String text) {
        String t = text == null ? "" : text.trim();
        if (t.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return t;
        }
    }

    private void confirm() {
        Object first = operand(value1.getText());
        if (first == null) {
            value1.requestFocusInWindow();
            return;
        }
        int op = operator.getSelectedIndex();
        Object second = op <= 1 ? operand(value2.getText()) : null;
        if (op <= 1 && second == null) {
            value2.requestFocusInWindow();
            return;
        }
        Workbook book = sheetModel.getWorkbook();
        FormatCondition rule = new FormatCondition(book);
        rule.setRuleType(CELL_VALUE_RULE);
        rule.setCategory(0);
        rule.setSubType(op);
        rule.setFormula1(first);
        rule.setFormula2(second);
        rule.setPriority(1);
        rule.setStyleIndex(book.getStyleTable().addStyle(ruleStyle()));
        dispose();
        if (listener instanceof CondFormatHandler) {
            // the new rule joins the rules the active cell has; the selection gets them all
            CondFormatHandler handler = (CondFormatHandler) listener;
            java.util.Vector<CellRange> at = new java.util.Vector<>();
            at.add(new CellRange(sheetModel.getActiveRow(), sheetModel.getActiveColumn(), sheetModel.getActiveRow(),
                    sheetModel.getActiveColumn()));
            java.util.Vector<FormatCondition> rules = new java.util.Vector<>();
            for (Object kept : handler.collectFormatsForCells(sheetModel, at, true)) {
                rules.add(((FormatRange) kept).getCondition());
            }
            // a typed formula (=$A$1) becomes the rule's formula, read from the selection's first cell
            CellRange top = (CellRange) sheetModel.getSelectedRanges().get(0);
            rules.add(app.doors.obj.ConditionalFormats.resolveFormulas(null, rule, sheetModel, top.getStartRow(),
                    top.getStartColumn(), sheetModel.getActiveRow(), sheetModel.getActiveColumn()));
            handler.applyFormatConditions(sheetModel, new FormatConditions(rules.toArray(new FormatCondition[0])));
        }
    }

    /** The format of the matching cells: only what it sets (fill, bold) is laid over their own. */
    private CellStyle ruleStyle() {
        CellStyle style = new CellStyle(sheetModel);
        style.fontName = null;
        style.fontSize = 0;
        style.fontColor = null;
        style.font = null;
        style.asianFont = null;
        style.numberFormat = null;
        style.numberFormat = null;
        Color color = FILLS[Math.max(0, fill.getSelectedIndex())];
        style.backgroundColor = color;
        style.filled = true;
        style.fillColor = color.getRGB();
        style.bold = bold.isSelected();
        return style;
    }
}
