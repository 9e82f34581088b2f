package app.formula.fill;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The lookup wizard (Tools, Lookup Wizard) that FormulaFiller opens: the labelled data range,
 * then the column label and the row label to look up, with the value they find shown, then the
 * cell that gets the lookup formula. The checks, the lists of labels, the preview and the
 * writing are FormulaFiller's; this dialog only gathers the choices into its ValidationState.
 */
public class ValidationWorker extends EDialog implements ActionListener {
    SheetView sheetView;
    SheetModel sheet;
    FormulaFiller formulaFiller;

    ETextField rangeField;
    EButton nextButton;
    EComboBox columnBox;
    EComboBox rowBox;
    ELabel resultLabel;
    ETextField targetField;
    private String[] columnLabels;
    private String[] rowLabels;

    /** The wizard that is open (while a test or the user answers it), else null. */
    static ValidationWorker shown;

    public ValidationWorker() {
        super((Frame) null, true);
    }

    /** Builds the wizard over the sheet and shows it (modal) when there is a frame to own it. */
    public ValidationWorker(Object objectValue, SheetView sheetView, SheetModel sheet, FormulaFiller formulaFiller) {
        super(objectValue instanceof Frame ? (Frame) objectValue : null, true);
        this.sheetView = sheetView;
        this.sheet = sheet;
        this.formulaFiller = formulaFiller;
        setTitle("\u67e5\u9605\u5411\u5bfc");
        rangeField = new ETextField(formulaFiller.getFormula() == null ? "" : formulaFiller.getFormula(), 160);
        rangeField.added(panel, 0, 0, new ELabel("\u6570\u636e\u533a\u57df(R):", 'R'), 90, this);
        nextButton = new EButton("\u4e0b\u4e00\u6b65(N)", 'N', panel, 255, 0, 75, this);
        nextButton.addActionListener(this);
        columnBox = new EComboBox(new Object[0], 160);
        columnBox.added(panel, 0, 30, new ELabel("\u5217\u6807\u5fd7(C):", 'C'), 90, this);
        columnBox.addActionListener(this);
        rowBox = new EComboBox(new Object[0], 160);
        rowBox.added(panel, 0, 58, new ELabel("\u884c\u6807\u5fd7(W):", 'W'), 90, this);
        rowBox.addActionListener(this);
        resultLabel = new ELabel(" ");
        emo.ebeans.EBeanUtilities.place(panel, resultLabel, 90, 86, 240);
        targetField = new ETextField("", 160);
        targetField.added(panel, 0, 110, new ELabel("\u7ed3\u679c\u4f4d\u7f6e(P):", 'P'), 90, this);
        ok = new EButton("\u5b8c\u6210(F)", 'F', panel, 175, 142, 75, this);
        ok.addActionListener(this);
        cancel = new EButton("\u53d6\u6d88", panel, 255, 142, 75, this);
        setChoicesEnabled(false);
        init(0, 330, 164);
        getRootPane().setDefaultButton(nextButton);
        if (getOwner() != null) {
            shown = this;
            try {
                setVisible(true);
            } finally {
                shown = null;
            }
        }
    }

    private void setChoicesEnabled(boolean b) {
        columnBox.setEnabled(b);
        rowBox.setEnabled(b);
        targetField.setEnabled(b);
        ok.setEnabled(b);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == nextButton) {
            takeRange();
        } else if (source == columnBox || source == rowBox) {
            preview();
        } else if (source == ok) {
            if (finish()) {
                close();
            }
        }
    }

    /** Step 1: the range must be a labelled block; its column and row labels fill the lists. */
    boolean takeRange() {
        CellAddress address = FormulaFiller.parseFormula(rangeField.getText(), sheet);
        if (address == null || !formulaFiller.isPasteValid(address, sheet)) {
            return false;
        }
        ValidationState state = formulaFiller.getState();
        state.range = new CellRange(address.getStartRow(), address.getStartColumn(), address.getEndRow(),
                address.getEndColumn());
        // the labels and values are on the range's own sheet (Sheet2!A1:C3 typed on another one)
        SheetModel source = sheet.getWorkbook().getSheetAt(address.getStartSheet());
        state.sourceSheet = source;
        state.columnValueSheet = source;
        state.rowValueSheet = source;
        columnLabels = formulaFiller.sortColumnValues(source);
        rowLabels = formulaFiller.sortRowValues(source);
        columnBox.removeAllItems();
        for (String s : columnLabels) {
            columnBox.addItem(s == null ? "" : s);
        }
        rowBox.removeAllItems();
        for (String s : rowLabels) {
            rowBox.addItem(s == null ? "" : s);
        }
        setChoicesEnabled(true);
        getRootPane().setDefaultButton(ok);
        return true;
    }

    /** Step 2: with a column label and a row label chosen, the value they find is shown. */
    boolean preview() {
        ValidationState state = formulaFiller.getState();
        int c = columnBox.getSelectedIndex();
        int r = rowBox.getSelectedIndex();
        state.columnSelection = Math.max(0, c);
        state.rowSelection = Math.max(0, r);
        // entry 0 of each list stands for no label
        if (c < 1 || r < 1) {
            resultLabel.setText(" ");
            return false;
        }
        if (!formulaFiller.fillFormula(state.sourceSheet, columnLabels[c], rowLabels[r], 0)) {
            return false;
        }
        resultLabel.setText(state.results == null || state.results.length < 3 ? " " : state.results[2]);
        return true;
    }

    /** Step 3: the lookup formula goes into the cell typed as the result's place. */
    boolean finish() {
        if (!preview()) {
            return false;
        }
        CellAddress target = FormulaFiller.parseFormulaStrict(targetField.getText(), sheet);
        if (target == null || !formulaFiller.isRangeValid(target, sheet)) {
            return false;
        }
        boolean done = formulaFiller.applyFill(sheet, 4, target, true);
        if (done && sheetView != null) {
            sheetView.repaint();
        }
        return done;
    }
}
