package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The layout step of the pivot-table wizard: the fields of the source are placed in the page, row,
 * column and data areas. The dialog works on a copy of the model; OK hands the copy to the wizard
 * (setPivotModel), Cancel leaves the wizard's model as it was.
 */
public class PivotLayoutChooser extends EDialog implements ActionListener {

    /** The areas as CellSet.moveItem numbers them: 1 page, 2 row, 3 column, 4 data. */
    static final int PAGE = 1, ROW = 2, COLUMN = 3, DATA = 4;

    private PivotGuideThreeDialog guide;
    /** The model being edited (a copy of the one given). */
    protected CellSet model;
    private JList fieldList;
    private final JList[] areaLists = new JList[5];
    private EButton[] toArea = new EButton[5];
    private EButton removeButton;

    public PivotLayoutChooser(PivotGuideThreeDialog guide, CellSet pivotModel) {
        super((Dialog) guide, true);
        this.guide = guide;
        build(pivotModel);
    }

    /** For a layout edited outside the wizard (see PivotLayoutDialog). */
    protected PivotLayoutChooser(Frame owner, CellSet pivotModel) {
        super(owner, true);
        build(pivotModel);
    }

    private void build(CellSet pivotModel) {
        setTitle("数据透视表和数据透视图向导--布局");
        this.model = pivotModel == null ? null : pivotModel.copy();
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 460, 300);
        JLabel fieldLabel = new JLabel("字段:");
        fieldLabel.setBounds(8, 4, 120, 18);
        panel.add(fieldLabel);
        fieldList = list(8, 24, 120, 230);
        String[] titles = {null, "页(P)", "行(R)", "列(C)", "数据(D)"};
        char[] keys = {0, 'P', 'R', 'C', 'D'};
        for (int a = PAGE; a <= DATA; a++) {
            int y = 4 + (a - 1) * 66;
            toArea[a] = new EButton(titles[a] + " >", keys[a], panel, 140, y + 24, 80, this);
            toArea[a].addActionListener(this);
            JLabel l = new JLabel(titles[a]);
            l.setBounds(232, y, 120, 18);
            panel.add(l);
            areaLists[a] = list(232, y + 20, 220, 42);
        }
        removeButton = new EButton("< 删除", panel, 140, 24 + 4 * 66 - 20, 80, this);
        removeButton.addActionListener(this);
        ok.added(panel, 300, 274, 74);
        cancel.added(panel, 380, 274, 74);
        ok.addActionListener(this);
        refreshLists();
    }

    private JList list(int x, int y, int w, int h) {
        JList l = new JList();
        l.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(l);
        sp.setBounds(x, y, w, h);
        panel.add(sp);
        return l;
    }

    /** The model as edited so far. */
    public CellSet getModel() {
        return model;
    }

    /** The fields of an area (PAGE to DATA) of the edited model. */
    Vector area(int a) {
        switch (a) {
            case PAGE:
                return model.getPageFields();
            case ROW:
                return model.getRowFields();
            case COLUMN:
                return model.getColumnFields();
            default:
                return model.getDataFields();
        }
    }

    /** Places the field with the cache index into area a (PAGE to DATA), at the end. */
    public void place(int cacheIndex, int a) {
        if (model == null || model.getCellById(cacheIndex) == null) {
            return;
        }
        // a field stands once in the page, row and column areas; the data area takes it besides
        model.moveItem(0, cacheIndex, a, -1);
        refreshLists();
    }

    /** Takes entry index out of area a. */
    public void remove(int a, int index) {
        if (model == null || index < 0 || index >= area(a).size()) {
            return;
        }
        model.moveItem(a, index, 0, -1);
        refreshLists();
    }

    private void refreshLists() {
        if (model == null) {
            return;
        }
        PivotField[] fields = model.getFields();
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getDisplayName();
        }
        fieldList.setListData(names);
        for (int a = PAGE; a <= DATA; a++) {
            Vector v = area(a);
            Vector<String> shown = new Vector<String>();
            for (int i = 0; i < v.size(); i++) {
                Object o = v.get(i);
                if (a == DATA) {
                    shown.add(model.getDataField().getName(i));
                } else if (o instanceof PivotField) {
                    shown.add(((PivotField) o).getDisplayName());
                } else if (o instanceof ItemList) {
                    shown.add(((ItemList) o).getTitle());
                }
            }
            areaLists[a].setListData(shown);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == ok) {
            if (guide != null && model != null) {
                guide.setPivotModel(model);
            }
            close();
            applyLayout();
            return;
        }
        if (src == removeButton) {
            for (int a = PAGE; a <= DATA; a++) {
                if (areaLists[a].getSelectedIndex() >= 0) {
                    remove(a, areaLists[a].getSelectedIndex());
                    return;
                }
            }
            return;
        }
        for (int a = PAGE; a <= DATA; a++) {
            if (src == toArea[a]) {
                int i = fieldList.getSelectedIndex();
                if (i >= 0 && model != null) {
                    place(model.getFields()[i].getCacheIndex(), a);
                }
                return;
            }
        }
    }

    /** OK was pressed (the dialog is closed) on the edited model; a subclass applies it where it belongs. */
    protected void applyLayout() {
    }

    @Override
    protected void extraAction() {
        guide = null;
    }
}
