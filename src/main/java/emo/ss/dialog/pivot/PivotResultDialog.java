package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;
import app.pivot.field.PivotField;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.PivotDialogRegistry;

import emo.ebeans.EDialog;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The field list of a pivot table (Data, Pivot Field List): a window beside the sheet that lists
 * the fields of the table the active cell is in, the ones placed in the table selected. There is one
 * per sheet view (PivotDialogRegistry).
 */
public class PivotResultDialog extends EDialog {
    private SheetView sv;
    private Object frame;
    private PivotItem obj;
    private final JList fieldList = new JList();

    public PivotResultDialog(SheetView sheetView, Object frame, PivotItem pivotItem) {
        super(frame instanceof Frame ? (Frame) frame : null, false);
        this.sv = sheetView;
        this.frame = frame;
        this.obj = pivotItem;
        setTitle("数据透视表字段列表");
        JScrollPane sp = new JScrollPane(fieldList);
        sp.setBounds(8, 8, 184, 260);
        panel.add(sp);
        init(0, 200, 276);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        PivotDialogRegistry.getDialog(sheetView);
        PivotDialogRegistry.setDialog(this);
        refreshFields();
    }

    /** The table whose fields are listed. */
    public PivotItem getPivot() {
        return obj;
    }

    /** The names listed, in the order of the table's fields. */
    public String[] getFieldNames() {
        int n = fieldList.getModel().getSize();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = String.valueOf(fieldList.getModel().getElementAt(i));
        }
        return names;
    }

    public void setPivot(SheetView sheetView, PivotItem pivotItem) {
        this.sv = sheetView;
        this.obj = pivotItem;
        refreshFields();
    }

    /** Lists the fields of the table again. */
    public void refreshFields() {
        Vector<String> names = new Vector<String>();
        Vector<Integer> placed = new Vector<Integer>();
        if (obj instanceof CellStyleFactory && ((CellStyleFactory) obj).getModel() != null) {
            app.pivot.field.CellSet model = ((CellStyleFactory) obj).getModel();
            for (PivotField f : model.getFields()) {
                if (model.getPageFields().contains(f) || model.getRowFields().contains(f)
                        || model.getColumnFields().contains(f) || model.getDataFields().contains(f)) {
                    placed.add(names.size());
                }
                names.add(f.getDisplayName());
            }
        }
        fieldList.setListData(names);
        // the fields placed in the table are the ones selected
        int[] sel = new int[placed.size()];
        for (int i = 0; i < sel.length; i++) {
            sel[i] = placed.get(i);
        }
        fieldList.setSelectedIndices(sel);
    }

    public void refreshView() {
        fieldList.repaint();
    }

    public void refreshLayout() {
        refreshFields();
    }
}
