package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The automatic format of a pivot table (Data, Pivot Format...): the default format, the report
 * formats 1 to 10, the table formats 1 to 10, or none. The choice is the table's format kind
 * (-1 default, 0 to 9 reports, 10 to 19 tables, 20 none); OK lays the table out again in it.
 */
public class PivotFormatDialog extends EDialog implements ActionListener {
    private Object frame;
    private SheetView activeView;
    private PivotItem ds;
    private final JList formats;

    public PivotFormatDialog(Object frame, SheetView activeView, PivotItem pivotItem) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.frame = frame;
        this.activeView = activeView;
        this.ds = pivotItem;
        String[] names = new String[22];
        names[0] = "默认";
        for (int i = 1; i <= 10; i++) {
            names[i] = "报表 " + i;
            names[i + 10] = "表 " + i;
        }
        names[21] = "无";
        formats = new JList(names);
        setTitle("数据透视表格式");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 260, 230);
        formats.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(formats);
        sp.setBounds(8, 8, 160, 214);
        panel.add(sp);
        ok.added(panel, 176, 8, 74);
        cancel.added(panel, 176, 38, 74);
        ok.addActionListener(this);
        if (ds instanceof CellStyleFactory && ((CellStyleFactory) ds).getModel() != null) {
            int kind = ((CellStyleFactory) ds).getModel().getZOrder();
            formats.setSelectedIndex(Math.max(-1, Math.min(20, kind)) + 1);
        }
    }

    /** The formats offered: position i is format kind i - 1. */
    public JList getFormatList() {
        return formats;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        close();
        int i = formats.getSelectedIndex();
        if (i < 0 || !(ds instanceof CellStyleFactory)) {
            return;
        }
        CellStyleFactory pivot = (CellStyleFactory) ds;
        app.pivot.field.CellSet model = pivot.getModel().copy();
        model.setZOrder(i - 1);
        pivot.applyModel(model, null);
        if (activeView != null) {
            activeView.repaint();
        }
    }
}
