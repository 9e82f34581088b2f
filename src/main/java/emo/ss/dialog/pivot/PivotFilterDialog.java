package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The filter of a pivot table (Data, Pivot Filter...): the items of the row or column field at the
 * active cell, the shown ones selected. OK hides the items left unselected and lays the table out
 * again.
 */
public class PivotFilterDialog extends EDialog implements ActionListener {
    private PivotItem ds;
    private PivotField field;
    private int[] indexes = new int[0];
    private final JList items = new JList();

    public PivotFilterDialog(Object frame, PivotItem pivotItem) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.ds = pivotItem;
        this.field = fieldAt(pivotItem);
        setTitle("数据透视表筛选");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 260, 230);
        JLabel label = new JLabel(field == null ? "" : field.getDisplayName());
        label.setBounds(8, 8, 160, 20);
        panel.add(label);
        items.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane sp = new JScrollPane(items);
        sp.setBounds(8, 30, 160, 190);
        panel.add(sp);
        ok.added(panel, 176, 30, 74);
        cancel.added(panel, 176, 60, 74);
        ok.addActionListener(this);
        if (field != null && field.getItems() != null) {
            app.pivot.field.PivotItem[] all = field.getItems();
            items.setListData(field.getItemNames(((CellStyleFactory) ds).getModel()));
            indexes = new int[all.length];
            java.util.List<Integer> shown = new java.util.ArrayList<>();
            for (int i = 0; i < all.length; i++) {
                indexes[i] = all[i].getIndex();
                if (!all[i].isHidden()) {
                    shown.add(i);
                }
            }
            items.setSelectedIndices(shown.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /**
     * The row or column field whose header or item is at the active cell of the table's sheet, or
     * null when the active cell is elsewhere.
     */
    static PivotField fieldAt(PivotItem ds) {
        if (!(ds instanceof CellStyleFactory)) {
            return null;
        }
        CellStyleFactory pivot = (CellStyleFactory) ds;
        SheetModel sheet = pivot.getSheet();
        long code = PivotTables.getCellCode(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        int area = PivotTables.getArea(code);
        int index = PivotTables.getIndex(code);
        CellSet model = pivot.getModel();
        if ((area != PivotTables.ROW && area != PivotTables.COLUMN && area != PivotTables.PAGE) || index < 0 || model == null) {
            return null;
        }
        return model.getField(index);
    }

    /** The items of the field, by their position in the field; the selected ones are shown. */
    public JList getItemList() {
        return items;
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
        java.util.List<Integer> hidden = new java.util.ArrayList<>();
        for (int i = 0; i < indexes.length; i++) {
            if (!items.isSelectedIndex(i)) {
                hidden.add(indexes[i]);
            }
        }
        // hiding every item is refused, as a double click on the last item is
        if (hidden.size() == indexes.length) {
            emo.system.MessageBox.showWithArgs("w10932", field.getName(), "");
            return;
        }
        close();
        CellStyleFactory pivot = (CellStyleFactory) ds;
        CellSet model = pivot.getModel().copy();
        model.getField(field.getIndex()).setHiddenItems(hidden.stream().mapToInt(Integer::intValue).toArray());
        pivot.applyModel(model, null);
    }
}
