package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.pivot.field.PivotField;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The subtotals of the row or column field at the active cell of a pivot table (Data, Pivot
 * Subtotals...): automatic, none, or the functions chosen from the list. The field keeps them as
 * its subtotal functions ({-1} automatic, none empty); OK lays the table out again.
 */
public class PivotSubtotalsDialog extends EDialog implements ActionListener {
    private PivotItem ds;
    private PivotField field;
    private final JRadioButton automatic = new JRadioButton("自动(A)");
    private final JRadioButton none = new JRadioButton("无(E)");
    private final JRadioButton custom = new JRadioButton("自定义(C)");
    private final JList functions = new JList(CellStyleFactory.aggregateNames);

    public PivotSubtotalsDialog(Object frame, PivotItem pivotItem) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.ds = pivotItem;
        this.field = PivotFilterDialog.fieldAt(pivotItem);
        setTitle("分类汇总");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 260, 230);
        ButtonGroup group = new ButtonGroup();
        automatic.setBounds(8, 8, 160, 20);
        none.setBounds(8, 30, 160, 20);
        custom.setBounds(8, 52, 160, 20);
        for (JRadioButton b : new JRadioButton[] {automatic, none, custom}) {
            group.add(b);
            panel.add(b);
        }
        functions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane sp = new JScrollPane(functions);
        sp.setBounds(24, 76, 144, 146);
        panel.add(sp);
        ok.added(panel, 176, 8, 74);
        cancel.added(panel, 176, 38, 74);
        ok.addActionListener(this);
        if (field != null) {
            PivotFieldDialog.showSubtotals(field.getSubtotals(), automatic, none, custom, functions);
        }
    }

    public JRadioButton getAutomaticButton() {
        return automatic;
    }

    public JRadioButton getNoneButton() {
        return none;
    }

    public JRadioButton getCustomButton() {
        return custom;
    }

    /** The functions offered for custom subtotals, by number (0 sum, 1 count, ...). */
    public JList getFunctionList() {
        return functions;
    }

    /** Opens only on a field of the table. */
    @Override
    public void show() {
        if (field != null) {
            super.show();
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        close();
        CellStyleFactory pivot = (CellStyleFactory) ds;
        app.pivot.field.CellSet model = pivot.getModel().copy();
        model.getField(field.getIndex()).setSelectedItemIndexes(PivotFieldDialog.chosenSubtotals(automatic, none, functions));
        pivot.applyModel(model, null);
    }
}
