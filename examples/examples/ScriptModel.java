/*
 * Drives the workbook object model the way a macro host would, on the workbook of the started
 * program's active view. It first reshapes sheets: it adds one, renames it Data, copies it and
 * selects it. It then fills A1:B4 of the active sheet with a small price list. The later steps all
 * work on that list in order: defined names, a named cell style, a conditional rule, a filter,
 * copy and paste, three charts and text formatting of A1. It finishes by duplicating Data into a
 * new book and deleting Data from the original.
 */
package examples;

import app.api.chart.ChartObject;
import app.chart.access.ChartObjectAccess;
import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.format.style.PatternInfo;
import app.data.cell.CellRegion;
import app.names.CellFormat;
import app.names.CellInfo;
import app.names.ClipboardActions;
import app.names.DefinedNames;
import app.names.ModelFactory;
import app.names.NameEntry;
import app.names.NamedCellSet;
import app.names.SheetAdapter;
import app.names.SheetOps;
import app.names.SheetRange;
import app.names.Worksheet;
import app.style.CellStyle;
import app.style.border.BorderSettings;
import emo.doors.CellRange;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.ss.ma.MacroRange;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * What a macro host does with the script object model: it takes the open workbook of the started
 * program and calls the workbook object (app.names.SheetAdapter) and the objects beside it.
 */
public class ScriptModel {

    /**
     * The whole run happens inside invokeAndWait, so every model and UI call is made on the Swing
     * event thread. The process exits explicitly once run returns.
     */
    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> run(Main.start()));
        System.exit(0);
    }

    static void run(AppContext app) {
        Workbook book = app.getActiveView().getWorkbook();
        SheetAdapter wb = new SheetAdapter(book);
        System.out.println("sheets: " + names(book));

        wb.addSheet();
        // The sheet at the last index is read back as the one addSheet created, so this assumes
        // the new sheet is appended at the end.
        String added = book.getSheet(book.getSheetCount() - 1).getName();
        System.out.println("addSheet -> " + names(book));
        System.out.println("renameSheet(" + added + ", Data) -> " + wb.renameSheet(added, "Data") + " " + names(book));
        // The first sheet's name is taken before the copy, so it still names the sheet that was
        // first when the copy is placed.
        wb.copySheets(new String[] {"Data"}, null, book.getSheet(0).getName());
        System.out.println("copySheets(Data, before the first) -> " + names(book));
        wb.selectSheets(new String[] {"Data"});
        System.out.println("selectSheets(Data) -> selected " + Arrays.toString(wb.getSheetNames()));
        System.out.println("setShowOptions(formulas, no gridlines) -> " + wb.setShowOptions(true, false, null)
                + ", the book's show setting " + Arrays.toString((int[]) book.getProperty(0, 1, 11)));

        // a list on the active sheet for names, filters, clipboard and chart
        SheetModel sheet = book.getActiveSheet();
        Object[][] list = {{"Item", "Price"}, {"Pen", 2}, {"Ink", 7}, {"Pad", 4}};
        // Row r and column c are zero-based, so the four rows by two columns fill A1:B4 with a
        // header row and three prices.
        for (int r = 0; r < list.length; r++) {
            for (int c = 0; c < 2; c++) {
                sheet.setCellValue(r, c, list[r][c]);
            }
        }
        System.out.println("findCells(A2:B3,D5) -> " + wb.findCells("A2:B3,D5", false));

        DefinedNames names = new DefinedNames(sheet);
        // The name refers to B2:B4, the three price cells under the header.
        NameEntry name = names.addName("Prices", new MacroRange("$B$2:$B$4"), "");
        System.out.println("DefinedNames.addName(Prices) -> " + name.getName() + ", count " + names.getCount());

        NamedCellSet styles = (NamedCellSet) wb.getSheetPainter();
        CellInfo total = new CellInfo();
        total.setName("Total");
        total.setIncludeFont(true);
        total.setIncludePattern(true);
        CellStyle font = new CellStyle();
        font.bold = true;
        total.setStyle(font);
        total.setBorder(new BorderSettings());
        PatternInfo fill = new PatternInfo();
        fill.setBackgroundColor(Color.YELLOW);
        total.setPattern(fill);
        // The target range is read from the book's current list before applyCell. The style is
        // then read back from that range's top-left cell to show what the apply changed.
        CellRange at = (CellRange) book.getCurrentList().get(0);
        styles.applyCell(total);
        CellStyle applied = sheet.getCellStyle(at.getStartRow(), at.getStartColumn());
        System.out.println("NamedCellSet.applyCell(Total) -> " + styles.size() + " named styles " + Arrays.toString(styles.getNames())
                + ", the cell's style " + applied.styleName + " bold " + applied.bold + " fill " + applied.backgroundColor);

        Vector<CellRange> prices = new Vector<>();
        // The four arguments are start row, start column, end row and end column, so (1, 1, 3, 1)
        // is B2:B4.
        prices.add(new CellRange(1, 1, 3, 1));
        Worksheet ws = new Worksheet(sheet);
        ModelFactory rules = new ModelFactory(new SheetRange(ws, prices));
        rules.createRange(4, 5, 0, "5", null);
        System.out.println("ModelFactory.createRange(type 4, operator 5, \"5\") on B2:B4 -> rules " + rules.getCount());

        Vector<CellRange> all = new Vector<>();
        all.add(new CellRange(0, 0, 3, 1));
        SheetOps filter = new SheetOps(sheet, all);
        filter.commit();
        System.out.println("SheetOps.evaluate(Price > 3) -> " + Arrays.toString(filter.evaluate(1, 1, "3", 3, "", 0))
                + ", row 2 hidden " + sheet.isRowHidden(1));

        // Copies A1:B4 and pastes it with E1 as the top-left cell, which shifts every cell four
        // columns right. A3 "Ink" lands in E3 and B3 7 lands in F3.
        new ClipboardActions(ws, all).copyCells();
        Vector<CellRange> target = new Vector<>();
        target.add(new CellRange(0, 4, 0, 4));
        new ClipboardActions(ws, target).pasteSpecial(-1);
        System.out.println("ClipboardActions copy A1:B4, paste at E1 -> E3 " + sheet.getCellValue(2, 4) + ", F3 " + sheet.getCellValue(2, 5));
        Vector<CellRange> h1 = new Vector<>();
        h1.add(new CellRange(0, 7, 0, 7));
        // Pasting at H1 shifts by seven columns. A2 "Pen" goes to H2 and B4 4 goes to I4.
        new ClipboardActions(ws, h1).pasteAll();
        System.out.println("ClipboardActions.pasteAll at H1 -> H2 " + sheet.getCellValue(1, 7) + ", I4 " + sheet.getCellValue(3, 8));

        ChartObjectAccess charts = new ChartObjectAccess(book);
        // A1:B4 is selected before the charts are made. The data range printed for each chart
        // shows the range it was built from.
        book.setSelection(all, true);
        ChartObject floating = charts.createChart(300, 200, sheet.getName());
        // The first current object of the sheet's shape model is compared by identity with the
        // returned chart, to show the chart sits on the drawing layer.
        ISolidObject shape = sheet.getShapeModel().getCurrentObjects()[0];
        System.out.println("ChartObjectAccess.createChart(" + sheet.getName() + ") -> a chart of " + ((ChartHolder) floating).getChart().getDataRange()
                + " on the drawing layer: " + (shape.getDataByPointer() == floating) + ", " + shape.getWidth() + "x" + shape.getHeight());
        ChartObject onSheet = charts.addChart(300, 200, "Chart1");
        System.out.println("ChartObjectAccess.addChart(Chart1) -> a chart of " + ((ChartHolder) onSheet).getChart().getDataRange()
                + " on chart sheet " + book.getSheet("Chart1").isChartSheet() + ", " + names(book));
        // Row 6 and column 0 are zero-based, which is cell A7. The check compares the cell's
        // object with the returned chart.
        ChartObject chart = charts.insertChartAt(300, 200, sheet.getName(), 6, 0);
        System.out.println("ChartObjectAccess.insertChartAt(A7) -> a chart of " + ((ChartHolder) chart).getChart().getDataRange()
                + ", the object of cell A7: " + (sheet.getCellObject(6, 0) == chart));

        // The 100 and 0 here are the same pair passed to getAttributes below, so the run that is
        // read back belongs to the text formatted here.
        CellFormat text = new CellFormat(sheet, 0, 0, new CellRegion(0, 0, 0, 0), 100, 0);
        text.setBold(true);
        text.setItalic(true);
        PatternInfo run = (PatternInfo) PrintSettings.getAttributeStore().getAttributes(PrintSettings.getViews().getView(sheet.getContainer(), 7), 100, 0);
        System.out.println("CellFormat(A1).setBold, setItalic -> the text view's run 0 of A1 has style " + run.getStyle()
                + ", getAttributes() a pattern of style " + text.getAttributes().getStyle());
        text.setUnderlineStyle(2);
        Object underlined = PrintSettings.getAttributeStore().getAttributes(PrintSettings.getViews().getView(sheet.getContainer(), 7), 100, 0);
        System.out.println("CellFormat(A1).setUnderlineStyle(2) -> run 0 of A1 is now a " + underlined.getClass().getSimpleName()
                + " of style " + ((PatternInfo) underlined).getStyle() + " (the underline added), getAttributes() still of style "
                + text.getAttributes().getStyle());

        // The copy is read from the document manager's active document, so this relies on the
        // duplicate becoming the active document. Data is deleted from the original book only
        // afterwards.
        wb.duplicateSheetsToNewBook(new String[] {"Data"});
        System.out.println("duplicateSheetsToNewBook(Data) -> new book " + names(app.getDocumentManager().getActiveDocument().getWorkbook()));
        wb.deleteSheets(new String[] {"Data"});
        System.out.println("deleteSheets(Data) -> " + names(book));
    }

    /**
     * Returns the sheet names in sheet-index order, for example [Sheet1, Data] after the rename.
     */
    static String names(Workbook book) {
        String[] n = new String[book.getSheetCount()];
        for (int i = 0; i < n.length; i++) {
            n[i] = book.getSheet(i).getName();
        }
        return Arrays.toString(n);
    }
}
