/*
 * Lets the user pick how a pivot field's items are sorted: by hand, ascending or descending. The
 * constructor reads the field's sort order and preselects a button: 1 is ascending, 2 is
 * descending, anything else is manual. OK closes the dialog and turns the chosen button back into
 * 0, 1 or 2. It sets that order on a copy of the pivot's model, sorts the copy's field unless the
 * order is manual, and hands the copy to applyModel.
 */
package emo.ss.dialog.pivot;

import app.pivot.field.PivotField;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * The advanced settings of a row or column field of a pivot table (Data, Advanced Field
 * Settings...): how its items are sorted, by hand (the order they have), ascending or descending.
 * OK sorts the items and lays the table out again.
 */
public class PivotAdvancedFieldDialog extends EDialog implements ActionListener {
    /**
     * Only its index and sort order are read; the changes go to the field with the same index in
     * the copied model.
     */
    private app.pivot.field.PivotField field;
    private app.core.model.PivotItem ds;
    private final JRadioButton manual = new JRadioButton("手动(M)");
    private final JRadioButton ascending = new JRadioButton("升序(A)");
    private final JRadioButton descending = new JRadioButton("降序(D)");

    public PivotAdvancedFieldDialog(Object frame, app.pivot.field.PivotField field, app.core.model.PivotItem ds) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.field = field;
        this.ds = ds;
        setTitle("数据透视表字段高级选项");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 260, 110);
        JLabel sort = new JLabel("自动排序选项:");
        sort.setBounds(8, 8, 160, 20);
        panel.add(sort);
        ButtonGroup group = new ButtonGroup();
        manual.setBounds(8, 30, 160, 20);
        ascending.setBounds(8, 52, 160, 20);
        descending.setBounds(8, 74, 160, 20);
        for (JRadioButton b : new JRadioButton[] {manual, ascending, descending}) {
            group.add(b);
            panel.add(b);
        }
        ok.added(panel, 176, 8, 74);
        cancel.added(panel, 176, 38, 74);
        ok.addActionListener(this);
        // A null field reads as order 0, so the manual button is preselected.
        int order = field == null ? 0 : field.getSortOrder();
        (order == 1 ? ascending : order == 2 ? descending : manual).setSelected(true);
    }

    public JRadioButton getAscendingButton() {
        return ascending;
    }

    public JRadioButton getDescendingButton() {
        return descending;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        close();
        // With no field, OK only closes the dialog.
        if (field == null) {
            return;
        }
        // This reverses the mapping in the constructor. The ButtonGroup keeps one button selected,
        // so 0 means manual.
        int order = ascending.isSelected() ? 1 : descending.isSelected() ? 2 : 0;
        // When the pivot item is not a CellStyleFactory, nothing is applied, though the dialog is
        // already closed.
        if (ds instanceof CellStyleFactory) {
            CellStyleFactory pivot = (CellStyleFactory) ds;
            app.pivot.field.CellSet model = pivot.getModel().copy();
            app.pivot.field.PivotField copy = model.getField(field.getIndex());
            copy.setSortOrder(order);
            // Manual keeps the items in the order they have, so only orders 1 and 2 reorder them.
            if (order != 0) {
                copy.sortItems();
            }
            pivot.applyModel(model, null);
        }
    }
}
