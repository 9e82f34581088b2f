/*
 * Turns typed reference text into cell ranges, then selects and scrolls to them in the spreadsheet
 * view. It also offers static helpers that parse range lists, convert references between R1C1 and
 * A1 styles, and format ranges back to text. enterFormula and resolveText both go through
 * resolveReference. That method evaluates the text as a formula, requires every resulting
 * reference to name one open file and one sheet, and gathers CellRanges. It then either marks them
 * through highlightDoors or switches to the target sheet, sets the selection and scrolls through
 * ensureVisible. selectTarget does the same kind of selection for a file name and sheet index
 * given by the caller. Failures show a keyed MessageBox and yield null or an early return.
 */
package app.formula2;

import app.ss.util.EmbedSSUtil;
import app.util.locale.ListSeparator;
import app.ss.util.CellRefParser;
import app.ss.util.ValueUtil;
import app.ss.util.SortComparator;
import app.sheet.formula.FormulaEvaluator;
import app.formula.FormulaCalculator;
import app.input.SheetView;
import app.sheet.layout.CellUtil;
import app.sheet.select.FilterTable;
import app.cell.comment.CellCommentMediator;
import app.ref.CellRef;
import emo.system.link.ClipItem;
import app.book.data.ClipItemHolder;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Vector;

public class ReferenceInput {
	
    protected boolean inRangeMode;
    /**
     * When true, resolveReference only passes the parsed ranges to highlightDoors and returns
     * before switching sheets or changing the selection.
     */
    protected boolean collectOnly;
    // reference style (R1C1 or A1) in effect when the class was loaded
    static protected boolean r1c1Mode = EmbedSSUtil.isSupported();
    protected Workbook view;

    protected String formulaText;
    /**
     * Sheet name that resolveReference looks up when the resolved index finds no sheet; it is
     * static, so all instances share it.
     */
    private static String defaultSheetName;
    /**
     * Together with lastCol, the used extent computed by updateExtent, as a row count and a column
     * count rather than indexes.
     */
    protected int lastRow;
    protected int lastCol;
    /**
     * Parent for resolveReference's dialogs when show is true; only enterFormula sets it, so
     * resolveText's messages use MessageBox.show with no owner.
     */
    private Frame ownerFrame;

    public ReferenceInput(Workbook wv) {
        setView(wv);
    }        

    /**
     * A null workbook is stored but leaves the previous extent untouched.
     */
    protected void setView(Workbook wv) {
        view = wv;
        if (wv != null) {
            updateExtent(wv.getActiveSheet());
        }
    }


    /**
     * Returns true only when resolveReference yields a non-null string; with localized true that
     * string is "" on success. A missing view or empty text shows w10071 in the owner frame.
     */
    public boolean enterFormula(String formula, Frame owner) {
        if (view == null) {
            MessageBox.showIn (owner, "w10071");
            return false;
        }
        if ((formula == null) || (formula.length() == 0)) {
            MessageBox.showIn (owner, "w10071");
            return false;
        }


            // A nonzero editMode means an in-cell edit is open, so it is ended before the
            // selection is moved.
            if (view.getDocument().getAppContext().getCellEditor().editMode != 0)
                view.getDocument().getAppContext().getCellEditor().stopEditing(null);

            ownerFrame = owner;
            return resolveReference(view, formula, true, true) != null;
    }

    public static Object evaluateFormula(SheetModel sheet, String ref) {
        return evaluateAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), ref);
    }
    
    /**
     * Parses the text as if entered at the given row and column, and stores the computed value
     * into the result when it is a Formula. Any exception is swallowed, so the caller gets null,
     * or the Formula without its value when evaluateRaw fails.
     */
    public static Object evaluateAt(SheetModel sheet, int row, int column, String ref) {
        Object answer;

        answer = null;
        try {
            answer = FormulaEvaluator.evaluateText(ref, sheet, row, column);
            if (answer instanceof Formula) {
                ((Formula)answer).setValue(FormulaCalculator.evaluateRaw
                    ((Formula)answer, sheet, row, column));
            }
        } catch (Exception ex) {
        }
        return answer;
    }

    /**
     * Scans columns from the last index down and stops at the first with an entry: a hit at index
     * 4 gives full height (1048576 rows) and 5 columns. It then scans rows the same way: a hit at
     * index 9 sets 16384 columns and, if no column was found, 10 rows. Both results are raised to
     * the sheet's used counts.
     */
    public void updateExtent(SheetModel sheet) {
        int i;

        if (sheet == null)
            return;
        // Reset first, so a sheet with no column or row entries ends with just its used counts.
        lastRow = lastCol = 0;
        // a sheet has 16384 columns and 1048576 rows
        for (i = 16383; i >= 0; --i) {
            if (sheet.getColumnEntry(i) != -1) {
                lastRow = 1048576;
                lastCol = i+1;
                break;
            }
        }
        for (i = 1048575; i >= 0; --i) {
            if (sheet.getRowEntry(i) != -1) {
                lastCol = 16384;
                if (lastRow == 0)
                    lastRow = i+1;
                break;
            }
        }
        if (lastRow < sheet.getUsedRowCount())
            lastRow = sheet.getUsedRowCount();
        if (lastCol < sheet.getUsedColumnCount())
            lastCol = sheet.getUsedColumnCount();
    }

    /**
     * Returns the prefix string built below ("" when localized) or null on any failure. Most
     * failures show w10071, but an empty reference array and vetoes from the sheet switcher,
     * protection check or selection guard return null silently.
     */
    private String resolveReference
            (Workbook wv, String reference, boolean localized, boolean show) {
        SheetModel ss;
        CellRef info[];
        CellRef atom;
        Vector<CellRange> highlights;
        Object value;
        String file, sheetName;
        int sheetIdx, prevSheetIdx;
        int firstRow, lastRow, firstCol, lastCol;
        int k;

        ss = wv.getActiveSheet();
        if (ss == null) {
            if (show) {
                MessageBox.showIn (ownerFrame, "w10071");
            } else {
                MessageBox.show ("w10071");
            }
            return null;
        }
        // The text is evaluated as a formula, so a bare "B2" becomes "=B2".
        if (!reference.startsWith("="))
            reference = '=' + reference;
        // Evaluated relative to the active cell of the current workbook's active sheet, even when
        // the text names another file.
        value = FormulaEvaluator.evaluateText(reference, ss, ss.getActiveRow(), ss.getActiveColumn());
        if (!(value instanceof Formula)) {
            if (show) {
                MessageBox.showIn (ownerFrame, "w10071");
            } else {
                MessageBox.show ("w10071");
            }
            return null;
        }
        // One CellRef per referenced area; an empty result returns null without a message.
        info = FormulaCalculator.evaluateArray
                    ((Formula)value, ss, ss.getActiveRow(), ss.getActiveColumn());
        if (info == null || info.length == 0)
            return null;


        prevSheetIdx = -1;
        file = null;

        highlights = new Vector<CellRange>();

        for (k = 0; k < info.length; k++) {
            atom = info[k];
            // A reference without a first row or column (-1), or one carrying unsupported text,
            // rejects the whole input.
            if( atom == null || atom.firstRow == -1 || atom.firstColumn == -1 || 
                (info[k].unsupportedText != null && info[k].unsupportedText.length() > 0) ) {
                if (show) {
                    MessageBox.showIn (ownerFrame, "w10071");
                } else {
                    MessageBox.show ("w10071");
                }
                return null;
            }
            // The first file name picks the workbook from the open documents, and later references
            // must name the same file, ignoring case. A file that is not open fails.
            if(info[k].fileName != null && info[k].fileName.length() > 0) {
                if(file == null) {
                    file = info[k].fileName;
                    DocumentModel doc = view.getDocument().getAppContext().getDocuments().find(file);
                    if(doc!=null)
                        wv = doc.getWorkbook();
                    else{
                        if (show) {
                            MessageBox.showIn (ownerFrame, "w10071");
                        } else {
                            MessageBox.show ("w10071");
                        }
                        return null;
                    }
                }else {
                    if(!file.equalsIgnoreCase(info[k].fileName))
                    {
                        if (show) {
                            MessageBox.showIn (ownerFrame, "w10071");
                        } else {
                            MessageBox.show ("w10071");
                        }
                        return null;
                    }
                }
            }

            // Every reference that names a sheet must name the same sheet as the previous one that
            // did, compared with SortComparator. prevSheetIdx keeps the index of the sheet found.
            if(info[k].sheetName != null && info[k].sheetName.length() > 0) {
                if(prevSheetIdx != -1) {
                    if (SortComparator.compare(wv.getSheet(prevSheetIdx).getName(), info[k].sheetName, false) != 0) {
                        if (show) {
                            MessageBox.showIn (ownerFrame, "w10071");
                        } else {
                            MessageBox.show ("w10071");
                        }
                        return null;
                    }
                }
                SheetModel temp = wv.findSheet(info[k].sheetName);
                if(temp != null) {
                    prevSheetIdx = temp.getIndex();
                } else {
                    if (show) {
                        MessageBox.showIn (ownerFrame, "w10071");
                    } else {
                        MessageBox.show ("w10071");
                    }
                    return null;
                }
            }

            firstRow = info[k].firstRow;
            lastRow = info[k].lastRow;
            firstCol = info[k].firstColumn;
            lastCol = info[k].lastColumn;
            // A last row or column of -1 marks a single cell: firstRow 2 with lastRow -1 becomes
            // rows 2..2.
            if (lastRow == -1)
                lastRow = firstRow;
            if (lastCol == -1)
                lastCol = firstCol;

            highlights.add(new CellRange(firstRow, firstCol, lastRow, lastCol));
        }

        sheetName = "";
        // Non-localized output quotes the file path, the file name in brackets and the active
        // sheet name, then appends the active sheet's current selection rather than the parsed
        // ranges. Two selected ranges give the prefix, the first range, the list separator and the
        // second range.
        if (!localized) {
            String bookName = wv.getFilePath();
            String bookPath = wv.getFileName();
            SheetModel sheet = wv.getActiveSheet();
            String sheetNames = sheet.getName();
            Vector v = sheet.getSelection();
            int n = v.size();
            sheetName = "'" + bookName + '[' + bookPath + ']' +
                    sheetNames + "'!";
            for (int i = 0; i < n; i++) {
                CellRange range = (CellRange)v.get(i);
                final int firstRow2 = range.getFirstRow();
                final int lastRow2 = range.getLastRow();
                final int firstCol2 = range.getFirstColumn();
                final int lastCol2 = range.getLastColumn();
                sheetName += formatRange(firstCol2, firstRow2,
                        lastCol2-firstCol2+1, lastRow2-firstRow2+1);
                if (i != n-1)
                    sheetName += ListSeparator.get();
            }

        }

        if(wv == null) {
            if (show) {
                MessageBox.showIn (ownerFrame, "w10071");
            } else {
                MessageBox.show ("w10071");
            }
            return null;
        }

        if( this.collectOnly ) {
            highlightDoors(highlights);
            return sheetName;
        }

        // without an explicit sheet the workbook's active sheet is used
        sheetIdx = prevSheetIdx == -1 ? wv.getActiveSheetIndex() : prevSheetIdx;

        ss = wv.getSheet(sheetIdx);

        // Indexes 0..65535 go through the sheet switcher; -1 applies the ranges to each selected
        // sheet; any other index shows w10071.
        if (sheetIdx >= 0 && sheetIdx < 65536) {
            ss = wv.getSheet(sheetIdx);
            if (ss == null) {
                if(defaultSheetName != null)
                    ss = wv.findSheet(defaultSheetName);
                if(ss == null) {
                    if (show) {
                        MessageBox.showIn (ownerFrame, "w10071");
                    } else {
                        MessageBox.show ("w10071");
                    }
                    return null;
                }
            }
            // Object-mode sheets refuse the selection; this message is shown without an owner
            // frame whatever show is.
            if(ss.isObjectMode()) {
                MessageBox.show ("w10071");
                return null;
            }

            // The ranges are handed to CellUtil.adjustRanges with the sheet type before the
            // selection guard and setSelection see them.
            CellUtil.adjustRanges(ss.getSheetType(), highlights);
            if(!ss.getOwnerDocument().getAppContext().getSheetSwitcher().switchTo(wv.getDocument(), ss))
                return null;
            // After switching, the active view's sheet is checked: when it is protected and
            // neither bit 1 nor bit 2 of its protection options is set, the method stops without
            // selecting.
            SheetModel t_sheet = view.getDocument().getAppContext().getActiveView ().getSheet();
            int protFlags = t_sheet.getProtectionOptions();
            if (t_sheet.isProtected() && (protFlags & 1) == 0 && (protFlags & 2) == 0)
                return null;
        }else if(sheetIdx == -1){
            int[] actives = wv.getSelectedSheetIndexes();
            for (int i = 0; i < actives.length; i++) {
                wv.getSheet(actives[i]).selectRanges(highlights, false);
            }
        }
        else
        {
            if (show) {
                MessageBox.showIn (ownerFrame, "w10071");
            } else {
                MessageBox.show ("w10071");
            }
            return null;
        }

        // The selection guard can veto the whole list; it is given an array copy of the ranges.
        if (!view.getSelectionGuard().canSelect(highlights.toArray(new CellRange[highlights
                .size()])))
            return null;

        if(ss.isHidden())
            wv.unhideSheet(ss, wv.getViewContext(), false);
        if (view.getDocument().getAppContext().overlay.isOpen())
            view.getDocument().getAppContext().overlay.close();
        SheetView sv = view.getDocument().getAppContext().getActiveView ();
        // The last parsed range is both the scroll target and the anchor for the active cell at
        // its top-left corner.
        CellRange range = highlights.get(highlights.size()-1);
        final int firstRow2 = range.getFirstRow();
        final int firstCol2 = range.getFirstColumn();
        final int lastRow2 = range.getLastRow();
        final int lastCol2 = range.getLastColumn();
        ensureVisible(sv, firstRow2, firstCol2, lastRow2, lastCol2);
        ss.setSelection(highlights, range.getFirstRow(), range.getFirstColumn(), true);

        // Resets the cursor to the default when no object lies under the mouse position.
        Object cell = sv.getWorkbook().getActiveSheet().getObjectAt(sv.getMouseRow(), sv.getMouseColumn());
        if (cell == null)
            sv.setCursor(CellUtil.defaultCursor);
        return sheetName;
    }

    /**
     * Uses show false, so messages have no owner frame. With localized false a successful call
     * returns the quoted workbook, sheet and selection text.
     */
    public String resolveText(String reference, boolean localized) {
        return resolveReference(view, reference, localized, false);
    }

    /**
     * rowCount and columnCount become inclusive ends: firstRow 4 with rowCount 3 selects rows
     * 4..6. A file that is not open shows w10685 with its name; a sheetIndex of -1 means the
     * active sheet and takes its index.
     */
    public static void selectTarget(AppContext application, String filename, int sheetIndex, int firstRow, int firstColumn, int rowCount, int columnCount) {
        if (filename == null || filename.length() == 0)
            return;
        if (!application.getDocuments().contains(filename)) {
            MessageBox.showWithArgs ("w10685", filename, "");
            return;
        }
        Workbook wbv = application.getDocuments().find(filename)
                .getWorkbook();
        if (wbv == null) {
            MessageBox.showWithArgs ("w10685", filename, "");
            return;
        }

        SheetView sv;
        SheetModel ss = wbv.getActiveSheet();
        if (sheetIndex != -1) {
            ss = wbv.getSheet(sheetIndex);
            if (ss == null) {
                MessageBox.show ("w10646");
                return;
            }
        } else {
            sheetIndex = ss.getIndex();
        }
        if (ss.isHidden())
            wbv.unhideSheet(ss, wbv.getViewContext(), false);

        // Cell sheets get a single-range selection, pass the selection guard, notify the sheet's
        // selection listener and scroll the active view to the range.
        if (ss.isObjectMode() == false) {
            Vector<CellRange> selection = new Vector<CellRange>(5);
            int lastRow = firstRow + rowCount - 1;
            int lastColumn = firstColumn + columnCount - 1;
            selection.addElement(new CellRange(firstRow, firstColumn, lastRow, lastColumn));
            if (!wbv.getSelectionGuard().canSelect(selection.toArray(new CellRange[selection
                    .size()])))
                return;
            ss.setSelection(selection, firstRow, firstColumn, true);

            sv = application.getActiveView();
            if (sv != null) {
                ss.getSelectionListener().selectionChanged(ss);
                ensureVisible(sv, firstRow, firstColumn, lastRow, lastColumn);
                sv.requestFocus();
            }
        }

        if (sheetIndex < 65536) {
            // For object-mode sheets the clip item editor is cleared, and each drawing object
            // returned by mediator call 8 is deselected, walking from the end. Objects of type 3
            // with data also get their clip item state set to -1.
            if(ss.isObjectMode()) {
                ClipItem copy = ss.getClipItemHolder().getClipItem();
                copy.getEditor().deSelectAll(false);
                copy.setState(0);
                ISolidObject objs[] = (ISolidObject[])ss.getDrawingMediator().call(
                        8
                        , null);
                if(objs != null) {
                    for(int j = objs.length; j-- > 0; ) {
                        if(objs[j] != null) {
                            objs[j].setSelected(application.getActiveView().getDrawingView(), false);
                            if(objs[j].getObjectType() == 3
                                    && objs[j].getDataByPointer() != null) {
                                ((ClipItemHolder)objs[j].getDataByPointer()).getClipItem().setState(-1);
                            }
                        }
                    }
                }
            }
            application.getSheetSwitcher().switchTo(wbv.getDocument (), ss);

        }else if( sheetIndex >= 465537 && sheetIndex <= 475536 ){
            SheetModel ssTemp = wbv.getSheet(sheetIndex);
            wbv.activateSheet(ssTemp, sheetIndex, 262144L);
        }

        // A multi-sheet selection is collapsed to the one sheet just targeted.
        int [] activeIndexs = wbv.getSelectedSheetIndexes();
        if(activeIndexs.length > 1)
            wbv.setSelectedSheets(new int[]{wbv.getSheetPosition(ss)});

        // Scrolls and focuses again after the switch, since the active view may have changed.
        if(ss.isObjectMode()==false)
        {
            sv = application.getActiveView();
            if (sv == null)
                ;
            else {
                int lastRow = firstRow + rowCount - 1;
                int lastColumn = firstColumn + columnCount - 1;
                sv.requestFocus();
                ensureVisible(sv, firstRow, firstColumn, lastRow, lastColumn);
            }
        }
    }

    /**
     * Shows messages on failure.
     */
    public static Vector parseRanges(Workbook wbv, String reference) {
        return parseRangeList (wbv, reference, true);
    }

    /**
     * Evaluates the text against the active sheet. The first reference fixes the sheet index, and
     * later ones may omit a sheet (-1) but may not name another sheet or span sheets, which shows
     * w10071. Null or empty text, or text that does not evaluate, shows w10110 when message is
     * true.
     */
    public static Vector parseRangeList
        (Workbook wv, String reference, boolean message) {
        CellRef[] info;
        CellRange range;
        SheetModel ss;
        FilterContext context;

        int i, row2, col2;

        if (reference == null || reference.length() == 0) {
            if (message) {
                MessageBox.show ("w10110");
            }
            return null;
        }
        ss = wv.getActiveSheet();
        i = ss.getIndex();
        info = FormulaEvaluator.evaluateToReferences(reference, ss);
        if (info == null) {
            if (message) {
                MessageBox.show ("w10110");
            }
            return null;
        }
        final Vector<CellRange> list = new Vector<CellRange>();
        context = wv.getDocument().getAppContext().getFilterContext();
        for (int j = 0; j < info.length; j++) {
            if (j == 0) {
                i = info[j].getSheetIndex(context);
            } else {
                int sheetIndex = info[j].getSheetIndex(context);
                int lastSheetIndex = info[j].getLastSheetIndex(context);
                if ((sheetIndex != -1 && sheetIndex != i)
                        || (lastSheetIndex != -1 && sheetIndex != lastSheetIndex)) {
                    if (message) {
                        MessageBox.show ("w10071");
                    }
                    return null;
                }
            }
            row2 = info[j].lastRow;
            col2 = info[j].lastColumn;
            // A negative last row or column means a single cell, as in resolveReference.
            if (row2 < 0)
                row2 = info[j].firstRow;
            if (col2 < 0)
                col2 = info[j].firstColumn;
            range = new CellRange(info[j].firstRow, info[j].firstColumn,
                    row2, col2);
            list.add(range);
        }
        return list;
    }

    /**
     * Takes column first and sizes as counts, so callers pass last-first+1.
     */
    public static String formatRange
	       (int firstColumn, int firstRow, int columnCount, int rowCount) {
		return ValueUtil.formatRange (firstColumn, firstRow, columnCount, rowCount);
    }

    public static String columnName(int column) {
        return ValueUtil.columnName (column);
    }

    /**
     * Finds the first pair where one range contains another, removes the contained one and
     * restarts on the same Vector, which it also returns. For [A1:C3, B2] B2 is removed. Two equal
     * ranges contain each other, so the later one goes. Fewer than two ranges are returned
     * unchanged.
     */
    public static Vector removeContained(Vector ranges) {
        CellRange range, range2;
        int n;

        n = ranges.size();

        if (n < 2)
            return ranges;

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (j != i) {
                    range =
                            (CellRange)ranges.elementAt(i);
                    range2 =
                            (CellRange)ranges.elementAt(j);
                    if (contains(range, range2)) {
                        ranges.remove(j);
                        return removeContained(ranges);
                    }
                }
            }
        }
        return ranges;
    }


    /**
     * Bounds are inclusive, so an equal range counts as contained; a null on either side gives
     * false.
     */
    protected static boolean contains(CellRange range1, CellRange range2) {
        int r11, c11, r12, c12, r21, c21, r22, c22;

        if ((range1 == null) || (range2 == null))
            return false;

        r11 = range1.getFirstRow();
        c11 = range1.getFirstColumn();
        r12 = range1.getLastRow();
        c12 = range1.getLastColumn();

        r21 = range2.getFirstRow();
        c21 = range2.getFirstColumn();
        r22 = range2.getLastRow();
        c22 = range2.getLastColumn();

        if ((r11 <= r21) && (c11 <= c21) && (r12 >= r22) && (c12 >= c22))
            return true;
        else
            return false;
    }
    
    /**
     * Text is returned as is when the style now in effect matches the style at class load.
     * Otherwise the flag is true when A1 style is now on, so the text is parsed as R1C1 and
     * rewritten through formatRange.
     */
    public static String localizeRef(Workbook wv, String refList) {
        boolean tempR1C1Mode;

        tempR1C1Mode = EmbedSSUtil.isSupported();

        if (tempR1C1Mode == r1c1Mode) {
            return refList;
        } else {
            return convertRef(wv, refList, !tempR1C1Mode);
        }
    }
    
    /**
     * Keeps everything up to and including the last '!' as a verbatim prefix, then splits the rest
     * on the list separator. Every piece but the last is reparsed and reformatted with a separator
     * after it. Any piece that fails to parse returns the text after the '!' unconverted, without
     * the prefix.
     */
    public static String convertRef(Workbook wv, String refList, boolean r1c1ToA1) {
        CellRef ref;
        SheetModel sheet;
        String prefix;
        int n, j, m;

        n = refList.length();
        prefix = "";
        m = refList.lastIndexOf("!");
        if(m != -1) {
            prefix = refList.substring(0, m+1);
            refList = refList.substring(m+1, n);
        }

        Vector memRefs = splitRefs(refList);
        m = memRefs.size() - 1;

        sheet = wv.getActiveSheet();
        for (j = 0; j < m; j++) {
            ref = CellRefParser.parseRefWithFlag
                        ((String)memRefs.elementAt(j), sheet, r1c1ToA1);
            if (ref == null)
                return refList;
            prefix += formatRange(ref.firstColumn, ref.firstRow, 
                        ref.lastColumn-ref.firstColumn+1, ref.lastRow-ref.firstRow+1) 
                    + ListSeparator.get();
        }

        ref = CellRefParser.parseRefWithFlag
                        ((String)memRefs.elementAt(m), sheet, r1c1ToA1);
        if (ref == null) {
            return refList;
        }
        // only these reference types are converted
        switch (ref.getType()) {
        // Other reference types return the text unconverted, dropping any prefix.
        case 3:
        case 4:
        case 17:
        case 18:
            break;
        default:
            return refList;
        }
        prefix += formatRange(ref.firstColumn, ref.firstRow, 
                ref.lastColumn-ref.firstColumn+1, ref.lastRow-ref.firstRow+1);
        return prefix;
    }
    
    /**
     * Null or empty text is returned as is. With R1C1 style on, text that parses as R1C1 is kept;
     * otherwise it is converted with a flag that is false whenever R1C1 style is on.
     */
    public static String normalizeRef(Workbook wv, String refList) {
        boolean tempR1C1Mode;

        if ((refList == null) || (refList.length() < 1))
            return refList;

        tempR1C1Mode = (EmbedSSUtil.isSupported());
        if ((tempR1C1Mode & (CellRefParser.parseRefWithFlag
                (refList, wv.getActiveSheet(), true) != null ))
                ) {
            return refList;
        }
        // With A1 style on, text whose first piece also reads as A1 (C3, R2) is taken as A1.
        return convertRef(wv, refList, !tempR1C1Mode && CellRefParser.parseRefWithFlag
                ((String) splitRefs(refList).get(0), wv.getActiveSheet(), false) == null);
    }    

    /**
     * Splits on each occurrence of the single-character list separator, so the result always has
     * at least one element. A trailing separator adds an empty last piece, and empty text gives
     * one empty piece.
     */
    private static Vector splitRefs(String refList) {
        Vector memRefs = new Vector();
        String s;
        int i;

        i = refList.indexOf(ListSeparator.get());
        while (i != -1) {
            s = refList.substring(0, i);
            memRefs.add(s);
            refList = refList.substring(i+1);
            i = refList.indexOf(ListSeparator.get());
        }
        memRefs.add(refList);
        return memRefs;

    }

    /**
     * Zero-based indexes become one-based: row 2, column 3 gives "R3C4" in R1C1 style, else the
     * column name followed by "3".
     */
    protected static String formatCellRef(int row, int column) {
    	
    	return (EmbedSSUtil.isSupported())
    		   ?"R"+String.valueOf(row+1)+"C"+String.valueOf(column+1)
    		   :ReferenceInput.columnName (column) + String.valueOf(row + 1);

    }

    /**
     * Sets the filter table start and end for each range in order, so the last range's bounds are
     * the ones left in place. It expects at least one range, which resolveReference guarantees.
     */
    protected void highlightDoors(Vector ranges) {
        SheetView sv = view.getDocument().getAppContext().getActiveView ();
        if (sv == null) return;
    
        FilterTable filterTable;
        filterTable = sv.getFilterTable();
        CellRange range;
        int size = ranges.size();
    
        for (int i = 0; i < size - 1; i++) {
            range = (CellRange) ranges.elementAt(i);
    
        	final int firstRow = range.getFirstRow();
            final int lastRow = range.getLastRow();
            final int firstColumn = range.getFirstColumn();
            final int lastColumn = range.getLastColumn();
    
            filterTable.setStart(firstRow, firstColumn);
            filterTable.setEnd(lastRow, lastColumn);
    
        }
    
        range = (CellRange) ranges.elementAt(size - 1);
    
        
        final int firstRow = range.getFirstRow();
        final int lastRow = range.getLastRow();
        final int firstColumn = range.getFirstColumn();
        final int lastColumn = range.getLastColumn();
    
        filterTable.setStart(firstRow, firstColumn);
        filterTable.setEnd(lastRow, lastColumn);
    
    }

    public static void ensureVisible(SheetView sv, int firstRow, int firstColumn, int lastRow, int lastColumn) {
    	if (sv == null) return;
    	// A selected cell comment is closed and deselected first, and the view refreshed, before
    	// scrolling.
    	CellCommentMediator ccm = sv.getCommentMediator();
    	if(ccm != null) {
            Object [] os = ccm.getSelectedObjects();
            if(os != null && os.length > 0) {
            	ccm.stopEditingView();
            	ccm.deSelectAll();
            	sv.refresh(true);
            }
    	}
        int active = sv.getActivePane();
        int firstVisibleRow = sv.getFirstVisibleRow(active);
        int firstVisibleColumn = sv.getFirstVisibleColumn(active);

        int lastVisibleRow = sv.getLastVisibleRow(active);
        int lastVisibleColumn = sv.getLastVisibleColumn(active);

        int rowOffset = 0;
        int columnOffset = 0;

        // As elsewhere, -1 as an end means a single row or column.
        if (lastRow == -1)
            lastRow = firstRow;
        if (lastColumn == -1)
            lastColumn = firstColumn;

        // Rows above the view scroll up so firstRow is at the top. Rows at or past the last
        // visible row scroll down so lastRow is one inside, capped to keep firstRow visible. With
        // rows 10..30 visible, 40..42 gives +13. With 35..60, +31 would hide row 35, so it becomes
        // 25.
        if (firstVisibleRow > firstRow)
            rowOffset = firstRow - firstVisibleRow;
        else if (lastVisibleRow <= lastRow) {
            rowOffset = lastRow - lastVisibleRow + 1;
            if (firstVisibleRow > firstRow - rowOffset)
                rowOffset = firstRow - firstVisibleRow;
        }

        // Columns follow the same rule, except that a range ending exactly on the last visible
        // column does not scroll.
        if (firstVisibleColumn > firstColumn)
            columnOffset = firstColumn - firstVisibleColumn;
        else if (lastVisibleColumn < lastColumn) {
            columnOffset = lastColumn - lastVisibleColumn + 1;
            if (firstVisibleColumn > firstColumn - columnOffset)
                columnOffset = firstColumn - firstVisibleColumn;
        }

        sv.scroll(active, rowOffset, columnOffset);
    }

    /**
     * A non-null sheet adds a quoted name and '!' before the reference; fixRow, fixColumn and the
     * two flags are passed on unchanged to ValueUtil.formatReference.
     */
    public static String buildRefString(SheetModel sheet, CellRange range, 
            int fixRow, int fixColumn, boolean rowRel, boolean columnRel) {
        StringBuffer buffer;
        String referenceString;

        buffer = new StringBuffer();

        if(sheet != null) {
            buffer.append('\'');
            buffer.append(sheet.getName());
            buffer.append('\'');
            buffer.append('!');
        }

        buffer.append(ValueUtil.formatReference
                (fixRow, fixColumn, range.getFirstColumn(), range.getFirstRow(), 
                range.getColumnCount(), range.getRowCount(), rowRel, columnRel));

        referenceString = buffer.toString();
        return referenceString;
    }


    /**
     * Returns "" for a null or empty list. A non-null mainTable adds a quoted prefix, with the
     * workbook path and bracketed file name when wv is given. Each range is followed by the list
     * separator.
     */
    public static String buildRefList(Workbook wv, SheetModel mainTable, Vector refs, int fixRow, int fixColumn, boolean rowRel, boolean columnRel) {
        StringBuffer buffer;
        String referenceString;
        CellRange range;
        int j;

        if (refs == null || refs.size() == 0)
            return "";

        buffer = new StringBuffer();

        if(mainTable != null) {
            buffer.append('\'');
            if(wv != null) {
                buffer.append(wv.getFilePath());
                buffer.append('[');
                buffer.append(wv.getFileName());
                buffer.append(']');
            }
            buffer.append(mainTable.getName());
            buffer.append('\'');
            buffer.append('!');
        }

        int numRanges = refs.size();

        for (j = 0; j < numRanges; j++) {
            range = (CellRange) refs.get(j);
            buffer.append(
                    ValueUtil.formatReference
                    (fixRow, fixColumn, range.getFirstColumn(), range.getFirstRow(), range.getColumnCount(), range.getRowCount(), rowRel, columnRel));
            buffer.append(ListSeparator.get());
        }
        // At least one range was written, so the buffer ends with a separator, which is removed
        // here.
        if (buffer.charAt(buffer.length() - 1) == ListSeparator.get())
            buffer.deleteCharAt(buffer.length() - 1);
        referenceString = buffer.toString();
        return referenceString;
    }
}
