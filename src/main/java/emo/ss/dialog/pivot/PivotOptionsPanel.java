package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The options of a pivot table: its name, the grand totals of the rows and of the columns, and the
 * texts shown for error values and for empty cells. Opened from the wizard's last step it sets
 * them on the wizard's model; opened on a table of the sheet (Data menu) OK lays the table out
 * again with them.
 */
public class PivotOptionsPanel extends EDialog implements ActionListener {
    private CellSet pivotModel;
    private app.core.model.PivotItem table;

    private final JTextField nameField = new JTextField();
    private final JCheckBox rowTotals = new JCheckBox("行总计(T)");
    private final JCheckBox columnTotals = new JCheckBox("列总计(G)");
    private final JCheckBox errorShown = new JCheckBox("对于错误值，显示(E):");
    private final JTextField errorText = new JTextField();
    private final JCheckBox emptyShown = new JCheckBox("对于空单元格，显示(S):");
    private final JTextField emptyText = new JTextField();

    /** The options of an existing pivot table, opened from the Data menu. */
    public PivotOptionsPanel(Object frame, CellSet model, app.core.model.PivotItem table) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.table = table;
        // the table keeps its options until OK lays it out with the edited copy
        build(model == null ? null : model.copy());
    }

    public PivotOptionsPanel(PivotGuideThreeDialog pivotGuideThreeDialog, CellSet cellSet) {
        super((Dialog) pivotGuideThreeDialog, true);
        build(cellSet);
    }

    private void build(CellSet model) {
        this.pivotModel = model;
        setTitle("数据透视表选项");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 330, 190);
        JLabel name = new JLabel("名称(N):");
        name.setBounds(8, 8, 70, 20);
        panel.add(name);
        nameField.setBounds(80, 8, 240, 22);
        panel.add(nameField);
        rowTotals.setBounds(8, 40, 150, 22);
        columnTotals.setBounds(168, 40, 150, 22);
        errorShown.setBounds(8, 72, 190, 22);
        errorText.setBounds(200, 72, 120, 22);
        emptyShown.setBounds(8, 104, 190, 22);
        emptyText.setBounds(200, 104, 120, 22);
        panel.add(rowTotals);
        panel.add(columnTotals);
        panel.add(errorShown);
        panel.add(errorText);
        panel.add(emptyShown);
        panel.add(emptyText);
        ok.added(panel, 170, 164, 74);
        cancel.added(panel, 250, 164, 74);
        ok.addActionListener(this);
        if (model != null) {
            nameField.setText(model.getName());
            rowTotals.setSelected(model.showTotalRow());
            columnTotals.setSelected(model.showTotalColumn());
            errorShown.setSelected(model.showsErrorText());
            errorText.setText(model.getErrorText() == null ? "" : String.valueOf(model.getErrorText()));
            emptyShown.setSelected(model.showsEmptyText());
            emptyText.setText(model.getEmptyText() == null ? "" : String.valueOf(model.getEmptyText()));
        }
    }

    /** The check boxes of the grand totals: rows, then columns. */
    public JCheckBox[] getTotalBoxes() {
        return new JCheckBox[] {rowTotals, columnTotals};
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        CellSet model = pivotModel;
        app.core.model.PivotItem target = table;
        close();
        if (model == null) {
            return;
        }
        if (nameField.getText().trim().length() > 0) {
            model.setName(nameField.getText().trim());
        }
        model.setRowGrandTotal(rowTotals.isSelected());
        model.setColumnGrandTotal(columnTotals.isSelected());
        model.setSelected(errorShown.isSelected());
        model.setValue(errorText.getText());
        model.setFixed(emptyShown.isSelected());
        model.setRawValue(model.getSystem(), emptyText.getText());
        if (target instanceof CellStyleFactory) {
            ((CellStyleFactory) target).applyModel(model, null);
        }
    }

    @Override
    protected void extraAction() {
        table = null;
    }
}
