package app.formula2;

import app.style.CellStyle;
import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.model.media.data.MediaObjectData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.Vector;

/**
 * Search state (options, text, format, case and protection flags) is static, so runSearch can
 * repeat the last search with a new instance. skipProtected is rewritten by scanCells for each
 * sheet it visits and read by matchCell.
 */
public class RangeSearch extends ReferenceInput {

    /**
     * The selected sheet.
     */
    protected SheetModel sheet;
    /**
     * The workbook view.
     */
    protected Workbook view3;
    /**
     * True if the search runs through the ranges of the selections.
     */
    private boolean dirty;
    /**
     * The search options.
     */
    private static int[] options;
    /**
     * The search text.
     */
    private static String searchText;
    /**
     * The search format.
     */
    private static CellStyle searchFormat;
    /**
     * True to match the case.
     */
    private static boolean matchCase;
    /**
     * True to skip protected cells.
     */
    private static boolean skipProtected;
    /**
     * The index of the range containing the cursor.
     */
    private int cursorIndex = -1;
    /**
     * The cell ranges in a selection.
     */
    private Vector ranges;
    /**
     * A change log used to record found cells.
     */
    static ChangeLog changeLog;

    /**
     * Constructs a <code>RangeSearch</code> instance with the specified
     * workbook view.
     *
     * @param view the associated workbook view.
     */
    public RangeSearch(Workbook view) {
        super(view);
        // Options are null here, so options[10] plays no part in dirty.
        load(view, null);
    }

    /**
     * Sets the workbook view.
     *
     * @param view the given workbook view.
     */
    @Override
    protected void setView(Workbook view) {
        super.setView(view);
        load(view, null);
    }

    /**
     * Refresh the selection.
     *
     * @param sheet the given sheet.
     */
    private void refreshSelection(SheetModel sheet) {
        if (sheet == null) return;
        // For the same sheet, the range list is reloaded only when its size or membership changed.
        // Any other sheet always reloads.
        if (sheet == this.sheet) {
            Vector v = sheet.getCellRanges();
            int n = v.size();
            if (n != ranges.size()) {
                load(sheet.getWorkbook(), null);
            }
            else {
                for (; n-->0; ) {
                    if (!ranges.contains(v.get(n))) {
                        load(sheet.getWorkbook(), null);
                        return;
                    }
                }
            }
            return;
        }
        load(sheet.getWorkbook(), null);
    }

    /**
     * Loads data from the given workbook view.
     *
     * @param view the given workbook view.
     * @param options the search options, may be null.
     */
    protected void load(Workbook view, int[] options) {
        // Precondition: the active sheet has at least one selected range, because element 0 is
        // read unconditionally.
        this.view3 = view;
        this.sheet = view3.getActiveSheet();
        ranges = (Vector)sheet.getCellRanges().clone();
        int n = ranges.size();
        CellRange range = (CellRange)ranges.elementAt(0);
        // dirty becomes true only for a multi-cell or multi-range selection. The exceptions are a
        // single range that is also in the sheet's range list, or options[10] set. With
        // collectOnly, dirty keeps its earlier value instead of becoming true.
        if(n > 1 || range.getEndRow() != range.getStartRow() || range.getEndCol() != range.getStartCol()){
	        if(n == 1 && containsRange(sheet, range) || (options != null && options[10] != 0)){
	            dirty = false;
	        }
	        else {
	            if (!collectOnly) {
	                dirty = true;
	            }
	        }
        }
        else{
        	dirty = false;
        }
        // Reset so that findRangeIndex searches the new ranges instead of trusting an old index.
        cursorIndex = -1;
    }

    /**
     * Returns true if the range list of the given sheet contains the specified range.
     *
     * @param sheet the given sheet.
     * @param range the specified range.
     * @return true if the range list contains the specified range.
     */
    protected boolean containsRange(SheetModel sheet, CellRange range) {
        int sr1 = range.getStartRow();
        int er1 = range.getEndRow();
        int sc1 = range.getStartCol();
        int ec1 = range.getEndCol();
        int sr2, er2, sc2, ec2;
        // A null range list is treated as empty, so the result is false.
        Vector v = sheet.getCellRangeList();
        int m = 0;
        if (v != null) m = v.size();
        for (int i=0; i<m; i++) {
            range = (CellRange)v.elementAt(i);
            sr2 = range.getStartRow();
            er2 = range.getEndRow();
            sc2 = range.getStartCol();
            ec2 = range.getEndCol();
            if (sr1 == sr2 && er1 == er2 && sc1 == sc2 && ec1 == ec2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches a cell with the last search options in the given view.
     *
     * @param view  the given sheet view.
     */
    public static void runSearch(SheetView view) {
        // Without a previous search (options never set) the message is shown and nothing is
        // scanned.
        if (options == null ||
            !new RangeSearch(view.getWorkbook()).search(
            options, searchText, searchFormat)) {
            MessageBox.showMessage("w10064");
        }
    }

    /**
     * Sets the search parameters.
     *
     * @param options the search options.
     * @param value the search string.
     * @param format the search format.
     */
    private void setSearchParams(int[] options, String value, CellStyle format) {
        RangeSearch.options = options;
        searchText = value;
        searchFormat = format;
    }

    /**
     * Searches the given search info from the specified sheet
     * in the specified workbook view.
     *
     * @param options the search options.
     * @param value the search string.
     * @param format the search format.
     * @param sheet the given sheet.
     * @return true is the given text is found.
     */
    protected boolean searchFrom(int[] options,
        String value, CellStyle format, SheetModel sheet) {
        setSearchParams(options, value, format);
        refreshSelection(sheet);
        // matchCase is static and is read by matchCell and matchText during the scan.
        matchCase = (options[9] == 1);
        boolean regex = (options[0] == 1);
        boolean matchWord = (options[1] == 1);
        if (format == null) {
            rememberCell(sheet);
        }
        else {
            enterFormulaMode(sheet);
        }
        // The cursor is read before scanning, because scanCells may point this.sheet at another
        // sheet.
        int col = sheet.getCursorRow();
        int row = sheet.getCursorColumn();
        boolean  searchBackwards =(options[7] == 0);
        boolean b = scanCells(options[8], regex, matchWord,  options[10] != 0,value, format,searchBackwards);
        // If the scan finds nothing, the cursor position itself is tested as a last resort.
        if (!b) b = matchCell(this.sheet, options[8], regex, matchWord, col, row,
            value, format);
        return b? true : false;
    }
    
    /**
     * Searches the given search info
     *
     * @param options the search options.
     * @param value the search string.
     * @param format the search format.
     * @return true if the given text is found.
     */
    public boolean search(int[] options, String value, CellStyle format) {
        return searchOn(options, value, format, view3.getActiveSheet());
    }

    /**
     * Searches the given text from the specified sheet.
     *
     * @param options the search options.
     * @param value the search text.
     * @param format the search format.
     * @param sheet the given sheet.
     * @return true if the given text is found.
     */
    private boolean searchOn(int[] options,
        String value, CellStyle format, SheetModel sheet) {
        if (sheet == null) return false;

        setSearchParams(options, value, format);
        refreshSelection(sheet);
        matchCase = (options[9] == 1);
        boolean regex = (options[0] == 1);
        boolean matchWord = (options[1] == 1);
        if (format == null) {
            rememberCell(sheet);
        }
        else {
            enterFormulaMode(sheet);
        }
        boolean b = scanCells(options[8], regex, matchWord,  options[10] != 0,
          value, format,(options[7] == 0));
        // this.sheet is re-read because scanCells may have moved it to the sheet holding the
        // match.
        if (b) {
            sheet = this.sheet;
            if (sheet != null) {
                sheet.addFlags(16777216L);
            }
            return true;
        }
        return false;
    }

    /**
     * Remembers the last row and column of the specified sheet.
     *
     * @param sheet the specified sheet.
     */
    protected void enterFormulaMode(SheetModel sheet) {
        // A format search also meets empty cells that carry the format, so the whole sheet counts.
        this.lastRow = 1048575;
        this.lastCol = 16383;
    }

    protected void rememberCell(SheetModel sheet) {
        this.lastRow = sheet.getLastRow();
        this.lastCol = sheet.getLastColumn();
    }

    /**
     * Matches the specified cell with the given info.
     *
     * @param sheet the given sheet.
     * @param options the search mode.
     * @param regex true if use a regular expression.
     * @param matchWord true if match the whole word.
     * @param col the column of the specified cell.
     * @param row the row of the specified cell.
     * @param value the search value.
     * @param format the search format.
     * @return true if the given value is found.
     */
    public static boolean matchCell(SheetModel sheet,
        int options, boolean regex, boolean matchWord,
        int col, int row, String value, CellStyle format) {
        if (skipProtected &&
            (sheet.isRowProtected(col) || sheet.isColumnProtected(row))) {
            return false;
        }
        boolean flag = false;
        if(options == 2){//matchobject
        	flag = matchText(sheet, regex, matchWord, col, row, value);
        	if(flag && changeLog != null){
            	changeLog.record(sheet.getSheetId(), col, row, "");
            	// Collect mode: while a change log is set, a match is recorded and false is
            	// returned so the scan keeps going. True is returned only to stop the scan once
            	// the log passes its limit. 0xfffff is 1,048,575, so this fires at 1,048,576
            	// entries, after which the log is trimmed to 0x100000.
            	if(changeLog.entries.size() > 0xfffff){
            		changeLog.trimTo(0x100000);
            		if(FindDialog.instance != null){
            			MessageBox.showOwnedMessage(FindDialog.instance, "w11405");
            		}else{
            			MessageBox.showMessage("w20493");
            		}
            		return true;
            	}
            	return false;
            }
            return flag;
        }
        Workbook view = sheet.getWorkbook();
        if (format != null) {
            // mergedOnly is true, so inside a merged range only its top-left cell can pass a
            // format search.
            CellStyle fm1 = getCellFormat(sheet, col, row, true);
            if (fm1 == null) {
                return false;
            }
            else {
                boolean b = TextMatcher.matchFormat(format, fm1, sheet);
                if (!b) return false;
            }
        }
        // With an empty search text, any cell that passed the format test (or any cell, if there
        // is no format) is a match.
        if (value == null || value.length() == 0) {
            return true;
        }
        
        Object o = sheet.getCellValue(col, row);
        if (o == null) return false;

        String text = "";
        // Mode 0 matches the displayed text. On auto-format sheets, a formula in a plain-text
        // style gives empty text and so never matches. In other modes only formula values produce
        // text, so other values never match.
        if(options == 0 ){
	        if(sheet.hasAutoFormat() && sheet.getCellStyle(col, row) != null && sheet.getCellStyle(col, row).plainText && o instanceof Formula){
	        	text = "";
	        }else{
        	text = SheetView.formatCellText(sheet.getWorkbook(),
        		sheet, col, row, o, sheet.getCellStyle(col, row), true);
	        }
        }
        else if (ValueUtil.isFormulaValue(o)) {
            text = ValueUtil.formatValue(
                view, o, sheet.getDisplayText(col, row, 1048576));
        }
        if (text.length() == 0) return false;

        // A leading apostrophe is dropped only when the stored style marks a quote prefix.
        // Otherwise it is matched as part of the text.
        if (text.charAt(0) == '\'') {
            format = sheet.getCellFormat(col, row);
            if (format != null && format.quotePrefix) {
                text = text.substring(1);
            }
        }

        flag = TextMatcher.findMatch(value, text,
            regex, matchCase, true, matchWord, 0) != null;
        if(flag && changeLog != null){
        	// Only formula matches keep their text in the log. Other matches record an empty
        	// string.
        	changeLog.record(sheet.getSheetId(), col, row, (o instanceof Formula)?text:"");
        	// The cell branch stops at more than 0x100000 (1,048,576) entries, which is one entry
        	// later than the object branch, and does not trim the log.
        	if(changeLog.entries.size() > 0x100000){
        		if(FindDialog.instance != null){
        			MessageBox.showOwnedMessage(FindDialog.instance, "w11405");
        		}else{
        			MessageBox.showMessage("w20493");
        		}
        		return true;
        	}
        	return false;
        }
        return flag;
    }

    /**
     * Returns the format of the specified cell.
     *
     * @param sheet the sheet.
     * @param col the column index of the cell.
     * @param row the row index of the cell.
     * @param mergedOnly true if only the top left cell of a merged range is accepted.
     * @return the format applied to the specified cell.
     */
    public static CellStyle getCellFormat(SheetModel sheet,
        int col, int row, boolean mergedOnly) {
        CellStyle fm, fm1, fm2 = null;
        CellRange range = sheet.findMergedRange(col, row, col, row);
        if (range != null) {
            int sc = range.getStartRow();
            int sr = range.getStartCol();
            if (mergedOnly && (col != sc || row != sr)) {
                return null;
            }
            // The merged range takes the anchor's stored style. Fields are set on the clone, not
            // on the stored style.
            fm = sheet.getCellFormat(sc, sr);
            if (fm == null) fm = sheet.getWorkbook().getDefaultStyle();
            if (fm == null) fm = new CellStyle(sheet);
            fm = (CellStyle)fm.clone();
            sc = range.getEndRow();
            sr = range.getEndCol();
            fm1 = sheet.getCellStyle(sc, sr + 1);
            // Column fields come from the src* fields of the cell past the end of the range when
            // that cell has a column style (colStyle >= 0). Otherwise they come from the end cell,
            // or reset to -1, null and 0 when that has no style.
            if (fm1 == null || fm1.colStyle < 0) {
                fm2 = sheet.getCellStyle(sc, sr);
                if (fm2 != null) {
                    fm.colVisible = fm2.colVisible;
                    fm.colStyle = fm2.colStyle;
                    fm.colColor = fm2.colColor;
                    fm.colWidth = fm2.colWidth;
                }
                else {
                    fm.colVisible = false;
                    fm.colStyle = -1;
                    fm.colColor = null;
                    fm.colWidth = 0f;
                }
            }
            else {
                fm.colVisible = fm1.srcColVisible;
                fm.colStyle = fm1.srcColStyle;
                fm.colColor = fm1.srcColColor;
                fm.colWidth = fm1.srcColWidth;
            }
            // Row fields follow the same rule using the cell below the end. fm2 is reused so the
            // end cell is looked up at most once.
            fm1 = sheet.getCellStyle(sc + 1, sr);
            if (fm1 == null || fm1.srcRowStyle < 0) {
                if (fm2 == null) {
                    fm2 = sheet.getCellStyle(sc, sr);
                }
                if (fm2 != null) {
                    fm.rowVisible = fm2.rowVisible;
                    fm.rowStyle = fm2.rowStyle;
                    fm.rowColor = fm2.rowColor;
                    fm.rowWidth = fm2.rowWidth;
                }
                else {
                    fm.rowVisible = false;
                    fm.rowStyle = -1;
                    fm.rowColor = null;
                    fm.rowWidth = 0f;
                }
            }
            else {
                fm.rowVisible = fm1.srcRowVisible;
                fm.rowStyle = fm1.srcRowStyle;
                fm.rowColor = fm1.srcRowColor;
                fm.rowWidth = fm1.srcRowWidth;
            }
        }
        else {
            // Outside merged ranges the result is never null: it falls back to the workbook
            // default style, then to a new style.
            fm = sheet.getCellFormat(col, row);
            if (fm == null) {
                fm = sheet.getWorkbook().getDefaultStyle();
                if (fm == null) fm = new CellStyle(sheet);
            }
        }
        return fm;
    }

    /**
     * Searches the cells with the given parameters.
     *
     * @param options the search mode.
     * @param regex true if use a regular expression.
     * @param matchWord true if match the whole word.
     * @param backwardDirection true if all visible sheets are searched.
     * @param value the search text.
     * @param format the search format.
     * @param needSpecifiedCell true if the cells are scanned column by column.
     * @return true if a cell is found.
     */
    private boolean scanCells(int options, boolean regex, boolean matchWord,
      boolean backwardDirection, String value, CellStyle format,boolean needSpecifiedCell) {
        if(sheet.isLocked()){
            return false;
        }
        // Here backwardDirection carries options[10] != 0 from the callers, and needSpecifiedCell
        // carries options[7] == 0. A selection of several cells with options[10] off is searched
        // range by range instead of over whole sheets.
        if (dirty && !backwardDirection) {
            return searchAcrossSheets(options, regex, matchWord,
                value, format,needSpecifiedCell);
        }
        int[] ids;
        if (!backwardDirection) {
            Vector selected = view3.getSelectedSheetIdList();
            int n = selected.size();
            ids = new int[n];
            for (int i=0; i<n; i++) ids[i] = ((Integer)selected.get(i)).intValue();
        }
        else {
            ids = collectSheetIds(view3);
        }
        if (ids == null || ids.length == 0 ){
            return false;
        }

        int curCol = sheet.getCursorRow();
        int curRow = sheet.getCursorColumn();
        SheetView tar = view.getContext().getAppContext().getActiveView();
        if (tar != null && collectOnly) {
            curCol = tar.getCellSelection().getCursorRow();
            curRow = tar.getCellSelection().getCursorColumn();
        }
        int sc = curCol;
        int sr = curRow;
        // The scan starts one cell past the cursor, on the next row in column order or the next
        // column in row order. That way the cursor cell is reached last, when the scan wraps.
        if (needSpecifiedCell) {
            curRow++;
        }
        else {
            curCol++;
        }
        int eCol = sheet.getLastRow();
        int eRow = sheet.getLastColumn();
        if (eCol < 0 || eRow < 0) return false;

        // The start is clamped to the used area so the wrap test below can still meet it.
        if (sc > eCol) sc = eCol;
        if (sr > eRow) sr = eRow;
        int curSheet = 0;
        int selSheet = sheet.getSheetId();
        for (int i=0; i<ids.length; i++) {
            if (ids[i] == selSheet) {
                curSheet=i;
            }
        }
        int n = ids.length;
        // set when the search moved to another sheet
        int flag = 0;
        // dx stays 0 until the first miss, so the start position is not mistaken for a completed
        // wrap on the first pass.
        int dx = 0;
        skipProtected = ValueUtil.isSameSheet(view3, sheet);
        if (!needSpecifiedCell) {
            // scan the cells of a row, then continue with the next row
            int eCol1 = eCol;
            while (!matchCell(sheet, options, regex, matchWord,
                curCol, curRow, value, format)) {
                // The scan stops with no match once it is back on the start row of the start
                // sheet, either at the start column or past the last column of that row. The start
                // cell itself was already tested in the loop condition.
                if ((curCol == sc || curCol > eCol1) && curRow == sr
                    && ids[curSheet] == selSheet && dx != 0) {
                    // back at the start cell
                    return false;
                }
                dx = 1;
                if (curCol >= eCol1) {
                    if (curRow >= eRow) {
                        if (n == 1) {
                            // only one sheet, restart at 0, 0
                            curRow = 0;
                            curCol = 0;
                            eCol1 = sheet.getLastRowInColumn(0);
                            continue;
                        }
                        // another sheet
                        flag = 1;
                        // Sheets are visited cyclically through ids. Reaching the starting sheet
                        // again clears flag, because a match there needs no sheet switch.
                        if (++curSheet == n) {
                            curSheet = 0;
                        }
                        if (ids[curSheet] == selSheet) {
                            flag = 0;
                            sheet = view3.getSheetById(selSheet);
                            sheet.updateBounds();
                            eRow = sheet.getLastColumn();
                            curRow = 0;
                            curCol = 0;
                            eCol1 = sheet.getLastRowInColumn(0);
                            continue;
                        }
                        sheet = view3.getSheetById(ids[curSheet]);
                        skipProtected = ValueUtil.isSameSheet(view3, sheet);
                        sheet.updateBounds();
                        eRow = sheet.getLastColumn();
                        curCol = 0;
                        curRow = 0;
                        eCol1 = sheet.getLastRowInColumn(0);
                        continue;
                    }
                    curCol = 0;
                    curRow++;
                    // The end column is refreshed for each row, so every row is scanned only up to
                    // its own last column.
                    eCol1 = sheet.getLastRowInColumn(curRow);
                    continue;
                }
                curCol++;
            }
        }
        else {
            // scan the cells of a column, then continue with the next column
            int rows2 = sheet.getLastColumnInRow(sc);
            // If the cursor is below the last used row of its column, the start row is pulled up
            // (never below 0) so the wrap test can match it.
            if (rows2 < sr) {
                sr = rows2;
                if (sr < 0) sr = 0;
            }
            int eRow1 = eRow;
            while (!matchCell(sheet, options, regex, matchWord,
                curCol, curRow, value, format)) {
                if (curCol == sc && (curRow == sr || curRow > eRow1)
                    && ids[curSheet] == selSheet && dx != 0) {
                    // back at the start cell
                    return false;
                }
                dx = 1;
                if (curRow >= eRow1) {
                    if (curCol >= eCol) {
                        if (n == 1) {
                            // only one sheet, restart at 0, 0
                            curRow = 0;
                            curCol = 0;
                            eRow1 = sheet.getLastColumnInRow(0);
                            continue;
                        }
                        // another sheet
                        flag = 1;
                        if (++curSheet == n) {
                            curSheet = 0;
                        }
                        if (ids[curSheet] == selSheet) {
                            flag = 0;
                            sheet = view3.getSheetById(selSheet);
                            eCol = sheet.getLastRow();
                            sheet.getLastColumn();
                            curRow = 0;
                            curCol = 0;
                            eRow1 = sheet.getLastColumnInRow(0);
                            continue;
                        }
                        sheet = view3.getSheetById(ids[curSheet]);
                        skipProtected = ValueUtil.isSameSheet(view3, sheet);
                        eCol = sheet.getLastRow();
                        sheet.getLastColumn();
                        curCol = 0;
                        curRow = 0;
                        eRow1 = sheet.getLastColumnInRow(0);
                        continue;
                    }
                    curCol++;
                    curRow = 0;
                    // Each column is scanned only down to its own last used row.
                    eRow1 = sheet.getLastColumnInRow(curCol);
                    continue;
                }
                curRow++;
            }
        }
        // flag is set only when the match lies on a sheet other than the starting one, so only
        // then is that sheet selected.
        if (flag != 0) {
            selectSheet(view3, ids[curSheet]);
        }
        return selectCell(curCol, curRow);
    }

    /**
     * Searches the given search item through the ranges of all sheets.
     *
     * @param options the search mode.
     * @param regex true if use a regular expression.
     * @param matchWord true if using a whole word.
     * @param value the search value.
     * @param format the search format.
     * @param needSpecifiedCell true if the cells are scanned column by column.
     * @return true if the cell is found.
     */
    private boolean searchAcrossSheets(int options, boolean regex, boolean matchWord,
        String value, CellStyle format,boolean needSpecifiedCell) {
        sheet = view3.getActiveSheet();
        // goon is true so the cursor cell itself is skipped on the first pass.
        boolean b = searchInRanges(sheet, options, regex, matchWord,
            value, format, sheet.getCursorRow(), sheet.getCursorColumn(),
            needSpecifiedCell, true);
        if (b) return true;

        // find in other sheets's ranges
        SheetModel sheets[] = view3.getSheetArray();
        SheetModel selSheet = view3.getActiveSheet();
        int n = 0;
        for (; n<sheets.length && sheets[n] != selSheet; n++);
        int i = n + 1;
        while (true) {
            if (i >= sheets.length) {
                i = 0;
            }
            // The loop ends only when i returns to n, the index of the active sheet in
            // getSheetArray. Then the part of the active sheet before the cursor is searched last.
            if (i == n) {
                // all other sheets searched, search before the cursor
                this.ranges = (Vector)sheet.getCellRanges().clone();
                cursorIndex = -1;
                return searchBeforeCell(sheet, options, regex, matchWord,
                    value, format, sheet.getCursorRow(),
                    sheet.getCursorColumn(), needSpecifiedCell);
            }
            // Each other sheet is searched through its own selection. cursorIndex 0 makes
            // findRangeIndex consider only its first range for the start cell.
            this.ranges = (Vector)sheets[i].getCellRanges().clone();
            cursorIndex = 0;
            b = searchInRanges(sheets[i], options, regex, matchWord,
                value, format, 0, 0, needSpecifiedCell,false);
            if (b) {
                sheet = sheets[i];
                return true;
            }
            i++;
        }
    }

    /**
     * Returns true if the object at the given cell matches the given info.
     *
     * @param sheet the sheet containing object.
     * @param regex true if using regular expression.
     * @param matchWord true if matching a whole word.
     * @param col the column index of the cell.
     * @param row the row index of the cell.
     * @param value the search text.
     * @return true if the cell matches the given info.
     */
    private static boolean matchText(SheetModel sheet,
        boolean regex, boolean matchWord, int col, int row, String value) {
        ISolidObject obj;
        String text;
        obj = sheet.getObjectAt(col, row);
        if (obj == null) return false;

        text = ValueUtil.toStringValue(((MediaObjectData)obj.getDataByPointer()).getPayload());
        // With matchWord, the whole payload text must have the search length, so only a full-text
        // match can succeed. The word check in findMatch is then turned off.
        if (matchWord && value.length() > 0 && text.length() != value.length()) {
            return false;
        }
        if (TextMatcher.findMatch(value, text, regex, matchCase, true,
            false, 0) != null) return true;
        return false;
    }

    /**
     * Selects the cell at the specified column and row.
     *
     * @param col the column index of the cell.
     * @param row the row index of the cell.
     * @return always true.
     */
    private boolean selectCell(int col, int row) {
    	AppContext context = view.getContext().getAppContext();
        Vector v = new Vector();
        CellRange range = new CellRange(col, row, col, row);
        v.add(range);
        boolean m = false;
        SheetView sv = context.getActiveView();
        // Collect mode only highlights the cell. It does not move the cursor or touch the formula
        // bar.
        if (collectOnly) {
            if (sv != null) {
                sv.getCellSelection().resetSelection();
            }
            highlightDoors(v);
            return true;
        }
        else {
            // A suspended context is resumed for the update and suspended again at the end.
            m = context.isSuspended();
            if (m) context.setSuspended(false);
        }

        SheetModel sheet = view3.getActiveSheet();
        sheet.setCursor(col, row);
        CellStyle style = sheet.getCellStyle(col, row);
        int flag = sheet.getCellFlags();
        // On auto-format sheets, a numeric style without cell flag bit 1, or a non-numeric style
        // without bit 2, gets only the cursor move, with no selection or formula bar update.
        if(sheet.hasAutoFormat() && style != null &&
        		(style.numeric && (flag & 1) == 0
        				|| !style.numeric && (flag & 2) == 0)){
        	if (m) context.setSuspended(true);
        	return true;
        }
        view3.setSelection(v);
        view3.notifySheetChanged(sheet,
            view3.getSheetIndex(), 262144L);

        context.formulaBar.displayCell(col, row, "");
        context.formulaBar.setEditorValue(formatCellRef(col, row));

        if (m) {
            context.setSuspended(true);
        }
        ensureVisible(sv, col, row, col, row);
        return true;
    }

    /**
     * Collects the ids of all visible sheets in the workbook.
     *
     * @param view3 the workbook view.
     * @return the ids of the visible sheets, without zero ids.
     */
    static int[] collectSheetIds(Workbook view3) {
        Vector sheets = view3.getSheets();
        int[] ids = new int[sheets.size()];
        int k = 0;
        // Hidden sheets and id 0 are skipped. The array is shrunk to the ids kept, in sheet order.
        for (int i=0; i<ids.length; i++) {
            if (((SheetModel)sheets.get(i)).isHidden()) {
                continue;
            }
            int id = ((SheetModel)sheets.get(i)).getSheetId();
            if (id != 0) {
                ids[k++] = id;
            }
        }
        if (k != ids.length) {
            // rearrange the id array
            int[] b = new int[k];
            for (; k-->0; ) b[k] = ids[k];
            return b;
        }
        return ids;
    }

    /**
     * Sets the specified sheet to the selected.
     *
     * @param view3 the workbook.
     * @param id the sheet id.
     */
    private static void selectSheet(Workbook view3, int id) {
        Vector selected = view3.getSelectedSheetIdList();
        for (int i=0; i<selected.size(); i++) {
            // If the sheet is already among the selected ones, the flag is applied to all sheets.
            // Otherwise it is applied only to that sheet's index.
            if (id == ((Integer)selected.get(i)).intValue()) {
                // already selected
                view3.selectSheetById(id);
                view3.applySheetFlags(view3.getSheetIdArray(), 1048576L);
                return;
            }
        }
        view3.selectSheetById(id);
        view3.applySheetFlags(new int[] {view3.indexOfSheet(id)},
            1048576L);
    }

    /**
     * Searches the specified info through cell ranges in the specified sheet.
     *
     * @param sheet the specified sheet.
     * @param options the search options.
     * @param value the search value.
     * @param format the search format.
     * @param ranges the cell ranges of the selection.
     * @return always true.
     */
    public boolean searchRanges(SheetModel sheet, int[] options,
        String value, CellStyle format, Vector ranges) {
        boolean regex = (options[0] == 1);
        boolean matchWord = (options[1] == 1);
        boolean backwardDirection = (options[7] == 0);
        int scan = options[8];
        int sc = sheet.getCursorRow();
        int sr = sheet.getCursorColumn();
        int n = ranges.size();

        // Order: the rest of the cursor's range, then every later range in full, then the cursor's
        // range again up to the cursor cell. The result of the last pass is ignored and true is
        // always returned.
        int start = findRangeIndex(ranges, sc, sr);
        CellRange range = (CellRange)ranges.get(start);
        // search the range that contains the cursor
        if (searchCells(sheet, range.getStartRow(), range.getEndRow(),
            range.getStartCol(), range.getEndCol(), sc, sr, range.getEndRow(),
            range.getEndCol(), scan, regex, matchWord, value, format,
            backwardDirection, true)) {
            return true;
        }
        // search the unsearched ranges in the next
        for (int i=start+1; i<n; i++) {
            range = (CellRange)ranges.get(i);
            if (searchCells(sheet, range.getStartRow(), range.getEndRow(),
                range.getStartCol(), range.getEndCol(), range.getStartRow(),
                range.getStartCol(), range.getEndRow(), range.getEndCol(),
                scan, regex, matchWord, value, format, backwardDirection, true)) {
                return true;
            }
        }
        // search the searched cell (the cursor cell)
        range = (CellRange)ranges.get(start);
        searchCells(sheet, range.getStartRow(), range.getEndRow(),
            range.getStartCol(), range.getEndCol(), 0, 0, sc, sr, scan, regex,
            matchWord, value, format, backwardDirection, false);
        return true;
    }

    /**
     * Searches the remembered cell ranges from the specified cell on.
     *
     * @param sheet the specified sheet.
     * @param scan the search mode.
     * @param regex true if using a regular expression.
     * @param matchWord true if match a whole word.
     * @param value the search value.
     * @param format the search format.
     * @param sc the column of the specified cell.
     * @param sr the row of the specified cell.
     * @param backwardDirection true if the cells are scanned column by column.
     * @param goon true if the search starts after the specified cell.
     * @return true if the search value is found.
     */
    private boolean searchInRanges(SheetModel sheet, int scan,
        boolean regex, boolean matchWord, String value,
        CellStyle format, int sc, int sr, boolean backwardDirection, boolean goon) {
        // A match stores the range index in cursorIndex, so the next search resumes in that range.
        // No wrap happens here: searchBeforeCell covers the part before the start.
        int start = findRangeIndex(ranges, sc, sr);
        int n = ranges.size();
        CellRange range = (CellRange)ranges.get(start);
        // search the range that contains the cursor
        if (searchCells(sheet, range.getStartRow(), range.getEndRow(),
            range.getStartCol(), range.getEndCol(), sc, sr, range.getEndRow(),
            range.getEndCol(), scan, regex, matchWord, value, format,
            backwardDirection, goon)) {
            cursorIndex = start;
            return true;
        }

        // search the unsearched ranges in the next
        for (int i=start+1; i<n; i++) {
            // cursorIndex stays 0 when no later range matches.
            cursorIndex = 0;
            range = (CellRange)ranges.get(i);
            if (searchRange(sheet, range.getStartRow(), range.getEndRow(),
                range.getStartCol(), range.getEndCol(), scan, regex, matchWord,
                value, format, backwardDirection)) {
                cursorIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Searches ranges before the specified cell.
     *
     * @param sheet the specified sheet.
     * @param scan the search mode.
     * @param regex true if using a regular expression.
     * @param matchWord true if matching a whole word.
     * @param value the search value.
     * @param format the search format.
     * @param sc the column index of the cursor.
     * @param sr the row index of the cursor.
     * @param backwardDirection true if the cells are scanned column by column.
     * @return true if the given value is found.
     */
    private boolean searchBeforeCell(SheetModel sheet, int scan,
        boolean regex, boolean matchWord, String value,
        CellStyle format, int sc, int sr, boolean backwardDirection) {
        // Ranges before the cursor's range are searched in full. Then the cursor's range is
        // searched from its start up to and including the cursor cell.
        int n = findRangeIndex(ranges, sc, sr);
        for (int i=0; i<n; i++) {
            CellRange range = (CellRange)ranges.get(i);
            if (searchRange(sheet, range.getStartRow(), range.getEndRow(),
                range.getStartCol(), range.getEndCol(), scan, regex, matchWord,
                value, format, backwardDirection)) {
                cursorIndex = i;
                return true;
            }
        }
        CellRange range = (CellRange)ranges.get(n);
        if (searchCells(sheet, range.getStartRow(), range.getEndRow(),
            range.getStartCol(), range.getEndCol(), range.getStartRow(),
            range.getStartCol(), sc, sr, scan, regex, matchWord, value,
            format, backwardDirection, false)) {
            cursorIndex = n;
            return true;
        }
        return false;
    }

    /**
     * Searches a value in the specified range.
     *
     * @param sheet the specified sheet.
     * @param sr1 the first bound of the range.
     * @param sr2 the second bound of the range.
     * @param sc1 the third bound of the range.
     * @param sc2 the fourth bound of the range.
     * @param scan the search mode.
     * @param regex true if using a regular expression.
     * @param matchWord true if using a whole word.
     * @param value the search value.
     * @param format the search format.
     * @param backwardDirection true if the cells are scanned column by column.
     * @return true if the given value is found.
     */
    private boolean searchRange(SheetModel sheet, int sr1, int sr2,
        int sc1, int sc2, int scan, boolean regex, boolean matchWord,String value,
        CellStyle format, boolean backwardDirection) {
        // backwardDirection selects the column-by-column order. Only the other order also sends a
        // sheet-changed notice.
        if (backwardDirection) {
            for (int col=sr1; col<=sr2; col++) {
                for (int row=sc1; row<=sc2; row++) {
                    if (matchCell(sheet, scan, regex, matchWord,
                        col, row, value, format)) {
                        // A match on another sheet selects that sheet before the cursor is moved.
                        if (sheet != this.sheet) {
                            Workbook view3 = sheet.getWorkbook();
                            selectSheet(view3, sheet.getSheetId());
                        }
                        sheet.setCursor(col, row);
                        ensureVisible(view.getContext().getAppContext().getActiveView(), col, row, col, row);
                        return true;
                    }
                }
            }
            return false;
        }
        for (int row=sc1; row<=sc2; row++) {
            for (int col=sr1; col<=sr2; col++) {
                if (matchCell(sheet, scan, regex, matchWord,
                    col, row, value, format)) {
                    if (sheet != this.sheet) {
                        Workbook view3 = sheet.getWorkbook();
                        selectSheet(view3, sheet.getSheetId());
                    }
                    sheet.setCursor(col, row);
                    ensureVisible(view.getContext().getAppContext().getActiveView(), col, row, col, row);
                    view3.notifySheetChanged(sheet,
                        view3.getSheetIndex(), 262144L);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the specified text from the given cells.
     *
     * @param sheet the sheet containing the specified cells.
     * @param sr1 the first bound of the range.
     * @param sr2 the second bound of the range.
     * @param sc1 the third bound of the range.
     * @param sc2 the fourth bound of the range.
     * @param sc the starting column of the search.
     * @param sr the starting row of the search.
     * @param ec the ending column of the search.
     * @param er the ending row of the search.
     * @param scan the search mode.
     * @param regex true if using a regular expression.
     * @param matchWord true if using a whole word.
     * @param value the search text.
     * @param format the search format.
     * @param backwardDirection true if the cells are scanned column by column.
     * @param goon true if the search starts after the starting cell.
     * @return true if is the given text is found.
     */
    private boolean searchCells(SheetModel sheet, int sr1, int sr2,
        int sc1, int sc2, int sc, int sr, int ec, int er, int scan,
        boolean regex, boolean matchWord, String value, CellStyle format,
        boolean backwardDirection, boolean goon) {
            if(sheet.isLocked()){
                return false;
            }
        int row, col;
        if (backwardDirection) {
            // goon skips the start cell. Only the first column (or row) begins at the start
            // offset; later ones restart at the range's start.
            row = goon?sr + 1:sr;
            for (col=sc; col<=sr2; col++) {
                // Columns with no content are skipped entirely, so an end cell in such a column is
                // never reached and the scan runs to the range end.
                if (sheet.getLastColumnInRow(col) >= 0) {
                    for (; row<=sc2; row++) {
                        if (matchCell(sheet, scan, regex, matchWord,
                            col, row, value, format)) {
                            if (sheet != this.sheet) {
                                Workbook view3 = sheet.getWorkbook();
                                selectSheet(view3, sheet.getSheetId());
                            }
                            view.getContext().getAppContext().getActiveView().setActiveCell(0, col, row);
                            view.getContext().getAppContext().getActiveView().updateSelectionRange(-1, col, row);
                            return true;
                        }
                        // The end test comes after the match test, so the end cell is itself
                        // searched.
                        if (col == ec && row == er) {
                            // search ended
                            return false;
                        }
                    }
                }
                row = sc1;
            }
            return false;
        }
        // Same rules in row-by-row order: empty rows are skipped, and the end cell is inclusive.
        col = goon?sc + 1:sc;
        for (row=sr; row<=sc2; row++) {
            if (sheet.getLastRowInColumn(row) >= 0) {
                for (; col<=sr2; col++) {
                    if (matchCell(sheet, scan, regex, matchWord,
                        col, row, value, format)) {
                        if (sheet != this.sheet) {
                            Workbook view3 = sheet.getWorkbook();
                            selectSheet(view3, sheet.getSheetId());
                        }
                        view.getContext().getAppContext().getActiveView().setActiveCell(0, col, row);
                        view.getContext().getAppContext().getActiveView().updateSelectionRange(-1, col, row);
                        return true;
                    }
                    if (col == ec && row == er) {
                        // search ended
                        return false;
                    }
                }
            }
            col = sr1;
        }
        return false;
    }

    /**
     * Returns the index of the range containing the given cell.
     *
     * @param ranges the given range list.
     * @param sc the column index of the cell.
     * @param sr the row index of the cell.
     * @return the range index, or 0 if no range contains the cell.
     */
    private int findRangeIndex(Vector ranges, int sc, int sr) {
        int i;
        CellRange range;
        // With cursorIndex set, only that range is tried, and 0 is the fallback.
        if (cursorIndex != -1) {
            // contains the ranges of the selected sheet
            if (cursorIndex < ranges.size()) {
                range = (CellRange)ranges.get(cursorIndex);
                if (range.containsCell(sc, sr)) return cursorIndex;
            }
            return 0;
        }
        // Ranges are tried from last to first, so with overlapping ranges the later one wins.
        // Callers index the result directly, so the list must not be empty.
        for (i=ranges.size(); i-->0; ) {
            range = (CellRange)ranges.get(i);
            if (range.containsCell(sc, sr)) {
                return i;
            }
        }
        return 0;
    }
}
