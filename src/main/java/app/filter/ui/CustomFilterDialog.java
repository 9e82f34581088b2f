/*
 * Shows a modal dialog for a two-condition custom filter on one column and stores the result in
 * the owning view model. Each condition pairs an operator combo with an editable value combo,
 * initialised from the model's current criteria, and a radio pair chooses AND or OR. On confirm it
 * builds a new criteria object, turning empty pattern conditions into wildcard tests, marks the
 * dialog closed on the model, sets the criteria and closes.
 */
package app.filter.ui;

import app.view.events.SheetViewModel;
import app.doors.obj.FilterCriteria;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

public class CustomFilterDialog extends EDialog implements
        EButtonGroupListener, ActionListener {
    private static int sCopyCount;
    /**
     * Despite the name, holds the first operator, while displayCombo holds the first value.
     */
    private EComboBox showRowsCombo;
    private EComboBox displayCombo;
    private EComboBox secondOperatorCombo;
    private EComboBox secondValueCombo;
    private ERadioButton andRadioButton;
    private SheetViewModel parentPanel;

    @Override
    protected void finalize() {
    }

    public CustomFilterDialog(Frame frame, String column,
                              SheetViewModel filterPanel, String[] items) {
        super(frame, true);
        initLayout(column, filterPanel, items);
    }

    private void initLayout(String columnHeader, SheetViewModel filter,
                            String[] comboItems) {
        this.parentPanel = filter;
        // The current criteria supply both operator indexes, both values and the AND/OR choice, so
        // reopening shows the last settings.
        FilterCriteria record = filter.getCurrentCriteria();
        setTitle("自定义自动筛选方式");
        new ELabel("显示行:").added(panel, 0, 0);
        new ETitle(columnHeader, 405).added(panel, 0, 20);

        displayCombo = new EComboBox(new DefaultComboBoxModel(comboItems), 190);
        displayCombo.setMaximumRowCount(6);
        displayCombo.setEditable(true);
        displayCombo.setPrefix("标准一");
        String depConds = record.getFirstValue();
        displayCombo.editor.setText(depConds == null ? "" : depConds.toString());
        displayCombo.added(panel, 215, 40, null, 0, this);

        // The index of the chosen entry is the stored operator code: 0 is blank, 1 and 2 are
        // equality tests, 7 to 12 are pattern tests in positive/negative pairs with the positive
        // form at the odd index.
        String[] operators = {"", "等于", "不等于", "大于", "大于等于", "小于", "小于等于",
                "开始于", "非开始于", "结束于", "非结束于", "包含", "不包含"};
        showRowsCombo = new EComboBox(operators, 190);
        showRowsCombo.setMaximumRowCount(6);
        showRowsCombo.setPrefix("条件一");
        // The stored operator code is used directly as a list index, so it must lie in 0 to 12.
        showRowsCombo.setSelectedIndex(record.getFirstOperator());
        showRowsCombo.added(panel, 5, 40, null, 0, this);
        // AND is selected exactly when the criteria are not OR.
        andRadioButton = new ERadioButton(" 与(A)", !record.isOr(), 'A');
        andRadioButton.added(panel, 50, 60);
        ERadioButton orButton = new ERadioButton(" 或(O)", record.isOr(), 'O');
        orButton.added(panel, 130, 60);
        new EButtonGroup(new ERadioButton[]{andRadioButton, orButton}, this,
                ok, this);

        secondOperatorCombo = new EComboBox(operators, 190);
        secondOperatorCombo.setMaximumRowCount(6);
        secondOperatorCombo.setPrefix("标准二");
        secondOperatorCombo.setSelectedIndex(record.getSecondOperator());
        secondOperatorCombo.added(panel, 5, 80, null, 0, this);
        secondValueCombo = new EComboBox(new DefaultComboBoxModel(comboItems),
                190);
        secondValueCombo.setMaximumRowCount(6);
        secondValueCombo.setEditable(true);
        secondValueCombo.setPrefix("条件二");
        String displayVal = record.getSecondValue();
        secondValueCombo.editor.setText(displayVal == null ? ""
                : displayVal.toString());
        secondValueCombo.added(panel, 215, 80, null, 0, this);
        new ELabel("可用 ? 代表单个字符").added(panel, 0, 100);
        new ELabel("可用 * 代表任意多个字符").added(panel, 0, 120);
        ok = new EButton("确定", panel, 250, 140, this);
        ok.addActionListener(this);
        cancel = new EButton("取消", panel, 331, 140, this);
        sCopyCount = init(sCopyCount, 405, 162);
    }

    public void selected(EButtonGroup group, int index) {
    }

    /**
     * The first operator must be chosen; the second may stay blank (index 0).
     */
    public void actionPerformed(ActionEvent actionEvent) {
        int condSelected = showRowsCombo.getSelectedIndex();
        if (condSelected == 0) {
            MessageBox.showWarning("w10641");
            showRowsCombo.requestFocus();
            return;
        }
        FilterCriteria output = new FilterCriteria();
        // Values are trimmed before they are stored or tested for emptiness.
        int condIdx = showRowsCombo.getSelectedIndex();
        String displayCondText = displayCombo.editor.getText().trim();
        // an empty "begins with"/"ends with"/"contains" style condition becomes a wildcard equality test
        if (displayCondText.length() == 0 && condIdx >= 7) {
            // Odd pattern codes map to 1 and even ones to 2; for example an empty value with code
            // 8 becomes code 2 with value "*", and code 11 becomes 1.
            condIdx = (condIdx & 1) != 0 ? 1 : 2;
            displayCondText = "*";
        }
        output.setFirstOperator(condIdx);
        output.setFirstValue(displayCondText);
        // The second condition gets the same mapping; a blank second operator with empty value
        // stays 0 with empty text.
        condIdx = secondOperatorCombo.getSelectedIndex();
        displayCondText = secondValueCombo.editor.getText().trim();
        if (displayCondText.length() == 0 && condIdx >= 7) {
            condIdx = (condIdx & 1) != 0 ? 1 : 2;
            displayCondText = "*";
        }
        output.setSecondOperator(condIdx);
        output.setSecondValue(displayCondText);
        // The OR flag is the inverse of the AND button, since the two buttons share a group.
        output.setOr(!andRadioButton.isSelected());
        // The model is told the dialog is closed before the new criteria are set.
        parentPanel.setDialogOpen(false);
        parentPanel.setCurrentCriteria(output);
        close();
    }
}
