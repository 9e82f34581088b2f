package app.print.action;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.file.print.PrintSettings;
import emo.system.AppContext;

import java.util.Vector;

/**
 * This action class swaps page setup state of a sheet: break lists, hidden
 * lists and, optionally, margins and print settings.
 *
 */
public class PageSetupAction extends emo.doors.undo.UndoableEdit {

    /** The application context */
    private AppContext sheet;

    /** Name of the workbook */
    private String name;

    /** Index of the sheet */
    private int index;

    /** Vector of row page break positions */
    private Vector rowBreaks;

    /** Vector of column page break positions */
    private Vector columnBreaks;

    /** Vector of hidden rows */
    private Vector hiddenRows;

    /** Vector of hidden columns */
    private Vector hiddenColumns;

    /** Left margin value */
    private int marginLeft;

    /** Top margin value */
    private int marginTop;

    /** Right margin value */
    private int marginRight;

    /** Bottom margin value */
    private int marginBottom;

    /** Flag indicating whether headers should be printed */
    private boolean printHeaders;

    /** Scale factor for print output */
    private float scale;

    /** Name of the printer device */
    private String printerName;

    /** Print settings configuration object */
    private PrintSettings printSettings;

    /** Flag indicating whether print settings data is swapped as well */
    private boolean hasPrintSettings;

    /**
     * Creates a new page setup action with the specified parameters.
     *
     * @param sheetName The name of the workbook
     * @param sheetObject The sheet model containing the data
     * @param includePrintData Whether to include print settings data
     */
    private PageSetupAction(String sheetName, SheetModel sheetObject,
                            boolean includePrintData) {
        super();
        this.name = sheetName;
        index = sheetObject.getIndex();
        // Only the index and the context are kept. The sheet is found again by workbook name and
        // index on each swap.
        sheet = sheetObject.getOwner().getAppContext();

        // Copy the lists for state management,
        // or set to null if no data exists
        rowBreaks = (sheetObject.getRowBreaks() == null) ? null
                : new Vector(sheetObject.getRowBreaks());
        columnBreaks = (sheetObject.getColumnBreaks() == null) ? null
                : new Vector(sheetObject.getColumnBreaks());
        hiddenRows = (sheetObject.getHiddenRows() == null) ? null
                : new Vector(sheetObject.getHiddenRows());
        hiddenColumns = (sheetObject.getHiddenColumns() == null) ? null
                : new Vector(sheetObject.getHiddenColumns());

        hasPrintSettings = includePrintData;

        if (includePrintData) {
            // Capture current print setup state
            marginLeft = sheetObject.getLeftMargin();
            marginTop = sheetObject.getTopMargin();
            marginRight = sheetObject.getRightMargin();
            marginBottom = sheetObject.getBottomMargin();
            printHeaders = sheetObject.isPrintHeaders();
            // This PrintSettings reference is kept. swapState writes scale and printer name
            // through it rather than fetching it again; it must be non-null here when
            // includePrintData is true.
            printSettings = sheetObject.getPrintSettings();
            // Scale is stored as a fraction of 100. For example, 75 becomes 0.75f and is written
            // back as 75.
            scale = printSettings.getScale() / 100f;
            printerName = printSettings.getPrinterName();
        }
    }

    /**
     * Creates a new page setup action for the active sheet of the workbook.
     *
     * @param workbook The workbook containing the sheet
     * @param includePrintData Whether to include print settings data
     */
    public PageSetupAction(Workbook workbook, boolean includePrintData) {
        this(workbook.getName(), workbook.getActiveSheet(), includePrintData);
    }

    /**
     * Creates a new page setup action for a specific sheet in the workbook.
     *
     * @param workbook The workbook
     * @param sheetIndex The index of the sheet
     */
    public PageSetupAction(Workbook workbook, int sheetIndex) {
        // This constructor never saves margins, headers or print settings, so its swaps only touch
        // the break and hidden lists.
        this(workbook.getName(), workbook.getSheet(sheetIndex), false);
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            swapState();
            return true;
        }
        return false;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            swapState();
            return true;
        }
        return false;
    }

    /**
     * Swaps between current and saved states of page setup properties.
     */
    private void swapState() {
        SheetModel sheetObject = sheet.getBooks().findBook(name)
                .getWorkbook().getSheet(index);

        // Exchange properties
        if (hasPrintSettings) {
            // printSettings is checked on its own; margins and the header flag are swapped even
            // when it is null.
            if (printSettings != null) {
                // Exchange scale and printer name
                float temp = printSettings.getScale() / 100.0F;
                String pr = printSettings.getPrinterName();
                // The cast truncates after the fraction is multiplied back by 100.
                printSettings.setScale((int) (scale * 100.0F));
                printSettings.setPrinterName(printerName);
                scale = temp;
                printerName = pr;
            }

            // Exchange page margins
            int left = sheetObject.getLeftMargin();
            int top = sheetObject.getTopMargin();
            int right = sheetObject.getRightMargin();
            int bottom = sheetObject.getBottomMargin();
            sheetObject.setLeftMargin(marginLeft);
            sheetObject.setTopMargin(marginTop);
            sheetObject.setRightMargin(marginRight);
            sheetObject.setBottomMargin(marginBottom);
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            marginBottom = bottom;

            boolean btemp = sheetObject.isPrintHeaders();
            sheetObject.setPrintHeaders(printHeaders);
            printHeaders = btemp;
        }

        // Exchange break and hidden lists
        Vector rowPB = (sheetObject.getRowBreaks() == null) ? null
                : new Vector(sheetObject.getRowBreaks());
        Vector columnPB = (sheetObject.getColumnBreaks() == null) ? null
                : new Vector(sheetObject.getColumnBreaks());
        Vector rowVisibility = (sheetObject.getHiddenRows() == null) ? null
                : new Vector(sheetObject.getHiddenRows());
        Vector columnVisibility = (sheetObject.getHiddenColumns() == null) ? null
                : new Vector(sheetObject.getHiddenColumns());

        // The saved vectors are handed to the sheet as they are, and the copies taken above become
        // the saved state. A null list stays null in both directions.
        sheetObject.setHiddenRows(hiddenRows);
        sheetObject.setHiddenColumns(hiddenColumns);
        sheetObject.setRowBreaks(rowBreaks);
        sheetObject.setColumnBreaks(columnBreaks);

        // Save current state
        rowBreaks = rowPB;
        columnBreaks = columnPB;
        hiddenRows = rowVisibility;
        hiddenColumns = columnVisibility;

        // Mark the sheet data as changed
        sheetObject.markChanged(268435456L);
        sheetObject.markChanged(16777216L);
    }

    @Override
    public void dispose() {
        super.dispose();

        name = null;
        if (rowBreaks != null) {
            rowBreaks.clear();
            rowBreaks = null;
        }
        if (columnBreaks != null) {
            columnBreaks.clear();
            columnBreaks = null;
        }
        if (hiddenRows != null) {
            hiddenRows.clear();
            hiddenRows = null;
        }
        if (hiddenColumns != null) {
            hiddenColumns.clear();
            hiddenColumns = null;
        }

        printSettings = null;
        sheet = null;
    }
}
