/*
 * Consolidates data from several source ranges into the active sheet's single selected range,
 * matching labels across a header row, a header column or both, or matching cell positions, and
 * also rewrites stored range references when sheets move or are copied between workbooks. Typed
 * references become SheetRangeRef objects through resolveSheetRef, buildRangeRef or
 * buildRefFromText and are validated by checkRefs. Each fill then measures how far the label
 * strips must grow, refuses merged or locked cells, clears the body, writes distinct labels and
 * fills each body cell with either an evaluated formula (checked variants) or a value aggregated
 * through FunctionDispatcher (unchecked variants). Every fill re-arms the static warned flag and
 * shares the static formulaBuffer, which each formula builder empties before use. Fills end by
 * recalculating, selecting the grown block and marking the sheet changed, and return a FillAction
 * for undo except when run from setRangeAggregates.
 */
package app.sheet.merge;

import app.cell.IndexedRange;
import app.formula.FormulaWriter;
import app.formula.FunctionDispatcher;
import app.model.tree.node.NodeRef;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.PrintRangeManager;
import app.overlay.SheetRangeRef;
import app.persist.CellStore;
import app.print.action.FillAction;
import app.sheet.edit.DoorManager;
import app.sheet.formula.CellStyleEntry;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.layout.ClipPasteHelper;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.doors.undo.Change;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Vector;

/**
 * 合并计算、填充命令处理类
 * 提供了 行列不对齐 和 行列对齐 两种填充命令进行处理。
 */
public final class FillTask {

    /**
     * Set to true at the start of every fill and cleared the first time setCell, measureFillRows
     * or measureFillColumns meets a protected cell, so within one fill that message is shown at
     * most once however many cells are refused.
     */
    private static boolean warned;

    /**
     * Shared scratch buffer for aggregate formula text such as '=sum(' followed by references.
     * Each builder calls setLength(0) before starting and the per-cell loops delete its contents
     * after evalFormula, so each cell's formula is assembled in an empty buffer.
     */
    private static StringBuffer formulaBuffer = new StringBuffer(64);

    /**
     * The fills later read only the first selected range, so a multiple selection is refused with
     * a message; otherwise the dialog is created for the given owner frame and increment flag and
     * shown.
     */
    public static void showRangeDialog(Frame owner_, boolean isIncrement_, Workbook book) {
        SheetModel sheet = book.getSheet(book.getActiveSheetId());

        if (sheet.getSelectedRanges().size() > 1) {
            MessageBox.showMessage("w10011");
            return;
        }
        ConsolidateDialog dialog = new ConsolidateDialog(owner_, isIncrement_, book);
        dialog.show();
    }

    /**
     * 获得公式内容，去掉公式开头的等号。
     */
    protected static String getFormulaText(ERange erange) {
        String rtn = erange.getText();

        if (rtn != null && rtn.length() > 0 && rtn.charAt(0) == '=')
            rtn = rtn.substring(1);

        // A lone '=' is empty after stripping and is turned into null here, so callers get null
        // both for no text and for '='; for example '=Sheet1!A1:B2' returns 'Sheet1!A1:B2'.
        if (rtn != null && rtn.length() == 0)
            rtn = null;
        return rtn;
    } // getFormulaText ------------------------------------


    /**
     * 为非对象输入的文本内容建立一个SheetRangeRef。
     */
    protected static SheetRangeRef resolveSheetRef(Workbook book,
                                                   ERange erange, String old_text,
                                                   String sheet_name,
                                                   String book_name,
                                                   boolean isShowMsg_) {
        // Without a parsed cell address the text goes to buildRangeRef, which in that case wraps
        // the raw text; the rest of this method handles only text that names this workbook and
        // sheet.
        CellAddress ca = (CellAddress) erange.getCellAddress();

        if (ca == null)
            return buildRangeRef(book, erange, old_text);

        // Text ending in the sheet name, a quote and '!' names the current sheet with nothing
        // after it; it is rejected with null, showing the message only when isShowMsg_ is set.
        if (old_text.endsWith(sheet_name + "'!")) // 在当前工作表中输入当前工作表名称
        {
            if (isShowMsg_)
                MessageBox.showMessage("w10653");
            return null;
        }

        // The test below splits old_text into a quote, book_name, sheet_name, then "'!" and the
        // rest: with book_name 'B' and sheet_name 'S', the text "'BS'!Total" leaves sname 'Total'.
        // Text not starting with a quote, or whose pieces differ, goes unchanged to the
        // SheetRangeRef text constructor. Once the first character is a quote, the substring calls
        // need old_text to be at least name_len + sheet_len + 3 characters long.
        int name_len = book_name.length();
        int sheet_len = sheet_name.length();

        // 在此函数中只处理同一表格中 
        // 不同表的引用，及对本身的非本身引用问题，
        if (old_text.charAt(0) == '\''
                && old_text.substring(1, name_len + 1).equals(book_name)
                && old_text.substring(name_len + 1, name_len + sheet_len + 1).equals(sheet_name)
                && old_text.substring(name_len + sheet_len + 1,
                name_len + sheet_len + 3).equals("'!"))  // 本身
        {
            String sname = old_text.substring(name_len + sheet_len + 3);

            // The remainder is looked up as a defined name; when it does not resolve, the
            // reference is built from sheet_name joined directly to the remainder, otherwise
            // buildCrossSheetRef rebuilds it from the name's address.
            CellAddress ca2 = PrintRangeManager.resolveRangeByName(book, sname);
            if (ca2 == null) // 非本表的名字
            {
                return new SheetRangeRef(book, sheet_name + sname);
            } else {
                return buildCrossSheetRef(book, ca2, old_text, book_name, sheet_name);
            }
        } else // 非本表的数据
        {
            return new SheetRangeRef(book, old_text);
        }
    } // resolveSheetRef ----------------------------------

    /**
     * 当本表的名字中引用了本文件的不同工作表的区域时的操作
     */
    private static SheetRangeRef buildCrossSheetRef(Workbook book,
                                                    CellAddress ca,
                                                    String old_text,
                                                    String book_name,
                                                    String sheet_name) {
        // An address that carries any workbook name is treated as external and keeps the typed
        // text as is.
        if (ca.getBookName() != null && !ca.getBookName().equals("")) // 将此引用当成外部引用处理
        {
            return new SheetRangeRef(book, old_text);
        }

        // A sheet index of -1 means the address has no sheet part, so the active sheet's id and
        // name are used; otherwise the indexed sheet's name replaces the active sheet's name.
        int sheet_index = ca.getSheetIndex();
        SheetModel asheet = book.getActiveSheet();
        String old_region_sheet_name = asheet.getName();

        if (sheet_index == -1) {
            sheet_index = asheet.getId();
        } else {
            old_region_sheet_name = book.getSheet(sheet_index).getName();
        }

        int row = ca.getStartRow();
        // A negative end row or column marks a single-cell address, so the range collapses to its
        // start; start row 4 with end -1 gives rows 4..4.
        int endRow = ca.getEndRow() < 0 ? row : ca.getEndRow();
        int col = ca.getStartColumn();
        int endCol = ca.getEndColumn() < 0 ? col : ca.getEndColumn();

        if (endRow == -1) {
            endRow = row;
        }
        if (endCol == -1) {
            endCol = col;
        }

        int type = 0;
        String region_sheet_short_name = null;

        // c_book_path is the part of the file path before the file name: a path '/d/a.xls' with
        // file name 'a.xls' gives '/d/'. type becomes 1 only when the passed sheet_name equals
        // this workbook's file name and book_name equals that directory, i.e. the reference points
        // into this same file.
        String c_book_name = book.getFileName();
        String ts = book.getFilePath();
        String c_book_path = ts.substring(0, ts.indexOf(c_book_name));
        if (sheet_name.equals(c_book_name)
                && book_name.equals(c_book_path)) // 在本文件
        {
            type = 1;
        }

        // The reference is built local when type is 1 and external otherwise, with the embedded
        // flag taken from EmbedSSUtil; its text, book and sheet fields are filled in below.
        SheetRangeRef sref = new SheetRangeRef(book, book.getActiveSheet().getId(),
                sheet_index, row, endRow,
                col, endCol, type == 1,
                EmbedSSUtil.isSupported());

        // External text starts as book_name, sheet_name in brackets, the sheet name and '!', e.g.
        // '/d/[a.xls]Sheet1!'; for a local reference it is cut back to 'Sheet1!' below.
        String region = book_name.concat("[").concat(sheet_name).concat("]")
                .concat(old_region_sheet_name).concat("!");

        boolean bNameIsExists = false;

        if (type == 1) {
            region = old_region_sheet_name.concat("!");

            // When the 'Sheet!' prefix itself equals one of the workbook's defined names, the
            // typed text is appended to it and the reference is flagged as named, so no cell-range
            // text is added afterwards.
            String[] names = PrintRangeManager.listNames(book);

            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (region.equals(names[i])) {
                        bNameIsExists = true;
                        break;
                    }
                }
            }

            if (bNameIsExists) // 如果当前表中已经有这个名字存在
            {
                region = region.concat(old_text);
            }

            // region_sheet_short_name becomes the stored book path: this file's directory for a
            // local reference and book_name otherwise.
            region_sheet_short_name = c_book_path;
        } else {
            region_sheet_short_name = book_name;
        }

        if (!bNameIsExists) {
            // Unnamed references end with the formatted range, using the embedded formatter
            // whenever EmbedSSUtil reports support, the same switch the constructor received.
            if (EmbedSSUtil.isSupported()) {
                region = region.concat(ClipPasteHelper.formatRangeEmbedded(row, col, endRow, endCol));
            } else {
                region = region.concat(ClipPasteHelper.formatRange(row, col, endRow, endCol));
            }
        }

        // The stored book name is the passed sheet_name and the stored sheet name is the resolved
        // sheet's name; buildRefText reads these fields back when it regenerates the text.
        sref.setText(region);

        sref.setBookName(sheet_name);
        sref.setBookPath(region_sheet_short_name);
        sref.setSheetName(old_region_sheet_name);

        sref.setNamed(bNameIsExists);

        return sref;
    } // buildCrossSheetRef -------------------------------

    /**
     * 将按照表格命名规则 ，如"工作簿1.xls[sheet1]$A1:E1000"这类引用格式
     * 转换为SheetRangeRef对象格式
     * 如果表格名字中有被名字引用，则需要将名字取出。
     */
    protected static SheetRangeRef buildRangeRef(Workbook book, ERange range, String text) {
        // With no parsed address the typed text is kept verbatim in a SheetRangeRef; everything
        // below runs only for a parseable address.
        CellAddress ca = (CellAddress) range.getCellAddress();
        String region = "";
        SheetRangeRef sref = null;
        boolean hasName = false;

        if (ca == null) {
            return new SheetRangeRef(book, text);
        }

        boolean isCurrentDocument = false;
        String ts = ca.getBookName();
        String c_book_name = book.getFileName();

        // An address without a workbook name refers to this workbook; one naming a file counts as
        // current only when that name equals this workbook's file name exactly.
        if (ts != null && !ts.equals("")) {
            isCurrentDocument = c_book_name.equals(ts);
        } else {
            isCurrentDocument = true;
        }

        SheetModel currentsheet = book.getActiveSheet();
        int model_id = currentsheet.getId();
        String model_name = currentsheet.getName();

        // The address's sheet index, when not -1, replaces the active sheet's id as the source
        // sheet.
        if (ca.getSheetIndex() != -1) {
            model_id = ca.getSheetIndex();
        }

        int row = ca.getStartRow();
        int row_to = ca.getEndRow() < 0 ? row : ca.getEndRow();
        int col = ca.getStartColumn();
        int col_to = ca.getEndColumn() < 0 ? col : ca.getEndColumn();

        // A non-range address uses only its start cell, even if end values are set.
        if (!ca.isRange()) {
            row_to = row;
            col_to = col;
        }

        // Constructed with the bounds before the workbook lookups below, so the early return for a
        // file that cannot be loaded still carries these bounds.
        sref = new SheetRangeRef(book, currentsheet.getId(),
                model_id, row, row_to, col, col_to,
                isCurrentDocument, EmbedSSUtil.isSupported());


        if (isCurrentDocument) {
            ts = c_book_name;

            // Only an exact match of the whole typed text against a defined name marks the
            // reference as named; a named reference keeps its typed text instead of generated
            // text.
            String[] names = PrintRangeManager.listNames(book);
            if (names != null) {
                for (String name : names) {
                    if (text.equals(name)) {
                        hasName = true;
                        break;
                    }
                }
            }

            // 如果不是本表的内容
            if (model_id != currentsheet.getIndex()) {
                SheetModel model = book.getSheet(model_id);
                model_name = model.getName();
            }

            sref.setSheetName(model_name);

            // The 'Sheet!' prefix is left out when the text is a name or when the active sheet is
            // set to omit sheet names.
            if (!hasName && !currentsheet.isNameOmitted()) {
                region = region.concat(model_name).concat("!");
            }
        } else {
            // A file that is not open is loaded with message boxes silenced, the previous silent
            // setting restored right after, and the document list is refreshed so later lookups
            // find it.
            DocumentModel docuModel = book.getApplication().getAppContext()
                    .getDocumentManager().findDocument(ts);

            if (docuModel == null) {
                // 进行动态读取
                boolean bSlient = MessageBox.isSilent();
                MessageBox.setSilent(true);
                docuModel = CellStore.loadDocument(book.getApplication().getAppContext(), ca.getBookPath().concat(ts), false);
                MessageBox.setSilent(bSlient);
                book.getApplication().getAppContext().getDocumentManager().refreshDocuments();

                // If the file still cannot be loaded, the reference keeps the typed text and the
                // file name, and its book path comes from the address or, when that is empty, from
                // this workbook's directory; it is returned without a sheet name.
                if (docuModel == null) {
                    sref.setBookName(ts);

                    String table_name = ca.getBookPath();

                    sref.setText(text);

                    if (table_name != null && !table_name.equals("")) {
                        sref.setBookPath(table_name);
                    } else {
                        String book_name = book.getFilePath();
                        String sname = book_name.substring(0, book_name.length() - c_book_name.length());
                        sref.setBookPath(sname);
                    }
                    return sref;
                }
            }


            // For a loaded file, a missing workbook, sheet or sheet name makes the method return
            // null, which callers must expect alongside a SheetRangeRef.
            Workbook m = docuModel.getWorkbook();
            if (m == null) {
                return null;
            }

            sref.setBookName(ts);

            SheetModel model = m.getSheet(model_id);

            if (model == null) {
                return null;
            }

            model_name = model.getName();

            if (model_name == null) {
                return null;
            }

            sref.setSheetName(model_name);

            // External text has the form book path, '[file]', sheet name and '!', e.g.
            // '/d/[b.xls]Data!', before the range part is appended.
            region = region.concat(ca.getBookPath()).concat("[").concat(ts).concat("]")
                    .concat(model_name).concat("!");
        }

        // The book path of an external reference is the address's path or, when that is empty,
        // this workbook's path minus its file name: '/d/a.xls' minus 'a.xls' gives '/d/'.
        if (!isCurrentDocument) {
            String table_name = ca.getBookPath();
            if (table_name != null && !table_name.equals("")) {
                sref.setBookPath(table_name);
            } else {
                String book_name = book.getFilePath();
                String sname = book_name.substring(0, book_name.length() - c_book_name.length());
                sref.setBookPath(sname);
            }
        }

        // A named reference keeps its typed text, which checkRefs later resolves by name; every
        // other reference gets the generated region text.
        if (!hasName) {
            if (EmbedSSUtil.isSupported()) {
                region = region.concat(ClipPasteHelper.formatRangeEmbedded(row, col, row_to, col_to));
            } else {
                region = region.concat(ClipPasteHelper.formatRange(row, col, row_to, col_to));
            }
        }

        sref.setNamed(hasName);

        if (!hasName) {
            sref.setText(region);
        } else {
            sref.setText(text);
        }
        return sref;
    } // buildRangeRef ------------------------------------

    /**
     * 将SheetRangeRef转为文本格式表达区域。
     */
    protected static String buildRefText(SheetRangeRef ref) {

        // && binds tighter than ||, so text is generated for every local reference and for an
        // external one only when it is valid, has a loaded sheet and is not a name; anything else
        // returns the stored text untouched.
        boolean allowRef = ref.isLocal() || ref.isValid() && ref.getSheet() != null && !ref.isNamed();

        if (allowRef == false) {
            return ref.getText();
        }

        String text = "";
        String bookName = ref.getBookName();
        // The loaded sheet's current name is preferred over the stored one, so a renamed sheet
        // shows its new name in the regenerated text.
        String sheetModelName = ref.getSheet() == null ?
                ref.getSheetName() : ref.getSheet().getName();
        // Only external references get the 'path[book]' prefix; the sheet prefix is added unless
        // the loaded sheet omits sheet names, and always when no sheet is loaded.
        if (!ref.isLocal()) {
            text = text.concat(ref.getBookPath()).concat("[").concat(bookName).concat("]");
        }

        if (ref.getSheet() == null || !ref.getSheet().isNameOmitted()) {
            text = text.concat(sheetModelName).concat("!");
        }

        if (EmbedSSUtil.isSupported()) {
            text = text.concat(ClipPasteHelper.formatRangeEmbedded(ref.getStartRow(), ref.getStartColumn(),
                    ref.getEndRow(), ref.getEndColumn()));
        } else {
            text = text.concat(ClipPasteHelper.formatRange(ref.getStartRow(), ref.getStartColumn(),
                    ref.getEndRow(), ref.getEndColumn()));
        }

        // The generated text, the resolved sheet name and the embedded flag are written back, so
        // this call also refreshes the reference object besides returning the string.
        ref.setSheetName(sheetModelName);
        ref.setText(text);

        // 检查是否能够使用嵌入式数据
        ref.setEmbedded(EmbedSSUtil.isSupported());

        return text;
    } // buildRefText -------------------------------------


    /**
     * 检验引用区域是否合法。
     */
    protected static boolean checkRefs(Workbook book, Vector refs2) {
        // Each check shows its message and returns false at the first failing reference, so later
        // references are not examined; a null or empty list fails before any.
        SheetRangeRef sref;

        if (refs2 == null || refs2.size() == 0) {
            MessageBox.showMessage("w10654");
            return false;
        }

        int size = refs2.size();
        SheetModel currentModel = book.getActiveSheet();
        int do_sheet_id = currentModel.getId();
        // The destination is the active sheet's first selected range, and every reference is
        // tested against it for overlap.
        CellRange range = (CellRange) currentModel.getSelectedRanges().get(0);

        for (int i = 0; i < size; i++) {
            sref = (SheetRangeRef) refs2.get(i);

            // The named flag is recomputed from the current name list, so names defined or removed
            // after the reference was built count; a name that no longer resolves fails the check.
            sref.setNamed(containsName(book, sref.getText()));

            // 进行动态转换这个区域引用
            if (sref.isNamed() && !fillRefFromCell(book, sref)) {
                MessageBox.showMessage("w10653");
                return false;
            }

            if (!sref.isValid()) // 有非引用格式
            {
                MessageBox.showMessage("w10653");
                return false;
            }

            // An external reference must point at an open workbook, and every reference must have
            // a loaded sheet, before the overlap test runs.
            if (!sref.isLocal()
                    && !sref.isBookOpen()) { // 外部引用
                MessageBox.showFormattedMessage("w10659", sref.getBookName(), "");
                return false;
            }

            if (sref.getSheet() == null) {
                MessageBox.showFormattedMessage("w10659", sref.getDisplayName(), "");
                return false;
            }

            // 目标区域不能在任何一个工作区域中
            if (overlapsRange(do_sheet_id, range, sref)) {
                MessageBox.showMessage("w10655");
                return false;
            }
        }
        return true;
    } // checkRefs ----------------------------------------


    /**
     * Names are matched with String.equals, so case and spacing must agree exactly; a workbook
     * with no name list contains no name.
     */
    private static boolean containsName(Workbook book, String ref_name) {
        String[] names = PrintRangeManager.listNames(book);
        if (names != null) {
            for (String name : names) {
                if (ref_name.equals(name)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    } // containsName -------------------------------------

    /**
     * 动态填充引用区域的数据
     */
    private static boolean fillRefFromCell(Workbook book,
                                           SheetRangeRef ref) {
        // Copies the bounds of the name's current address into the reference, so a redefined name
        // is read at its new place; a name over rows 2..5 and column 3 alone sets rows 2..5,
        // columns 3..3, row count 4 and column count 1.
        String ref_name = ref.getText();
        if (containsName(book, ref_name) == false) {
            return false;
        }

        // 动态按名字填写引用的内容
        CellAddress ca =
                PrintRangeManager.resolveRangeByName(book, ref_name);

        if (ca == null) {
            return false;
        }

        int row = ca.getStartRow();
        int endRow = ca.getEndRow() < 0 ? row : ca.getEndRow();
        int col = ca.getStartColumn();
        int endCol = ca.getEndColumn() < 0 ? col : ca.getEndColumn();

        ref.setStartRow(row);
        ref.setStartColumn(col);
        ref.setEndColumn(endCol);
        ref.setEndRow(endRow);
        ref.setRowCount(endRow - row + 1);
        ref.setColumnCount(endCol - col + 1);

        // Only a reference not yet valid also takes its workbook, path, sheet id and sheet name
        // from the name's address, the sheet being looked up in the open document the address
        // names.
        if (!ref.isValid()) {
            ref.setValid(true);

            ref.setBookName(ca.getBookName());
            ref.setBookPath(ca.getBookPath());

            ref.setNamed(true);
            ref.setSheetId(ca.getSheetId(book.getApplication().getAppContext()));

            SheetModel model = book.getApplication().getAppContext().getDocumentManager()
                    .findDocument(ca.getBookName())
                    .getWorkbook()
                    .getSheet(ca.getSheetId(book.getApplication().getAppContext()));

            ref.setSheetName(model.getName());
        }
        return true;
    } // fillRefFromCell ------------------------------------

    /**
     * 检查区域引用是否有重合
     */
    private static boolean overlapsRange(int sheetId,
                                         CellRange range,
                                         SheetRangeRef ref) {
        // External references and references on another sheet are reported as not overlapping the
        // destination.
        if (!ref.isLocal()) {
            return false;
        }

        if (sheetId != ref.getSheetId()) {
            return false;
        }

        int refWidth = ref.getColumnCount(),
                h1 = ref.getRowCount(),
                refCol = ref.getStartColumn(),
                refRow = ref.getStartRow();

        int w2 = range.getColumnCount(),
                h2 = range.getRowCount(),
                col2 = range.getStartColumn(),
                row2 = range.getStartRow();

        // 边界检查
        refWidth += refCol;
        h1 += refRow;
        w2 += col2;
        h2 += row2;

        // Each width and height now holds the first column or row past its rectangle. Any one of
        // these tests means the rectangles lie apart: a reference over columns 0..2 ends at 3, so
        // a destination starting at column 3 passes 3 <= 3 and touching edges count as no overlap.
        // The '>=' halves hold for any positive count.
        if ((refWidth >= refCol && refWidth <= col2)
                || (h1 >= refRow && h1 <= row2)
                || (w2 >= col2 && w2 <= refCol)
                || (h2 >= row2 && h2 <= refRow)) {
            return false;
        }
        return true;
    }//overlapsRange --------------------------------------

    /**
     * 寻找合适的插入位置
     */
    protected static int findInsertIndex(Vector refs, SheetRangeRef aRef) {
        // Keeps local, valid, unnamed references ordered by start row, then start column; any
        // other kind of reference is placed at the end of the list.
        int size = refs.size();

        if (!aRef.isValid() || aRef.isNamed()
                || !aRef.isLocal()) {
            return size;
        }

        int row = aRef.getStartRow(),
                col = aRef.getStartColumn();

        SheetRangeRef curRef = null;
        int count = 0;

        // Scans from the back for the last comparable entry that sorts before the new one. With
        // entries starting at (1,0) and (3,2), a new (3,5) gets index 2 and a new (2,0) gets 1; an
        // equal start goes before the existing entry, and one sorting before every comparable
        // entry, or finding none, gets 0.
        for (int i = size - 1; i >= 0; i--) {
            curRef = (SheetRangeRef) refs.get(i);

            if (!curRef.isValid() || curRef.isNamed()
                    || !curRef.isLocal()) {
                continue;
            }

            int cur_row = curRef.getStartRow(),
                    cur_col = curRef.getStartColumn();

            if (row > cur_row) {
                count = i + 1;
                break;
            } else if (row == cur_row) {
                if (col > cur_col) {
                    count = i + 1;
                    break;
                } else {
                    count = i;
                    break;
                }
            }
        } // for loop end

        return count;
    } // findInsertIndex ----------------------------------

    /**
     * 判断数据区域内有无单元格锁或密码区
     */
    private static boolean rangeHasSpecialCell(SheetModel sheet,
                                               int startRow,
                                               int startCol,
                                               int height,
                                               int width) {
        // Only rows up to the sheet's last row and, per row, columns up to that row's last column
        // are read, so an area starting below the last row has nothing to find.
        int sheetRows = sheet.getLastRow();

        if (sheetRows < startRow) {
            return false;
        }

        // Rows are clipped to the sheet's last row: start row 5, height 10 and last row 8 give 8 -
        // 5 + 1 = 4 rows.
        int rows = startRow + height - 1 > sheetRows ?
                sheetRows - startRow + 1 : height;
        int cols = 0;
        for (int i = rows - 1; i >= 0; i--) {
            cols = sheet.getLastColumn(startRow + i);

            if (cols < startCol) {
                continue;
            }

            // 宽度按已检查行的末列收缩
            width = startCol + width - 1 > cols ?
                    cols - startCol + 1 : width;

            // Rows are visited bottom-up, and because width is reassigned, a row that ends early
            // also narrows the columns read on the rows above it. Any IndexedRange value found
            // counts as a special cell.
            for (int j = width - 1; j >= 0; j--) {
                Object cellValue = sheet.getCellValue(i + startRow, j + startCol);
                if (cellValue instanceof IndexedRange) {
                    return true;
                }
            }
        }

        return false;
    } // rangeHasSpecialCell -----------------------------

    /**
     * 判断区域中有无单元格锁或密码区
     */
    protected static boolean hasSpecialCell(Vector refs) {
        // Scans the full rectangle of every reference on its own sheet for an IndexedRange value;
        // references without a loaded sheet are skipped, and an empty list gives false.
        SheetModel sheet = null;
        int size = refs.size();
        int row = 0,
                row2 = 0,
                col = 0,
                col2 = 0;

        SheetRangeRef sref = null;

        // 检查所有区域 
        for (int i = 0; i < size; i++) {
            sref = (SheetRangeRef) refs.get(i);
            sheet = sref.getSheet();

            if (sheet == null) {
                continue;
            }

            row = sref.getStartRow();
            col = sref.getStartColumn();

            row2 = sref.getEndRow();
            col2 = sref.getEndColumn();

            for (int r = row; r <= row2; r++) {
                for (int c = col; c <= col2; c++) {
                    Object cellValue = sheet.getCellValue(r, c);

                    if (cellValue instanceof IndexedRange) {
                        return true;
                    }
                }
            }
        }
        return false;
    } // hasSpecialCell ----------------------------------

    /**
     * Two-way fill with checks: sources on the destination sheet are refused and body cells are
     * filled through fillAggregateTextByCell with evaluated formulas.
     */
    public static Change fillIncrementChecked(Workbook book,
                                              Vector refs,
                                              int aggregateIndex) {
        return fillIncrementCore(book, refs, aggregateIndex, true);
    } // fillIncrementChecked -----------------------------

    /**
     * 快速禁用各种检查的填充—— 行列对齐。
     */
    public static Change fillIncrement(Workbook book,
                                       Vector refs,
                                       int aggregateIndex) {
        // Passing checkData false skips the source-sheet test and fills the body with values from
        // fillAggregateByCellGrid; an undo change is still created.
        return fillIncrementCore(book, refs, aggregateIndex, false);
    } // fillIncrement -------------------------------------

    private static Change fillIncrementCore(Workbook book,
                                            Vector refs,
                                            int aggregateIndex,
                                            boolean checkData) {
        // Every public fill goes through a Core method that asks for an undo FillAction;
        // setRangeAggregates calls the Impl methods directly with fillUndo false and gets none.
        return fillIncrementImpl(book, refs, aggregateIndex, checkData, true);
    } // fillIncrementCore --------------------------------

    private static Change fillIncrementImpl(Workbook book,
                                            Vector refs,
                                            int aggregateIndex,
                                            boolean checkData,
                                            boolean fillUndo) {
        // Works on the first selected range: its top-left cell is a corner, the rest of the top
        // row holds column labels, the rest of the left column holds row labels, and the body gets
        // one aggregate per label pair. It returns null early for a source on this sheet, a
        // merged-cell overlap or a locked cell.
        Change change = null;
        SheetModel sheet = book.getActiveSheet();
        Vector v = null;
        int conflictCols = 0, conflictRows = 0;

        // 检查区域能否进行操作
        if (checkData && !overlapsSheet(sheet, refs)) {
            return null;
        }

        // 目标区域（工作区域）
        CellRange targetRange = (CellRange) sheet.
                getSelectedRanges().get(0);

        int h = targetRange.getRowCount();
        int w = targetRange.getColumnCount();
        int row = targetRange.getStartRow();
        int col = targetRange.getStartColumn();
        // Re-arms the one-time protected-cell message before any cell is measured or written.
        warned = true;

        // 动态收缩区域，再进行判断
        conflictCols = measureFillColumns(sheet, refs, row + 1,
                col, h, true);
        // conflictCols is the number of row labels needed below the corner and conflictRows the
        // number of column labels right of it, each counting labels already typed plus distinct
        // labels taken from the sources, so the block spans rows row..row + conflictCols and
        // columns col..col + conflictRows.
        conflictRows = measureFillRows(sheet, refs, row, col + 1, w, true);

        // With the corner at (2,1), 3 row labels and 4 column labels, row2 = 5 and col2 = 5 are
        // the last label row and column.
        int row2 = row + conflictCols;
        int col2 = col + conflictRows;

        // 检查区域内有无合并单元格
        if (overlapsMergedCells(book, row, col, row2, col2)) {
            // On an overlap the grown block becomes the selection and no cell is changed.
            MessageBox.showMessage("w10411");
            CellRange range_ = new CellRange(row, col, row2, col2);
            Vector vector_ = new Vector();
            vector_.add(range_);
            book.setSelectedRanges(vector_, true);
            return null;
        }

        // The undo range covers the larger of the grown block and the selection: with the
        // selection on rows 2..6 (h = 5), conflictCols 7 records up to row 9 and conflictCols 2
        // keeps row 6.
        int fillHeight = conflictCols >= h ? row2 : targetRange.getEndRow();
        int fillWidth = conflictRows >= w ? col2 : targetRange.getEndColumn();

        // The FillAction is created before any clearing or writing below.
        if (fillUndo) {
            change = new FillAction(book,
                    sheet,
                    row,
                    col,
                    fillHeight,
                    fillWidth,
                    targetRange);
        }

        // 如果填充源中有锁定或密码区，则不进行填充操作
        if (rangeHasSpecialCell(sheet, row + 1, col + 1,
                h - 1, w - 1)) {
            // A locked or password cell in the body of the original selection stops the fill
            // before anything is cleared; the change built above is dropped and null returned.
            MessageBox.showMessage("w10505");
            return null;
        }

        // 清除所有合并数据区域 
        clearRange(book, sheet, row + 1, col + 1,
                h - 1, w - 1);

        // The sizes passed include the header row and column. The fill goes on only when some
        // source has countable data under a typed label pair or, for free label slots, under its
        // own labels; otherwise the body, already cleared, is recalculated with the selection
        // restored, and the change is returned with that selection as its result range.
        if (hasConflictAround(sheet,
                refs,
                row, col,
                conflictCols + 1,
                conflictRows + 1,
                aggregateIndex) == false) {
            MessageBox.showMessage("w10658");
            v = new Vector();
            v.add(targetRange);
            book.setSelectedRanges(v, true);

            if (change != null)
                ((FillAction) change).setResultRange(targetRange);

            // 目标区域进行重新标注
            RecalcEngine.recalcRange(book,
                    sheet,
                    row,
                    col,
                    targetRange.getEndRow(),
                    targetRange.getEndColumn());

            sheet.markChanged(16777216L);

            return change;
        }


        // 填充开始
        // 填充第一行
        fillRowValues(book, sheet, refs,
                row, col + 1, conflictRows,
                w, true);

        // 填充第一列
        fillColumnValues(book,
                sheet,
                refs,
                row + 1,
                col,
                conflictCols,
                h,
                true);

        // 处理汇总单元格
        if (checkData) {
            // Labels were written first, top row from col + 1 and left column from row + 1,
            // because both body fillers read them back from the sheet to match against source
            // labels. With checks each body cell gets an evaluated formula result; without them
            // values are aggregated directly.
            fillAggregateTextByCell(book,
                    sheet,
                    refs,
                    conflictCols,
                    conflictRows,
                    aggregateIndex,
                    row + 1,
                    col + 1);
        } else {
            fillAggregateByCellGrid(book, refs, sheet,
                    conflictCols, conflictRows,
                    aggregateIndex,
                    row + 1,
                    col + 1);
        } // if checkData end

        // Recalculation, the new selection and the change's result range all cover the grown
        // block, not the original selection.
        RecalcEngine.recalcRangeChecked(book, sheet, row, col, row2, col2,
                checkData);

        // 处理完成后重新进行一次区域复制
        // 因为实际范围比原始选择区域有拓展
        CellRange range = new CellRange(row, col, row2, col2);
        v = new Vector();
        v.add(range);
        book.setSelectedRanges(v, true);

        if (change != null)
            ((FillAction) change).setResultRange(range);

        sheet.markChanged(16777216L);
        return change;
    } // fillIncrementImpl --------------------------------


    public static Change fillRangeChecked(Workbook book,
                                          Vector refs,
                                          int aggregateIndex) {
        return fillRangeCore(book, refs, aggregateIndex, true);
    } // fillRangeChecked ---------------------------------

    /**
     * 快速禁用各种检查的填充。——行列不对齐
     */
    public static Change fillRange(Workbook book,
                                   Vector refs,
                                   int aggregateIndex) {

        return fillRangeCore(book, refs, aggregateIndex, false);
    } // fillRange ----------------------------------------

    private static Change fillRangeCore(Workbook book,
                                        Vector refs,
                                        int aggregateIndex,
                                        boolean checkData) {
        return fillRangeImpl(book, refs, aggregateIndex, checkData, true);
    } // fillRangeCore -----------------------------------

    private static Change fillRangeImpl(Workbook book,
                                        Vector refs,
                                        int aggregateIndex,
                                        boolean checkData,
                                        boolean fillUndo) {
        // Header-row fill: labels run right from the selection's top-left cell, and each row below
        // holds aggregates of the source cells at that depth under each label. A one-row selection
        // grows downward to the tallest source, and the label count can make the block wider or
        // narrower than the selection.
        Change change = null;
        SheetModel sheet = book.getActiveSheet();
        Vector v = null;
        int row2 = 0, col2 = 0;
        int conflictRows = 0;

        // 检查区域能否进行操作
        if (checkData && !overlapsSheet(sheet, refs)) {
            return null;
        }

        // 目标区域（工作区域）
        CellRange targetRange = (CellRange) sheet.getSelectedRanges().get(0);

        int h = targetRange.getRowCount();
        int w = targetRange.getColumnCount();
        int row = targetRange.getStartRow();
        int col = targetRange.getStartColumn();
        warned = true;

        // 动态收缩区域，再进行判断
        int fillHeight = h;
        // Only a one-row selection grows; a taller one keeps its height. A selection of height 1
        // with sources of 3 and 8 rows fills 8 rows, header included.
        if (h == 1) {
            fillHeight = maxRowSpan(refs, row, h);
        }

        // Without trust the top-left cell is a label slot too, so the count starts at col and col2
        // = col + count - 1 is the last label column.
        conflictRows = measureFillRows(sheet, refs, row,
                col, w, false);

        row2 = row + fillHeight - 1;
        col2 = col + conflictRows - 1;

        if (overlapsMergedCells(book, row, col, row2, col2)) {
            MessageBox.showMessage("w10411");
            CellRange range_ = new CellRange(row, col, row2, col2);
            Vector vector_ = new Vector();
            vector_.add(range_);
            book.setSelectedRanges(vector_, true);
            return null;
        }

        // As in the two-way fill, the undo range reaches col2 when the labels span at least the
        // selection's width, else the selection's end column.
        int fillWidth = conflictRows >= w ?
                col2 : targetRange.getEndColumn();

        if (fillUndo) {
            change = new FillAction(book,
                    sheet,
                    row,
                    col,
                    row2,
                    fillWidth,
                    targetRange);
        }

        // Locked cells are tested, and cells cleared, only below the header row across the
        // selection's width; the header is kept for matching.
        if (rangeHasSpecialCell(sheet, row + 1, col, h - 1, w)) {
            MessageBox.showMessage("w10505");
            return null;
        }

        // 清除所有合并数据区域 
        clearRange(book, sheet, row + 1, col, h - 1, w);

        // hasConflictInRows returns true when a source has countable data under a label already in
        // the header or, for free header slots, under its own labels; otherwise the fill stops
        // here as in the two-way case.
        if (hasConflictInRows(sheet,
                refs,
                row, col,
                fillHeight,
                conflictRows,
                aggregateIndex) == false) {
            MessageBox.showMessage("w10658");
            v = new Vector();
            v.add(targetRange);
            book.setSelectedRanges(v, true);

            if (change != null)
                ((FillAction) change).setResultRange(targetRange);

            RecalcEngine.recalcRange(book,
                    sheet,
                    row,
                    col,
                    targetRange.getEndRow(),
                    targetRange.getEndColumn());

            sheet.markChanged(16777216L);

            return change;
        }

        // 填充开始
        // 填充第一行
        fillRowValues(book, sheet, refs, row, col,
                conflictRows, w, false);

        // 填充汇总单元格
        if (checkData) {
            // The body has fillHeight - 1 rows under the header and one column per label.
            fillAggregateTextByRow(book, sheet,
                    refs, fillHeight - 1, conflictRows, aggregateIndex,
                    row + 1, col);
        } else {
            fillAggregateByRow(book, sheet,
                    refs, fillHeight - 1, conflictRows, aggregateIndex,
                    row + 1, col);
        }

        RecalcEngine.recalcRangeChecked(book, sheet, row, col, row2, col2,
                checkData);

        // 处理完成后重新进行一次区域复制
        // 因为实际范围比原始选择区域有拓展
        CellRange range = new CellRange(row, col, row2, col2);
        v = new Vector();
        v.add(range);
        book.setSelectedRanges(v, true);

        if (change != null)
            ((FillAction) change).setResultRange(range);

        sheet.markChanged(16777216L);
        return change;
    } // fillRangeImpl -------------------------------------

    public static Change fillSeriesChecked(Workbook book,
                                           Vector refs,
                                           int aggregateIndex) {
        return fillSeriesCore(book, refs, aggregateIndex, true);
    } // fillSeriesChecked -------------------------------

    /**
     * 完全禁用各种检查的填充。
     */
    public static Change fillSeries(Workbook book,
                                    Vector refs,
                                    int aggregateIndex) {
        return fillSeriesCore(book, refs, aggregateIndex, false);
    } // fillSeries ---------------------------------------

    private static Change fillSeriesCore(Workbook book,
                                         Vector refs,
                                         int aggregateIndex,
                                         boolean checkData) {
        return fillSeriesImpl(book, refs, aggregateIndex, checkData, true);
    } // fillSeriesCore ----------------------------------

    /**
     * Header-column fill, the mirror of fillRangeImpl: labels run down from the top-left cell, a
     * one-column selection widens to the widest source, and each row's cells to the right hold
     * aggregates of the source cells matching its label.
     */
    private static Change fillSeriesImpl(Workbook book,
                                         Vector refs,
                                         int aggregateIndex,
                                         boolean checkData,
                                         boolean fillUndo) {
        Change change = null;
        SheetModel sheet = book.getActiveSheet();
        Vector v = null;
        int conflictCols = 0;

        // 检查区域能否进行操作
        if (checkData && !overlapsSheet(sheet, refs)) {
            return null;
        }

        // 目标区域（工作区域）
        CellRange targetRange = (CellRange) sheet.getSelectedRanges().get(0);

        int h = targetRange.getRowCount();
        int w = targetRange.getColumnCount();
        int row = targetRange.getStartRow();
        int col = targetRange.getStartColumn();
        warned = true;

        // 动态收缩区域，再进行判断
        int fillWidth = w;
        if (w == 1) {
            fillWidth = maxColSpan(refs, col, w);
        }
        // conflictCols here counts label rows from row itself, so row2 = row + conflictCols - 1 is
        // the last label row and col2 the last filled column.
        conflictCols = measureFillColumns(sheet, refs, row,
                col, h, false);

        int row2 = row + conflictCols - 1;
        int col2 = col + fillWidth - 1;

        if (overlapsMergedCells(book, row, col, row2, col2)) {
            MessageBox.showMessage("w10411");
            CellRange range_ = new CellRange(row, col, row2, col2);
            Vector vector_ = new Vector();
            vector_.add(range_);
            book.setSelectedRanges(vector_, true);
            return null;
        }

        int fillHeight = conflictCols >= h ?
                row2 : targetRange.getEndRow();

        if (fillUndo) {
            change = new FillAction(book,
                    sheet,
                    row,
                    col,
                    fillHeight,
                    col2,
                    targetRange);
        }

        // The locked-cell test and the clearing skip only the label column; they span the
        // selection's full height.
        if (rangeHasSpecialCell(sheet, row, col + 1, h, w - 1)) {
            MessageBox.showMessage("w10505");
            return null;
        }

        // 清除所有合并数据区域 
        clearRange(book, sheet, row, col + 1, h, w - 1);

        if (hasConflictInColumns(sheet,
                refs,
                row, col,
                conflictCols,
                fillWidth,
                aggregateIndex) == false) {
            MessageBox.showMessage("w10658");
            v = new Vector();
            v.add(targetRange);
            book.setSelectedRanges(v, true);

            if (change != null)
                ((FillAction) change).setResultRange(targetRange);

            RecalcEngine.recalcRange(book,
                    sheet,
                    row,
                    col,
                    targetRange.getEndRow(),
                    targetRange.getEndColumn());

            sheet.markChanged(16777216L);

            return change;
        }

        // 填充开始
        // 填充第一列
        fillColumnValues(book, sheet,
                refs, row, col,
                conflictCols, h, false);

        // 填充汇总单元格
        if (checkData) {
            // h carries fillWidth - 1 and w carries conflictCols; fillAggregateTextByColumn and
            // fillAggregateByColumn use h for the column span and w for the row span.
            fillAggregateTextByColumn(book,
                    sheet,
                    refs,
                    fillWidth - 1,
                    conflictCols,
                    aggregateIndex,
                    row,
                    col + 1);
        } else {
            fillAggregateByColumn(book,
                    sheet,
                    refs,
                    fillWidth - 1,
                    conflictCols,
                    aggregateIndex,
                    row,
                    col + 1);
        }

        RecalcEngine.recalcRangeChecked(book, sheet, row, col, row2, col2,
                checkData);

        // 处理完成后重新进行一次区域复制
        // 因为实际范围比原始选择区域有拓展
        CellRange range = new CellRange(row, col, row2, col2);
        v = new Vector();
        v.add(range);
        book.setSelectedRanges(v, true);

        if (change != null)
            ((FillAction) change).setResultRange(range);

        sheet.markChanged(16777216L);
        return change;
    } // fillSeriesImpl ------------------------------------

    public static Change fillAggregateChecked(Workbook book,
                                              Vector refs,
                                              int aggregateIndex) {
        return fillAggregateCore(book, refs, aggregateIndex, true);
    } // fillAggregateChecked ------------------------------

    /**
     * 以直接写数值的方式进行填充。
     */
    public static Change fillAggregate(Workbook book,
                                       Vector refs,
                                       int aggregateIndex) {
        return fillAggregateCore(book, refs, aggregateIndex, false);
    } // fillAggregate -----------------------------------

    private static Change fillAggregateCore(Workbook book,
                                            Vector refs,
                                            int aggregateIndex,
                                            boolean checkData) {
        return fillAggregateImpl(book, refs, aggregateIndex, checkData, true);
    } // fillAggregateCore -------------------------------

    /**
     * Position fill: no labels are used, and each destination cell at offset (r, c) from the
     * selection's top-left aggregates the cell at the same offset in every source large enough to
     * have one.
     */
    private static Change fillAggregateImpl(Workbook book,
                                            Vector refs,
                                            int aggregateIndex,
                                            boolean checkData,
                                            boolean fillUndo) {
        Change change = null;
        SheetModel sheet = book.getActiveSheet();
        Vector v = null;
        Object[] values = null;
        int conflictCols = 0,
                conflictRows = 0;
        Object value = null;

        // 检查区域能否进行操作
        if (checkData && !overlapsSheet(sheet, refs)) {
            return null;
        }

        // 目标区域（工作区域）
        CellRange targetRange = (CellRange) sheet.getSelectedRanges().get(0);

        int h = targetRange.getRowCount();
        int w = targetRange.getColumnCount();
        int row = targetRange.getStartRow();
        int col = targetRange.getStartColumn();
        warned = true;

        // A one-row or one-column selection grows to the largest source along that axis: a 1 x 1
        // selection with sources of 3 x 2 and 5 x 1 becomes 5 x 2.
        if (h == 1) {
            h = maxRowSpan(refs, row, h);
        }

        if (w == 1) {
            w = maxColSpan(refs, col, w);
        }

        // 动态收缩区域，再进行判断
        int row2 = row + h;
        int col2 = col + w;

        // The decrements turn the sizes into inclusive last row and column: start (0,0) and size 5
        // x 2 give row2 = 4 and col2 = 1.
        row2--;
        col2--;

        if (overlapsMergedCells(book, row, col, row2, col2)) {
            MessageBox.showMessage("w10411");
            CellRange range_ = new CellRange(row, col, row2, col2);
            Vector vector_ = new Vector();
            vector_.add(range_);
            book.setSelectedRanges(vector_, true);
            return null;
        }

        if (fillUndo) {
            change = new FillAction(book,
                    sheet,
                    row,
                    col,
                    row2,
                    col2,
                    targetRange);
        }

        // Here the locked-cell test covers the whole block, since there is no header row or
        // column.
        if (rangeHasSpecialCell(sheet, row, col, h, w)) {
            MessageBox.showMessage("w10505");
            return null;
        }

        // 有哪个区域未有数据，则不进行计算
        if (!hasValueInSpan(refs, h, w, aggregateIndex)) {
            // If no source holds a countable value in its top-left h x w part, the selection is
            // restored and recalculated and the change returned; in this fill nothing has been
            // cleared yet.
            MessageBox.showMessage("w10658");
            v = new Vector();
            v.add(targetRange);
            book.setSelectedRanges(v, true);

            if (change != null)
                ((FillAction) change).setResultRange(targetRange);

            RecalcEngine.recalcRange(book,
                    sheet,
                    row,
                    col,
                    targetRange.getEndRow(),
                    targetRange.getEndColumn());

            sheet.markChanged(16777216L);

            return change;
        }

        if (checkData) {
            // 清除所有数据
            clearRange(book, sheet, row, col, h, w);

            // conflictRows and conflictCols serve here as the current cell's offset from the
            // block's top-left, the column offset reset for each row, and are passed to
            // buildAggregateFormula as the source offset.
            for (int i = row; i <= row2; i++) {
                conflictCols = 0;

                for (int j = col; j <= col2; j++) {
                    value = buildAggregateFormula(conflictRows,
                            conflictCols,
                            refs,
                            sheet,
                            i,
                            j,
                            aggregateIndex);

                    setCell(book, sheet, i, j, value);
                    conflictCols++;
                }

                conflictRows++;
            } // for i end
        } else {
            // 快速复制
            for (int i = row; i <= row2; i++) {
                conflictCols = 0;

                for (int j = col; j <= col2; j++) {
                    // Values at the same offset are aggregated by FunctionDispatcher.callByIndex.
                    // value is reset to null after each write, so a cell with no countable source
                    // is written as null instead of the previous cell's result; each cell is
                    // cleared just before it is set.
                    values = fillRowValuesOf(conflictRows,
                            conflictCols,
                            refs,
                            aggregateIndex);

                    if (values != null && values.length > 0) {
                        value = FunctionDispatcher.
                                callByIndex(book.getApplication().getAppContext(),
                                        values,
                                        aggregateIndex);
                    }

                    clearRange(book, sheet, i, j, 1, 1);
                    setCell(book, sheet, i, j, value);
                    value = null;

                    conflictCols++;
                }

                conflictRows++;
            } //for i end
        }

        RecalcEngine.recalcRangeChecked(book,
                sheet,
                row, col,
                row2, col2,
                checkData);

        // 处理完成后重新进行一次区域复制
        // 因为实际范围比原始选择区域有拓展
        CellRange range = new CellRange(row, col, row2, col2);
        v = new Vector();
        v.add(range);
        book.setSelectedRanges(v, true);

        if (change != null)
            ((FillAction) change).setResultRange(range);

        sheet.markChanged(16777216L);
        return change;
    } // fillAggregateImpl ---------------------------------

    /**
     * 最大行数
     */
    private static int maxRowSpan(Vector refs, int row, int h) {
        // Returns the tallest source's row count. A selection height above 1 but below that count
        // caps it; otherwise the count is clipped so the block ends at row 0xFFFFF (1048575), the
        // last row setCell accepts: from row 1048570 a count of 8 becomes 1048575 - 1048570 + 1 =
        // 6.
        int size = refs.size();
        int tmp_h = 0;
        int h2 = 0;
        SheetRangeRef ref = null;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);
            tmp_h = ref.getRowCount();

            if (h2 < tmp_h) {
                h2 = tmp_h;
            }
        }

        if (h > 1 && h < h2) {
            h2 = h;
        } else {
            if (row + h2 > 0xFFFFF) {
                h2 = 0xFFFFF - row + 1;
            }
        }
        return h2;
    } // maxRowSpan ---------------------------------------

    /**
     * 最大列数
     */
    private static int maxColSpan(Vector refs, int col, int w) {
        // Same rule for columns with 0x3FFF (16383), the last column setCell accepts: from column
        // 16380 a width of 6 becomes 16383 - 16380 + 1 = 4.
        int size = refs.size();
        SheetRangeRef ref = null;
        int w2 = 0;
        int tmp_w = 0;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);
            tmp_w = ref.getColumnCount();

            if (w2 < tmp_w) {
                w2 = tmp_w;
            }
        }

        if (w > 1 && w < w2) {
            w2 = w;
        } else {
            if (col + w2 > 0x3FFF) {
                w2 = 0x3FFF - col + 1;
            }
        }

        return w2;
    } // maxColSpan -------------------------------------


    /**
     * Collects, at offset (row, col) from each source's top-left, the value there when isCountable
     * accepts it; sources too small to reach the offset are skipped, e.g. a 3-row source for row
     * offset 3. The result is never null, only empty when no source contributes.
     */
    private static Object[] fillRowValuesOf(int row,
                                            int col,
                                            Vector refs,
                                            int index) {
        int size = refs.size();
        Object[] rtn = null;
        Vector v = new Vector();

        Object value = null;

        for (int i = 0; i < size; i++) {
            SheetRangeRef ref = (SheetRangeRef) refs.get(i);

            SheetModel sheet = ref.getSheet();
            int row2 = ref.getStartRow();
            int col2 = ref.getStartColumn();
            int h1 = ref.getRowCount();
            int w1 = ref.getColumnCount();

            if (h1 <= row || w1 <= col) {
                continue;
            }

            value = sheet.getCellValue(row2 + row, col2 + col);

            if (isCountable(value, index)) {
                v.add(value);
            }
        }

        rtn = new Object[v.size()];

        for (int i = 0; i < rtn.length; i++) {
            rtn[i] = v.get(i);
        }

        return rtn;
    } // fillRowValuesOf ----------------------------------


    /**
     * Numbers, after FunctionDispatcher.normalizeValue, are always countable; any other non-null
     * value counts only when the index names 'counta', so text is ignored by sum but counted by
     * counta.
     */
    private static boolean isCountable(Object value, int funcIndex) {
        if (value == null) {
            return false;
        }

        Object value2 = FunctionDispatcher.normalizeValue(value);
        boolean isCountable = value2 instanceof Integer || value2 instanceof Long
                || value2 instanceof Float || value2 instanceof Double;

        if (!isCountable) {
            if (aggregateName(funcIndex).equals("counta")) {
                isCountable = true;
            }
        }

        return isCountable;
    } // isCountable -------------------------------------

    /**
     * 行区域数据填充—— 行列不对齐区域
     */
    private static void fillAggregateByRow(Workbook book,
                                           SheetModel sheet,
                                           Vector refs,
                                           int h,
                                           int w,
                                           int index,
                                           int row,
                                           int col) {
        // Value version of the header-row fill. For each destination column it reads the label
        // above the block and, for each row below, gathers from each tall enough source the value
        // localRow rows under every first-row cell equal to that label; several matching columns
        // in one source all contribute.
        Object[] values = null;
        Vector v = new Vector();

        int size = refs.size();
        SheetRangeRef sref = null;
        SheetModel subsheet = null;
        int row2 = 0,
                col2 = 0,
                col3 = 0;

        Object value = null;
        Vector results = null;

        int realRow = row + h;
        int realCol = col + w;

        int localRow = 0;

        // 查找并处理数据
        results = new Vector();

        for (int i = col; i < realCol; i++) {
            Object value2 = sheet.getCellValue(row - 1, i);
            localRow = 1;

            for (int j = row; j < realRow; j++) {
                for (int k = 0; k < size; k++) {
                    sref = (SheetRangeRef) refs.get(k);

                    // localRow is 1 for the first body row, so a source with getRowCount() <=
                    // localRow has no data at this depth and is skipped; a source starting at row
                    // 10 supplies row 12 for localRow 2.
                    if (localRow >= sref.getRowCount()) {
                        continue;
                    }

                    subsheet = sref.getSheet();
                    row2 = sref.getStartRow();
                    col2 = sref.getStartColumn();
                    col3 = sref.getEndColumn();

                    for (int a = col2; a <= col3; a++) {
                        Object value3 = subsheet.getCellValue(row2, a);
                        if (value3 == null) {
                            continue;
                        }

                        if (!isSameValue(value2, value3)) {
                            continue;
                        }

                        value = subsheet.getCellValue(row2 + localRow, a);

                        if (isCountable(value, index)) {
                            v.add(value);
                        }
                    }
                }

                localRow++;

                values = new Object[v.size()];

                for (int p = 0; p < values.length; p++) {
                    values[p] = v.get(p);
                }

                // One result per body cell goes into the list in column-major order, null where
                // nothing was countable.
                if (values.length == 0) {
                    value = null;
                } else {
                    value = FunctionDispatcher.
                            callByIndex(book.getApplication().getAppContext(),
                                    values,
                                    index);
                }

                results.add(value);
                v.clear();
            } // for j end
        } // for i end

        // 结果进行展开写入
        int results_count = 0;
        // All results are computed before any cell is written, and this loop visits cells in the
        // same column-major order, so results_count lines up with the list.
        for (int x = col; x < realCol; x++) {
            for (int y = row; y < realRow; y++) {
                value = results.get(results_count++);
                setCell(book, sheet, y, x, value);
            } // for y end
        } // for x end
    } // fillAggregateByRow ------------------------------

    // 同列进行全索引，包括数据区
    private static void fillAggregateByColumn(Workbook book,
                                              SheetModel sheet,
                                              Vector refs,
                                              int h,
                                              int w,
                                              int index,
                                              int row,
                                              int col) {
        // Mirror of fillAggregateByRow for a header column: h gives the number of body columns and
        // w the number of rows; each row's label is read from the column left of col, matched
        // against each source's first column, and localCol steps through the source columns to its
        // right.
        Object[] values = null;
        Vector v = new Vector();

        int refs_count = refs.size();
        SheetRangeRef sref = null;
        SheetModel subsheet = null;
        int row2 = 0,
                row3 = 0,
                col2 = 0;

        Object value = null,
                value2 = null,
                value3 = null;

        Vector results = null;

        int realRow = row + w;
        int realCol = col + h;

        int localCol = 0;

        results = new Vector();

        for (int i = row; i < realRow; i++) {
            value2 = sheet.getCellValue(i, col - 1);
            localCol = 1;

            for (int j = col; j < realCol; j++) {
                for (int k = 0; k < refs_count; k++) {
                    sref = (SheetRangeRef) refs.get(k);
                    if (localCol >= sref.getColumnCount()) {
                        continue;
                    }

                    subsheet = sref.getSheet();
                    row2 = sref.getStartRow();
                    row3 = sref.getEndRow();
                    col2 = sref.getStartColumn();

                    for (int a = row2; a <= row3; a++) {
                        value3 = subsheet.getCellValue(a, col2);
                        if (value3 == null) {
                            continue;
                        }
                        if (!isSameValue(value2, value3)) {
                            continue;
                        }

                        value = subsheet.getCellValue(a, col2 + localCol);
                        if (isCountable(value, index)) {
                            v.add(value);
                        }
                    } // for a end
                } // for k end

                localCol++;
                values = new Object[v.size()];
                for (int p = 0; p < values.length; p++) {
                    values[p] = v.get(p);
                }

                if (values.length == 0) {
                    value = null;
                } else {
                    value = FunctionDispatcher.
                            callByIndex(book.getApplication().getAppContext(),
                                    values,
                                    index);
                }

                results.add(value);
                v.clear();
            } // for j end
        } // for i end

        int results_count = 0;
        for (int x = row; x < realRow; x++) {
            for (int y = col; y < realCol; y++) {
                value = results.get(results_count);
                setCell(book, sheet, x, y, value);
                results_count++;
            }
        }
    } // fillAggregateByColumn -----------------------------

    /**
     * Matching rule for labels. Plain values are compared with equals first; when either is a
     * Formula, or that test fails, both are normalized and compared again, and two NodeRef values
     * also match when their text agrees ignoring case, so 'Total' then matches 'TOTAL'. A null on
     * either side never matches.
     */
    private static boolean isSameValue(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return false;
        }

        if (!(value1 instanceof Formula)
                && !(value2 instanceof Formula)) {
            if (value1.equals(value2)) {
                return true;
            }
        }

        value1 = FunctionDispatcher.normalizeValue(value1);
        value2 = FunctionDispatcher.normalizeValue(value2);

        if (value1 == null || value2 == null) {
            return false;
        }

        if (value1.equals(value2)) {
            return true;
        }

        if (value1 instanceof NodeRef
                && value2 instanceof NodeRef) {
            String nodeText1 = ValueUtil.getText((NodeRef) value1);
            String nodeText2 = ValueUtil.getText((NodeRef) value2);

            if (nodeText1.equalsIgnoreCase(nodeText2)) {
                return true;
            }
        }
        return false;
    } // isSameValue 

    /**
     * 检查引用区域是否位于目标工作表中
     */
    private static boolean overlapsSheet(SheetModel sheet, Vector refs) {
        // Returns true when no source lies on the destination sheet; the first source whose sheet
        // is the same object shows a message and makes it return false.
        SheetRangeRef ref = null;
        int size = refs.size();

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);

            if (sheet == ref.getSheet()) {
                MessageBox.showMessage("w10665");
                return false;
            }
        }
        return true;
    } // overlapsSheet ----------------------------------

    /**
     * 生成聚合函数公式并计算
     */
    private static Object buildAggregateFormula(int row,
                                                int col,
                                                Vector refs,
                                                SheetModel sheet,
                                                int row2,
                                                int col2,
                                                int index) {
        // Builds '=name(' with one absolute single-cell reference per source holding a countable
        // value at offset (row, col), each followed by the list separator, and returns the result
        // evaluated at the destination cell (row2, col2); with no qualifying source evalFormula
        // returns null.
        int size = refs.size();
        String funName = "";

        Object value = null;

        funName = aggregateName(index);

        formulaBuffer.setLength(0);
        formulaBuffer.append('=').append(funName).append('(');

        SheetRangeRef ref = null;
        SheetModel subsheet = null;
        int row3 = 0,
                col3 = 0,
                h = 0,
                w = 0;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);

            subsheet = ref.getSheet();
            row3 = ref.getStartRow();
            col3 = ref.getStartColumn();

            h = ref.getRowCount();
            w = ref.getColumnCount();

            if (h <= row || w <= col) {
                continue;
            }
            value = subsheet.getCellValue(row3 + row, col3 + col);

            if (!isCountable(value, index)) {
                continue;
            }

            formulaBuffer.
                    append(buildRangeFormula(sheet.getApplication().getAppContext(),
                            ref,
                            row,
                            col,
                            row2,
                            col2));

            formulaBuffer.
                    append(ListSeparator.getSeparator());
        } // for i end


        return evalFormula(sheet, row2, col2,
                formulaBuffer);
    } // buildAggregateFormula ---------------------------

    private static String buildRangeFormula(AppContext appContext,
                                            SheetRangeRef ref,
                                            int rowOffset,
                                            int colOffset,
                                            int row,
                                            int col) {
        // Builds a fully absolute single-cell address at the source's top-left moved by the
        // offsets: a source starting at row 4, column 2 with offsets 1 and 3 gives row 5, column
        // 5. Book name and path are set only for external sources; FormulaWriter.rangeText also
        // receives the destination cell.
        CellAddress address = new CellAddress();
        if (!ref.isLocal()) {
            // 外部引用
            address.setBookName(ref.getBookName());
            address.setBookPath(ref.getBookPath());
        }
        address.setStartColumn(ref.getStartColumn() + colOffset);
        address.setStartRow(ref.getStartRow() + rowOffset);
        address.setEndColumn(ref.getStartColumn() + colOffset);
        address.setEndRow(ref.getStartRow() + rowOffset);
        address.setSheetId(ref.getSheetId());
        // the source's sheet by name (the ref keeps its position, which is no sheet id)
        address.setSheetName(ref.getSheet().getName());
        address.setAbsoluteStartRow(true);
        address.setAbsoluteStartColumn(true);
        address.setAbsoluteEndRow(true);
        address.setAbsoluteEndColumn(true);

        return FormulaWriter.rangeText(appContext, address, row, col);
    } // buildRangeFormula -------------------------------

    // 同时进行行和列索引
    private static void fillAggregateByCellGrid(Workbook book,
                                                Vector refs,
                                                SheetModel sheet,
                                                int h,
                                                int w,
                                                int index,
                                                int row,
                                                int col) {
        // Value version of the two-way fill. Each body cell takes its row label from column col -
        // 1 and its column label from row row - 1, and in every source aggregates the countable
        // data cells whose first-column label matches the row label and whose first-row label
        // matches the column label.
        Object[] values = null;
        Vector v = new Vector();

        int refs_count = refs.size();
        SheetRangeRef sref = null;
        SheetModel subsheet = null;
        int row2 = 0,
                row3 = 0,
                col3 = 0,
                col2 = 0;

        Object value = null,
                value2 = null,
                value3 = null,
                value4 = null;

        Vector results = null;

        int realRow = row + h;
        int realCol = col + w;

        results = new Vector();

        for (int i = row; i < realRow; i++) {
            value2 = sheet.getCellValue(i, col - 1);

            for (int j = col; j < realCol; j++) {
                Object value5 = sheet.getCellValue(row - 1, j);

                for (int k = 0; k < refs_count; k++) {
                    sref = (SheetRangeRef) refs.get(k);
                    subsheet = sref.getSheet();

                    row2 = sref.getStartRow();
                    row3 = sref.getEndRow();
                    col2 = sref.getStartColumn();
                    col3 = sref.getEndColumn();

                    // Source rows and columns whose label is null are skipped, and the loops start
                    // one past the source's top-left, so its label row and column are never used
                    // as data.
                    for (int a = row2 + 1; a <= row3; a++) {
                        value3 = subsheet.getCellValue(a, col2);
                        if (value3 == null) {
                            continue;
                        }

                        for (int b = col2 + 1; b <= col3; b++) {
                            value4 = subsheet.getCellValue(row2, b);
                            if (value4 == null) {
                                continue;
                            }

                            if (isSameValue(value2, value3)
                                    && isSameValue(value5, value4)) {
                                Object value6 = subsheet.getCellValue(a, b);

                                if (isCountable(value6, index)) {
                                    v.add(value6);
                                }
                            }
                        }
                    }
                }

                // Results are gathered row-major and written afterwards in that same order.
                if (v.size() == 0) {
                    value = null;
                } else {
                    values = new Object[v.size()];
                    for (int p = 0; p < values.length; p++) {
                        values[p] = v.get(p);
                    }

                    value = FunctionDispatcher.
                            callByIndex(book.getApplication().getAppContext(),
                                    values,
                                    index);
                }
                results.add(value);
                v.clear();
            } // for j end
        } // for i end

        int results_count = 0;
        for (int x = row; x < realRow; x++) {
            for (int y = col; y < realCol; y++) {
                value = results.get(results_count++);
                setCell(book, sheet, x, y, value);
            }
        }
    } // fillAggregateByCellGrid -------------------------

    /**
     * 进行末尾扩展同一结构引用区域
     * 返回：扩展后的列数
     */
    private static int measureFillRows(SheetModel sheet,
                                       Vector refs, int row, int col,
                                       int h, boolean trust) {
        // Counts how many columns the header row will need, without writing; h is the width
        // available. With trust the first cell of each source's label row is a corner and is
        // skipped, and h drops by one; without trust a one-cell span that already holds a value
        // needs no growth and gives 1.
        if (trust == false && h == 1 && sheet.getCellValue(row, col) != null) {
            return 1;
        }
        if (trust) {
            h--;
        }

        Vector v = new Vector();
        int size = refs.size();

        boolean is_sign = false;
        boolean stop = false;
        int start_j = col, max_count = h;
        SheetRangeRef sref = null;
        Workbook book = null;

        // Finds the rightmost cell within the span that already holds a value; only slots right of
        // it may take source labels, and max_count is their number. With a span of 4 and a value
        // in the second cell, start_j = col + 2 and max_count = 2; an empty span keeps start_j =
        // col and max_count = h.
        if (trust ?
                h > 0
                : h > 1) {
            for (int i = h - 1; i >= 0; i--) {
                if (sheet.getCellValue(row, col + i) != null) {
                    start_j = col + i + 1;
                    max_count = h - i - 1;
                    break;
                }
            } // for i end
        } // if h end

        int end_j = start_j;

        // 填写第一行数据
        for (int k = col; k < start_j; k++) {
            // Labels already typed left of start_j are gathered once each, so sources cannot add a
            // duplicate of them; startCount remembers how many there were.
            Object value6 = sheet.getCellValue(row, k);

            if (value6 == null) {
                continue;
            }

            is_sign = false;

            for (int j = 0; j < v.size(); j++) {
                if (isSameValue(value6, v.get(j))) {
                    is_sign = true;
                    break;
                }
            } // for j end

            if (is_sign == false) {
                v.add(value6);
            }
        } // for k end

        int startCount = v.size();
        book = sheet.getWorkbook();

        // 根据引用填写
        for (int j = 0; j < size; j++) {
            sref = (SheetRangeRef) refs.get(j);

            SheetModel subsheet = sref.getSheet();
            int row4 = sref.getStartRow();
            int col4 = sref.getStartColumn();
            int col5 = sref.getEndColumn();

            if (trust) {
                col4++;
            }

            for (int t = col4; t <= col5; t++) {
                // Growth stops at column 16383 and at the first protected cell in the header row,
                // which shows its message only while warned is still set.
                if (end_j > 16383) {
                    stop = true;
                    break;
                }

                // 如果填充的列已经拥有单元格锁或密码区
                if (book.isProtected(sheet, row, end_j,
                        1, 1)) {
                    if (warned) {
                        MessageBox.showMessage("w11392");
                    }
                    stop = true;
                    warned = false;
                    break;
                }

                Object value = subsheet.getCellValue(row4, t);
                if (value == null) {
                    continue;
                }

                int count = v.size();

                // A one-slot span grows without limit; otherwise distinct labels are accepted
                // until max_count new ones are found. With 4 empty slots and source labels A, B,
                // A, C, D, E the count takes A, B, C, D and stops at E, giving 4, while a single
                // empty slot would take all five.
                if ((trust ? h == 0 : h == 1)
                        || count - startCount != max_count) {
                    is_sign = false;
                    for (int w = 0; w < count; w++) {
                        if (isSameValue(value, v.get(w))) {
                            is_sign = true;
                            break;
                        }
                    } //  for w end

                    if (is_sign == false) {
                        v.add(value);
                        end_j++;
                    }
                } else {
                    // 如果正好堆满
                    stop = true;
                    break;
                }
            } // for t end

            if (stop) {
                break;
            }
        } // for j end

        // The result counts from col, so labels already typed are included.
        return end_j - col;
    } // measureFillRows ----------------------------------

    /**
     * 根据第一行中数据信息进行
     * 同一结构扩展的数据进行提取
     */
    private static void fillRowValues(Workbook book,
                                      SheetModel sheet,
                                      Vector refs,
                                      int row,
                                      int col,
                                      int h,
                                      int w,
                                      boolean trust) {
        // Writes the header labels measureFillRows counted: typed labels stay, and distinct source
        // labels go left to right into the free slots from start_j. h is the measured count and w
        // the selection width; a single measured label whose cell already holds a value is left
        // alone, and a width of 1 skips the search for typed labels.
        if (h == 1 && sheet.getCellValue(row, col + h - 1) != null) {
            return;
        }

        Vector v = new Vector();
        int size = refs.size();

        boolean is_sign = false;
        boolean stop = false;

        int start_j = col;
        int max_count = h;

        SheetRangeRef sref = null;

        if (w > 1) {
            for (int i = h - 1; i >= 0; i--) {
                if (sheet.getCellValue(row, col + i) != null) {
                    start_j = col + i + 1;
                    max_count = h - i - 1;
                    break;
                }
            } // for i end
        } // if w end

        // 填写第一行数据
        for (int k = col; k < start_j; k++) {
            Object value6 = sheet.getCellValue(row, k);

            if (value6 == null) {
                continue;
            }

            is_sign = false;

            for (int j = 0; j < v.size(); j++) {
                if (isSameValue(value6, v.get(j))) {
                    is_sign = true;
                    break;
                }
            }

            if (is_sign == false) {
                v.add(value6);
            }
        } // for k end

        int startCount = v.size();
        int end_j = start_j;

        // 根据引用填写
        for (int j = 0; j < size; j++) {
            sref = (SheetRangeRef) refs.get(j);

            SheetModel subsheet = sref.getSheet();
            int row4 = sref.getStartRow();
            int col4 = sref.getStartColumn();
            int col5 = sref.getEndColumn();

            if (trust) {
                col4++;
            }

            for (int t = col4; t <= col5; t++) {
                Object value = subsheet.getCellValue(row4, t);
                if (value == null) {
                    continue;
                }

                int count = v.size();

                // The limit is tested before each candidate, so at most max_count new labels are
                // written; there is no single-slot exception here, since h already carries the
                // measured count.
                if (count - startCount == max_count) { // 恰好到最大范围
                    stop = true;
                    break;
                }

                // 判断是否在前面出现过，如果已出现过，则不处理
                is_sign = false;
                for (int m = 0; m < count; m++) {
                    if (isSameValue(value, v.get(m))) {
                        is_sign = true;
                        break;
                    }
                }

                if (is_sign == false) {
                    // setCell may refuse a protected cell, yet end_j still advances, so the next
                    // label goes to the next column.
                    value = FunctionDispatcher.normalizeValue(value);
                    setCell(book, sheet, row, end_j, value);
                    v.add(value);
                    end_j++;
                }
            } // for t end

            if (stop) {
                return;
            }
        } // for j end
    } // fillRowValues -----------------------------------


    // 列扩展，处理非对称数据区域
    // 返回: 扩展后的行数
    private static int measureFillColumns(SheetModel sheet,
                                          Vector refs,
                                          int row, int col,
                                          int h, boolean trust) {
        // Vertical counterpart of measureFillRows: counts the label rows needed down the first
        // column, skipping each source's first row when trust is set, stopping at row 1048575 or
        // at a protected cell, and returning the count from row.
        if (trust == false && h == 1 && sheet.getCellValue(row, col) != null) {
            return 1;
        }

        if (trust) {
            h--;
        }

        Vector v = new Vector();
        int size = refs.size();

        boolean is_sign = false;
        boolean stop = false;
        int start_i = row, max_count = h;
        SheetRangeRef sref = null;

        if (trust ?
                h > 0
                : h > 1) {
            // For a span of 5 rows with a value in the third, start_i = row + 3 and max_count = 5
            // - 2 - 1 = 2.
            for (int i = h - 1; i >= 0; i--) {
                if (sheet.getCellValue(row + i, col) != null) {
                    start_i = row + i + 1;
                    max_count = h - i - 1;
                    break;
                }
            } // for i end
        } // if h end

        int end_i = start_i;

        // 填写第一列数据
        for (int k = row; k < start_i; k++) {
            Object value6 = sheet.getCellValue(k, col);

            if (value6 == null) {
                continue;
            }

            is_sign = false;

            for (int j = 0; j < v.size(); j++) {
                if (isSameValue(value6, v.get(j))) {
                    is_sign = true;
                    break;
                }
            } // for j end

            if (is_sign == false) {
                v.add(value6);
            }
        } // for k end

        int startCount = v.size();
        Workbook bk = sheet.getWorkbook();

        // 根据引用填写
        for (int j = 0; j < size; j++) {
            sref = (SheetRangeRef) refs.get(j);

            SheetModel subsheet = sref.getSheet();
            int row4 = sref.getStartRow();
            int row5 = sref.getEndRow();
            int col4 = sref.getStartColumn();

            if (trust) {
                row4++;
            }

            for (int t = row4; t <= row5; t++) {
                if (end_i > 1048575) {
                    stop = true;
                    break;
                }

                // 不能够是一个已被特殊使用的单元格
                if (bk.isProtected(sheet, end_i, col,
                        1, 1)) {
                    if (warned) {
                        MessageBox.showMessage("w11392");
                    }
                    stop = true;
                    warned = false;
                    break;
                }

                Object value = subsheet.getCellValue(t, col4);
                if (value == null) {
                    continue;
                }

                int count = v.size();

                // Same acceptance rule as for the header row: a one-slot span grows freely, others
                // stop once max_count new distinct labels are found.
                if ((trust ? h == 0 : h == 1)
                        || count - startCount != max_count) {
                    // 判断是否在前面出现过，如果已出现过，则不处理
                    is_sign = false;
                    for (int w = 0; w < count; w++) {
                        if (isSameValue(value, v.get(w))) {
                            is_sign = true;
                            break;
                        }
                    } //  for w end

                    if (is_sign == false) {
                        v.add(value);
                        end_i++;
                    }

                } else {
                    stop = true;
                    break;
                }
            } // for t end

            if (stop) {
                break;
            }
        } // for j end

        return end_i - row;
    } // measureFillColumns --------------------------------

    /**
     * 根据第一列中数据信息进行
     * 同一结构扩展的数据进行提取
     */
    private static void fillColumnValues(Workbook book,
                                         SheetModel sheet,
                                         Vector refs,
                                         int row,
                                         int col,
                                         int count,
                                         int h,
                                         boolean trust) {
        // Writes the label column measureFillColumns counted: count is that result and h the
        // selection height; with a one-row selection the search for typed labels is skipped and
        // every counted slot from row down takes a source label.
        if (count == 1 && sheet.getCellValue(row, col) != null) {
            return;
        }

        Vector v = new Vector();
        int size = refs.size();

        boolean is_sign = false;
        boolean stop = false;

        int start_i = row;
        int max_count = count;

        if (h > 1) {
            for (int i = count - 1; i >= 0; i--) {
                if (sheet.getCellValue(row + i, col) != null) {
                    start_i = row + i + 1;
                    max_count = count - i - 1;
                    break;
                }
            }
        }

        // 填写第一列数据
        for (int k = row; k < start_i; k++) {
            Object value6 = sheet.getCellValue(k, col);

            if (value6 == null) {
                continue;
            }

            is_sign = false;

            for (int j = 0; j < v.size(); j++) {
                if (isSameValue(value6, v.get(j))) {
                    is_sign = true;
                    break;
                }
            }

            if (is_sign == false) {
                v.add(value6);
            }
        }

        int startCount = v.size();
        int end_i = start_i;

        // 根据引用填写
        for (int j = 0; j < size; j++) {
            SheetRangeRef sref = (SheetRangeRef) refs.get(j);

            SheetModel subsheet = sref.getSheet();
            int row4 = sref.getStartRow();
            int row5 = sref.getEndRow();
            int col4 = sref.getStartColumn();

            if (trust) {
                row4++;
            }

            for (int t = row4; t <= row5; t++) {
                Object value = subsheet.getCellValue(t, col4);
                if (value == null) {
                    continue;
                }

                int filled = v.size();

                // At most max_count labels are written; as in fillRowValues, a cell refused by
                // setCell still uses up a row.
                if (filled - startCount == max_count) { // 恰好到最大范围
                    stop = true;
                    break;
                }

                is_sign = false;
                for (int m = 0; m < filled; m++) {
                    if (isSameValue(value, v.get(m))) {
                        is_sign = true;
                        break;
                    }
                }

                if (is_sign == false) {
                    value = FunctionDispatcher.normalizeValue(value);
                    setCell(book, sheet, end_i, col, value);
                    v.add(value);
                    end_i++;
                }
            }

            if (stop) {
                return;
            }
        }
    } // fillColumnValues --------------------------------


    private static void fillAggregateTextByRow(Workbook book,
                                               SheetModel sheet,
                                               Vector refs,
                                               int h,
                                               int w,
                                               int index,
                                               int row,
                                               int col) {
        // Formula version of fillAggregateByRow. For each destination cell it appends one
        // reference per matching source column whose value row_sub rows below the label row is
        // countable, then evaluates the formula at that cell and writes the result; a cell with no
        // reference gets null.
        int size = refs.size();
        SheetRangeRef ref = null;
        int row2 = 0,
                col2 = 0, col3 = 0;
        SheetModel subsheet = null;
        String func_name = "";

        formulaBuffer.setLength(0);

        func_name = aggregateName(index);

        int endRow = row + h;
        int endCol = col + w;

        int row_sub = 1;

        for (int i = col; i < endCol; i++) {
            Object value4 = sheet.getCellValue(row - 1, i);

            row_sub = 1;

            for (int j = row; j < endRow; j++) {
                // Each cell starts with '=name(' in the emptied buffer; evalFormula closes it and
                // the delete after setCell empties it for the next cell.
                formulaBuffer.append('=').append(func_name).append('(');

                for (int k2 = 0; k2 < size; k2++) {
                    ref = (SheetRangeRef) refs.get(k2);

                    if (row_sub >= ref.getRowCount()) {
                        continue;
                    }

                    subsheet = ref.getSheet();
                    row2 = ref.getStartRow();
                    col2 = ref.getStartColumn();
                    col3 = ref.getEndColumn();

                    for (int k = col2; k <= col3; k++) {
                        Object value6 = subsheet.getCellValue(row2, k);
                        if (value6 == null) {
                            continue;
                        }

                        if (!isSameValue(value4, value6)) {
                            continue;
                        }

                        // The offset is row_sub rows down and k - col2 columns across from the
                        // source's top-left, so the reference points at the exact cell that passed
                        // the countable test.
                        if (isCountable(subsheet.getCellValue(row2 + row_sub, k), index)) {
                            formulaBuffer.
                                    append(buildRangeFormula(book.getApplication().getAppContext(),
                                            ref,
                                            row_sub,
                                            k - col2,
                                            j,
                                            i));

                            formulaBuffer.
                                    append(ListSeparator.getSeparator());
                        }
                    } // for k end

                } // for k2 end

                setCell(book, sheet, j, i, evalFormula(sheet, j, i, formulaBuffer));
                formulaBuffer.delete(0, formulaBuffer.length());
                row_sub++;
            } //  for j end
        } // for i end
    } // fillAggregateTextByRow -------------------------- 


    private static void fillAggregateTextByColumn(Workbook book,
                                                  SheetModel sheet,
                                                  Vector refs,
                                                  int h,
                                                  int w,
                                                  int index,
                                                  int row,
                                                  int col) {
        // Formula version of fillAggregateByColumn with the same swapped use of h and w; row_sub
        // here steps across source columns and gives the column offset of the referenced cell,
        // while the row offset is the matched label's distance from the source's first row.
        int size = refs.size();

        SheetRangeRef ref = null;
        int row2 = 0,
                row3 = 0,
                col2 = 0;

        SheetModel subsheet = null;
        String func_name = "";
        Object value = null;

        Object value4 = null;
        formulaBuffer.setLength(0);

        func_name = aggregateName(index);

        int endRow = row + w;
        int endCol = col + h;

        int row_sub = 1;

        for (int i = row; i < endRow; i++) {
            value4 = sheet.getCellValue(i, col - 1);

            row_sub = 1;

            for (int j = col; j < endCol; j++) {
                formulaBuffer.append('=').append(func_name).append('(');

                for (int k2 = 0; k2 < size; k2++) {
                    ref = (SheetRangeRef) refs.get(k2);

                    if (row_sub >= ref.getColumnCount()) {
                        continue;
                    }

                    subsheet = ref.getSheet();
                    row2 = ref.getStartRow();
                    row3 = ref.getEndRow();
                    col2 = ref.getStartColumn();
                    for (int k = row2; k <= row3; k++) {
                        value = subsheet.getCellValue(k, col2);
                        if (value == null) {
                            continue;
                        }

                        if (!isSameValue(value4, value)) {
                            continue;
                        }

                        if (isCountable(subsheet.getCellValue(k, col2 + row_sub), index)) {
                            formulaBuffer.
                                    append(buildRangeFormula(book.getApplication().getAppContext(),
                                            ref,
                                            k - row2,
                                            row_sub,
                                            i,
                                            j));
                            formulaBuffer.
                                    append(ListSeparator.getSeparator());
                        }
                    } // for k end

                } // for k2 end
                setCell(book, sheet, i, j, evalFormula(sheet, i, j, formulaBuffer));

                formulaBuffer.delete(0, formulaBuffer.length());
                row_sub++;
            } // for j end
        } // for i end
    } // fillAggregateTextByColumn ------------------------

    private static void fillAggregateTextByCell(Workbook book,
                                                SheetModel sheet,
                                                Vector refs,
                                                int h,
                                                int w,
                                                int index,
                                                int row,
                                                int col) {
        // Formula version of the two-way fill: each body cell's formula lists every source data
        // cell whose first-column label matches the cell's row label and whose first-row label
        // matches its column label, provided the value there is countable.
        int size = refs.size();

        SheetRangeRef ref = null;
        int row2 = 0,
                row3 = 0,
                col2 = 0,
                col3 = 0;

        SheetModel subsheet = null;
        String func_name = "";
        Object value = null,
                value2 = null;

        Object value4 = null;
        formulaBuffer.setLength(0);

        func_name = aggregateName(index);

        int endRow = row + h;
        int endCol = col + w;

        for (int i = row; i < endRow; i++) {
            value4 = sheet.getCellValue(i, col - 1);

            for (int j = col; j < endCol; j++) {
                Object value5 = sheet.getCellValue(row - 1, j);
                formulaBuffer.append('=').append(func_name).append('(');

                for (int k2 = 0; k2 < size; k2++) {
                    ref = (SheetRangeRef) refs.get(k2);

                    subsheet = ref.getSheet();
                    row2 = ref.getStartRow();
                    row3 = ref.getEndRow();
                    col2 = ref.getStartColumn();
                    col3 = ref.getEndColumn();
                    for (int k = row2 + 1; k <= row3; k++) {
                        value = subsheet.getCellValue(k, col2);
                        if (value == null) {
                            continue;
                        }

                        for (int k3 = col2 + 1; k3 <= col3; k3++) {
                            value2 = subsheet.getCellValue(row2, k3);
                            if (value2 == null) {
                                continue;
                            }

                            if (!(isSameValue(value4, value)
                                    && isSameValue(value5, value2))) {
                                continue;
                            }

                            // Offsets k - row2 and k3 - col2 are measured from the source's
                            // top-left and are at least 1, since the label row and column are
                            // excluded.
                            if (isCountable(subsheet.getCellValue(k, k3), index)) {
                                formulaBuffer.
                                        append(buildRangeFormula(book.getApplication().getAppContext(),
                                                ref,
                                                k - row2,
                                                k3 - col2,
                                                i,
                                                j));

                                formulaBuffer.
                                        append(ListSeparator.getSeparator());
                            }
                        } // for k3 end
                    } // for k end
                } // for k2 end

                setCell(book, sheet, i, j, evalFormula(sheet, i, j, formulaBuffer));
                formulaBuffer.delete(0, formulaBuffer.length());
            } // for j end
        } // for i end
    } // fillAggregateTextByCell --------------------------

    /**
     * 填充的公式作用区域中是否有数据
     */
    private static boolean hasValueInSpan(Vector refs,
                                          int h,
                                          int w,
                                          int index) {
        // True as soon as any source has a countable value in its top-left h x w part, the part
        // the position fill reads; a 10-row source with h = 4 is read on its first 4 rows only,
        // and a source smaller than the span is read whole.
        int size = refs.size();
        SheetRangeRef ref = null;
        SheetModel subsheet = null;
        int row2 = 0, row3 = 0, col2 = 0, col3 = 0,
                h1 = 0, w1 = 0, col4 = 0;

        Object value = null;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);
            subsheet = ref.getSheet();

            row2 = ref.getStartRow();
            col2 = ref.getStartColumn();
            h1 = ref.getRowCount();
            w1 = ref.getColumnCount();
            row3 = ref.getEndRow();
            col3 = ref.getEndColumn();

            if (h1 > h) {
                row3 = row2 + h - 1;
            }

            if (w1 > w) {
                col4 = col2 + w - 1;
            } else {
                col4 = col3;
            }

            for (int j = row2; j <= row3; j++) {
                for (int k = col2; k <= col4; k++) {
                    value = subsheet.getCellValue(j, k);

                    if (value != null
                            && isCountable(value, index)) {
                        return true;
                    }
                }
            }
        } // for i end
        return false;
    } // hasValueInSpan ----------------------------------


    /**
     * 在区域中进行行与选中的目标行的对比
     */
    private static boolean hasConflictInRows(SheetModel sheet,
                                             Vector refs,
                                             int row, int col,
                                             int h, int w,
                                             int index) {
        // Decides whether the header-row fill has anything to aggregate: true once a source has
        // countable data under a label already in the header or, for the free header slots, under
        // its own labels. h limits how many source rows are read and w is the header width.
        int col2 = col;

        Object value = null,
                value2 = null;

        Vector hasValue = new Vector();

        int i = 0;
        // col2 becomes the rightmost non-empty header cell within w columns, or stays col when the
        // header is empty; typed labels are then checked left to right and collected once each.
        for (i = w - 1; i >= 0; i--) {
            if (sheet.getCellValue(row, col + i) != null) {
                col2 = col + i;
                break;
            }
        } // for i end

        for (int j = col; j <= col2; j++) {
            value = sheet.getCellValue(row, j); // 新添加的值

            if (value == null) {
                continue;
            }

            if (hasConflictAlongRow(refs,
                    value,
                    h,
                    index)) {
                return true;
            }

            for (i = 0; i < hasValue.size(); i++) {
                value2 = hasValue.get(i);

                if (isSameValue(value, value2)) {
                    break;
                }
            }

            // 新添加的值在前面出现过，所以不再处理它的计算
            if (i < hasValue.size()) {
                continue;
            }
            hasValue.add(value);
        } // for j end

        // hh is the number of header slots right of the last typed label: with w = 5 and labels in
        // the first two cells it is 5 - 2 = 3, and with an empty header value is null and hh = w.
        // No free slot, after no match above, gives false.
        int hh = 0;
        if (value == null) { // 最后一个单元格没有数据
            hh = w - (col2 - col);
        } else {
            hh = w - (col2 - col + 1);
        }

        if (hh == 0) {
            return false;
        }

        if (hasConflictInRowGroup(refs,
                hasValue,
                hh,  // 剩余列数 
                h,
                index)) {
            return true;
        }
        return false;
    } // hasConflictInRows --------------------------------

    /**
     * 在行方向计算中，寻找引用的区域(只是搜索第一行)
     * 查找与此值在同一区域中同一列的值
     */
    private static boolean hasConflictAlongRow(Vector refs,
                                               Object value,
                                               int max_h,
                                               int index) {
        // For one header label, looks through each source's first row for equal labels and returns
        // true at the first countable value below one of them; a source taller than max_h is read
        // on rows start + 1 to start + max_h - 1 only.
        int size = refs.size();
        SheetModel subsheet = null;
        SheetRangeRef ref = null;

        int row2 = 0, row3 = 0;
        int col2 = 0, col3 = 0;
        int h2 = 0;
        Object value2 = null,
                value3 = null;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);
            subsheet = ref.getSheet();
            row2 = ref.getStartRow();
            row3 = row2 + 1;
            col2 = ref.getStartColumn();
            col3 = ref.getEndColumn();
            h2 = ref.getEndRow();
            // 边界检查，只检查有限行
            if (ref.getRowCount() > max_h) {
                h2 = row2 + max_h - 1;
            }

            // 在第一行寻找匹配value值的列
            for (int j = col2; j <= col3; j++) {
                value2 = subsheet.getCellValue(row2, j);
                if (value2 == null) {
                    continue;
                }

                if (isSameValue(value, value2)) {
                    for (int k = row3; k <= h2; k++) {
                        value3 = subsheet.getCellValue(k, j);
                        if (value3 == null) {
                            continue;
                        }

                        if (isCountable(value3, index)) {
                            return true;
                        }
                    }
                }
            } // for j end
        } // for i end
        return false;
    } // hasConflictAlongRow ------------------------------


    /**
     * 在行区域中对剩余的列进行检查
     */
    private static boolean hasConflictInRowGroup(Vector refs,
                                                 Vector hasValue,
                                                 int max_h,
                                                 int max_h2,
                                                 int index) {
        // Checks the free header slots: non-empty first-row labels of each source are taken, up to
        // max_h counted from the labels already collected, and their data rows are searched for a
        // countable value. Labels are appended to hasValue without a duplicate test, and max_h of
        // 1 is replaced by the current source's column count, which then stays for later sources.
        int size = refs.size();

        SheetModel subsheet = null;
        SheetRangeRef ref = null;
        int row3 = 0, row4 = 0;
        int col2 = 0, col3 = 0;
        int h2 = 0;

        Object value2 = null;
        Object value3 = null;
        int tmp_count = hasValue.size();

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);

            subsheet = ref.getSheet();
            row4 = ref.getStartRow();
            row3 = row4 + 1;

            col2 = ref.getStartColumn();
            col3 = ref.getEndColumn();
            h2 = ref.getEndRow();

            // 对当前引用的计算行数做检查
            if (ref.getRowCount() > max_h2) {
                h2 = row3 + max_h2 - 1;
            }

            // max_h为1时，取当前引用的列数
            if (max_h == 1) {
                max_h = ref.getColumnCount();
            }

            for (int j = col2; j <= col3; j++) {
                value2 = subsheet.getCellValue(row4, j);

                if (value2 == null) {
                    continue;
                }

                // 已经累加了max_h个单元格
                if (hasValue.size() - tmp_count >= max_h) {
                    break;
                }

                hasValue.add(value2);
                for (int k = row3; k <= h2; k++) {
                    value3 = subsheet.getCellValue(k, j);
                    if (value3 == null) {
                        continue;
                    }

                    if (isCountable(value3, index)) {
                        return true;
                    }
                }
            } // for j end
        } // for i end
        return false;
    } // hasConflictInRowGroup ----------------------------

    /**
     * 在列区域中寻找数据相同的点
     */
    private static boolean hasConflictInColumns(SheetModel sheet,
                                                Vector refs,
                                                int row, int col,
                                                int h, int w,
                                                int index) {
        // Column counterpart of hasConflictInRows: h is the label column's height, w the width
        // passed to hasConflictAlongColumn, and hh below the number of free label slots under the
        // last typed label.
        int row2 = row;

        Object value = null,
                value2 = null;

        Vector hasValue = new Vector();

        int i = 0;

        for (i = h - 1; i >= 0; i--) {
            if (sheet.getCellValue(row + i, col) != null) {
                row2 = row + i;
                break;
            }
        } // for i end

        for (int j = row; j <= row2; j++) {
            value = sheet.getCellValue(j, col); // 新添加的值

            if (value == null) {
                continue;
            }

            if (hasConflictAlongColumn(refs,
                    value,
                    w,
                    index)) {
                return true;
            }

            for (i = 0; i < hasValue.size(); i++) {
                value2 = hasValue.get(i);

                if (isSameValue(value, value2)) {
                    break;
                }
            }

            // 新添加的值在前面出现过，所以不再处理它的计算
            if (i < hasValue.size()) {
                continue;
            }
            hasValue.add(value);
        } // for j end

        // With h = 6 and the last typed label on the fourth row, hh = 6 - 4 = 2; with no typed
        // label hh = h.
        int hh = 0;
        if (value == null) { // 最后一个单元格没有数据
            hh = h - (row2 - row);
        } else {
            hh = h - (row2 - row + 1);
        }

        if (hh == 0) {
            return false;
        }

        if (hasConflictInColumnGroup(refs,
                hasValue,
                hh,  // 剩余行数 
                w,
                index)) {
            return true;
        }

        return false;
    } // hasConflictInColumns ------------------------------


    /**
     * 在列区域中对剩余的行进行检查
     */
    private static boolean hasConflictInColumnGroup(Vector refs,
                                                    Vector hasValue,
                                                    int max_row,
                                                    int max_column,
                                                    int index) {
        // Mirror of hasConflictInRowGroup: first-column labels of each source are taken, up to
        // max_row new ones counted from the collected labels, and cells to their right up to
        // max_column columns from start + 1 are searched; max_row of 1 is replaced by the current
        // source's row count and kept for later sources.
        int size = refs.size();

        SheetModel subsheet = null;
        SheetRangeRef ref = null;
        int row2 = 0, row3 = 0;
        int col2 = 0, col3 = 0;
        int w2 = 0;

        Object value2 = null;
        Object value3 = null;
        int tmp_count = hasValue.size();

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);

            subsheet = ref.getSheet();
            row2 = ref.getStartRow();
            row3 = ref.getEndRow();

            col2 = ref.getStartColumn();
            col3 = col2 + 1;
            w2 = ref.getEndColumn();

            // max_row为1时，取当前引用的行数
            if (max_row == 1) {
                max_row = ref.getRowCount();
            }

            // 对当前引用的计算列数做检查
            if (ref.getColumnCount() > max_column) {
                w2 = col3 + max_column - 1;
            }

            for (int j = row2; j <= row3; j++) {
                value2 = subsheet.getCellValue(j, col2);

                if (value2 == null) {
                    continue;
                }

                // 已经累加了max_row个单元格
                if (hasValue.size() - tmp_count >= max_row) {
                    break;
                }

                hasValue.add(value2);
                for (int k = col3; k <= w2; k++) {
                    value3 = subsheet.getCellValue(j, k);
                    if (value3 == null) {
                        continue;
                    }

                    if (isCountable(value3, index)) {
                        return true;
                    }
                }
            } // for j end
        } // for i end
        return false;
    } // hasConflictInColumnGroup --------------------------

    /**
     * 在列计算中，寻找引用的区域(只是搜索第一列)
     * 查找与此值在同一区域内同一行的值
     */
    private static boolean hasConflictAlongColumn(Vector refs,
                                                  Object value,
                                                  int max_column,
                                                  int index) {
        // For one row label, scans each source's first column, top cell included, for equal labels
        // and returns true at the first countable value to the right of a match, reading only
        // max_column - 1 columns when the source is wider than max_column.
        int size = refs.size();
        SheetModel subsheet = null;
        SheetRangeRef ref = null;

        int row2 = 0, row3 = 0;
        int col2 = 0, col3 = 0, col4 = 0;
        Object value2 = null,
                value3 = null;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);
            subsheet = ref.getSheet();
            row2 = ref.getStartRow();
            row3 = ref.getEndRow();

            col2 = ref.getStartColumn();
            col3 = col2 + 1;
            col4 = ref.getEndColumn();

            // 边界检查，只检查有限列
            if (ref.getColumnCount() > max_column) {
                col4 = col2 + max_column - 1;
            }

            // 在第一列寻找匹配value值的行
            for (int j = row2; j <= row3; j++) {
                value2 = subsheet.getCellValue(j, col2);
                if (value2 == null) {
                    continue;
                }

                if (isSameValue(value, value2)) {
                    for (int k = col3; k <= col4; k++) {
                        value3 = subsheet.getCellValue(j, k);
                        if (value3 == null) {
                            continue;
                        }

                        if (isCountable(value3, index)) {
                            return true;
                        }
                    }
                }
            } // for j end
        } // for i end
        return false;
    } // hasConflictAlongColumn ------------------------------

    /**
     * 在行和列扩展区域方向上寻找冲突
     */
    private static boolean hasConflictAround(SheetModel sheet,
                                             Vector refs,
                                             int row, int col,
                                             int h, int w,
                                             int index) {
        // Two-way check: finds the last typed row label within h rows and the last typed column
        // label within w columns, tests each typed label pair with hasConflictDiagonal, collects
        // typed labels once each, then lets hasConflictInBlock try source labels for the free
        // slots. h and w include the header row and column.
        int row2 = row, col2 = col;

        // 存放的第一行和第一列的数据内容
        Vector hasValue = new Vector();
        Vector hasValue2 = new Vector();

        Object value = null, value2 = null;

        int i = 0;

        for (i = h - 1; i >= 0; i--) {
            if (sheet.getCellValue(row + i, col) != null) {
                row2 = row + i;
                break;
            }
        } // for i end

        for (i = w - 1; i >= 0; i--) {
            if (sheet.getCellValue(row, col + i) != null) {
                col2 = col + i;
                break;
            }
        } // for i end

        // From here row and col point at the first body row and column, so header reads use row -
        // 1 and col - 1.
        row = row + 1;
        col = col + 1;

        for (int j = row; j <= row2; j++) {
            value = sheet.getCellValue(j, col - 1); // 行标题

            if (value == null) {
                continue;
            }

            for (int k = col; k <= col2; k++) {
                value2 = sheet.getCellValue(row - 1, k); // 列标题
                if (value2 == null) {
                    continue;
                }

                if (hasConflictDiagonal(refs,
                        value2,
                        value,
                        index)) {
                    return true;
                }

                for (i = 0; i < hasValue.size(); i++) {
                    if (isSameValue(value2, hasValue.get(i))) {
                        break;
                    }
                }

                // 新添加的值在前面出现过，所以不再处理它的计算
                if (i >= hasValue.size()) {
                    hasValue.add(value2);
                }
            } // for k end

            for (i = 0; i < hasValue2.size(); i++) {
                if (isSameValue(value, hasValue2.get(i))) {
                    break;
                }
            }
            // 避免重复进行
            if (i >= hasValue2.size()) {
                hasValue2.add(value);
            }
        } // for j end

        // hh and hw are the free label slots after the last typed label: with h = 6, the corner on
        // row 0 and the last row label on row 3, hh = 6 - (3 - 1 + 2) = 2. If either is zero the
        // method returns false, even when the other axis still has free slots.
        int hh = h - (row2 - row + 2);
        int hw = w - (col2 - col + 2);

        if (hh != 0 && hw != 0) {
            return hasConflictInBlock(refs,
                    hasValue,
                    hasValue2,
                    hh,  // 剩余行数 
                    hw,  // 剩余列数
                    index);
        }

        return false;
    } // hasConflictAround -----------------------------------

    /**
     * 被行和列同时引用的单元格，寻找冲突
     */
    private static boolean hasConflictDiagonal(Vector refs,
                                               Object value,
                                               Object value2,
                                               int index) {
        // True when any source has a countable cell where a data row whose first-column label
        // equals value2 crosses a data column whose first-row label equals value; the caller
        // passes the column label as value and the row label as value2.
        int size = refs.size();
        Object value3 = null;
        SheetModel subsheet = null;
        SheetRangeRef ref = null;
        int row2 = 0, row3 = 0, row4 = 0;
        int col2 = 0, col3 = 0, col4 = 0;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);
            subsheet = ref.getSheet();
            row2 = ref.getStartRow(); // 行的开始值
            row3 = ref.getEndRow();
            row4 = row2 + 1;

            col2 = ref.getStartColumn(); // 列的开始值
            col3 = ref.getEndColumn();
            col4 = col2 + 1;

            // 行和列的相应值一样的位置是否有数据计算
            for (int j = row4; j <= row3; j++) {
                value3 = subsheet.getCellValue(j, col2);
                // 同一列中有匹配 
                if (value3 == null || !isSameValue(value2, value3)) {
                    continue;
                }

                for (int k = col4; k <= col3; k++) {
                    value3 = subsheet.getCellValue(row2, k);

                    if (value3 == null
                            || !isSameValue(value, value3)) {
                        continue;
                    }

                    Object value6 = subsheet.getCellValue(j, k);
                    if (value6 == null) {
                        continue;
                    }

                    if (isCountable(value6, index)) {
                        return true;
                    }
                }
            } // for j end
        } // for i end
        return false;
    } // hasConflictDiagonal --------------------------------


    /**
     * 块区域的匹配
     */
    private static boolean hasConflictInBlock(Vector refs,
                                              Vector hasValue,
                                              Vector hasValue2,
                                              int max_row,
                                              int max_column,
                                              int index) {
        // Tries source labels in the free slots: each new source row label, up to max_row of them,
        // joins hasValue2, and along its row each column label that is already known, or new and
        // within max_column, leads to a test of the crossing cell; the first countable value
        // returns true. A row label already collected is skipped with its whole row.
        int hasValue_count = hasValue.size();
        int hasValue2_count = hasValue2.size();

        int size = refs.size();
        int row2 = 0, row3 = 0;
        int col2 = 0, col3 = 0;

        SheetModel subsheet = null;
        SheetRangeRef ref = null;
        Object value = null,
                value2 = null;

        for (int i = 0; i < size; i++) {
            ref = (SheetRangeRef) refs.get(i);

            subsheet = ref.getSheet();
            row2 = ref.getStartRow();
            row3 = ref.getEndRow();
            col2 = ref.getStartColumn();
            col3 = ref.getEndColumn();
            // h2 and w2 keep the source's label row and column before row2 and col2 step to the
            // first data cell.
            int h2 = row2;
            int w2 = col2;

            row2++;

            col2++;
            boolean sign = false;
            for (int j = row2; j <= row3; j++) {
                value = subsheet.getCellValue(j, w2); // 列值

                if (value == null) {
                    continue;
                }

                // 前面曾经出现过
                sign = false;
                int count2 = hasValue2.size();
                for (int j2 = 0; j2 < count2; j2++) {
                    if (isSameValue(value, hasValue2.get(j2))) {
                        sign = true;
                        break;
                    }
                }

                // 被进行列引用的数据不得超过剩余的范围
                if (sign == false && count2 - hasValue2_count < max_row) {
                    hasValue2.add(value);
                    for (int j1 = col2; j1 <= col3; j1++) {
                        value2 = subsheet.getCellValue(h2, j1); // 行值
                        if (value2 == null) {
                            continue;
                        }

                        int count = hasValue.size();
                        sign = false;
                        for (int k = 0; k < count; k++) {
                            if (isSameValue(value2, hasValue.get(k))) {
                                sign = true;
                                break;
                            }
                        }

                        if (sign) {
                            Object cell = subsheet.getCellValue(j, j1);
                            if (cell != null && isCountable(cell, index)) {
                                return true;
                            }
                        } else if (count - hasValue_count < max_column) {
                            // 被进行行引用的数据不得超过剩余的范围
                            hasValue.add(value2);

                            Object cell = subsheet.getCellValue(j, j1);
                            if (cell != null && isCountable(cell, index)) {
                                return true;
                            }
                        }
                    } // for j1 end
                }
            } // for j end
        } // for i end
        return false;
    } // hasConflictInBlock -----------------------------


    /**
     * 清除数据区域中的所有值(对形状内容不进行清除)
     */
    private static void clearRange(Workbook book, SheetModel sheet,
                                   int row, int col, int h, int w) {
        // Clears an h x w block from bottom-right to top-left through clearCell, which leaves
        // protected, door and IndexedRange cells alone. Rows are capped at the sheet's row count:
        // row count 100, row 95 and h 10 give 5 rows; a start at or past the count clears nothing.
        int row2 = sheet.getRowCount();

        int fillHeiight = row2 - row > h ? h : row2 - row;

        for (int i = fillHeiight - 1; i >= 0; i--) {
            for (int j = w - 1; j >= 0; j--) {
                clearCell(book, sheet, row + i, col + j, null);
            }
        }
    } // clearRange --------------------------------------

    /**
     * 清除单元格 
     */
    private static boolean clearCell(Workbook book,
                                     SheetModel sheet,
                                     int row, int col,
                                     Object value) {
        // Rows outside 0..1048575 and columns outside 0..16383 are refused with false.
        if (row < 0
                || row > 1048575
                || col < 0
                || col > 16383) {
            return false;
        }

        // 密码区或锁定区内不可以设置内容
        if (book.isProtected(sheet, row, col, 1, 1)) {
            return false;
        }

        // 如果返回true，则表明此处不可编辑
        if (DoorManager.isPointOnDoor(sheet, row, col) == true) {
            return false;
        }

        // IndexedRange cells are never overwritten here; unlike setCell, refusals in this method
        // show no message.
        Object value2 = sheet.getCellValue(row, col);
        if (value2 instanceof IndexedRange) {
            return false;
        }

        // The write is skipped when the cell already holds the same object by reference, so
        // clearing an empty cell with null does not call setCell.
        if (value2 != value) {
            sheet.setCell(row, col, value, 1);
        }

        return true;
    } // clearCell ---------------------------------------

    /**
     * 设置单元格的值
     */
    private static boolean setCell(Workbook book,
                                   SheetModel sheet,
                                   int row, int col,
                                   Object value) {
        if (row < 0
                || row > 1048575
                || col < 0
                || col > 16383) {
            return false;
        }

        // 密码区或锁定区内不可以设置内容
        if (book.isProtected(sheet, row, col, 1, 1)) {
            // A protected cell shows its message only while warned is set and then clears it, so
            // one fill reports protection once however many cells are refused.
            if (warned) {
                MessageBox.showMessage("w11392");
            }
            warned = false;
            return false;
        }

        // 如果返回true，则表明此处不可编辑
        if (DoorManager.isPointOnDoor(sheet, row, col) == true) {
            return false;
        }

        Object value2 = sheet.getCellValue(row, col);
        // An IndexedRange cell is refused with its message every time, unlike the protected case.
        if (value2 instanceof IndexedRange) {
            MessageBox.showMessage("w10505");
            return false;
        }

        if (value2 != value) {
            sheet.setCell(row, col, value, 1);
        }


        return true;
    } // setCell -----------------------------------------

    private static Object evalFormula(SheetModel sheet,
                                      int row, int col,
                                      StringBuffer formulaString) {
        // When '(' is the last character no reference was appended, so null is returned and the
        // buffer is left as it is. Otherwise the final character, the trailing separator, is
        // replaced by ')': with ',' as separator, '=sum(A1,B1,' becomes '=sum(A1,B1)'. Any
        // exception from evaluation also yields null.
        Object formula = null;

        // 不予计算
        if (formulaString.toString().indexOf('(') == formulaString.length() - 1) {
            return null;
        }

        formulaString.deleteCharAt(formulaString.length() - 1);
        formulaString.append(')');

        try {
            formula = FormulaEvaluator.evaluateRefs(formulaString.toString(),
                    sheet,
                    row,
                    col);
        } catch (Exception e) {
            formula = null;
        }
        return formula;
    } // evalFormula -------------------------------------

    /**
     * Maps the aggregate index to the function name written into formulas; any index outside 0..10
     * yields an empty name. isCountable compares against the name for index 1.
     */
    private static String aggregateName(int type) {
        String name = "";

        if (type == 0) {
            name = "sum";
        } else if (type == 1) {
            name = "counta";
        } else if (type == 2) {
            name = "average";
        } else if (type == 3) {
            name = "max";
        } else if (type == 4) {
            name = "min";
        } else if (type == 5) {
            name = "product";
        } else if (type == 6) {
            name = "count";
        } else if (type == 7) {
            name = "stdev";
        } else if (type == 8) {
            name = "stdevp";
        } else if (type == 9) {
            name = "var";
        } else if (type == 10) {
            name = "varp";
        }
        return name;
    } // aggregateName ----------------------------------

    /**
     * 检查目标区域是否和合并单元格重叠
     */
    private static boolean overlapsMergedCells(Workbook book,
                                               int row, int col,
                                               int row2, int col2) {
        // Tests the block against every rectangle DoorManager reports for the active sheet, a
        // negative end marking a one-cell rectangle. A block corner inside a rectangle, or any
        // intersection, counts as overlap; with no rectangles the answer is false.
        SheetModel sheet = book.getActiveSheet();
        int sheetId = sheet.getId();

        CellStyleEntry[] entrys = DoorManager.getDoorRects(book.getApplication().getAppContext(),
                book.getFilePath(),
                sheetId);

        int size = 0;
        if (entrys == null || (size = entrys.length) == 0) {
            return false;
        }

        int cellRow = 0,
                cellCol = 0,
                cellRow2 = 0,
                cellCol2 = 0;

        for (int i = 0; i < size; i++) {
            cellRow = entrys[i].getStartRow();
            cellRow2 = entrys[i].getEndRow() < 0 ? cellRow : entrys[i].getEndRow();
            cellCol = entrys[i].getStartColumn();
            cellCol2 = entrys[i].getEndColumn() < 0 ? cellCol : entrys[i].getEndColumn();

            // 起始单元格
            if (row >= cellRow && row <= cellRow2
                    && col >= cellCol && col <= cellCol2) {
                return true;
            }

            if (row >= cellRow && row <= cellRow2
                    && col2 >= cellCol && col2 <= cellCol2) {

                return true;
            }

            if (row2 >= cellRow && row2 <= cellRow2
                    && col >= cellCol && col <= cellCol2) {

                return true;
            }

            if (row2 >= cellRow && row2 <= cellRow2
                    && col2 >= cellCol && col2 <= cellCol2) {
                return true;
            }

            // This general intersection test also catches a rectangle lying wholly inside the
            // block, which the corner tests above miss.
            if (cellRow <= row2 && cellRow2 >= row
                    && cellCol <= col2 && cellCol2 >= col) {
                return true;
            }
        } // for i end
        return false;
    } // overlapsMergedCells --------------------------------

    /**
     * 在文件中移动报表区域
     */
    public static void adjustRefsOnMove(Workbook move_from,
                                        SheetModel[] fromSheets,
                                        Workbook move_to,
                                        SheetModel[] toSheets,
                                        boolean isCopy) {

        // Moves or copies within one workbook leave references alone. A copy only turns the copied
        // sheets' local references into external ones pointing back at the source workbook; a move
        // rewrites references in every open workbook.
        if (move_from == move_to) {
            return;
        }

        if (isCopy) {
            for (int i = 0; i < toSheets.length; i++) {
                int sheetId = toSheets[i].getId();
                resetRefsOnSheetMove(move_to,
                        sheetId,
                        move_from);
            }

            return;
        }

        adjustRefsInSheets(fromSheets,
                toSheets,
                move_from,
                move_to);
    } // adjustRefsOnMove --------------------------------

    private static void adjustRefsInSheets(SheetModel[] fromSheets, // 移动或复制目标区域的模型
                                           SheetModel[] toSheets,
                                           Workbook move_from,
                                           Workbook move_to) {
        // Walks every open document. In the source workbook, sheets not moved get references to
        // moved sheets retargeted; in the destination workbook, arriving sheets go through
        // updateRefsOnMoveDest and the others through updateRefsOnDelete; in any other workbook
        // every sheet goes through updateRefsOnCopy. fromSheets and toSheets are paired by index.
        Vector v = move_from.getApplication().getAppContext().getDocumentManager().getDocuments();
        int book_count = v.size();

        DocumentModel model = null;
        Workbook t_book = null;
        SheetModel tmpSheet = null;

        Vector free_modes = null;
        int size = 0;

        for (int k = 0;
             k < book_count;
             k++) {
            model = (DocumentModel) v.get(k);
            t_book = model.getWorkbook();

            if (t_book == null) {
                continue;
            }

            free_modes = t_book.getSheets();
            size = free_modes.size();

            if (t_book == move_from) {
                for (int i = 0; i < size; i++) {
                    tmpSheet = (SheetModel) free_modes.get(i);

                    // sign does not depend on k2, so a sheet that was not moved is updated once
                    // for every moved and destination pair.
                    boolean sign = true;

                    for (int k2 = 0; k2 < toSheets.length; k2++) {
                        // 非被移动的工作表
                        for (int k3 = 0;
                             k3 < fromSheets.length;
                             k3++) {
                            if (tmpSheet == fromSheets[k3]) {
                                sign = false;
                                break;
                            }
                        }

                        if (sign) {
                            updateRefsOnMoveSource(t_book,
                                    tmpSheet.getId(),
                                    move_from,
                                    move_to,
                                    fromSheets[k2].getId(),
                                    toSheets[k2].getId());
                        }
                    } // for k2
                } // for i
            } else if (t_book == move_to) {
                for (int i = 0; i < size; i++) {
                    tmpSheet = (SheetModel) free_modes.get(i);

                    boolean sign = true;
                    for (int k2 = 0; k2 < toSheets.length; k2++) {
                        if (tmpSheet == toSheets[k2]) {
                            sign = false;
                            updateRefsOnMoveDest(t_book,
                                    tmpSheet.getId(),
                                    move_from,
                                    fromSheets, // 源区域模型
                                    toSheets);
                            break;
                        }
                    }

                    if (sign) {
                        for (int k2 = 0;
                             k2 < toSheets.length;
                             k2++) {
                            updateRefsOnDelete(t_book,
                                    tmpSheet.getId(),
                                    move_from,
                                    fromSheets[k2].getId(),
                                    toSheets[k2].getId());
                        }
                    }
                } // for i end
            } else {
                for (int k2 = 0;
                     k2 < toSheets.length;
                     k2++) {
                    for (int i = 0; i < size; i++) {
                        updateRefsOnCopy(t_book,
                                ((SheetModel) free_modes.get(i)).getId(),
                                move_from,
                                move_to,
                                fromSheets[k2].getId(),
                                toSheets[k2].getId());
                    }
                }
            }
        }
    } // adjustRefsInSheets -----------------------------

    // 当工作表被移动或删除时进行的修改

    /**
     * 移动或删除操作后，将对源文件中被移动工作表的外部引用
     * 改为对新位置的本文件引用
     */
    private static void updateRefsOnDelete(Workbook t_book,
                                           int sheetId,
                                           Workbook move_from,
                                           int oldSheetId,
                                           int toSheetId) {

        // References are rebuilt from the int handles stored under attribute 210/13 of the sheet
        // and changed through their setters. An external reference to move_from's directory and
        // file and to oldSheetId becomes local to toSheetId with empty book name and path.
        Object array = t_book.getSheetAttribute(sheetId, 210, 13);

        if (array == null) {
            return;
        }

        int[] refs = (int[]) array;

        SheetRangeRef sref = null;

        for (int i = 0; i < refs.length; i++) {
            sref = new SheetRangeRef(t_book, sheetId, refs[i]);

            String book_name = move_from.getFileName();
            String path_name = move_from.getFilePath();
            path_name = path_name.substring(0,
                    path_name.length() - book_name.length());

            if (sref.isLocal()) {
                continue;
            }

            // 同一工作簿文件的不同子表的改变
            if (path_name.equals(sref.getBookPath())
                    && book_name.equals(sref.getBookName())
                    && sref.getSheetId() == oldSheetId) {

                sref.setLocal(true);
                sref.setSheetId(toSheetId);
                sref.setBookName("");
                sref.setBookPath("");
            }
        }
    } // updateRefsOnDelete --------------------------------

    /**
     * 对被移入工作表中的引用：引用的模型也在移动区域中的，
     * 改为对新位置的本文件引用；否则改为对源文件的外部引用
     */
    private static void updateRefsOnMoveDest(Workbook t_book,
                                             int sheetId,
                                             Workbook move_from,
                                             SheetModel[] fromSheets,
                                             SheetModel[] toSheets) {

        // For each reference of an arriving sheet that is local or names move_from's own file: if
        // its sheet is among the moved ones it becomes local to the paired destination sheet,
        // otherwise it becomes external to move_from, keeping its sheet id.
        Object array = t_book.getSheetAttribute(sheetId, 210, 13);
        if (array == null) {
            return;
        }

        int[] refs = (int[]) array;

        SheetRangeRef sref = null;

        for (int i = 0; i < refs.length; i++) {
            sref = new SheetRangeRef(t_book, sheetId, refs[i]);

            String book_name = move_from.getFileName();
            String path_name = move_from.getFilePath();
            path_name = path_name.substring(0,
                    path_name.length() - book_name.length());

            if (sref.isLocal()
                    || (path_name.equals(sref.getBookPath())
                    && book_name.equals(sref.getBookName()))) {
                boolean succeeded = true;
                // 查找引用的模型是否也在移动区域中
                for (int k = 0; k < fromSheets.length; k++) {
                    if (sref.getSheetId() == fromSheets[k].getId()) {
                        succeeded = false;
                        sref.setLocal(true);
                        sref.setSheetId(toSheets[k].getId());
                        sref.setBookName("");
                        sref.setBookPath("");
                        break;
                    }
                }

                if (succeeded) {
                    sref.setLocal(false);
                    String name_ = move_from.getFileName();
                    sref.setBookName(name_);

                    String name_2 = move_from.getFilePath();
                    sref.setBookPath(name_2.substring(0,
                            name_2.length() - name_.length()));
                }
            }
        }
    } // updateRefsOnMoveDest -------------------------------

    /**
     * 对源文件中指向被移动工作表的引用改为指向目标文件
     */
    private static void updateRefsOnMoveSource(Workbook t_book,
                                               int sheetId,
                                               Workbook move_from,
                                               Workbook move_to,
                                               int moveFrom,
                                               int moveToSheet) {

        // Local references to the moved sheet become external ones to move_to's file with the
        // destination sheet id; external ones naming move_from's own file and the moved sheet are
        // retargeted to move_to the same way.
        Object array = t_book.getSheetAttribute(sheetId, 210, 13);
        if (array == null) {
            return;
        }

        int[] refs = (int[]) array;

        SheetRangeRef sref = null;
        String book_name = null;
        String path_name = null;

        for (int i = 0; i < refs.length; i++) {
            sref = new SheetRangeRef(t_book, sheetId, refs[i]);

            if (sref.isLocal()
                    && sref.getSheetId() == moveFrom) {
                sref.setLocal(false);
                book_name = move_to.getFileName();
                sref.setBookName(book_name);

                path_name = move_to.getFilePath();
                sref.setBookPath(path_name.substring(0,
                        path_name.length() - book_name.length()));

                sref.setSheetId(moveToSheet);

            } else { // 对于外部的同一文件中的其它工作表
                book_name = move_from.getFileName();
                path_name = move_from.getFilePath();
                path_name = path_name.substring(0,
                        path_name.length() - book_name.length());

                if (!book_name.equals(sref.getBookName())) {
                    continue;
                }

                if (!path_name.equals(sref.getBookPath())) {
                    continue;
                }

                if (sref.getSheetId() != moveFrom) {
                    continue;
                }

                book_name = move_to.getFileName();
                sref.setBookName(book_name);

                path_name = move_to.getFilePath();
                sref.setBookPath(path_name.substring(0,
                        path_name.length() - book_name.length()));
                sref.setSheetId(moveToSheet);
            }
        }
    } // updateRefsOnMoveSource ------------------------------------

    /**
     * 对于其它文件中对源文件数据区域的引用进行修改
     */
    private static void updateRefsOnCopy(Workbook t_book,
                                         int sheetId,
                                         Workbook move_from,
                                         Workbook move_to,
                                         int moveFrom,
                                         int toSheetId) {

        // Only external references naming move_from's directory, file and moved sheet id change,
        // to move_to's file and the destination sheet id; local references are left alone.
        Object array = t_book.getSheetAttribute(sheetId, 210, 13);
        if (array == null) {
            return;
        }

        int[] refs = (int[]) array;

        SheetRangeRef sref = null;
        String book_name = null;
        String path_name = null;

        for (int i = 0; i < refs.length; i++) {
            sref = new SheetRangeRef(t_book, sheetId, refs[i]);

            book_name = move_from.getFileName();
            path_name = move_from.getFilePath();
            path_name = path_name.substring(0,
                    path_name.length() - book_name.length());

            if (sref.isLocal()) {
                continue;
            }

            // 判断是否是对对方文件的引用
            if (!book_name.equals(sref.getBookName())) {
                continue;
            }
            if (!path_name.equals(sref.getBookPath())) {
                continue;
            }
            if (sref.getSheetId() != moveFrom) {
                continue;
            }

            book_name = move_to.getFileName();
            sref.setBookName(book_name);

            path_name = move_to.getFilePath();
            sref.setBookPath(path_name.substring(0,
                    path_name.length() - book_name.length()));
            sref.setSheetId(toSheetId);
        }
    } // updateRefsOnCopy


    // 当工作表移动到另一个文件中去时进行处理

    /**
     * 将此工作表的本文件的数据区域引用修改为外部格式
     */
    private static void resetRefsOnSheetMove(Workbook t_book,
                                             int sheetId,
                                             Workbook move_from) {

        // Every local reference becomes external to move_from's file with its sheet id kept, so it
        // reads from the workbook the sheet came from.
        Object array = t_book.getSheetAttribute(sheetId, 210, 13);
        if (array == null) {
            return;
        }

        int[] refs = (int[]) array;

        SheetRangeRef sref = null;
        String book_name = null;
        String path_name = null;

        for (int i = 0; i < refs.length; i++) {
            sref = new SheetRangeRef(t_book, sheetId, refs[i]);
            if (sref.isLocal()) {
                sref.setLocal(false);
                book_name = move_from.getFileName();
                sref.setBookName(book_name);

                path_name = move_from.getFilePath();
                sref.setBookPath(path_name.substring(0,
                        path_name.length() - book_name.length()));
            }
        }
    } // resetRefsOnSheetMove -----------------------------

    /**
     * 设置公式引用
     */
    public static void setRangeAggregates(Workbook book,
                                          String[] refs_text,
                                          int index,
                                          boolean isAggreageteRange,
                                          boolean isFillRow,
                                          boolean isFillColumn) {
        // Parses each reference text, validates the list with canApplyRefs and stops on failure;
        // then stores the reference count, index and the three flags as sheet attributes, stores
        // the handles and runs one fill without an undo change.
        if (refs_text == null || refs_text.length == 0) {
            return;
        }


        int length = refs_text.length;
        SheetRangeRef tmpRef = null;
        Vector refs = new Vector();

        // refs keeps the same order as refs_text.
        for (int i = 0; i < length; i++) {
            tmpRef = buildRefFromText(book, refs_text[i]);
            refs.add(i, tmpRef);
        }

        if (!canApplyRefs(book, refs)) {
            return;
        }

        int sheetId = book.getActiveSheet().getId();

        // 引用数据的更新
        book.setSheetAttribute(sheetId, 210, 13, null);
        // The stored handle array was cleared before the count and flags are written, and is
        // replaced once the new handles are built.
        book.setSheetIntAttribute(sheetId, 221, 1, refs_text.length);
        book.setSheetIntAttribute(sheetId, 221, 2, index);
        book.setSheetBooleanAttribute(sheetId, 221, 3, isAggreageteRange);
        book.setSheetBooleanAttribute(sheetId, 221, 4, isFillRow);
        book.setSheetBooleanAttribute(sheetId, 221, 5, isFillColumn);

        // 载入
        int[] array = new int[length];

        // The handles come from a second parse of each text, not from the objects in refs.
        for (int i = 0; i < length; i++) {
            array[i] = buildRefFromText(book, refs_text[i]).getHandle();
        }
        book.setSheetAttribute(sheetId, 210, 13, array);

        // 计算
        if (isAggreageteRange && isFillRow && isFillColumn) {
            // The flags choose the fill: aggregate range with row and column gives the two-way
            // fill with checks, with row only without them; aggregate range with column gives the
            // header-row fill with checks, alone without; row and column give the header-column
            // fill with checks, row alone without; column alone gives the position fill with
            // checks, no flag without. The return value is dropped.
            fillIncrementImpl(book, refs, index, true, false);
        } else if (isAggreageteRange && isFillRow) {
            fillIncrementImpl(book, refs, index, false, false);
        } else if (isAggreageteRange && isFillColumn) {
            fillRangeImpl(book, refs, index, true, false);
        } else if (isAggreageteRange) {
            fillRangeImpl(book, refs, index, false, false);
        } else if (isFillRow && isFillColumn) {
            fillSeriesImpl(book, refs, index, true, false);
        } else if (isFillRow) {
            fillSeriesImpl(book, refs, index, false, false);
        } else if (isFillColumn) {
            fillAggregateImpl(book, refs, index, true, false);
        } else {
            fillAggregateImpl(book, refs, index, false, false);
        }
    } // setRangeAggregates -----------------------------

    /**
     * 将文本格式的引用转为SheetRangeRef形式
     */
    private static SheetRangeRef buildRefFromText(Workbook book,
                                                  String refs_text) {
        // Text that is a name defined for the active sheet becomes a bare named reference holding
        // only the text. Otherwise the text is resolved to an address; an unresolved address, a
        // document without a workbook, a missing sheet or no active sheet give an empty
        // SheetRangeRef rather than null.
        if (book.isNameDefined(book.getActiveSheet().getId(),
                refs_text)) {
            SheetRangeRef sref = new SheetRangeRef(book);
            sref.setText(refs_text);
            return sref;
        } else {
            CellAddress address = PrintRangeManager.resolveRangeByName(book,
                    refs_text);
            if (address == null) {
                return new SheetRangeRef(book);
            }

            DocumentModel model =
                    book.getApplication().getAppContext()
                            .getDocumentManager()
                            .findDocument(address.getBookName());
            Workbook m = model.getWorkbook();
            if (m == null) {
                return new SheetRangeRef(book);
            }

            SheetModel subsheet =
                    m.getSheet(address.getSheetId(book.getApplication().getAppContext()));
            if (subsheet == null) {
                return new SheetRangeRef(book);
            }

            int row = address.getStartRow();
            int endRow = address.getEndRow() < 0 ? row : address.getEndRow();
            int col = address.getStartColumn();
            int endCol = address.getEndColumn() < 0 ? col : address.getEndColumn();

            if (endRow == -1) {
                endRow = row;
            }
            if (endCol == -1) {
                endCol = col;
            }

            // The reference is local only when the resolved workbook's file name equals this
            // workbook's; its book path is that workbook's directory.
            boolean isCurrentDocument = false;
            String name2 = m.getFileName();
            if (name2.equals(book.getFileName())) {
                isCurrentDocument = true;
            }

            if (book.getActiveSheet() == null) {
                return new SheetRangeRef(book);
            }

            SheetRangeRef sref = new SheetRangeRef(book, book.getActiveSheet().getId(),
                    address.getSheetId(book.getApplication().getAppContext()), row, endRow, col, endCol,
                    isCurrentDocument, EmbedSSUtil.isSupported());

            sref.setBookName(name2);
            String path = m.getFilePath();
            sref.setBookPath(path.substring(0,
                    path.length() - name2.length()));
            sref.setSheetName(subsheet.getName());
            sref.setNamed(false);
            return sref;
        }
    } // buildRefFromText -------------------------------------

    /**
     * 判断文件是否能使用以后引用的功能
     */
    private static boolean canApplyRefs(Workbook book,
                                        Vector refs) {
        // Requires an active sheet, exactly one selected sheet and exactly one selected range, the
        // last with a message, before checkRefs validates the references.
        SheetModel sheet = book.getActiveSheet();

        if (sheet == null) {
            return false;
        }

        if (book.getSelectedSheets().length != 1) {
            return false;
        }

        if (sheet.getSelectedRanges().size() != 1) {
            MessageBox.showMessage("w10011");
            return false;
        }

        return checkRefs(book, refs);
    } // canApplyRefs -------------------------------------

    /**
     * 写入所有引用信息
     */
    public static void storeRefs(Workbook book,
                                 SheetModel sheet,
                                 SheetRangeRef[] refs,
                                 int index,
                                 boolean isAggreageteRange,
                                 boolean isFillRow,
                                 boolean isFillColumn) {
        // Writes the index and the three flags as boxed values under keys 221/2 to 221/5 and, when
        // refs is given, the count under 210/1 and each reference under 210/13 onward. The loop
        // runs backward: with 3 references key 15 gets refs[2], key 14 refs[1] and key 13 refs[0].
        int sheetId = sheet.getId();

        book.setSheetAttribute(sheetId, 221, 2, new Integer(index));
        book.setSheetAttribute(sheetId, 221, 3, isAggreageteRange ? Boolean.TRUE : Boolean.FALSE);
        book.setSheetAttribute(sheetId, 221, 4, isFillRow ? Boolean.TRUE : Boolean.FALSE);
        book.setSheetAttribute(sheetId, 221, 5, isFillColumn ? Boolean.TRUE : Boolean.FALSE);


        // With null refs only the index and flags are written; the count and reference entries are
        // left unchanged.
        if (refs == null) {
            return;
        }

        int length = refs.length;
        book.setSheetAttribute(sheetId, 210, 1, new Integer(length));

        // 尾插入
        int count = length;

        for (int i = 13 + count - 1; i >= 13; i--) {
            book.setSheetAttribute(sheetId, 210, i, refs[length - 1]);
            length--;
        }
    } // storeRefs ------------------------------------

    public static SheetRangeRef[] loadRefs(CellData cellData) {
        // Reads the count under 210/1 and the references under keys 13 onward, the layout
        // storeRefs writes; a missing count returns null, and a missing entry appears as null in
        // the array.
        Integer integer = (Integer) cellData.getAttribute(210, 1);
        if (integer == null) {
            return null;
        }
        int i = integer.intValue();
        SheetRangeRef[] refs = new SheetRangeRef[i];
        for (int j = 0; j < i; j++) {
            refs[j] =
                    (SheetRangeRef) cellData.getAttribute(210, 13 + j);
        }

        return refs;
    }
} // end class FillTask
