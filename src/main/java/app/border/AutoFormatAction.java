/*
 * Applies one of the seventeen preset table looks, indexed 0 to 16, to a rectangular cell range as
 * a single undoable change. runFormat is the entry point. It sends a cell inside a pivot table to
 * the pivot dialog and refuses a selection of several areas. It grows a lone cell into the block
 * of filled cells around it, then opens the options dialog with this object as listener.
 * applyFormatOption, applyOptions and applyFormatOptionToRange turn a preset and switches into a
 * FormatOptions and reach formatRegion, which styles corner, edge and body parts through
 * appendPart and buildCellLayer. The style edits collect in the drawBatch field.
 */
package app.border;

import app.command.BorderCommand;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.input.SheetView;
import app.conditional.FormatOptions;
import app.conditional.FormatOptionsListener;
import app.clip.paste.PasteHandler;
import app.sheet.pivot.layout.SheetHitUtil;
import app.style.CellStyle;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.ss.dialog.format.SpAutoFormatDialog;
import emo.sheet.PivotContainer;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

/**
 * Holds state between calls: the switches read by formatRegion, the last message result, the open
 * change batch, and the range seen by the last runFormat or applyFormatOption. runFormat passes
 * this instance to the dialog as its FormatOptionsListener, so the same object that prepared the
 * range receives the later apply calls.
 */
public class AutoFormatAction implements FormatOptionsListener
{
    /**
     * Gates the number format of each part, not any line. It is copied from
     * FormatOptions.isNumberFormat and reaches appendPart as enableLeft.
     */
    private boolean includeBorders = true;
    /**
     * Gates font color, font style and underline. formatRegion passes it to appendPart as
     * enableTop, enableBottom and formatApplied. It is read from FormatOptions.isFont.
     */
    private boolean includeFormats = true;
    /**
     * Gates every line setting. It becomes appendPart's mergeFlag and also guards the extra
     * interior lines of presets 15 and 16. It is read from FormatOptions.isBorder.
     */
    private boolean mergeCells = true;
    /**
     * Gates the fill color through appendPart's first switch. It is read from
     * FormatOptions.isPatterns.
     */
    private boolean includeAlign = true;
    /**
     * Gates horizontal alignment, passed as appendPart's enableRight. It is read from
     * FormatOptions.isAlignment.
     */
    private boolean wrapText = true;
    /**
     * When true, formatRegion adds row height and column width fitting to the same batch, so one
     * undo also reverts the sizing.
     */
    private boolean applyToAll = true;
    /**
     * Last value returned by MessageBox.showMessage; it starts at 1. runFormat stops at once when
     * it is 0 or 2, and applyFormatOption stops before styling when it is 0.
     */
    private int resultState = 1;
    /**
     * Change batch filled by the current formatRegion call. appendPart, the stripe loops,
     * drawBorderFrame and drawBorderLine all add to it, so formatRegion must replace it before any
     * of them runs.
     */
    private ChangeList drawBatch;
    /**
     * Range selected when runFormat or applyFormatOption last ran. formatRegion puts the selection
     * back to it when singleCell is set.
     */
    private CellRange lastDoor;
    /**
     * True when that range was a single cell. It is written by runFormat and applyFormatOption and
     * read by formatRegion after the parts are styled.
     */
    private boolean singleCell;

    /**
     * Starts the action on the active workbook and ends by showing either the pivot format dialog
     * or the general options dialog. It returns without any dialog when the stored message result
     * is 0 or 2, when more than one area is selected, or when a lone cell has no filled neighbour
     * to grow into.
     */
    public void runFormat(AppContext app, Frame parent)
    {
        if (this.resultState == 0 || this.resultState == 2)
        {
            return;
        }
        // Pivot tables come first. When the active sheet has any and the active cell lies on one,
        // that table gets its own dialog and the range logic below is skipped.
        Workbook book = app.getMainControl().getActiveFrame().getWorkbook();
        if ((((PivotContainer)book.getActiveSheet()).getPivotTables() != null) && (((PivotContainer)book.getActiveSheet()).getPivotTables().length > 0))
        {
            SheetModel sheet = book.getActiveSheet();
            int cellRow = sheet.getActiveRow();
            int cellColumn = sheet.getActiveColumn();
            // The hit test receives the active column, then the active row. A null result means
            // the cell lies outside every pivot table, so the general path continues.
            PivotItem pivotItem = SheetHitUtil.findObjectAt(sheet, cellColumn, cellRow);
            if (pivotItem != null)
            {
                new SpAutoFormatDialog(parent, pivotItem).setVisible(true);
                return;
            }
        }
        // Only one rectangular area can be formatted. For a selection of several areas a message
        // is shown and its return value is kept in resultState.
        Vector docRanges = book.getSelectedRanges();
        if (docRanges.size() > 1)
        {
            this.resultState = MessageBox.showMessage("w10196");
            return;
        }
        // The first area is remembered before any growth, so formatRegion can later restore a
        // single-cell selection.
        CellRange docArea = (CellRange)docRanges.get(0);
        this.lastDoor = docArea;
        // The locals named Column hold the range's row bounds and those named Row hold its column
        // bounds. That order is kept through the whole class, and expandDoorArea receives the row
        // value as its first coordinate.
        int minColumn = docArea.getStartRow();
        int maxColumn = docArea.getEndRow();
        int minRow = docArea.getStartColumn();
        int maxRow = docArea.getEndColumn();
        // A 1-by-1 area means a cell was pointed at rather than a table, so the filled block
        // around it is searched for instead.
        this.singleCell = ((minColumn == maxColumn) && (minRow == maxRow));
        if (this.singleCell)
        {
            // If growth finds no filled neighbour, the result is still one cell, which cannot take
            // a table look. The message is shown and its result is stored instead.
            CellRange autoDoor = expandDoorArea(book, minColumn, minRow);
            if ((autoDoor.getTopRow() == autoDoor.getBottomRow()) && (autoDoor.getLeftColumn() == autoDoor.getRightColumn()))
            {
                this.resultState = MessageBox.showMessage("w10197");
                return;
            }
            // The grown block replaces the selection and is pushed to the input view. The dialog
            // and the later apply step then read the grown range, while lastDoor still holds the
            // original cell.
            docRanges.clear();
            docRanges.add(autoDoor);
            SheetView inputView = book.getDocument().getControl().getInputView();
            inputView.setSelections(docRanges);
        }
        // The dialog receives this instance as its FormatOptionsListener. applyFormatOption is the
        // listener-side method that builds the options and applies them.
        new SpAutoFormatDialog(app, parent, true, this).show();
    }

    // Grows a single cell to the block of adjacent non-empty cells around it
    private CellRange expandDoorArea(Workbook aBook, int clickedColumn, int clickedRow)
    {
        // Repeats passes until a pass grows no side. Each pass tests the cells diagonally past the
        // corners first. Then, for each side no diagonal grew, it walks along that side to the
        // first line whose outside neighbour is filled and extends over that line's run of filled
        // cells. probePos is not reset between lines, so only that first line's run sets the new
        // edge.
        SheetModel aSheet = aBook.getActiveSheet();
        int resultLeft = clickedColumn;
        int resultRight = clickedColumn;
        int resultTop = clickedRow;
        int resultBottom = clickedRow;
        boolean leftExpanded;
        boolean topExpanded;
        boolean rightExpanded;
        boolean bottomExpanded;
        // A side's flag stays true when a diagonal grew it or its scan moved it, which forces
        // another pass. A flag is cleared only when that side's scan finds nothing, so the loop
        // ends once all four scans come up empty in one pass.
        do
        {
            leftExpanded = true;
            topExpanded = true;
            rightExpanded = true;
            bottomExpanded = true;
            // Probes sit one step outside the current block. At the sheet's first line the left
            // and top probes fall to -1, which the >= 0 tests below catch before any getCell call.
            int probeLeft = resultLeft - 1;
            int probeRight = resultRight + 1;
            int probeTop = resultTop - 1;
            int probeBottom = resultBottom + 1;
            int scanPos;
            int probePos;

            // Diagonal test. A filled cell diagonally past the top-left corner grows the left and
            // top edges at once, which the straight edge scans alone would not reach.
            if ((probeLeft >= 0) && (probeTop >= 0) && (aSheet.getCell(probeLeft, probeTop) != null))
            {
                resultLeft = probeLeft;
                resultTop = probeTop;
            }
            if ((probeLeft >= 0) && (probeBottom <= 16383) && (aSheet.getCell(probeLeft, probeBottom) != null))
            {
                resultLeft = probeLeft;
                resultBottom = probeBottom;
            }
            // Left scan, skipped when a diagonal already moved the left edge. Example: the block
            // is (5,5), (4,5) and (3,5) are filled and (2,5) is empty. probePos goes 4, 3, 2,
            // stops at the empty cell, and resultLeft becomes 3. If no line in
            // resultTop..resultBottom had a filled left neighbour, probePos would stay 4,
            // resultLeft would stay 5 and leftExpanded would turn false.
            if (resultLeft != probeLeft)
            {
                scanPos = resultLeft;
                probePos = probeLeft;
                for (int row = resultTop; row <= resultBottom; row++)
                {
                    // Empty loop body: probePos walks left while the cell is filled and stops on
                    // the first empty cell or at -1.
                    for (;(probePos >= 0) && (aSheet.getCell(probePos, row) != null); probePos--);
                    if (probePos < probeLeft)
                    {
                        resultLeft = probePos + 1;
                        break;
                    }
                }
                // An unchanged left edge means this side found nothing in this pass.
                if (scanPos == resultLeft)
                {
                    leftExpanded = false;
                }
            }
            // Top-right diagonal. It uses the left edge as it stands after the left step, so a
            // corner reached through that growth is seen in the same pass.
            if ((probeTop >= 0) && (probeRight <= 1048575) && (aSheet.getCell(probeRight, probeTop) != null))
            {
                resultTop = probeTop;
                resultRight = probeRight;
            }
            // Top scan along the current left-to-right span. It walks the top axis down toward 0
            // from the first line that has a filled outside neighbour.
            if (resultTop != probeTop)
            {
                scanPos = resultTop;
                probePos = probeTop;
                for (int col = resultLeft; col <= resultRight; col++)
                {
                    for (;(probePos >= 0) && (aSheet.getCell(col, probePos) != null); probePos--);
                    if (probePos < probeTop)
                    {
                        resultTop = probePos + 1;
                        break;
                    }
                }
                if (scanPos == resultTop)
                {
                    topExpanded = false;
                }
            }
            // Bottom-right diagonal. The top/bottom axis is capped at 16383 and the left/right
            // axis at 1048575, the same caps the scans use.
            if ((probeBottom <= 16383) && (probeRight <= 1048575) && (aSheet.getCell(probeRight, probeBottom) != null))
            {
                resultBottom = probeBottom;
                resultRight = probeRight;
            }
            // Right scan, mirroring the left one. It walks upward to at most 1048575 and sets the
            // edge to the last filled cell before the first empty one.
            if (resultRight != probeRight)
            {
                scanPos = resultRight;
                probePos = probeRight;
                for (int row = resultTop; row <= resultBottom; row++)
                {
                    for (;(probePos <= 1048575) && (aSheet.getCell(probePos, row) != null); probePos++);
                    if (probePos > probeRight)
                    {
                        resultRight = probePos - 1;
                        break;
                    }
                }
                if (scanPos == resultRight)
                {
                    rightExpanded = false;
                }
            }
            // Bottom scan, skipped when the bottom-left or bottom-right diagonal already grew this
            // side. Otherwise it walks upward to at most 16383 along the first line with a filled
            // neighbour below the block.
            if (resultBottom != probeBottom)
            {
                scanPos = resultBottom;
                probePos = probeBottom;
                for (int col = resultLeft; col <= resultRight; col++)
                {
                    for (;(probePos <= 16383) && (aSheet.getCell(col, probePos) != null); probePos++);
                    if (probePos > probeBottom)
                    {
                        resultBottom = probePos - 1;
                        break;
                    }
                }
                if (scanPos == resultBottom)
                {
                    bottomExpanded = false;
                }
            }
        } while ((leftExpanded) || (topExpanded) || (rightExpanded) || (bottomExpanded));

        // The edges are passed in the order left, top, right, bottom. runFormat reads the result
        // through getTopRow, getBottomRow, getLeftColumn and getRightColumn to tell whether the
        // block ever grew.
        return new CellRange(resultLeft, resultTop, resultRight, resultBottom);
    }

    /**
     * Gives the dialog its starting options as a FormatOptions built with the argument 1.
     */
    public FormatOptions getOptions()
    {
        return new FormatOptions(1);
    }

    /**
     * Listener callback from the options dialog. It re-reads the current selection, so after
     * runFormat grew a cell it sees the grown block. A single cell, a preset outside 0 to 16, or a
     * stored message result of 0 ends the call with no change.
     */
    public void applyFormatOption(AppContext app, int presetIndex, boolean enableBorders, boolean enableFormats, boolean enableAlign, boolean enableWrap, boolean enableMerge, boolean applyAll)
    {
        Vector docRanges = app.getMainControl().getActiveFrame().getWorkbook().getSelectedRanges();
        CellRange docArea = (CellRange)docRanges.get(0);
        // lastDoor and singleCell are set before the single-cell check, so they describe this
        // selection even when nothing is applied.
        int minColumn = docArea.getStartRow();
        int maxColumn = docArea.getEndRow();
        int minRow = docArea.getStartColumn();
        int maxRow = docArea.getEndColumn();
        this.singleCell = ((minColumn == maxColumn) && (minRow == maxRow));
        this.lastDoor = docArea;
        if (this.singleCell)
        {
            return;
        }
        // Presets are indexed 0 to 16 to match the cases in formatRegion; any other index is
        // ignored.
        if ((presetIndex < 0) || (presetIndex >= 17))
        {
            return;
        }
        // The switches go into FormatOptions under other names: enableBorders sets the
        // number-format flag, enableFormats the font flag, enableWrap the border flag, enableAlign
        // the alignment flag, enableMerge the patterns flag and applyAll the width-height flag.
        // formatRegion reads each back under the same name, so a switch's final effect follows the
        // FormatOptions name, not the parameter name.
        FormatOptions formatOptions = new FormatOptions();
        formatOptions.setStyleIndex(presetIndex);
        formatOptions.setNumberFormat(enableBorders);
        formatOptions.setFont(enableFormats);
        formatOptions.setBorder(enableWrap);
        formatOptions.setAlignment(enableAlign);
        formatOptions.setPatterns(enableMerge);
        formatOptions.setWidthHeight(applyAll);
        // A stored message result of 0 stops the apply here, after the options are built but
        // before any cell changes.
        if (this.resultState == 0)
        {
            return;
        }
        applyOptions(app, formatOptions);
    }

    /**
     * Styles a range the caller supplies on the sheets it supplies, without touching the
     * selection, lastDoor or resultState. A 1-by-1 range or a preset outside 0 to 16 returns with
     * no change. The switches map into FormatOptions the same way as in applyFormatOption.
     */
    public void applyFormatOptionToRange(SheetModel[] sheetRefs, int stylePreset, boolean enableBorders, boolean enableFormats, boolean enableAlign, boolean enableWrap, boolean enableMerge, boolean keepDefaults, CellRange range, Workbook book)
    {
        if ((range.getRowCount() == 1) && (range.getColumnCount() == 1))
        {
            return;
        }
        if ((stylePreset < 0) || (stylePreset >= 17))
        {
            return;
        }
        FormatOptions formatOptions = new FormatOptions();
        formatOptions.setStyleIndex(stylePreset);
        formatOptions.setNumberFormat(enableBorders);
        formatOptions.setFont(enableFormats);
        formatOptions.setBorder(enableWrap);
        formatOptions.setAlignment(enableAlign);
        formatOptions.setPatterns(enableMerge);
        // keepDefaults becomes the width-height flag, so passing true turns on row and column
        // fitting in formatRegion.
        formatOptions.setWidthHeight(keepDefaults);
        formatRegion(book, sheetRefs, formatOptions, range);
    }

    /**
     * Applies the options to the active sheet's first selected area on every selected sheet. When
     * getSelectedSheets returns null, nothing happens.
     */
    public void applyOptions(AppContext app, FormatOptions formatOptions)
    {
        Workbook book = app.getMainControl().getActiveFrame().getWorkbook();
        SheetModel[] sheetRefs = book.getSelectedSheets();
        if (sheetRefs != null)
        {
            SheetModel aSheet = book.getActiveSheet();
            Vector docRanges = aSheet.getSelections();
            // The area comes from the active sheet's own selection list. buildCellLayer later
            // repeats each part at those same coordinates on each selected sheet.
            formatRegion(book, sheetRefs, formatOptions, (CellRange)docRanges.elementAt(0));
        }
    }

    /**
     * Builds the whole preset as one change batch. Workbook events are off while the parts are
     * applied and are restored in the finally block. The steps run in order: copy the switches
     * into fields, apply the preset's parts, restore a single-cell selection, optionally fit
     * sizes, close and register the batch, then record, mark, repaint and refresh.
     */
    public void formatRegion(Workbook aBook, SheetModel[] sheetRefs, FormatOptions formatOptions, CellRange range)
    {
        SheetModel aSheet = aBook.getActiveSheet();
        // A null options object or a missing active sheet returns before drawBatch is replaced or
        // events are touched.
        if ((formatOptions == null) || (aSheet == null))
        {
            return;
        }
        // A fresh batch for every call. Every helper below adds to this field, so it must be set
        // before the switch runs.
        this.drawBatch = new ChangeList();
        // minColumn..maxColumn are the range's row bounds and colSpan is its row count;
        // minRow..maxRow are its column bounds and rowSpan is its column count. Every part passes
        // them in that order. Sizes such as colSpan - 2 count the lines strictly between the first
        // and the last.
        int minColumn = range.getStartRow();
        int minRow = range.getStartColumn();
        int maxColumn = range.getEndRow();
        int maxRow = range.getEndColumn();
        int colSpan = range.getRowCount();
        int rowSpan = range.getColumnCount();
        int stylePreset = formatOptions.getStyleIndex();
        // The previous event state is saved, so the finally block restores exactly what the caller
        // had rather than forcing events on.
        boolean wasEditable = aBook.isEventEnabled();
        aBook.setEventEnabled(false);

        try
        {
            // Currency symbol spliced into the accounting number formats of presets 5 to 8.
            String currencyLabel = "￥";
            // The switches are read once here. The switch below passes these fields, not the
            // options object, to every part.
            this.includeBorders = formatOptions.isNumberFormat();
            this.includeFormats = formatOptions.isFont();
            this.mergeCells = formatOptions.isBorder();
            this.includeAlign = formatOptions.isPatterns();
            this.wrapText = formatOptions.isAlignment();
            this.applyToAll = formatOptions.isWidthHeight();
            // Shared style for the first part of most presets. appendPart changes the object it
            // receives in place, so each later part gets a new CellStyle unless a preset passes
            // the same object again.
            CellStyle styleAttrs = new CellStyle(aBook.getDocument());

            // Each case splits the range into parts: the (minColumn, minRow) corner, the rest of
            // the minColumn line, the maxColumn line, the minRow and maxRow edges, and the body.
            // Each part gets one appendPart call. Spans of zero or less from small ranges are
            // dropped inside appendPart, so a range two lines wide simply loses its interior
            // parts.
            switch (stylePreset)
            {
                // Preset 0 is a single part over the whole range: no fill or font color, font
                // style 0, alignment 0, General format, side type -1 on all four sides and
                // underline 0.
                case 0:
                    appendPart(aBook, sheetRefs, minColumn, minRow, colSpan, rowSpan, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    break;
                // Preset 1, traced for colSpan 3 and rowSpan 4 starting at (0,0): first the corner
                // (0,0), then the rest of the first line (0,1..3), then cell (2,0), then the rest
                // of the last line (2,1..3), then the middle line's minRow cell (1,0) and finally
                // the whole middle line (1,0..3).
                case 1:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    // rowSpan - 1 covers every cell of the minColumn line after the corner. These
                    // cells take font style 1 and alignment 2.
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle topStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, topStyle, true);
                        CellStyle rightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, null, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, rightStyle, true);
                    }
                    // Middle lines get no top side because prependFlag is false. Their minRow
                    // cells are styled first; the block that follows also starts at minRow, so it
                    // covers those cells again together with the rest.
                    if (colSpan >= 3)
                    {
                        CellStyle topMiddleStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topMiddleStyle, false);
                        CellStyle bodyStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, rowSpan, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, bodyStyle, false);
                    }
                    break;

                // Preset 2 adds a right side to the corner. It styles the maxRow cell of the
                // minColumn line apart from the cells between minRow and maxRow.
                case 2:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, 0, 1.0F, Color.black, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomLeftStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomLeftStyle, true);
                    }
                    // rowSpan - 2 is the number of cells strictly between minRow and maxRow on the
                    // first line; with rowSpan 3 that is a single cell.
                    if (rowSpan >= 3)
                    {
                        CellStyle leftStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, leftStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle topRightStyle2 = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, 0, 1.0F, Color.black, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, topRightStyle2, true);
                        CellStyle rightEdgeStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, null, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, rightEdgeStyle, true);
                        // Interior lines need colSpan of at least 3. Their minRow cells get a
                        // right side, and the body starts one cell past minRow.
                        if (colSpan >= 3)
                        {
                            CellStyle topLineStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topLineStyle, false);
                            CellStyle middleStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleStyle, false);
                        }
                    }
                    break;
                // Preset 3 styles the maxColumn line before the corner and uses fills (198, 207,
                // 156) and (148, 134, 82) on its header cells.
                case 3:
                    if (colSpan >= 2)
                    {
                        CellStyle rightColumnStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, rightColumnStyle, true);
                        styleAttrs = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(198, 207, 156), this.includeFormats, Color.blue, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                        if (colSpan >= 3)
                        {
                            CellStyle leftEdgeStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, IntKeys.getColor(198, 207, 156), this.includeFormats, Color.black, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, leftEdgeStyle, false);
                            styleAttrs = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, false);
                        }
                    }
                    // styleAttrs is the object created before the switch only when colSpan < 2.
                    // Otherwise it is the object from the last branch call, already applied there,
                    // which appendPart now refills for the corner.
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(148, 134, 82), this.includeFormats, Color.black, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    // The left-line part uses rowSpan - 2, so with rowSpan 2 it is dropped and
                    // only the maxRow cell below is styled.
                    if (rowSpan >= 2)
                    {
                        CellStyle leftColumnStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, IntKeys.getColor(148, 134, 82), this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, leftColumnStyle, true);
                        CellStyle bottomLeftStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, IntKeys.getColor(148, 134, 82), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomLeftStyle, true);
                    }
                    break;

                // Preset 4. When rowSpan is 1 the corner is also the last cell along minRow, so
                // the one-line variant also gives it a right side and a closing line.
                case 4:
                    if (rowSpan > 1)
                    {
                        appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(115, 105, 156), this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, 0, 1.5F, null, this.includeFormats, 0, styleAttrs, true);
                    }
                    else
                    {
                        appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(115, 105, 156), this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, 0, 1.5F, Color.black, 0, 1.0F, Color.black, 0, 1.5F, null, this.includeFormats, 0, styleAttrs, true);
                    }
                    // Below the corner, the minColumn line takes font style 1 and alignment 3. Its
                    // maxRow cell is split off to get a right side.
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomLeftCornerStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, IntKeys.getColor(115, 105, 156), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomLeftCornerStyle, true);
                        bottomLeftCornerStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, IntKeys.getColor(115, 105, 156), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, 0, 1.5F, Color.black, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomLeftCornerStyle, true);
                    }
                    // Inside this branch colSpan is at least 2, so the later colSpan > 1 test
                    // always holds. With exactly two lines, colSpan - 2 is zero and the header
                    // part is dropped.
                    if (colSpan >= 2)
                    {
                        CellStyle topHeaderStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, IntKeys.getColor(189, 190, 214), this.includeFormats, Color.black, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, Color.black, this.includeFormats, 0, topHeaderStyle, false);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        // The same one-line rule applies to the (maxColumn, minRow) corner: with
                        // rowSpan 1 it gets all four sides.
                        if (rowSpan > 1)
                        {
                            appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, Color.black, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, 0, 1.5F, Color.black, this.includeFormats, 0, topRightStyle, true);
                        }
                        else
                        {
                            appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, Color.black, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, 0, 1.5F, Color.black, 0, 1.5F, Color.black, 0, 1.5F, Color.black, this.includeFormats, 0, topRightStyle, true);
                        }
                        CellStyle rightColumnStyle = new CellStyle(aBook.getDocument());
                        // The part of the maxColumn line between minRow and maxRow. Its maxRow
                        // cell gets its own part further down, but only when rowSpan > 1.
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, null, this.includeFormats, IntKeys.getColor(0, 0, 128), this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, rightColumnStyle, true);
                        if (rowSpan > 1)
                        {
                            CellStyle innerStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 2, this.includeAlign, IntKeys.getColor(189, 190, 214), this.includeFormats, IntKeys.getColor(0, 0, 128), this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, innerStyle, false);
                            if (colSpan > 1)
                            {
                                CellStyle bottomHeaderStyle = new CellStyle(aBook.getDocument());
                                appendPart(aBook, sheetRefs, minColumn + 1, maxRow, colSpan - 2, 1, this.includeAlign, IntKeys.getColor(189, 190, 214), this.includeFormats, IntKeys.getColor(0, 0, 128), this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, bottomHeaderStyle, false);
                                CellStyle bottomRightStyle = new CellStyle(aBook.getDocument());
                                appendPart(aBook, sheetRefs, maxColumn, maxRow, 1, 1, this.includeAlign, null, this.includeFormats, IntKeys.getColor(0, 0, 128), this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.black, 0, 1.5F, Color.black, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomRightStyle, true);
                            }
                        }
                    }
                    break;

                // Preset 5 adds number formats of type 3. The maxColumn line below minRow uses the
                // currency symbol, and the body uses the same pattern without it. Their right-hand
                // lines use side type 6 with width 1.
                case 5:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomLeftFrameStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomLeftFrameStyle, true);
                        if (rowSpan >= 3)
                        {
                            CellStyle middleLeftStyle = new CellStyle(aBook.getDocument());
                            // The middle cells of the minColumn line take gray text, font style 1
                            // and alignment 3. They are reached only with rowSpan of 3 or more.
                            appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, null, this.includeFormats, Color.gray, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, middleLeftStyle, true);
                        }
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle rightColumnStyle = new CellStyle(aBook.getDocument());
                        // The format text has four semicolon-separated sections, the usual
                        // spreadsheet layout for positive, negative, zero and text values.
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, "_(" + currencyLabel + "* #,##0.00_);_(" + currencyLabel + "* -#,##0.00_);_(" + currencyLabel + "* \"-\"??_);_(@_)", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 6, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, rightColumnStyle, true);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 6, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                        if (colSpan >= 3)
                        {
                            CellStyle topMiddleStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topMiddleStyle, false);
                            CellStyle middleFillStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleFillStyle, false);
                        }
                    }
                    break;

                // Preset 6 uses the accounting formats of preset 5 but keeps the minColumn line
                // below the corner as one part. Its lines use color (128, 0, 128), with width 3 on
                // the minColumn line's top side and on the maxColumn line's bottom side.
                case 6:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 3.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, 0, 1.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle leftColumnStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, 0, 3.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, 0, 1.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, this.includeFormats, 0, leftColumnStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle cornerStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, "_(" + currencyLabel + "* #,##0.00_);_(" + currencyLabel + "* -#,##0.00_);_(" + currencyLabel + "* \"-\"??_);_(@_)", this.mergeCells, 0, 1.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, 0, 3.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, this.includeFormats, 0, cornerStyle, true);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, 0, 3.0F, IntKeys.getColor(128, 0, 128), -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                        if (colSpan >= 3)
                        {
                            CellStyle topMiddleStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topMiddleStyle, false);
                            CellStyle middleFillStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleFillStyle, false);
                        }
                    }
                    break;

                // Preset 7 draws bottom sides of width 1.5 in (0, 0, 128) on the minColumn line
                // and black lines on the maxColumn line. Its number formats resemble preset 5's.
                case 7:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, IntKeys.getColor(0, 0, 128), -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomLeftStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 3, this.includeBorders, 0, " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, IntKeys.getColor(0, 0, 128), -1, 0.0F, null, this.includeFormats, 0, bottomLeftStyle, true);
                        // bottomLeftStyle is passed a second time. This call refills every gated
                        // field, replacing the previous format text with General and font style 0
                        // with 1, before the maxRow cell is applied.
                        appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, IntKeys.getColor(0, 0, 128), -1, 0.0F, null, this.includeFormats, 0, bottomLeftStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle bodyStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, "_(" + currencyLabel + "* #,##0.00_);_(" + currencyLabel + "* -#,##0.00_);_(" + currencyLabel + "* \"-\"??_);_(@_)", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 6, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bodyStyle, true);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        // The (maxColumn, minRow) corner passes type -1 on all four sides.
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                        if (colSpan >= 3)
                        {
                            CellStyle topMiddleStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topMiddleStyle, true);
                            CellStyle middleFillStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, " _(* #,##0.00_);_(* -#,##0.00_);_(* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleFillStyle, false);
                        }
                    }
                    break;

                // Preset 8 sets side type -1 on every part and sets underline styles instead: 2 on
                // the minColumn line below the corner and on the next-to-last line, and 3 on the
                // maxColumn line.
                case 8:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomSplitStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 2, bottomSplitStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle bottomRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, "_(" + currencyLabel + "* #,##0.00_);_(" + currencyLabel + "* -#,##0.00_);_(" + currencyLabel + "* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 3, bottomRightStyle, true);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        // The minRow edge runs from minColumn + 1 to the last line, maxColumn
                        // included, covering colSpan - 1 lines. The (maxColumn, minRow) cell is
                        // styled here rather than by a separate corner call.
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 1, 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                        if (colSpan >= 3)
                        {
                            CellStyle middleTopStyle = new CellStyle(aBook.getDocument());
                            // colSpan - 3 leaves out the next-to-last line, which gets its own
                            // part with underline 2. With colSpan 3 this span is zero and is
                            // dropped.
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 3, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleTopStyle, false);
                            CellStyle middleRightStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, maxColumn - 1, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 3, " _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 2, middleRightStyle, true);
                        }
                    }
                    break;

                // Preset 9 starts at the (maxColumn, maxRow) corner and works back toward the
                // header, styling the (minColumn, minRow) corner last.
                case 9:
                {
                    Color lightRed = IntKeys.getColor(231, 190, 198);
                    Color middleGray = IntKeys.getColor(231, 166, 181);
                    Color midRed = IntKeys.getColor(189, 89, 148);
                    CellStyle midStyle = new CellStyle(aBook.getDocument());
                    appendPart(aBook, sheetRefs, maxColumn, maxRow, 1, 1, this.includeAlign, middleGray, this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 0.5F, midRed, 0, 1.0F, lightRed, 0, 1.0F, lightRed, -1, 0.0F, null, this.includeFormats, 0, midStyle, true);
                    if (colSpan >= 2)
                    {
                        CellStyle leftEdgeStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, middleGray, this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 0.5F, midRed, -1, 0.0F, null, 0, 1.0F, lightRed, -1, 0.0F, null, this.includeFormats, 0, leftEdgeStyle, true);
                        CellStyle topEdgeStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(0, 0, 128), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 0.5F, midRed, -1, 0.0F, null, 0, 1.0F, lightRed, 0, 1.0F, lightRed, this.includeFormats, 0, topEdgeStyle, true);
                        if (colSpan >= 3)
                        {
                            CellStyle middleFillStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, middleGray, this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 0.5F, midRed, -1, 0.0F, null, 0, 0.5F, midRed, -1, 0.0F, null, this.includeFormats, 0, middleFillStyle, true);
                            CellStyle topMiddleStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, IntKeys.getColor(0, 0, 128), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 0.5F, midRed, -1, 0.0F, null, 0, 0.5F, midRed, 0, 1.0F, lightRed, this.includeFormats, 0, topMiddleStyle, true);
                        }
                        midStyle = new CellStyle(aBook.getDocument());
                        // Only alignment and lines are switched on here; fill, font and number
                        // format are off, so the maxRow edge from minColumn to maxColumn - 1
                        // mainly gets a line. midStyle is replaced first so the corner style
                        // applied above is not refilled.
                        appendPart(aBook, sheetRefs, minColumn, maxRow, colSpan - 1, 1, false, null, false, null, false, 1, this.wrapText, 0, false, 0, "General", this.mergeCells, -1, 0.0F, null, 0, 1.0F, lightRed, -1, 0.0F, null, -1, 0.0F, null, false, 0, midStyle, false);
                    }
                    // With colSpan of 2 or more, midStyle is the object from the branch above;
                    // with colSpan 1, it is the one already applied to the (maxColumn, maxRow)
                    // corner. appendPart refills its gated fields before the corner is applied.
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, Color.black, this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, lightRed, -1, 0.0F, null, 0, 0.5F, IntKeys.DEFAULT_LINE_COLOR, 0, 1.0F, lightRed, this.includeFormats, 0, midStyle, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle topLeftStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, Color.black, this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, lightRed, -1, 0.0F, null, 0, 0.5F, IntKeys.DEFAULT_LINE_COLOR, -1, 0.0F, null, this.includeFormats, 0, topLeftStyle, true);
                    }
                    break;
                }

                // Preset 10 gives the minColumn line fill (57, 97, 156), white text in font style
                // 1 and a bottom side of width 1.5. The maxColumn line and the body get fills
                // (239, 231, 222), and their maxRow cells get (198, 207, 222).
                case 10:
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(57, 97, 156), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle headerStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, IntKeys.getColor(57, 97, 156), this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, headerStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle accentStyle = new CellStyle(aBook.getDocument());
                        // rowSpan - 2 keeps this part between the minRow and maxRow cells, which
                        // take their own fills below.
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, IntKeys.getColor(239, 231, 222), this.includeFormats, Color.black, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, accentStyle, true);
                        CellStyle bottomAccentStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, maxRow, 1, 1, this.includeAlign, IntKeys.getColor(198, 207, 222), this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomAccentStyle, true);
                        CellStyle topAccentStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, IntKeys.getColor(239, 231, 222), this.includeFormats, Color.black, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, Color.black, -1, 0.0F, null, this.includeFormats, 0, topAccentStyle, true);
                    }
                    if (colSpan >= 3)
                    {
                        CellStyle middleBodyStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 2, this.includeAlign, IntKeys.getColor(239, 231, 222), this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleBodyStyle, false);
                        CellStyle middleBottomStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, maxRow, colSpan - 2, 1, this.includeAlign, IntKeys.getColor(198, 207, 222), this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleBottomStyle, false);
                        CellStyle middleTopStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, IntKeys.getColor(239, 231, 222), this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, middleTopStyle, false);
                    }
                    break;

                // Preset 11 sets fills, font colors, font styles and alignment, with side type -1
                // on every part.
                case 11:
                {
                    Color headerFill = IntKeys.getColor(66, 48, 123);
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, headerFill, this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle sideLeftStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, headerFill, this.includeFormats, Color.lightGray, this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 1.0F, null, this.includeFormats, 0, sideLeftStyle, true);
                        CellStyle topAccentStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, headerFill, this.includeFormats, IntKeys.getColor(0, 255, 255), this.includeFormats, 1, this.wrapText, 3, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topAccentStyle, true);
                        CellStyle fillStyleA = new CellStyle(aBook.getDocument());
                        // The body runs from minColumn + 1 through the last line, covering the
                        // maxColumn line as well. The minRow edge is styled afterwards in the
                        // colSpan branch.
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 1, rowSpan - 1, this.includeAlign, headerFill, this.includeFormats, Color.white, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, fillStyleA, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle edgeStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, headerFill, this.includeFormats, IntKeys.getColor(255, 0, 255), this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, edgeStyle, true);
                        CellStyle edgeRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, headerFill, this.includeFormats, Color.lightGray, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, edgeRightStyle, true);
                    }
                    break;
                }

                // Preset 12 alternates fills line by line between minColumn and maxColumn, then
                // draws the edges with (66, 134, 99) lines. The minColumn line is styled after
                // every other part.
                case 12:
                {
                    Color predictionGray = IntKeys.getColor(189, 105, 99);
                    Color accentBlue = IntKeys.getColor(189, 223, 231);
                    Color ruleColor = IntKeys.getColor(66, 134, 99);
                    if (colSpan >= 2)
                    {
                        CellStyle stripeStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, ruleColor, -1, 0.0F, null, this.includeFormats, 0, stripeStyle, true);
                        // Every other line gets the accent fill, the lines between get the plain fill
                        int coordinate = minColumn - 1;
                        if ((coordinate + 2 < maxColumn) && (rowSpan > 0))
                        {
                            stripeStyle = new CellStyle(aBook.getDocument());
                            coordinate += 2;
                            appendPart(aBook, sheetRefs, coordinate, minRow, 1, rowSpan, this.includeAlign, accentBlue, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, stripeStyle, true);
                        }
                        // The loop reuses stripeStyle and calls buildCellLayer directly, so the
                        // copies skip appendPart's gates. When the if above ran, stripeStyle is
                        // the style it just filled.
                        while ((coordinate += 2) < maxColumn)
                        {
                            this.drawBatch.addEdit(buildCellLayer(aBook, sheetRefs, coordinate, minRow, coordinate, minRow + rowSpan - 1, stripeStyle, 4195589));
                        }
                        coordinate = minColumn;
                        if ((coordinate + 2 < maxColumn) && (rowSpan > 0))
                        {
                            stripeStyle = new CellStyle(aBook.getDocument());
                            coordinate += 2;
                            appendPart(aBook, sheetRefs, coordinate, minRow, 1, rowSpan, this.includeAlign, Color.white, this.includeFormats, Color.black, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, stripeStyle, true);
                        }
                        while ((coordinate += 2) < maxColumn)
                        {
                            this.drawBatch.addEdit(buildCellLayer(aBook, sheetRefs, coordinate, minRow, coordinate, minRow + rowSpan - 1, stripeStyle, 4195589));
                        }
                        CellStyle bottomSideStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, maxRow, 1, 1, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, 0, 1.0F, ruleColor, 0, 1.5F, ruleColor, -1, 0.0F, null, this.includeFormats, 0, bottomSideStyle, true);
                        CellStyle angledStyle = new CellStyle(aBook.getDocument());
                        // The fill switch is passed as false, so this maxRow edge gets no fill
                        // even though white is given.
                        appendPart(aBook, sheetRefs, minColumn + 1, maxRow, colSpan - 2, 1, false, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, 0, 1.0F, ruleColor, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, angledStyle, true);
                        // With rowSpan 1 the minRow edge is also the maxRow edge, so the else
                        // branch restyles those cells with the lines of both edges in one part,
                        // replacing the part drawn just above.
                        if (rowSpan > 1)
                        {
                            CellStyle topLineStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, false, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, ruleColor, this.includeFormats, 0, topLineStyle, true);
                            styleAttrs = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, -1, 0.0F, null, 0, 1.5F, ruleColor, 0, 1.0F, ruleColor, this.includeFormats, 0, styleAttrs, true);
                        }
                        else
                        {
                            angledStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, false, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, 0, 1.0F, ruleColor, -1, 0.0F, null, 0, 1.0F, ruleColor, this.includeFormats, 0, angledStyle, true);
                            styleAttrs = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.black, 0, 1.0F, ruleColor, 0, 1.5F, ruleColor, 0, 1.0F, ruleColor, this.includeFormats, 0, styleAttrs, true);
                        }
                    }
                    // The (minColumn, minRow) corner reuses styleAttrs, which the colSpan branch
                    // may have replaced and applied to the (maxColumn, minRow) corner. appendPart
                    // refills the gated fields before this corner is applied.
                    if (rowSpan > 1)
                    {
                        appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, accentBlue, this.includeFormats, Color.black, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, ruleColor, -1, 0.0F, null, 0, 1.0F, Color.black, 0, 1.0F, ruleColor, this.includeFormats, 0, styleAttrs, true);
                        // This test always holds inside the rowSpan > 1 branch. With exactly two
                        // cells, rowSpan - 2 is zero, leaving only the maxRow cell.
                        if (rowSpan >= 2)
                        {
                            CellStyle leftStyle12 = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 2, this.includeAlign, accentBlue, this.includeFormats, predictionGray, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, ruleColor, -1, 0.0F, null, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, leftStyle12, true);
                            CellStyle bottomLeftStyle12 = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn, maxRow, 1, 1, this.includeAlign, accentBlue, this.includeFormats, predictionGray, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, ruleColor, 0, 1.0F, ruleColor, 0, 1.0F, Color.black, -1, 0.0F, null, this.includeFormats, 0, bottomLeftStyle12, true);
                        }
                    }
                    else
                    {
                        appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, accentBlue, this.includeFormats, Color.black, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, ruleColor, 0, 1.0F, ruleColor, 0, 1.0F, Color.black, 0, 1.0F, ruleColor, this.includeFormats, 0, styleAttrs, true);
                    }
                    break;
                }

                // Preset 13 styles a maxColumn cell first through styleAttrs, then the minColumn
                // line, then bands two lines wide, and finally the minRow edge and the maxColumn
                // line.
                case 13:
                {
                    Color rightAccent = IntKeys.getColor(189, 150, 189);
                    Color gridStripe = IntKeys.getColor(214, 207, 214);
                    Color accentBrown = IntKeys.getColor(165, 65, 57);
                    appendPart(aBook, sheetRefs, maxColumn, minRow + rowSpan - 1, 1, 1, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, accentBrown, -1, 0.0F, null, 0, 1.5F, accentBrown, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    CellStyle headerStyle13 = new CellStyle(aBook.getDocument());
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, rightAccent, this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, headerStyle13, true);
                    if (rowSpan >= 2)
                    {
                        headerStyle13 = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, rightAccent, this.includeFormats, Color.white, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, headerStyle13, true);
                    }
                    if (colSpan >= 2)
                    {
                        // Bands of two lines, alternating between the stripe fill and the plain fill
                        int cursor = minColumn - 3;
                        if ((cursor + 4 < maxColumn) && (rowSpan > 0))
                        {
                            headerStyle13 = new CellStyle(aBook.getDocument());
                            cursor += 4;
                            appendPart(aBook, sheetRefs, cursor, minRow, 2, rowSpan, this.includeAlign, gridStripe, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, headerStyle13, true);
                        }
                        // rowSpan does not change inside the loop, so once the loop starts, the
                        // break on reaching maxColumn is its only exit.
                        while (rowSpan > 0)
                        {
                            if ((cursor += 4) >= maxColumn)
                            {
                                break;
                            }
                            this.drawBatch.addEdit(buildCellLayer(aBook, sheetRefs, cursor, minRow, cursor + 1, minRow + rowSpan - 1, headerStyle13, 4195589));
                        }
                        cursor = minColumn - 1;
                        if ((cursor + 4 < maxColumn) && (rowSpan > 0))
                        {
                            headerStyle13 = new CellStyle(aBook.getDocument());
                            cursor += 4;
                            appendPart(aBook, sheetRefs, cursor, minRow, 2, rowSpan, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, headerStyle13, true);
                        }
                        while (rowSpan > 0)
                        {
                            if ((cursor += 4) >= maxColumn)
                            {
                                break;
                            }
                            this.drawBatch.addEdit(buildCellLayer(aBook, sheetRefs, cursor, minRow, cursor + 1, minRow + rowSpan - 1, headerStyle13, 4195589));
                        }
                        // These parts come after the bands in the batch. Cells that a band shares
                        // with the minRow edge or the maxColumn line are therefore written last by
                        // the edge settings.
                        headerStyle13 = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, false, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, headerStyle13, true);
                        CellStyle stripeStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, accentBrown, -1, 0.0F, null, 0, 1.5F, accentBrown, -1, 0.0F, null, this.includeFormats, 0, stripeStyle, true);
                        headerStyle13 = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, Color.white, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, accentBrown, -1, 0.0F, null, 0, 1.5F, accentBrown, -1, 0.0F, null, this.includeFormats, 0, headerStyle13, true);
                    }
                    break;
                }

                case 14:
                    // Preset 14 draws gray lines: width 1.5 on the top and bottom sides of the
                    // minColumn line and on the bottom side of the maxColumn line, width 1 on the
                    // other top and bottom sides. Text is blue on the minColumn line below the
                    // corner and on the (maxColumn, minRow) corner.
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, Color.black, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.gray, -1, 0.0F, null, 0, 1.5F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle bottomHeavyStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, Color.blue, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, 0, 1.5F, Color.gray, -1, 0.0F, null, 0, 1.5F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, bottomHeavyStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle innerStyle = new CellStyle(aBook.getDocument());
                        // The middle block covers every line from minColumn + 1 to maxColumn - 1
                        // across the full rowSpan, including the minRow cells.
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, rowSpan, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.gray, -1, 0.0F, null, 0, 1.0F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, innerStyle, true);
                        CellStyle innerRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, null, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.gray, -1, 0.0F, null, 0, 1.5F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, innerRightStyle, true);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, null, this.includeFormats, Color.blue, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, 0, 1.0F, Color.gray, -1, 0.0F, null, 0, 1.5F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                    }
                    break;

                // Preset 15 fills the whole range with (189, 215, 222), starting with the full
                // maxColumn line, and adds box lines outside appendPart.
                case 15:
                {
                    Color accentPurple = IntKeys.getColor(128, 0, 128);
                    Color headerAccent = IntKeys.getColor(189, 215, 222);
                    CellStyle rightStyle15 = new CellStyle(aBook.getDocument());
                    appendPart(aBook, sheetRefs, maxColumn, minRow, 1, rowSpan, this.includeAlign, headerAccent, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, rightStyle15, true);
                    CellStyle headerStyle15 = new CellStyle(aBook.getDocument());
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, headerAccent, this.includeFormats, accentPurple, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, headerStyle15, true);
                    if (rowSpan >= 2)
                    {
                        CellStyle verticalHeaderStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, headerAccent, this.includeFormats, accentPurple, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, verticalHeaderStyle, true);
                    }
                    if (colSpan >= 2)
                    {
                        if (colSpan >= 3)
                        {
                            CellStyle innerHeaderStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, this.includeAlign, headerAccent, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, innerHeaderStyle, true);
                            CellStyle innerFillStyle = new CellStyle(aBook.getDocument());
                            appendPart(aBook, sheetRefs, minColumn + 1, minRow + 1, colSpan - 2, rowSpan - 1, this.includeAlign, headerAccent, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, innerFillStyle, true);
                        }
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, headerAccent, this.includeFormats, Color.blue, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, Color.gray, -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                    }
                    // The inner box needs at least three lines in each direction so that an
                    // interior exists between the edges, and it is drawn only when lines are
                    // switched on. Both calls use the same box: the first draws white on two sides
                    // and the second gray on the other two.
                    if ((rowSpan >= 3) && (colSpan >= 3) && (this.mergeCells))
                    {
                        drawBorderLine(aBook, 0, Color.white, minColumn + 1, minRow + 1, maxColumn - 1, maxRow - 1, 1.0F, 1.0F);
                        drawBorderLine(aBook, 1, Color.gray, minColumn + 1, minRow + 1, maxColumn - 1, maxRow - 1, 1.0F, 1.0F);
                    }
                    // This style is built directly rather than through appendPart, so no switch
                    // gates it. The maxRow edge gets a gray right side every time preset 15 runs.
                    CellStyle bottomRuleStyle = new CellStyle(aBook.getDocument());
                    bottomRuleStyle.hasRight = true;
                    bottomRuleStyle.rightType = 0;
                    bottomRuleStyle.rightWidth = 1.0F;
                    bottomRuleStyle.rightColor = Color.gray;
                    this.drawBatch.addEdit(aBook.applyStyleToArea(minColumn, maxRow, maxColumn, maxRow, bottomRuleStyle, 4));
                    break;
                }

                // Preset 16 uses one fill for every part and sets no line types through
                // appendPart. Its lines come only from the drawBorderFrame frames on alternating
                // interior lines.
                case 16:
                {
                    Color bodyText = Color.black;
                    Color accentFill = IntKeys.getColor(189, 215, 222);
                    appendPart(aBook, sheetRefs, minColumn, minRow, 1, 1, this.includeAlign, accentFill, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    if (rowSpan >= 2)
                    {
                        styleAttrs = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, accentFill, this.includeFormats, bodyText, this.includeFormats, 1, this.wrapText, 2, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    }
                    if (colSpan >= 2)
                    {
                        CellStyle bodyFillStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, rowSpan, this.includeAlign, accentFill, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, bodyFillStyle, true);
                        CellStyle cellFillStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, minColumn + 1, minRow, colSpan - 2, 1, false, accentFill, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, cellFillStyle, true);
                        CellStyle topRightStyle = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow + 1, 1, rowSpan - 1, this.includeAlign, accentFill, this.includeFormats, null, this.includeFormats, 0, this.wrapText, 0, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, topRightStyle, true);
                        styleAttrs = new CellStyle(aBook.getDocument());
                        appendPart(aBook, sheetRefs, maxColumn, minRow, 1, 1, this.includeAlign, accentFill, this.includeFormats, null, this.includeFormats, 1, this.wrapText, 1, this.includeBorders, 0, "General", this.mergeCells, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, this.includeFormats, 0, styleAttrs, true);
                    }
                    // Frames every other interior line: col runs 1, 3, 5 and so on while it stays
                    // below colSpan - 1. Example: colSpan 6 gives frames at minColumn + 1 and
                    // minColumn + 3, because 5 is not below 5.
                    if (colSpan >= 3 && rowSpan >= 2 && this.mergeCells)
                    {
                        // bounds holds the start line, start cell, a width of 1 and the cell
                        // count; drawBorderFrame reads entries 0, 1 and 3.
                        int[] bounds = new int[4];
                        bounds[0] = (minColumn + 1);
                        bounds[1] = (minRow + 1);
                        bounds[2] = 1;
                        bounds[3] = (rowSpan - 1);
                        for (int col = 1; col < colSpan - 1; col += 2)
                        {
                            bounds[0] = (minColumn + col);
                            drawBorderFrame(styleAttrs, aBook, bounds);
                        }
                    }
                    break;
                }
            }

            // After the grown block is styled, the selection is put back to lastDoor when the last
            // runFormat or applyFormatOption saw a single cell.
            if (this.singleCell)
            {
                Vector restore = aSheet.getSelections();
                restore.clear();
                restore.add(this.lastDoor);
                SheetView view = aBook.getDocument().getControl().getInputView();
                view.setSelections(restore);
            }

            // Fitting is added to the same batch after every style edit, so it comes last and is
            // undone together with the styles.
            if (this.applyToAll)
            {
                this.drawBatch.addEdit(aSheet.fitRowHeight(minColumn, maxColumn, false, 5));
                this.drawBatch.addEdit(aSheet.fitColumnWidth(minRow, minColumn, maxRow, maxColumn, 4));
            }
            // The batch is closed once every edit is in, then registered as a single undo step
            // under the label string.
            this.drawBatch.end();
            EmbedSSUtil.addUndo(this.drawBatch, aBook, "自动套用格式");
            // The preset and the switch fields are passed to BorderCommand once the undo step
            // exists.
            BorderCommand.recordAutoFormat(aBook.getDocument().getControl(), stylePreset, this.includeBorders, this.includeFormats, this.wrapText, this.mergeCells, this.includeAlign, this.applyToAll);
            // Marks the sheet modified, repaints and refreshes so the new styles show, then calls
            // PasteHandler.cancelPaste as the last step.
            aSheet.markModified(16777216L);
            EmbedSSUtil.repaintAll(aBook.getDocument().getControl());
            aBook.refresh();
            PasteHandler.cancelPaste(aBook.getDocument().getControl());
        }
        finally
        {
            // Runs on success and on any exception, so a failure inside a preset cannot leave
            // workbook events switched off.
            aBook.setEventEnabled(wasEditable);
        }
    }

    /**
     * Fills outStyle with one preset part and adds an edit over colSpan by rowSpan cells starting
     * at (minColumn, minRow). The parameter names do not match their use. topColor is the fill,
     * bottomColor the font color, topHAlign the font style bits, rightHAlign the horizontal
     * alignment, and leftHAlign the number format type used with formatText. The four line groups
     * set the top, right, bottom and left sides in that order, each as type, width and color.
     * wrapStyle is the underline value.
     */
    private void appendPart(Workbook aBook, SheetModel[] sheetRefs, int minColumn, int minRow, int colSpan, int rowSpan, boolean enableAlign, Color topColor, boolean enableTop, Color bottomColor, boolean enableBottom, int topHAlign, boolean enableRight, int rightHAlign, boolean enableLeft, int leftHAlign, String formatText, boolean mergeFlag, int bottomVAlign, float bottomWidth, Color bottomLineColor, int leftVAlign, float leftWidth, Color leftLineColor, int rightVAlign, float rightWidth, Color rightLineColor, int topVAlign, float topWidth, Color topLineColor, boolean formatApplied, int wrapStyle, CellStyle outStyle, boolean prependFlag)
    {
        // Each boolean gates one group: fill, font color, font style, alignment, number format and
        // lines. When all six are false, nothing is set or applied, whatever formatApplied says.
        if (!enableAlign && !enableTop && !enableBottom && !enableRight && !enableLeft && !mergeFlag)
        {
            return;
        }
        if (enableAlign)
        {
            // outStyle is changed in place. A style passed to several calls keeps the earlier
            // values in any group that a later call leaves switched off.
            outStyle.setFillColor(aBook, topColor);
        }
        if (enableTop)
        {
            outStyle.fontColorSet = true;
            outStyle.fontColor = bottomColor;
            outStyle.updateFont();
        }
        if (enableBottom)
        {
            outStyle.fontStyleSet = true;
            // The same value is stored whole as fontStyle and also split into the bold and italic
            // flags. For example, 3 gives both, 1 gives bold only and 0 gives neither.
            outStyle.fontStyle = topHAlign;
            // bit 1 bold, bit 2 italic: what the sheet shows
            outStyle.bold = (topHAlign & 1) != 0;
            outStyle.italic = (topHAlign & 2) != 0;
        }
        if (enableRight)
        {
            outStyle.horizontalAlignSet = true;
            outStyle.horizontalAlign = rightHAlign;
        }
        if (enableLeft)
        {
            outStyle.numberFormatSet = true;
            outStyle.numberFormatType = leftHAlign;
            outStyle.numberFormat = formatText;
        }
        if (mergeFlag)
        {
            // With prependFlag false the top side is left as it was. Once lines are on, the other
            // three sides are always set, with their has-flags true even when the type passed is
            // -1.
            if (prependFlag)
            {
                outStyle.hasTop = true;
                outStyle.topType = bottomVAlign;
                outStyle.topWidth = bottomWidth;
                outStyle.topColor = bottomLineColor;
            }
            outStyle.hasRight = true;
            outStyle.rightType = leftVAlign;
            outStyle.rightWidth = leftWidth;
            outStyle.rightColor = leftLineColor;
            outStyle.hasBottom = true;
            outStyle.bottomType = rightVAlign;
            outStyle.bottomWidth = rightWidth;
            outStyle.bottomColor = rightLineColor;
            outStyle.hasLeft = true;
            outStyle.leftType = topVAlign;
            outStyle.leftWidth = topWidth;
            outStyle.leftColor = topLineColor;
        }
        if (formatApplied)
        {
            outStyle.underlineSet = true;
            outStyle.underline = wrapStyle;
        }
        // A zero or negative span, such as colSpan - 2 on a range two lines wide, still fills
        // outStyle but adds no edit.
        if ((colSpan < 1) || (rowSpan < 1))
        {
            return;
        }
        // The end cell is the start plus the span minus one: a part starting at 3 with span 2
        // covers 3 and 4.
        this.drawBatch.addEdit(buildCellLayer(aBook, sheetRefs, minColumn, minRow, minColumn + colSpan - 1, minRow + rowSpan - 1, outStyle, 4195589));
    }

    /**
     * Applies one style to the same block on each non-null sheet in sheetRefs and returns the
     * per-sheet edits as one ChangeList, closed before it is returned. A null style or a null
     * sheet array returns null.
     */
    private Change buildCellLayer(Workbook aBook, SheetModel[] sheetRefs, int minColumn, int minRow, int maxColumn, int maxRow, CellStyle targetStyle, int targetFlag)
    {
        if ((targetStyle != null) && (sheetRefs != null))
        {
            ChangeList matrix = new ChangeList();
            for (int s = 0; s < sheetRefs.length; s++)
            {
                if (sheetRefs[s] != null)
                {
                    CellStyle sheetStyle = targetStyle;
                    // Right-to-left sheets get left and right alignment swapped
                    if (sheetRefs[s].isRightToLeft())
                    {
                        // The style is cloned before the swap, so the shared object and the other
                        // sheets keep the original alignment. Value 1 becomes 3, 3 becomes 1, and
                        // any other value passes through unchanged.
                        sheetStyle = (CellStyle)targetStyle.clone();
                        if (sheetStyle.horizontalAlign == 1)
                        {
                            sheetStyle.horizontalAlign = 3;
                        }
                        else if (sheetStyle.horizontalAlign == 3)
                        {
                            sheetStyle.horizontalAlign = 1;
                        }
                    }
                    // Each sheet's edit goes into the nested list, so the edits for one part on
                    // all sheets form a single entry in drawBatch.
                    matrix.addEdit(sheetRefs[s].applyStyle(minColumn, minRow, maxColumn, maxRow, sheetStyle, targetFlag));
                }
            }
            matrix.end();
            return matrix;
        }
        return null;
    }

    /**
     * Frames one line of bounds[3] cells for preset 16: a gray top and white bottom along the
     * whole line, a gray left side on its first cell and a white right side on its last. Each step
     * goes through applyStyleToBlock into drawBatch.
     */
    private void drawBorderFrame(CellStyle targetStyle, Workbook aBook, int[] bounds)
    {
        CellStyle cornerStyle = new CellStyle(aBook.getDocument());
        cornerStyle.hasTop = true;
        cornerStyle.topType = 0;
        cornerStyle.topWidth = 1.0F;
        cornerStyle.topColor = Color.gray;
        cornerStyle.hasBottom = true;
        cornerStyle.bottomType = 0;
        cornerStyle.bottomWidth = 1.0F;
        cornerStyle.bottomColor = Color.white;
        this.drawBatch.addEdit(aBook.applyStyleToBlock(bounds[0], bounds[1], 1, bounds[3], cornerStyle));
        cornerStyle = new CellStyle(aBook.getDocument());
        cornerStyle.hasLeft = true;
        cornerStyle.leftType = 0;
        cornerStyle.leftWidth = 1.0F;
        cornerStyle.leftColor = Color.gray;
        this.drawBatch.addEdit(aBook.applyStyleToBlock(bounds[0], bounds[1], 1, 1, cornerStyle));
        cornerStyle = new CellStyle(aBook.getDocument());
        cornerStyle.hasRight = true;
        cornerStyle.rightType = 0;
        cornerStyle.rightWidth = 1.0F;
        cornerStyle.rightColor = Color.white;
        // The last cell is bounds[1] + bounds[3] - 1; a line starting at 4 with 3 cells ends at 6.
        this.drawBatch.addEdit(aBook.applyStyleToBlock(bounds[0], bounds[1] + bounds[3] - 1, 1, 1, cornerStyle));
    }

    /**
     * Draws two sides of a box through applyStyleToArea with flag 4. Orientation 0 sets the right
     * side along the maxRow cells and the bottom side along the maxColumn line. Any other value
     * sets the top side along the minColumn line and the left side along the minRow cells. vWidth
     * is used for the top or bottom side, hWidth for the left or right.
     */
    private void drawBorderLine(Workbook aBook, int orientation, Color lineColor, int minColumn, int minRow, int maxColumn, int maxRow, float vWidth, float hWidth)
    {
        CellStyle borderStyle;
        if (orientation == 0)
        {
            borderStyle = new CellStyle(aBook.getDocument());
            borderStyle.hasRight = true;
            borderStyle.rightType = 0;
            borderStyle.rightWidth = hWidth;
            borderStyle.rightColor = lineColor;
            this.drawBatch.addEdit(aBook.applyStyleToArea(minColumn, maxRow, maxColumn, maxRow, borderStyle, 4));
            borderStyle = new CellStyle(aBook.getDocument());
            borderStyle.hasBottom = true;
            borderStyle.bottomType = 0;
            borderStyle.bottomWidth = vWidth;
            borderStyle.bottomColor = lineColor;
            this.drawBatch.addEdit(aBook.applyStyleToArea(maxColumn, minRow, maxColumn, maxRow, borderStyle, 4));
        }
        else
        {
            borderStyle = new CellStyle(aBook.getDocument());
            borderStyle.hasTop = true;
            borderStyle.topType = 0;
            borderStyle.topWidth = vWidth;
            borderStyle.topColor = lineColor;
            this.drawBatch.addEdit(aBook.applyStyleToArea(minColumn, minRow, minColumn, maxRow, borderStyle, 4));
            borderStyle = new CellStyle(aBook.getDocument());
            borderStyle.hasLeft = true;
            borderStyle.leftType = 0;
            borderStyle.leftWidth = hWidth;
            borderStyle.leftColor = lineColor;
            this.drawBatch.addEdit(aBook.applyStyleToArea(minColumn, minRow, maxColumn, minRow, borderStyle, 4));
        }
    }
}
