package emo.ss.dialog.pivot;

import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.PivotField;
import app.pivot.field.PivotItem;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.PivotItemModel;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Groups the items of a numeric row or column field of a pivot table by ranges (Data, Field
 * Group... on a field that can be grouped by ranges): starting at, ending at, by. OK groups the
 * field's values into blocks of that size (CellSet.applyResize) and lays the table out again. A
 * date field is grouped by the modes chosen (days by the number of days given). A field already
 * grouped by ranges shows its ranges.
 */
public class GroupDialog extends EDialog implements ActionListener {
    private Object mainFrame;
    private SheetModel view;
    private app.core.model.PivotItem obj;
    private PivotField field;
    private boolean isDate;
    private final JTextField startField = new JTextField();
    private final JTextField endField = new JTextField();
    private final JTextField byField = new JTextField();
    /** For dates: the modes to group by (seconds, minutes, hours, days, months, quarters, years), by ChartDataSet.splitGroups. */
    private final JList modes = new JList(new String[] {"秒", "分", "小时", "日", "月", "季度", "年"});

    public GroupDialog(Object mainFrame, SheetModel view, app.core.model.PivotItem pivotItem, PivotField field, boolean date) {
        super(mainFrame instanceof Frame ? (Frame) mainFrame : null, true);
        this.mainFrame = mainFrame;
        this.view = view;
        this.obj = pivotItem;
        this.field = field;
        this.isDate = date;
        setTitle("组合");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 260, isDate ? 250 : 110);
        String[] names = {"起始于(S):", "终止于(E):", isDate ? "天数(N):" : "步长(B):"};
        JTextField[] fields = {startField, endField, byField};
        for (int i = 0; i < 3; i++) {
            JLabel l = new JLabel(names[i]);
            l.setBounds(8, 8 + i * 30, 80, 20);
            panel.add(l);
            fields[i].setBounds(90, 8 + i * 30, 80, 22);
            panel.add(fields[i]);
        }
        ok.added(panel, 180, 8, 74);
        cancel.added(panel, 180, 38, 74);
        ok.addActionListener(this);
        if (isDate) {
            JScrollPane sp = new JScrollPane(modes);
            sp.setBounds(8, 98, 162, 140);
            panel.add(sp);
            modes.setSelectedIndex(4);
        }
        double[] range = initialRange();
        if (range != null) {
            startField.setText(text(range[0]));
            endField.setText(text(range[1]));
            byField.setText(text(range[2]));
        }
    }

    private CellSet model() {
        return obj instanceof CellStyleFactory ? ((CellStyleFactory) obj).getModel() : null;
    }

    /** The field's ranges when it is grouped by ranges; otherwise its smallest and largest value, by 10 (by 1 for dates). */
    private double[] initialRange() {
        CellSet set = model();
        ChartDataSet source = set == null ? null : set.getSource();
        if (source == null || field == null) {
            return null;
        }
        double[] info = source.getGroupInfo(field.getCacheIndex());
        if (info != null) {
            return info;
        }
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        PivotItem[] items = field.getItems();
        for (int i = 0; items != null && i < items.length; i++) {
            Object v = source.getValue(field.getCacheIndex(), items[i].getIndex());
            if (v instanceof Number) {
                min = Math.min(min, ((Number) v).doubleValue());
                max = Math.max(max, ((Number) v).doubleValue());
            }
        }
        if (min > max) {
            return null;
        }
        return new double[] {min, max, isDate ? 1 : 10};
    }

    private static String text(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    public JTextField getStartField() {
        return startField;
    }

    public JTextField getEndField() {
        return endField;
    }

    public JTextField getByField() {
        return byField;
    }

    /** The date modes to group by (shown for a date field only). */
    public JList getModeList() {
        return modes;
    }

    /** Opens only on a field of a pivot table. */
    @Override
    public void show() {
        if (field != null && model() != null) {
            super.show();
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        double[] range = new double[3];
        try {
            range[0] = Double.parseDouble(startField.getText().trim());
            range[1] = Double.parseDouble(endField.getText().trim());
            range[2] = Double.parseDouble(byField.getText().trim());
        } catch (NumberFormatException ex) {
            return;
        }
        // the end must lie past the start and the step be positive; the dialog stays open otherwise
        if (range[1] <= range[0] || range[2] <= 0) {
            return;
        }
        // a date field is grouped by the modes chosen, one field each; at least one is chosen
        int[] dims = isDate ? modes.getSelectedIndices() : null;
        if (dims != null && dims.length == 0) {
            return;
        }
        close();
        CellSet set = model();
        set.applyResize(view.getWorkbook(), field.getCacheIndex(), range, dims);
        set.getSource().save(view.getWorkbook());
    }
}
