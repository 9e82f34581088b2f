package emo.ss.dialog.pivot;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.shape.SheetTableView;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.doors.address.CellAddress;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.system.MessageBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Step 2 of the pivot-table wizard for several consolidation ranges: the ranges are typed and
 * added to the list; each range has a header row and a header column. The data set is built from
 * them with a single page field (ChartDataSet.fromRanges, PivotCache), whose items name the ranges,
 * laid out as a consolidation: the page field, the row and column labels and the sum of the values.
 * Next goes to step 3, Finish puts the table on a new sheet, Back returns to step 1.
 */
public class PivotSourceDialog extends EDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private SheetView table;
    private SheetTableView list;
    private final JTextField rangeField = new JTextField(24);
    private final DefaultListModel<String> ranges = new DefaultListModel<>();
    private final JList<String> rangeList = new JList<>(ranges);
    private final EButton addButton = new EButton("添加(A)", 'A');
    private final EButton deleteButton = new EButton("删除(D)", 'D');
    private final EButton backButton = new EButton("< 上一步(B)", 'B');
    private final EButton finishButton = new EButton("完成(F)", 'F');

    public PivotSourceDialog(Object frame, SheetView table, SheetTableView list) {
        super((Frame) frame, true);
        this.table = table;
        this.list = list;
        setTitle("数据透视表和数据透视图向导--3 步骤之 2");
        ok = new EButton("下一步(N) >", 'N');
        cancel = new EButton("取消");
        rangeField.setName("range");
        rangeList.setName("ranges");
        rangeList.setVisibleRowCount(5);
        panel.setLayout(new BorderLayout(6, 6));
        JPanel top = new JPanel(new BorderLayout(4, 4));
        top.add(new JLabel("选定区域(R):"), BorderLayout.NORTH);
        top.add(rangeField, BorderLayout.CENTER);
        JPanel edit = new JPanel(new FlowLayout(FlowLayout.LEFT));
        edit.add(addButton);
        edit.add(deleteButton);
        top.add(edit, BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(backButton);
        buttons.add(ok);
        buttons.add(finishButton);
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(rangeList), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        for (EButton b : new EButton[] {addButton, deleteButton, backButton, ok, finishButton}) {
            b.addActionListener(this);
        }
        init(0, 360, 220);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == addButton) {
            String text = rangeField.getText().trim();
            if (PivotGuideTwoRangeDialog.parseRangeFormula(text, table.getActiveSheet()) == null) {
                MessageBox.showMessage(this, "w10928");
                return;
            }
            ranges.addElement(text);
            rangeField.setText("");
        } else if (source == deleteButton) {
            if (rangeList.getSelectedIndex() >= 0) {
                ranges.remove(rangeList.getSelectedIndex());
            }
        } else if (source == backButton) {
            SheetView table = this.table;
            close();
            new PivotGuideOneDialog(table.getApplication().getFrame(), table, 4, list).setVisible(true);
        } else if (source == ok || source == finishButton) {
            SheetModel sheet = table.getActiveSheet();
            CellSet cellSet = build(sheet);
            if (cellSet == null) {
                MessageBox.showMessage(this, "w10928");
                return;
            }
            CellStyleFactory.assignName(sheet, cellSet);
            SheetView table = this.table;
            close();
            if (source == ok) {
                new PivotGuideThreeDialog(table.getApplication().getFrame(), cellSet, table, 4, list).setVisible(true);
            } else {
                // as Finish on step 1: the table goes to a new sheet
                table.insertSheet(sheet);
                SheetModel target = table.getActiveSheet();
                CellStyleFactory pivot = new CellStyleFactory(cellSet, target);
                if (pivot.applyModel(cellSet, target)) {
                    pivot.getPanel().attach(table);
                    table.setSelection(pivot.getAnchor());
                }
            }
        }
    }

    /** The data set of the ranges listed, with one page field; null when a range is wrong or none holds data. */
    private CellSet build(SheetModel sheet) {
        Vector<CellAddress> refs = new Vector<>();
        for (int i = 0; i < ranges.size(); i++) {
            CellAddress a = PivotGuideTwoRangeDialog.parseRangeFormula(ranges.get(i), sheet);
            if (a == null) {
                return null;
            }
            // the range keeps its sheet's id: a sheet inserted before it (the table's own) moves its position
            a.setSheetId(sheet.getWorkbook().getSheet(a.getSheetIndex()).getSheetId());
            refs.add(a);
        }
        if (refs.isEmpty()) {
            return null;
        }
        ChartDataSet data = ChartDataSet.fromRanges(sheet, refs.toArray(new CellAddress[0]), null, true);
        if (data == null) {
            return null;
        }
        // the layout of a consolidation: the page field on the page, the rows' and the columns'
        // labels in the rows and columns, the sum of the values as the data
        CellSet cellSet = new CellSet(table.getApplication(), data);
        cellSet.moveItem(0, 0, 2, -1);
        cellSet.moveItem(0, 1, 3, -1);
        cellSet.moveItem(0, 2, 4, -1);
        cellSet.moveItem(0, 3, 1, -1);
        return cellSet;
    }

    @Override
    protected void extraAction() {
        table = null;
        list = null;
    }
}
