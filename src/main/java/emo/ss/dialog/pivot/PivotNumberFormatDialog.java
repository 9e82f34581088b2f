/*
 * A modal dialog that edits one data field of a pivot model: its name and the function that
 * summarizes it. The constructor fills the name box and the function list from the data field at
 * the given index. On OK, actionPerformed closes the dialog and writes back only what changed. It
 * then asks the pivot item to lay the table out again with the same model.
 */
package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.pivot.field.CellSet;
import app.pivot.field.ItemList;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The settings of a data field of a pivot table (Data, Pivot Field on a value cell): its name
 * and the function that summarizes it. OK lays the table out again.
 */
public class PivotNumberFormatDialog extends EDialog implements ActionListener {
    private int index;
    private CellSet def;
    private PivotItem ds;
    private final JTextField nameField = new JTextField();
    /**
     * A list position is also a function number: OK passes aggregateNames[f] for the position f
     * and compares f with getFunction.
     */
    private final JList functions = new JList(CellStyleFactory.aggregateNames);
    /**
     * The name as it was when opened; OK renames only when the trimmed text differs from it.
     */
    private String shownName;

    public PivotNumberFormatDialog(Object frame, int fieldIndex, Object definition, PivotItem pivotItem) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.index = fieldIndex;
        this.def = definition instanceof CellSet ? (CellSet) definition : null;
        this.ds = pivotItem;
        setTitle("数据透视表字段");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 260, 250);
        JLabel name = new JLabel("名称(M):");
        name.setBounds(8, 8, 60, 20);
        panel.add(name);
        nameField.setBounds(70, 8, 180, 22);
        panel.add(nameField);
        JLabel by = new JLabel("汇总方式(S):");
        by.setBounds(8, 38, 120, 20);
        panel.add(by);
        functions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(functions);
        sp.setBounds(8, 60, 160, 180);
        panel.add(sp);
        ok.added(panel, 176, 60, 74);
        cancel.added(panel, 176, 90, 74);
        ok.addActionListener(this);
        ItemList data = def == null ? null : def.getDataField();
        // An index outside the data field's count leaves the name box empty and no function
        // selected.
        if (data != null && index >= 0 && index < data.getCount()) {
            shownName = data.getName(index);
            nameField.setText(shownName);
            functions.setSelectedIndex(data.getFunction(index));
        }
    }

    /** The functions offered, by number (0 sum, 1 count, ...). */
    public JList getFunctionList() {
        return functions;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        CellSet model = def;
        PivotItem table = ds;
        close();
        ItemList data = model == null ? null : model.getDataField();
        // The index is checked again against the model, so a field that is no longer there leaves
        // everything unchanged.
        if (data == null || index < 0 || index >= data.getCount()) {
            return;
        }
        // With nothing selected f is -1 and the function is kept; selecting position 1 on a field
        // whose function is 0 sets aggregateNames[1].
        int f = functions.getSelectedIndex();
        if (f >= 0 && f != data.getFunction(index)) {
            data.setFunction(index, CellStyleFactory.aggregateNames[f]);
        }
        String name = nameField.getText().trim();
        // A blank name, or one left as shown, does not rename the field.
        if (name.length() > 0 && !name.equals(shownName)) {
            data.renameItem(index, name);
        }
        // Only a pivot item that is a CellStyleFactory is laid out again; otherwise the edits stay
        // in the model alone.
        if (table instanceof CellStyleFactory) {
            ((CellStyleFactory) table).applyModel(model, null);
        }
    }
}
