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
    private Object parent;
    private Object secondValue;
    private Object value;
    private boolean secondFlag;
    private boolean flag;
    private Object frame;
    private Workbook workbook;
    private boolean visible;

    public FieldListDialog(Workbook workbook, Object frame, boolean flag, boolean secondFlag, Object value, Object secondValue) {
        this.workbook = workbook;
        this.frame = frame;
        this.flag = flag;
        this.secondFlag = secondFlag;
        this.value = value;
        this.secondValue = secondValue;
    }

    public FieldListDialog(Object parent, PivotItem c, PivotField[] tmp, Object info, int type) {
        this.parent = parent;
        this.c = c;
        this.tmp = tmp;
        this.info = info;
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible || c == null) {
            return;
        }
        final EDialog d = new EDialog(this.parent instanceof Frame ? (Frame) this.parent : null, true);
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
