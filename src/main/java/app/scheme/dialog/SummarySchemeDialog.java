package app.scheme.dialog;

import app.doors.obj.CellEntry;
import app.doors.obj.Scheme;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Scenario summary (Scenarios: Summary): asks for the result cells (references on the active
 * sheet, such as C1 or C1:C3; the active cell to start with) and writes a new sheet, put before the
 * active one and shown: the changing cells of all scenarios down column A under "可变单元格:", each
 * scenario's name at the top of its column with its values beneath, then, after an empty row, the
 * result cells with the values they take under each scenario. The results are calculated by
 * showing each scenario in turn; the changing cells get their own contents back afterwards. OK
 * closes the scenario manager; Cancel shows it again.
 */
public class SummarySchemeDialog extends EDialog implements ActionListener {
    private static int sCopyCount;

    Frame owner;
    SchemeManagerDialog schemeManagerDialog;
    Workbook book;
    ETextField resultField;
    /** The sheet written by the last summary, or null. */
    private SheetModel summarySheet;

    public SummarySchemeDialog() {
        super((Frame) null, true);
    }

    public SummarySchemeDialog(Frame owner, SchemeManagerDialog schemeManagerDialog, Workbook book) {
        super(owner, true);
        this.owner = owner;
        this.schemeManagerDialog = schemeManagerDialog;
        this.book = book;
        setTitle("方案摘要");
        SheetModel sheet = book.getActiveSheet();
        resultField = new ETextField(cellName(sheet.getActiveRow(), sheet.getActiveColumn(), ""), 220);
        resultField.added(panel, 0, 20, new ELabel("\u7ed3\u679c\u5355\u5143\u683c(R):"), -1, this);
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 65, 60, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 145, 60, this);
        sCopyCount = init(sCopyCount, 220, 85);
    }

    public ETextField getResultField() {
        return resultField;
    }

    /** The sheet the summary was written to, or null before OK. */
    public SheetModel getSummarySheet() {
        return summarySheet;
    }

    /** Shows the dialog; after Cancel the scenario manager is shown again. */
    @Override
    public void show() {
        super.show();
        if (summarySheet == null && schemeManagerDialog != null && schemeManagerDialog.getSchemes() != null) {
            schemeManagerDialog.setVisible(true);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String text = resultField.getText().trim();
        Vector<int[]> results = text.length() == 0 ? new Vector<int[]>() : SchemeEditDialog.parseCells(text);
        if (results == null) {
            MessageBox.show("w10111");
            resultField.requestFocus();
            return;
        }
        summarySheet = summarize(results);
        // the new sheet gets its tab and is shown
        emo.system.AppContext app = book.getAppContext();
        if (app != null && app.getActiveView() != null && app.getActiveView().getWorkbook() == book) {
            app.getActiveView().getSheetTabs().rebuild();
            app.getActiveView().getSheetTabs().selectSheet(summarySheet);
        }
        close();
        schemeManagerDialog.close();
    }

    /** Writes the summary of the manager's scenarios, with the given result cells, to a new sheet; returns it. */
    public SheetModel summarize(Vector<int[]> results) {
        SheetModel sheet = book.getActiveSheet();
        Vector schemes = schemeManagerDialog.getSchemes();
        // The changing cells of all scenarios, each once, in the order they are first met.
        Vector<int[]> changing = new Vector<int[]>();
        Scheme current = new Scheme(null, sheet.getIndex(), -1);
        for (Object s : schemes) {
            for (Object o : ((Scheme) s).getCells()) {
                CellEntry cell = (CellEntry) o;
                if (indexOf(changing, cell.getRow(), cell.getCol()) < 0) {
                    changing.add(new int[] {cell.getRow(), cell.getCol()});
                    current.addCell(cell.getRow(), cell.getCol(), sheet.getCellValue(cell.getRow(), cell.getCol()));
                }
            }
        }
        // The results under each scenario, then the sheet as it was.
        Object[][] resultValues = new Object[schemes.size()][results.size()];
        for (int i = 0; i < schemes.size(); i++) {
            SchemeManagerDialog.applySchemeCells(book, sheet, (Scheme) schemes.get(i));
            for (int j = 0; j < results.size(); j++) {
                resultValues[i][j] = shown(sheet.getCellValue(results.get(j)[0], results.get(j)[1]));
            }
        }
        SchemeManagerDialog.applySchemeCells(book, sheet, current);

        SheetModel summary = book.addSheetAt(book.indexOfSheet(sheet));
        summary.setCellValue(0, 0, "可变单元格:");
        for (int i = 0; i < schemes.size(); i++) {
            Scheme scheme = (Scheme) schemes.get(i);
            summary.setCellValue(0, i + 1, scheme.getDisplayName());
            for (Object o : scheme.getCells()) {
                CellEntry cell = (CellEntry) o;
                Object value = cell.getValue();
                if (value != null) {
                    summary.setCellValue(1 + indexOf(changing, cell.getRow(), cell.getCol()), i + 1, value);
                }
            }
        }
        for (int k = 0; k < changing.size(); k++) {
            summary.setCellValue(1 + k, 0, cellName(changing.get(k)[0], changing.get(k)[1], "$"));
        }
        int top = changing.size() + 2;
        for (int j = 0; j < results.size(); j++) {
            summary.setCellValue(top + j, 0, cellName(results.get(j)[0], results.get(j)[1], "$"));
            for (int i = 0; i < schemes.size(); i++) {
                if (resultValues[i][j] != null) {
                    summary.setCellValue(top + j, i + 1, resultValues[i][j]);
                }
            }
        }
        return summary;
    }

    /** The reference of a cell, such as B1, or $B$1 with mark "$". */
    private static String cellName(int row, int col, String mark) {
        StringBuilder letters = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return mark + letters + mark + (row + 1);
    }

    private static Object shown(Object value) {
        return value instanceof Formula ? ((Formula) value).getValue() : value;
    }

    private static int indexOf(Vector<int[]> cells, int row, int col) {
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i)[0] == row && cells.get(i)[1] == col) {
                return i;
            }
        }
        return -1;
    }
}
