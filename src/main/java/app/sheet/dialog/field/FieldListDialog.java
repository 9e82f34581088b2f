package app.sheet.dialog.field;

import app.model.sheet.Workbook;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.core.model.PivotItem;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Container;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * FieldListDialog of the sheet (app.sheet.dialog.field). Made with a pivot table (the five
 * argument form, SheetHitUtil.openFieldList), it shows the detail of an item of the last field
 * on an axis: it lists the fields offered (tmp) and OK puts the chosen one on that axis (type 2
 * the columns, else the rows) after the item's field.
 */
public class FieldListDialog {
    private int type;
    private Object info;
    private PivotField[] tmp;
    private PivotItem c;
    private Object p0;
    private Object p5;
    private Object p4;
    private boolean p3;
    private boolean p2;
    private Object p1;
    private Workbook workbook;
    private boolean visible;

    public FieldListDialog(Workbook workbook, Object p1, boolean p2, boolean p3, Object p4, Object p5) {
        this.workbook = workbook;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.p5 = p5;
    }

    public FieldListDialog(Object p0, PivotItem c, PivotField[] tmp, Object info, int type) {
        this.p0 = p0;
        this.c = c;
        this.tmp = tmp;
        this.info = info;
        this.type = type;
    }

    public void setVisible(boolean p0) {
        this.visible = p0;
        if (!p0 || c == null) {
            return;
        }
        final EDialog d = new EDialog(this.p0 instanceof Frame ? (Frame) this.p0 : null, true);
        d.setTitle("显示明细数据");
        String[] names = new String[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            names[i] = tmp[i].getDisplayName();
        }
        final JList list = new JList(names);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(0);
        d.ok = new EButton("确定");
        d.cancel = new EButton("取消");
        d.init(0, 260, 190);
        Container panel = d.getContentPane();
        JLabel label = new JLabel("请选择明细数据所在的字段(S):");
        label.setBounds(8, 8, 240, 20);
        panel.add(label);
        JScrollPane sp = new JScrollPane(list);
        sp.setBounds(8, 30, 160, 160);
        panel.add(sp);
        d.ok.added(panel, 176, 30, 74);
        d.cancel.added(panel, 176, 60, 74);
        d.ok.addActionListener(e -> {
            d.close();
            if (list.getSelectedIndex() >= 0) {
                // the item's field is the last of the axis; a trailing data entry stays last
                Vector axis = type == 2 ? c.getColumnFields() : c.getRowFields();
                int at = axis.size();
                if (at > 0 && axis.get(at - 1) instanceof ItemList) {
                    at--;
                }
                c.moveField(0, tmp[list.getSelectedIndex()].getIndex(), type == 2 ? 3 : 2, at);
            }
        });
        d.show();
    }
}
