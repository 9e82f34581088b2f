/*
 * Reads, rewrites and tests the reference tokens of parsed formulas, and converts a formula
 * between its token array and its raw byte form. The rewriting routines walk a formula's CellValue
 * tokens, pick out cell, area, 3D and name tokens by type code, and then move them, remap their
 * ref and name indexes into another workbook, or replace them with the shared error token. Many of
 * them go through CellFormatState: loadFromCell fills it for one token, its getters read that
 * token's bounds and flags, and its setters take the token to write back. Type 1 formulas are
 * resolved through the sheet region whose index getExternalIndex reads from their raw bytes, using
 * copyAndRemap. readTokens and writeTokens run on the instance that FormulaContexts returns for an
 * app, so the buffer, Node stack, Node pool and intern cache below belong to that instance. Named
 * formulas are followed recursively, and flag 2048 or a visited collection stops cycles.
 */
package app.formula;

import app.calc.CalcState;
import app.ss.util.CellRefParser;
import app.ss.util.ValueUtil;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.doc.model.NamedRange;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.doc.rich.content.RichTextValue;
import app.ref.CellRef;
import app.style.IndexList;
import app.ref.RangeRefEntry;
import app.sheet.action.nav.NavigationHelper;
import app.sheet.edit.DataValidation;
import app.sheet.edit.RefShifter;
import app.sheet.edit.Region;
import app.sheet.edit.ValidationRange;
import app.sheet.edit.link.LinkTable;
import app.sheet.edit.names.NameLookup;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.sheet.edit.obj.LinkTarget;
import app.sheet.edit.obj.MovedRegion;
import app.clip.paste.CellBlock;
import app.clip.paste.CellPasteHelper;
import app.sheet.formula.parse.CellRefEntry;
import app.sheet.formula.parse.FormulaTypeTable;
import app.sheet.formula.parse.tokens.Area3dToken;
import app.sheet.formula.parse.tokens.AreaRef;
import emo.doors.value.CellValue;
import app.sheet.formula.parse.tokens.ChooseToken;
import app.sheet.formula.parse.tokens.DoubleCell;
import app.sheet.formula.parse.tokens.ExternNameToken;
import app.sheet.formula.parse.tokens.FunctionToken;
import app.sheet.formula.parse.tokens.IntegerCell;
import app.sheet.formula.parse.tokens.LongCell;
import app.sheet.formula.values.MatrixCell;
import app.sheet.formula.parse.tokens.NameToken;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.formula.parse.tokens.Ref3dToken;
import app.sheet.formula.parse.tokens.StringCell;
import app.sheet.formula.parse.tokens.StringToken;
import app.sheet.formula.refs.AreaRefInfo;
import app.sheet.formula.refs.CellRefInfo;
import app.sheet.formula.refs.ExternalRefInfo;
import app.sheet.formula.refs.MultiSheetRefInfo;
import app.sheet.formula.refs.SheetAreaRefInfo;
import app.sheet.formula.refs.SheetCellRefInfo;
import app.sheet.names.RangeSelection;
import app.sheet.names.SheetRangeSource;
import app.input.SheetView;

import emo.doors.BookEntry;
import emo.doors.BookRegistry;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.RegionBase;
import emo.doors.value.ErrorValue;
import emo.interfaces.ss.ma.RangeSelector;
import emo.sheet.SheetTable;
import emo.sheet.WorkbookImpl;
import emo.ss1.cell.ValueHolder;
import emo.ss1.iter.CellIterator;
import emo.ss1.util.FormulaContexts;
import emo.ss1.util.SheetArrays;
import emo.sheet.layout.ValueUtils;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class FormulaRefUtil {

    /**
     * Scratch buffer for writeTokens, rewritten from index 3 on each call. A put past its
     * 8192-byte capacity throws BufferOverflowException, so this is the ceiling on one serialised
     * formula.
     */
    private ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
    /**
     * Tokens emitted by writeTokenTree in postfix order. readTokens clears it just before the tree
     * is flattened, and its contents become the formula's token array.
     */
    private ArrayList outputTokens = new ArrayList();
    /**
     * Index of the next free slot in tokenStack. readTokens resets it to 0, pushNode advances it,
     * and operators and functions pop by decrementing it.
     */
    private int stackTop;
    /**
     * Operand stack of Nodes used while readTokens turns the postfix byte stream into a tree.
     * Slots at or above stackTop hold stale nodes and are simply overwritten.
     */
    private ArrayList tokenStack = new ArrayList();
    /**
     * Next unused Node in nodePool. It is reset to 0 for each readTokens, so every Node handed out
     * by newNode is reused by the next parse and no tree may outlive it.
     */
    private int poolIndex;
    /**
     * Grows only. Node objects are recycled across parses instead of being allocated for each
     * token.
     */
    private ArrayList nodePool = new ArrayList();
    /**
     * Tokens most recently interned, oldest first. internToken halves it when full and keeps the
     * newer 64.
     */
    private CellValue[] internCache = new CellValue[128];
    /**
     * Number of filled slots in internCache, from 0 to 128.
     */
    private int internCount;
    /**
     * 0 or 1, set by setLargeFlag from the document header and passed to every size and reference
     * read in readTokens. It must therefore be set before a document's formulas are read.
     */
    private int wideRefFlag;
    /**
     * Lazily grown table of 5-byte arrays, one per key, filled by getCachedBytes and shared by all
     * callers.
     */
    private static ArrayList byteCache = new ArrayList();
    /**
     * Token written in place of any reference that a rewrite cannot keep. It is the same element
     * that copyAndRemap puts in place of references that move off the sheet.
     */
    private static CellValue errorToken = CellValue.CELL_7_13[6];
    /**
     * Second error token, put in place of name tokens by updateRefsInTokensOf.
     */
    private static CellValue refErrorToken = CellValue.CELL_7_13[4];
    /**
     * Formula object reused by copyAndRemap when newFormula is false and by getRefTokens(byte[]).
     * The methods that touch it are synchronized on the class, but a result built in it is
     * replaced by the next such call.
     */
    private static Formula scratchFormula = new ValueHolder(1);
    /**
     * Shared writer used by writeRecord, writeRecordWithFlag and fixRecordLength. Its position
     * carries over from one write to the next.
     */
    static final ByteStream byteWriter = new ByteStream();
    public static HashMap registry = new HashMap();

    /**
     * Scans from the last token backwards for a NameToken with the given index. The mask reads the
     * short index as unsigned, so a stored short of -1 matches nameIndex 65535. Null tokens give
     * false.
     */
    public static boolean containsNameIndex(CellValue[] tokens, int nameIndex) {
        if (tokens == null) {
            return false;
        }
        for (int i = tokens.length - 1; i >= 0; i--) {
            CellValue token = tokens[i];
            if (token instanceof NameToken && (((NameToken) token).nameIndex & 0xFFFF) == nameIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the formula is type 0 and every area token has the same row relativity at both
     * ends and the same column relativity at both ends. A1:B5 and $A$1:$B$5 pass, while A$1:A5
     * fails because its first row is absolute and its last row relative. Tokens that are not areas
     * are not checked.
     */
    public static boolean isUniformlyRelative(Formula formula) {
        if (formula.getType() != 0) {
            return false;
        }
        for (CellValue token : formula.getTokens()) {
            if (token instanceof AreaRef) {
                AreaRef area = (AreaRef) token;
                if (area.firstRowRelative ^ area.lastRowRelative || area.firstColRelative ^ area.lastColRelative) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Marks in used every ref index and name index that the tokens reach, and follows named
     * formulas into their own tokens. used[0] is indexed by ref or extern index and used[1] by
     * name index; indexes past either array's end are ignored. visited holds the token arrays
     * already walked and stops cycles between names.
     */
    public static void markUsedRefs(CellValue[] tokens, Workbook book, int sheetIndex, boolean[][] used,
            Vector visited) {
        if (tokens == null) {
            return;
        }
        for (CellValue token : tokens) {
            switch (token.getType()) {
                case 15: {
                    // Type 15 tokens are read both as NameToken and as ExternNameToken, so both
                    // their name index and their extern index are marked.
                    int nameIdx = ((NameToken) token).nameIndex & 0xFFFF;
                    if (nameIdx < used[1].length) {
                        used[1][nameIdx] = true;
                    }
                    int externIdx = ((ExternNameToken) token).externIndex;
                    if (externIdx < used[0].length) {
                        used[0][externIdx] = true;
                    }
                    // getRefTarget gives the target Workbook at [0] and a pair of first and last
                    // sheet indexes at [1]. A null array means the index resolves to nothing.
                    Object[] refTarget = book.getRefTarget(externIdx);
                    if (refTarget != null) {
                        Workbook target = (Workbook) refTarget[0];
                        // A name in a workbook other than book, or with no workbook, is marked but
                        // not followed; the recursion runs only for names defined in book itself.
                        if (target != book) {
                            break;
                        }
                        int[] sheetRange = (int[]) refTarget[1];
                        int startSheet = sheetRange[0];
                        int endSheet = sheetRange[1];
                        // Both sheet indexes must be known. The named formula is then looked up on
                        // the first sheet of the range.
                        if (target != null && startSheet != -1 && endSheet != -1) {
                            String name = book.getNameText(nameIdx);
                            Formula namedFormula = target.getNamedFormula(book.getSheetAt(startSheet), name);
                            // isVisited also records the array, so each named formula is walked at
                            // most once per visited vector.
                            if (namedFormula != null && !isVisited(namedFormula.getTokens(), visited)) {
                                markUsedRefs(namedFormula.getTokens(), book, sheetIndex, used, visited);
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    int refIdx = ((Ref3dToken) token).refIndex;
                    if (refIdx < used[0].length) {
                        used[0][refIdx] = true;
                    }
                    break;
                }
                case 18: {
                    int refIdx = ((Area3dToken) token).refIndex;
                    if (refIdx < used[0].length) {
                        used[0][refIdx] = true;
                    }
                    break;
                }
                case 107: {
                    int nameIdx = ((NameToken) token).nameIndex & 0xFFFF;
                    if (nameIdx < used[1].length) {
                        used[1][nameIdx] = true;
                    }
                    String name = book.getNameText(nameIdx);
                    // Type 107 names are resolved on the sheet at sheetIndex and walked unless
                    // their token array was seen before.
                    Formula namedFormula = book.getNamedFormula(book.getSheetByIndex(sheetIndex), name);
                    if (namedFormula != null) {
                        CellValue[] namedTokens = namedFormula.getTokens();
                        if (isVisited(namedTokens, visited)) {
                            break;
                        }
                        markUsedRefs(namedTokens, book, sheetIndex, used, visited);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns true if tokens is already in visited; otherwise it adds tokens and returns false, so
     * one call both tests and records. Arrays compare by identity through equals, so two equal but
     * separate arrays count as different.
     */
    private static boolean isVisited(CellValue[] tokens, Vector visited) {
        for (int i = visited.size() - 1; i >= 0; i--) {
            if (tokens.equals(visited.get(i))) {
                return true;
            }
        }
        visited.add(tokens);
        return false;
    }

    /**
     * Adds to entries one CellRefEntry or RangeRefEntry per distinct cell, area or 3D reference in
     * tokens, optionally after moving the relative parts by rowDelta and colDelta, and descends
     * into type 107 names. Duplicates are dropped through entries.contains, which relies on the
     * entries' equals. Plain references are filed under book's display name and sheet's index.
     */
    public static void collectRefEntries(Vector entries, CellValue[] tokens, boolean shift, int rowDelta,
            int colDelta, Workbook book, SheetModel sheet) {
        String bookName = book.getDisplayName();
        int sheetIndex = sheet.getIndex();
        for (CellValue token : tokens) {
            short type = token.getType();
            switch (type) {
                case 3: {
                    CellRef ref = CellRefParser.fromStream(token, sheet);
                    // shiftRef does not wrap. A corner moved off the sheet is set to -1, and the
                    // entry is still added with those values.
                    if (shift) {
                        shiftRef(ref, rowDelta, colDelta);
                    }
                    CellRefEntry entry = new CellRefEntry(bookName, sheetIndex, ref.row1, ref.col1, ref.rowAbs,
                            ref.colAbs);
                    if (!entries.contains(entry)) {
                        entries.add(entry);
                    }
                    break;
                }
                case 4: {
                    CellRef ref = CellRefParser.fromStream(token, sheet);
                    if (shift) {
                        shiftRef(ref, rowDelta, colDelta);
                    }
                    // A plain area names the same sheet at both ends.
                    RangeRefEntry entry = new RangeRefEntry(bookName, sheetIndex, sheetIndex, ref.row1, ref.row2,
                            ref.col1, ref.col2, ref.rowAbs, ref.row2Abs, ref.colAbs, ref.col2Abs);
                    if (!entries.contains(entry)) {
                        entries.add(entry);
                    }
                    break;
                }
                case 17:
                case 18: {
                    CellRef ref = CellRefParser.fromStream(token, sheet);
                    if (shift) {
                        shiftRef(ref, rowDelta, colDelta);
                    }
                    Object[] refTarget = book.getRefTarget(ref.refIndex);
                    if (refTarget == null) {
                        break;
                    }
                    // A target with no Workbook is filed under the reference's book name joined to
                    // its book path, with both sheet indexes raised by one, so a sheet range of
                    // {0, 2} is recorded as sheets 1 to 3. A negative index in the range drops the
                    // reference.
                    if (refTarget[0] == null) {
                        int[] sheetRange = (int[]) refTarget[1];
                        int startSheet = sheetRange[0];
                        int endSheet = sheetRange[1];
                        if (startSheet >= 0 && endSheet >= 0) {
                            startSheet++;
                            endSheet++;
                            String externalName = ref.bookName.concat(ref.bookPath);
                            if (type == 17) {
                                CellRefEntry entry = new CellRefEntry(externalName, startSheet, ref.row1, ref.col1,
                                        ref.rowAbs, ref.colAbs);
                                if (!entries.contains(entry)) {
                                    entries.add(entry);
                                }
                                break;
                            }
                            RangeRefEntry entry = new RangeRefEntry(externalName, startSheet, endSheet, ref.row1,
                                    ref.row2, ref.col1, ref.col2, ref.rowAbs, ref.row2Abs, ref.colAbs, ref.col2Abs);
                            if (!entries.contains(entry)) {
                                entries.add(entry);
                            }
                        }
                        break;
                    }
                    Workbook target = (Workbook) refTarget[0];
                    int[] sheetRange = (int[]) refTarget[1];
                    int startSheet = sheetRange[0];
                    int endSheet = sheetRange[1];
                    // A resolved target needs both sheet indexes. A range spanning sheets gives
                    // one RangeRefEntry from the first sheet to the last, even for a single-cell
                    // type 17 token.
                    if (startSheet != -1 && endSheet != -1) {
                        if (startSheet != endSheet) {
                            SheetModel first = target.getSheetAt(startSheet);
                            SheetModel last = target.getSheetAt(endSheet);
                            if (first != null && last != null) {
                                RangeRefEntry entry = new RangeRefEntry(target.getDisplayName(), first.getIndex(),
                                        last.getIndex(), ref.row1, ref.row2, ref.col1, ref.col2, ref.rowAbs,
                                        ref.row2Abs, ref.colAbs, ref.col2Abs);
                                if (!entries.contains(entry)) {
                                    entries.add(entry);
                                }
                            }
                            break;
                        }
                        // On a single sheet the token keeps its shape: a cell entry for type 17
                        // and a one-sheet range entry for type 18.
                        SheetModel first = target.getSheetAt(startSheet);
                        if (first == null) {
                            break;
                        }
                        if (type == 17) {
                            CellRefEntry entry = new CellRefEntry(target.getDisplayName(), first.getIndex(), ref.row1,
                                    ref.col1, ref.rowAbs, ref.colAbs);
                            if (!entries.contains(entry)) {
                                entries.add(entry);
                            }
                            break;
                        }
                        RangeRefEntry entry = new RangeRefEntry(target.getDisplayName(), first.getIndex(),
                                first.getIndex(), ref.row1, ref.row2, ref.col1, ref.col2, ref.rowAbs, ref.row2Abs,
                                ref.colAbs, ref.col2Abs);
                        if (!entries.contains(entry)) {
                            entries.add(entry);
                        }
                    }
                    break;
                }
                case 107: {
                    // Local names are resolved on sheet and walked with the same deltas and shift
                    // setting.
                    Formula namedFormula = book.getNamedFormula(sheet,
                            book.getNameText(((NameToken) token).nameIndex & 0xFFFF));
                    // flag 2048 guards against recursive names
                    if (namedFormula != null && !namedFormula.hasFlag(2048)) {
                        namedFormula.setFlag(true, 2048);
                        collectRefEntries(entries, namedFormula.getTokens(), shift, rowDelta, colDelta, book, sheet);
                        namedFormula.setFlag(false, 2048);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Writes the fields into data from offset 0 in the order short1, short2, short3, byte1,
     * short4, byte2 and finally intValue. Each write starts at the position the shared byteWriter
     * reached after the previous one, and the int comes last even though it is the first
     * parameter.
     */
    static void writeRecord(int intValue, int short1, int short2, int short3, int byte1, int short4, int byte2,
            byte[] data) {
        byteWriter.writeShort(short1, 0, data);
        byteWriter.writeShort(short2, byteWriter.position(), data);
        byteWriter.writeShort(short3, byteWriter.position(), data);
        byteWriter.writeByte(byte1, byteWriter.position(), data);
        byteWriter.writeShort(short4, byteWriter.position(), data);
        byteWriter.writeByte(byte2, byteWriter.position(), data);
        byteWriter.writeInt(intValue, byteWriter.position(), data);
    }

    /**
     * Writes the same record as writeRecord, followed by one more byte: 1 for true and 0 for
     * false, at the position byteWriter reached.
     */
    static void writeRecordWithFlag(int intValue, int short1, int short2, int short3, int byte1, int short4,
            int byte2, boolean flag, byte[] data) {
        writeRecord(intValue, short1, short2, short3, byte1, short4, byte2, data);
        byteWriter.writeByte(flag ? 1 : 0, byteWriter.position(), data);
    }

    /**
     * Replaces in place every cell, area or 3D reference token that fillHelper.checkToken rejects
     * with errorToken; other tokens are left alone. book is passed as both book arguments of
     * checkToken.
     */
    public static void removeDisallowedRefs(Workbook book, CellValue[] tokens, RefShifter fillHelper) {
        int tokenCount = tokens.length;
        BookRegistry books = book.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                // Loads this token into CellFormatState before the check, the order that every
                // rewrite in this class keeps.
                CellFormatState.loadFromCell(books, token);
                if (!fillHelper.checkToken(token, book, book)) {
                    tokens[i] = errorToken;
                }
            }
        }
    }

    /**
     * Runs fillHelper.adjustToken over the reference tokens on sheets fillHelper includes. Plain
     * cell and area tokens are checked against sheetIndex, and 3D tokens against the first sheet
     * CellFormatState resolves in book. Rejected tokens become errorToken. The result packs two
     * bits: 2 when any token was replaced and 1 when an adjusted token had a last row, last column
     * or last sheet, so 3 means both.
     */
    public static int filterTokens(Workbook book, Workbook sourceBook, int sheetIndex,
            Formula formula, RefShifter fillHelper) {
        boolean removed = false;
        boolean hasRange = false;
        // tokens is the formula's own array, so replacements show in formula directly.
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        BookRegistry books = book.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                CellFormatState.loadFromCell(books, token);
                // For this token these give its last row and last column, or -1 when it has none.
                int lastRow = CellFormatState.getBorderStyle();
                int lastCol = CellFormatState.getFontSize();
                if ((tokenType != 3 && tokenType != 4 || fillHelper.isSheetIncluded(sheetIndex))
                        && (tokenType != 17 && tokenType != 18
                        || fillHelper.isSheetIncluded(CellFormatState.getCachedRow(book)))) {
                    // -1 in all three places means a single cell on a single sheet.
                    if (lastRow != -1 || lastCol != -1 || CellFormatState.getCachedCol(book) != -1) {
                        hasRange = true;
                    }
                    // Interned tokens are shared instances from the intern cache, so they are
                    // cloned and unmarked before adjustToken changes them. Otherwise the change
                    // would reach every formula holding that instance.
                    if (token.interned) {
                        token = (CellValue) token.clone();
                        token.interned = false;
                        tokens[i] = token;
                    }
                    if (!fillHelper.adjustToken(token, book, sourceBook)) {
                        tokens[i] = errorToken;
                        removed = true;
                    }
                }
            }
        }
        return (removed ? 1 : 0) << 1 | (hasRange ? 1 : 0);
    }

    /**
     * Works like filterTokens but returns nothing. Each reference token is loaded through
     * sourceBook's registry and, if interned, replaced by a private clone. It is then handed to
     * adjustToken when CellFormatState gives a first sheet in book or fillHelper includes
     * sheetIndex, and a rejection puts errorToken in its slot.
     */
    public static void removeForbiddenRefs(Workbook book, Workbook sourceBook,
            int sheetIndex, Formula formula, RefShifter fillHelper) {
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        BookRegistry books = sourceBook.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                CellFormatState.loadFromCell(books, token);
                if (token.interned) {
                    token = (CellValue) token.clone();
                    token.interned = false;
                    tokens[i] = token;
                }
                if ((CellFormatState.getCachedRow(book) != -1 || CellFormatState.getCachedRow(book) != -1
                        || fillHelper.isSheetIncluded(sheetIndex))
                        && !fillHelper.adjustToken(token, book, sourceBook)) {
                    tokens[i] = errorToken;
                }
            }
        }
    }

    /**
     * Moves the relative parts of ref. A corner pushed off the sheet becomes -1,-1 instead of
     * wrapping, and the ends are not reordered.
     */
    static void shiftRef(CellRef ref, int rowDelta, int colDelta) {
        applyShift(ref, rowDelta, colDelta, false, false);
    }

    /**
     * Moves ref and keeps the area ordered: first and last rows and columns that crossed during
     * the shift are swapped. wrap chooses between wrapping and marking off-sheet corners with -1.
     */
    static void shiftRefKeepSize(CellRef ref, int rowDelta, int colDelta, boolean wrap) {
        applyShift(ref, rowDelta, colDelta, wrap, true);
    }

    /**
     * Moves the relative parts with wrapping and no reordering. As with every applyShift call,
     * absolute parts stay where they are.
     */
    public static void shiftRefAbsolute(CellRef ref, int rowDelta, int colDelta) {
        applyShift(ref, rowDelta, colDelta, true, false);
    }

    /**
     * Shared body of the three shift helpers; only parts whose absolute flag is clear move. Rows
     * run from 0 to 1048575 and columns from 0 to 16383. A corner that leaves that range is set to
     * -1,-1 when wrap is false. Otherwise it is folded back with a bit mask, which equals taking
     * the value modulo the row or column count: row -2 becomes 1048574 and column 16384 becomes 0.
     */
    public static void applyShift(CellRef ref, int rowDelta, int colDelta,
            boolean wrap, boolean swapRanges) {
        if (rowDelta == 0 && colDelta == 0) {
            return;
        }
        if (!ref.rowAbs) {
            ref.row1 += rowDelta;
        }
        if (!ref.colAbs) {
            ref.col1 += colDelta;
        }
        if (ref.row1 < 0 || ref.row1 > 1048575 || ref.col1 < 0 || ref.col1 > 16383) {
            if (!wrap) {
                ref.row1 = -1;
                ref.col1 = -1;
                // Returning here leaves the second corner unshifted; callers read -1 in row1 or
                // col1 as a lost reference.
                return;
            }
            ref.row1 = (ref.row1 & 1048575);
            ref.col1 = (ref.col1 & 16383);
        }
        // Types 3 and 17 have one corner, so the second one is left alone.
        if (ref.getType() == 3 || ref.getType() == 17) {
            return;
        }
        if (!ref.row2Abs) {
            ref.row2 += rowDelta;
        }
        if (!ref.col2Abs) {
            ref.col2 += colDelta;
        }
        if (ref.row2 < 0 || ref.row2 > 1048575 || ref.col2 < 0 || ref.col2 > 16383) {
            if (!wrap) {
                ref.row2 = -1;
                ref.col2 = -1;
                return;
            }
            ref.row2 = (ref.row2 & 1048575);
            ref.col2 = (ref.col2 & 16383);
        }
        // Keeps row1 <= row2 and col1 <= col2 when an absolute end and a relative end cross. For
        // example, row1 = 4 absolute and row2 = 8 relative shifted by -6 gives row2 = 2, so the
        // pair becomes 2..4.
        if (swapRanges) {
            if (ref.row1 > ref.row2) {
                int tmp = ref.row1;
                ref.row1 = ref.row2;
                ref.row2 = tmp;
            }
            if (ref.col1 > ref.col2) {
                int tmp = ref.col1;
                ref.col1 = ref.col2;
                ref.col2 = tmp;
            }
        }
    }

    /**
     * Adjusts a moved formula's references when cells move from fromBlock to toBlock. References
     * that a move would cut apart become error tokens and CellPasteHelper.needsRefresh is set. Name
     * indexes are matched by text in the destination book. Works on a clone of value.
     */
    public static Object adjustForMove(CellBlock fromBlock, CellBlock toBlock, Object value, Workbook book,
            SheetModel sheet) {
        if (value instanceof Formula) {
            // value is cloned first, so every change below lands in the clone's token array.
            Formula formula = (Formula) ((ValueHolder) value).clone();
            CellValue[] tokens = formula.getTokens();
            // Holds the bounds {firstRow, firstCol, lastRow, lastCol} of references that lie
            // inside both blocks. The second pass leaves unchanged any reference that encloses one
            // of these.
            Vector innerRanges = new Vector();
            int toRow = toBlock.row;
            int toCol = toBlock.col;
            // Last rows and columns are inclusive: a block at row 10 with rowCount 3 ends at row
            // 12.
            int toLastRow = toRow + toBlock.rowCount - 1;
            int toLastCol = toCol + toBlock.colCount - 1;
            int fromRow = fromBlock.row;
            int fromCol = fromBlock.col;
            int fromLastRow = fromRow + fromBlock.rowCount - 1;
            int fromLastCol = fromCol + fromBlock.colCount - 1;
            String toBookName = toBlock.bookName;
            String fromBookName = fromBlock.bookName;
            int toSheet = toBlock.sheetIndex;
            int fromSheet = fromBlock.sheetIndex;
            // Shift from source to destination. The second pass uses it to test whether a moved
            // slice outruns the reference.
            int rowShift = toRow - fromRow;
            int colShift = toCol - fromCol;
            Workbook toBook = toBlock.getSourceSheet();
            Workbook fromBook = fromBlock.getSourceSheet();
            int[] selectedSheets = toBook.getSelectedSheetIndexes();
            BookRegistry books = toBook.getDocument().getApp().getBookRegistry();
            // Selected sheet indexes are stored as string keys. A reference counts only if every
            // sheet in its range is selected.
            Hashtable selected = new Hashtable();
            for (int i = 0; i < selectedSheets.length; i++) {
                selected.put(String.valueOf(selectedSheets[i]), String.valueOf(selectedSheets[i]));
            }
            int tokenCount = tokens.length;
            // first pass: references lying inside both the source and the destination block
            for (int i = 0; i < tokenCount; i++) {
                CellValue token = tokens[i];
                switch (token.getType()) {
                    case 3:
                    case 4:
                    case 17:
                    case 18: {
                        CellFormatState.loadFromCell(books, token);
                        String sheetBook = CellFormatState.getFormulaText(book);
                        String refBook = sheetBook != null && sheetBook.length() != 0 ? sheetBook
                                : book.getDisplayName();
                        // Sheet bounds of -1 mean the token names no sheet of its own; they fall
                        // back to toSheet below.
                        int firstSheet = CellFormatState.getCachedRow(book);
                        int lastSheet = CellFormatState.getCachedCol(book);
                        CellRef ref = CellRefParser.fromStream(token, sheet);
                        int firstRow = ref.row1;
                        int lastRow = Math.max(ref.row2, firstRow);
                        int firstCol = ref.col1;
                        int lastCol = Math.max(ref.col2, firstCol);
                        boolean allSelected = true;
                        int start = firstSheet == -1 ? toSheet : firstSheet;
                        int end = lastSheet == -1 ? toSheet : lastSheet;
                        // low and high put the two sheet bounds in order, so a range written
                        // last-to-first is scanned the same way.
                        int low = start > end ? end : start;
                        int high = low < end ? end : low;
                        for (int s = low; s <= high; s++) {
                            if (selected.get(String.valueOf(s)) == null) {
                                allSelected = false;
                                break;
                            }
                        }
                        // Only references whose sheet range is all selected, whose book is the
                        // source book and whose first sheet is the source sheet qualify.
                        boolean sameSheet = allSelected && fromBookName.equals(refBook) && low == fromSheet;
                        if (firstRow >= fromRow && lastRow <= fromLastRow && firstCol >= fromCol
                                && lastCol <= fromLastCol && firstRow >= toRow && lastRow <= toLastRow
                                && firstCol >= toCol && lastCol <= toLastCol && sameSheet) {
                            innerRanges.add(new int[]{firstRow, firstCol, lastRow, lastCol});
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            for (int i = 0; i < tokenCount; i++) {
                CellValue token = tokens[i];
                short tokenType = token.getType();
                if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                    CellFormatState.loadFromCell(books, token);
                    boolean remove = false;
                    int refIdx = CellFormatState.getFormulaIndex();
                    String sheetBook = CellFormatState.getFormulaText(book);
                    String refBook = sheetBook != null && sheetBook.length() != 0 ? sheetBook : book.getDisplayName();
                    int firstSheet = CellFormatState.getCachedRow(book);
                    int lastSheet = CellFormatState.getCachedCol(book);
                    // A token without a ref index is a plain reference on sheet itself.
                    if (refIdx == -1) {
                        firstSheet = sheet.getIndex();
                        lastSheet = sheet.getIndex();
                    }
                    int start = firstSheet == -1 ? toSheet : firstSheet;
                    int end = lastSheet == -1 ? toSheet : lastSheet;
                    int low = start > end ? end : start;
                    int high = low < end ? end : low;
                    boolean allSelected = true;
                    for (int s = low; s <= high; s++) {
                        if (selected.get(String.valueOf(s)) == null) {
                            allSelected = false;
                            break;
                        }
                    }
                    // References outside the destination book or sheet range, or touching an
                    // unselected sheet, are skipped entirely, including the updateRefChange call
                    // that other 3D tokens get below.
                    if (!allSelected || !toBookName.equals(refBook) || !toBookName.equals(refBook)
                            || toSheet < low || toSheet > high) {
                        continue;
                    }
                    // These give the reference's first and last row and column as loaded. Math.max
                    // raises a single cell's -1 last row or column to its first.
                    int firstRow = CellFormatState.getAlignment();
                    int lastRow = Math.max(CellFormatState.getBorderStyle(), firstRow);
                    int firstCol = CellFormatState.getIndentLevel();
                    int lastCol = Math.max(CellFormatState.getFontSize(), firstCol);
                    // Kept unchanged: a reference on the source sheet of the source book whose
                    // columns lie within both blocks and whose first or last row lies inside the
                    // source block, under further tests on the destination rows, or the same with
                    // rows and columns exchanged.
                    if (firstCol >= toCol && lastCol <= toLastCol && firstCol >= fromCol && lastCol <= fromLastCol
                            && low == fromSheet && fromBookName.equals(refBook)
                            ? fromRow <= firstRow && fromLastRow >= firstRow && fromLastRow >= toRow
                            && toLastRow <= lastRow
                            || fromRow <= lastRow && fromLastRow >= lastRow && fromRow <= toLastRow && toRow >= firstRow
                            : firstRow >= toRow && lastRow <= toLastRow && firstRow >= fromRow && lastRow <= fromLastRow
                            && low == fromSheet && fromBookName.equals(refBook)
                            && (fromCol <= firstCol && fromLastCol >= firstCol && fromLastCol >= toCol
                            && toLastCol <= lastCol
                            || fromCol <= lastCol && fromLastCol >= lastCol && fromCol <= toLastCol
                            && toCol >= firstCol)) {
                        continue;
                    }
                    // A reference that encloses a range found in the first pass stays as it is.
                    int size = innerRanges.size();
                    if (size > 0) {
                        boolean inside = false;
                        for (int r = 0; r < size; r++) {
                            int[] range = (int[]) innerRanges.get(r);
                            if (range[1] >= firstCol && range[3] <= lastCol && range[0] >= firstRow
                                    && range[2] <= lastRow) {
                                inside = true;
                                break;
                            }
                        }
                        if (inside) {
                            continue;
                        }
                    }
                    // Case one: the destination block covers the whole reference. The reference is
                    // removed unless, on its own sheet and book, the source block spans its rows
                    // and has a column edge inside it, or spans its columns and has a row edge
                    // inside it.
                    if (toCol <= firstCol && toLastCol >= lastCol && toRow <= firstRow && toLastRow >= lastRow) {
                        if (fromRow <= firstRow && fromLastRow >= lastRow
                                && (fromCol >= firstCol && fromCol <= lastCol
                                || fromLastCol >= firstCol && fromLastCol <= lastCol)
                                && fromBookName.equals(refBook) && low == fromSheet
                                || fromCol <= firstCol && fromLastCol >= lastCol
                                && (fromRow >= firstRow && fromRow <= lastRow
                                || fromLastRow >= firstRow && fromLastRow <= lastRow)
                                && fromBookName.equals(refBook) && low == fromSheet) {
                            continue;
                        }
                        remove = true;
                    } else if (toCol <= firstCol && toLastCol >= lastCol
                            && (toRow >= firstRow && toRow <= lastRow || toLastRow >= firstRow && toLastRow <= lastRow)) {
                        // Case two: the destination spans the reference's columns and one of its
                        // row edges lands inside it. When both blocks sit inside the reference's
                        // rows on its sheet and book, the reference survives unless the moved
                        // slice starts at its first row or ends at its last row and is shorter
                        // than the shift. For example, rows 10..20 with a source at rows 10..12
                        // moved 5 rows fails 3 >= 5 and is removed.
                        if (fromRow >= firstRow && fromLastRow <= lastRow && toRow >= firstRow && toLastRow <= lastRow
                                && fromCol <= firstCol && fromLastCol >= lastCol && fromBookName.equals(refBook)
                                && low == fromSheet) {
                            if (!(fromRow == firstRow && fromLastRow - firstRow + 1 < Math.abs(rowShift))
                                    && (fromLastRow != lastRow || lastRow - fromRow + 1 >= Math.abs(rowShift))) {
                                continue;
                            }
                        } else if (fromLastRow >= firstRow && fromRow <= lastRow && fromCol <= firstCol
                                && fromLastCol >= lastCol || toRow < firstRow || toLastRow > lastRow
                                ? (!fromBookName.equals(refBook) || low != fromSheet)
                                && (toRow > firstRow || toLastRow < firstRow) && (toRow > lastRow || toLastRow < lastRow)
                                : toRow != firstRow && toLastRow != lastRow) {
                            // When the source overlaps the reference or the destination reaches
                            // past it, the reference survives only if it is on another sheet or
                            // book and neither of its row edges lies inside the destination rows.
                            // Otherwise it survives unless the destination starts on its first row
                            // or ends on its last row.
                            continue;
                        }
                        remove = true;
                    } else if (toRow <= firstRow && toLastRow >= lastRow
                            && (toCol >= firstCol && toCol <= lastCol || toLastCol >= firstCol && toLastCol <= lastCol)) {
                        // Case three mirrors case two with rows and columns exchanged, using
                        // colShift in place of rowShift.
                        if (fromCol >= firstCol && fromLastCol <= lastCol && toCol >= firstCol && toLastCol <= lastCol
                                && fromRow <= firstRow && fromLastRow >= lastRow && fromBookName.equals(refBook)
                                && low == fromSheet) {
                            if (!(fromCol == firstCol && fromLastCol - firstCol + 1 < Math.abs(colShift))
                                    && (fromLastCol != lastCol || lastCol - fromCol + 1 >= Math.abs(colShift))) {
                                continue;
                            }
                        } else if (fromLastCol >= firstCol && fromCol <= lastCol && fromRow <= firstRow
                                && fromLastRow >= lastRow || toCol < firstCol || toLastCol > lastCol
                                ? (!fromBookName.equals(refBook) || low != fromSheet)
                                && (toCol > firstCol || toLastCol < firstCol) && (toCol > lastCol || toLastCol < lastCol)
                                : toCol != firstCol && toLastCol != lastCol) {
                            continue;
                        }
                        remove = true;
                    }
                    // The error token replaces the reference in the clone only; value itself is
                    // untouched.
                    if (remove) {
                        tokens[i] = errorToken;
                        CellPasteHelper.needsRefresh = true;
                        continue;
                    }
                }
                // Name indexes are carried over by text: the name is read from fromBook and looked
                // up in toBook with findNameIndex.
                if (tokenType == 107) {
                    NameToken nameToken = (NameToken) token;
                    nameToken.nameIndex = toBook.findNameIndex(
                            fromBook.getNameText(nameToken.nameIndex & 0xFFFF));
                } else if (tokenType == 17) {
                    // 3D tokens report their bounds to book's ref table through updateRefChange.
                    updateRefChange(book, tokenType, token);
                } else if (tokenType == 18) {
                    updateRefChange(book, tokenType, token);
                }
            }
            return formula;
        }
        return value;
    }

    /**
     * A copy of formula with its relative references moved by rowDelta and colDelta, for the cell
     * origRow, origCol of sheet. Absolute references stay: offsetTokens moves only relative ones,
     * which is what keepAbsolute and adjustRelative ask for in every call made with them.
     */
    public static Formula offset(Formula formula, int rowDelta, int colDelta, SheetModel sheet,
            int origRow, int origCol, boolean keepAbsolute, boolean adjustRelative) {
        // Cloning first leaves the caller's formula untouched; offsetFormulaAt then works on the
        // copy.
        Formula copy = (Formula) ((ValueHolder) formula).clone();
        return offsetFormulaAt(copy, rowDelta, colDelta, sheet, origRow, origCol);
    }

    /**
     * Passes no sheet. For formulas other than types 1 and 3, the tokens of formula itself are
     * changed without a clone. A type 1 formula reaches expandSharedFormula, which reads its
     * region from the sheet.
     */
    public static Formula offsetFormula(Formula formula, int rowDelta, int colDelta) {
        return offsetFormulaAt(formula, rowDelta, colDelta, null, 0, 0);
    }

    /**
     * Type 3 returns null. Type 1 gives a new formula of the cell's own: the region's formula
     * moved to origRow, origCol, then shifted by the delta.
     */
    private static Formula offsetFormulaAt(Formula formula, int rowDelta, int colDelta,
            SheetModel sheet, int origRow, int origCol) {
        if (formula.getType() == 3) {
            return null;
        }
        CellValue[] tokens;
        if (formula.getType() == 1) {
            // a shared formula is offset as the cell's own: its region's formula moved to the cell
            formula = expandSharedFormula(formula, sheet, origRow, origCol);
            tokens = formula.getTokens();
        } else {
            tokens = formula.getTokens();
        }
        // Tokens are changed in place. For type 1 they belong to the fresh copy from
        // expandSharedFormula, and for other types to the formula passed in.
        offsetTokens(tokens, rowDelta, colDelta);
        return formula;
    }

    /**
     * Adjusts a copied formula's references for a paste from fromBlock to toBlock. A reference
     * that lies wholly inside the source block moves with it. An area with only one edge inside
     * the source can stretch or shrink only when the paste stays on the same sheet and book and
     * moves along that one axis. Otherwise it becomes an error token and
     * CellPasteHelper.needsRefresh is set. Works on a clone of value.
     */
    public static Object adjustForPaste(CellBlock fromBlock, CellBlock toBlock, Object value, Workbook book,
            SheetModel sheet, boolean removeCrossBook) {
        if (value instanceof Formula) {
            // The clone takes all later changes, so value keeps its original tokens.
            Formula formula = (Formula) ((ValueHolder) value).clone();
            CellValue[] tokens = formula.getTokens();
            int fromRow = fromBlock.row;
            int fromCol = fromBlock.col;
            int fromLastRow = fromRow + fromBlock.rowCount - 1;
            int fromLastCol = fromCol + fromBlock.colCount - 1;
            int rowShift = toBlock.row - fromRow;
            int colShift = toBlock.col - fromCol;
            String toBookTitle = toBlock.getBookTitle();
            Workbook toBook = toBlock.getSourceSheet();
            int toSheet = toBlock.getSheetPosition();
            String fromBookTitle = fromBlock.getBookTitle();
            int fromSheet = fromBlock.getSheetPosition();
            Workbook fromBook = fromBlock.getSourceSheet();
            // Selection is read from the source book here, whereas adjustForMove reads the
            // destination book's.
            int[] selectedSheets = fromBook.getSelectedSheetIndexes();
            Arrays.sort(selectedSheets);
            Hashtable selected = new Hashtable();
            for (int i = 0; i < selectedSheets.length; i++) {
                selected.put(String.valueOf(selectedSheets[i]), String.valueOf(selectedSheets[i]));
            }
            int tokenCount = tokens.length;
            BookRegistry books = fromBook.getDocument().getApp().getBookRegistry();
            for (int i = 0; i < tokenCount; i++) {
                CellValue token = tokens[i];
                short tokenType = token.getType();
                if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                    CellFormatState.loadFromCell(books, token);
                    int refIdx = CellFormatState.getFormulaIndex();
                    boolean moved = false;
                    String sheetBook = CellFormatState.getFormulaText(book);
                    String refBook = sheetBook != null && sheetBook.length() != 0 ? sheetBook : book.getDisplayName();
                    int firstSheet = CellFormatState.getCachedRow(book);
                    int lastSheet = CellFormatState.getCachedCol(book);
                    // Plain references take sheet's index as their sheet.
                    if (refIdx == -1) {
                        firstSheet = sheet.getIndex();
                        lastSheet = sheet.getIndex();
                    }
                    int start = firstSheet == -1 ? fromSheet : firstSheet;
                    int end = lastSheet == -1 ? fromSheet : lastSheet;
                    int low = start > end ? end : start;
                    int high = low < end ? end : low;
                    // Only references into the source book whose sheet range includes the source
                    // sheet are adjusted, and a multi-sheet range must end on the source sheet.
                    // Others keep their coordinates.
                    if (fromSheet != high && low != high || !fromBookTitle.equals(refBook)
                            || !fromBookTitle.equals(refBook) || fromBlock.getSheetPosition() < low
                            || fromBlock.getSheetPosition() > high) {
                        continue;
                    }
                    int firstRow = CellFormatState.getAlignment();
                    int lastRow = CellFormatState.getBorderStyle();
                    int firstCol = CellFormatState.getIndentLevel();
                    int lastCol = CellFormatState.getFontSize();
                    // A last row of -1 marks a single cell. It is cut whenever removeCrossBook is
                    // set and the books differ; otherwise it moves only if it lies inside the
                    // source block.
                    if (lastRow == -1) {
                        if (removeCrossBook && !toBookTitle.equals(fromBookTitle)) {
                            CellPasteHelper.needsRefresh = true;
                            tokens[i] = errorToken;
                            continue;
                        }
                        if (firstRow >= fromRow && firstRow <= fromLastRow && firstCol >= fromCol
                                && firstCol <= fromLastCol) {
                            firstRow += rowShift;
                            firstCol += colShift;
                            CellFormatState.setIndent(firstRow, token);
                            CellFormatState.setBorderWidth(firstCol, token);
                            moved = true;
                        }
                    } else {
                        boolean remove = false;
                        // An area wholly inside the source block moves all four edges by the paste
                        // offset, unless removeCrossBook cuts it on a paste to another book.
                        if (firstRow >= fromRow && lastRow <= fromLastRow && firstCol >= fromCol
                                && lastCol <= fromLastCol) {
                            if (removeCrossBook && !toBookTitle.equals(fromBookTitle)) {
                                remove = true;
                            } else {
                                firstRow += rowShift;
                                firstCol += colShift;
                                lastRow += rowShift;
                                lastCol += colShift;
                                CellFormatState.setIndent(firstRow, token);
                                CellFormatState.setRotation(lastRow, token);
                                CellFormatState.setBorderWidth(firstCol, token);
                                CellFormatState.setBorderColor(lastCol, token);
                                moved = true;
                            }
                        } else if (fromCol <= firstCol && fromLastCol >= lastCol) {
                            if (fromLastRow >= lastRow && fromRow >= firstRow && fromRow <= lastRow) {
                                if (colShift == 0 && fromSheet == toSheet && fromBookTitle.equals(toBookTitle)
                                        && lastRow + rowShift >= firstRow
                                        && (rowShift >= 0 || Math.abs(rowShift) <= lastRow - fromRow + 1)) {
                                    if (lastRow + rowShift >= firstRow) {
                                        lastRow += rowShift;
                                        CellFormatState.setRotation(lastRow, token);
                                    }
                                } else {
                                    remove = true;
                                }
                            } else if (fromRow <= firstRow && fromLastRow >= firstRow && fromLastRow < lastRow) {
                                if (colShift == 0 && fromSheet == toSheet && fromBookTitle.equals(toBookTitle)
                                        && firstRow + rowShift <= lastRow
                                        && (rowShift <= 0 || Math.abs(rowShift) <= fromLastRow - firstRow + 1)) {
                                    if (firstRow + rowShift <= lastRow) {
                                        firstRow += rowShift;
                                        CellFormatState.setIndent(firstRow, token);
                                    }
                                } else {
                                    remove = true;
                                }
                            }
                        } else if (fromRow <= firstRow && fromLastRow >= lastRow) {
                            if (fromLastCol >= lastCol && fromCol >= firstCol && fromCol <= lastCol) {
                                if (rowShift == 0 && fromSheet == toSheet && fromBookTitle.equals(toBookTitle)
                                        && lastCol + colShift >= firstCol
                                        && (colShift >= 0 || Math.abs(colShift) <= lastCol - fromCol + 1)) {
                                    if (lastCol + colShift >= firstCol) {
                                        lastCol += colShift;
                                        CellFormatState.setBorderColor(lastCol, token);
                                    }
                                } else {
                                    remove = true;
                                }
                            } else if (fromCol <= firstCol && fromLastCol >= firstCol && fromLastCol < lastCol) {
                                if (rowShift == 0 && fromSheet == toSheet && fromBookTitle.equals(toBookTitle)
                                        && firstCol + colShift <= lastCol
                                        && (colShift <= 0 || Math.abs(colShift) <= fromLastCol - firstCol + 1)) {
                                    if (firstCol + colShift <= lastCol) {
                                        firstCol += colShift;
                                        CellFormatState.setBorderWidth(firstCol, token);
                                    }
                                } else {
                                    remove = true;
                                }
                            }
                        }
                        if (remove) {
                            tokens[i] = errorToken;
                            CellPasteHelper.needsRefresh = true;
                            continue;
                        }
                    }
                    // Plain references that moved to another sheet or book are rebuilt as 3D
                    // tokens pointing at the destination sheet through a new ref index in book,
                    // with their absolute flags passed negated.
                    if (tokenType != 17 && tokenType != 18) {
                        if (moved && (fromSheet != toSheet || !fromBookTitle.equals(toBookTitle))) {
                            boolean rowAbs = CellFormatState.isWrap();
                            boolean colAbs = CellFormatState.isHidden();
                            boolean lastRowAbs = CellFormatState.isShrink();
                            boolean lastColAbs = CellFormatState.isItalic();
                            int newRefIdx = book.addRefIndex(toBook.getBookName(), toBook.getBookPath(),
                                    toBook.getSheetByIndex(toSheet).getName(), toBook.getSheetByIndex(toSheet).getName());
                            if (tokenType == 3) {
                                Ref3dToken ref3d = new Ref3dToken(firstRow, firstCol, !rowAbs, !colAbs);
                                ref3d.setRefIndex(newRefIdx);
                                tokens[i] = ref3d;
                            } else if (tokenType == 4) {
                                Area3dToken area = new Area3dToken(firstRow, firstCol, lastRow, lastCol, !rowAbs,
                                        !colAbs, !lastRowAbs, !lastColAbs);
                                area.setRefIndex(newRefIdx);
                                tokens[i] = area;
                            }
                        }
                    } else {
                        // 3D references keep their token. If the paste leaves the source sheet or
                        // book, each end of the sheet range is checked on its own: an end equal to
                        // fromSheet moves to toSheet under a new ref index. Unresolved targets are
                        // left as they are.
                        Object[] refTarget = book.getRefTarget(CellFormatState.getFormulaIndex());
                        if (refTarget == null || refTarget[0] == null) {
                            continue;
                        }
                        Workbook target = (Workbook) refTarget[0];
                        int[] sheetRange = (int[]) refTarget[1];
                        int startSheet = target.getRefSheetIndex(sheetRange[0]);
                        int endSheet = target.getRefSheetIndex(sheetRange[1]);
                        if (moved && (!fromBookTitle.equals(toBookTitle) || fromSheet != toSheet)
                                && startSheet != -1 && endSheet != -1) {
                            int newStart = startSheet == fromSheet ? toSheet : startSheet;
                            int newEnd = endSheet == fromSheet ? toSheet : endSheet;
                            int newRefIdx = book.addRefIndex(toBook.getBookName(), toBook.getBookPath(),
                                    toBook.getSheetByIndex(newStart).getName(), toBook.getSheetByIndex(newEnd).getName());
                            if (tokenType == 17) {
                                ((Ref3dToken) token).refIndex = newRefIdx;
                            } else {
                                ((Area3dToken) token).refIndex = newRefIdx;
                            }
                        }
                    }
                }
                // As in adjustForMove, name tokens and the 3D tokens that were not skipped above
                // are then remapped into the destination.
                if (tokenType == 107) {
                    NameToken nameToken = (NameToken) token;
                    nameToken.nameIndex = toBook.findNameIndex(
                            fromBook.getNameText(nameToken.nameIndex & 0xFFFF));
                } else if (tokenType == 17) {
                    updateRefChange(book, tokenType, token);
                } else if (tokenType == 18) {
                    updateRefChange(book, tokenType, token);
                }
            }
            return formula;
        }
        return value;
    }

    /**
     * Adds the deltas to the relative parts of each cell, area and 3D token in place, with no
     * range check. An area spanning every row (0 to 1048575) ignores rowDelta, and one spanning
     * every column (0 to 16383) ignores colDelta, so whole-column and whole-row references stay
     * whole.
     */
    private static void offsetTokens(CellValue[] tokens, int rowDelta, int colDelta) {
        if (rowDelta == 0 && colDelta == 0) {
            return;
        }
        for (CellValue token : tokens) {
            switch (token.getType()) {
                case 3:
                case 17: {
                    NumberCell cell = (NumberCell) token;
                    if (cell.rowRelative && rowDelta != 0) {
                        cell.row += rowDelta;
                    }
                    if (cell.colRelative && colDelta != 0) {
                        // the evaluator reads column (RefOperand), the writer col: both move
                        cell.column = cell.col += colDelta;
                    }
                    break;
                }

                case 4:
                case 18: {
                    AreaRef area = (AreaRef) token;
                    if (rowDelta != 0 && (area.firstRow != 0 || area.lastRow != 1048575)) {
                        if (area.firstRowRelative) {
                            area.firstRow += rowDelta;
                        }
                        if (area.lastRowRelative) {
                            area.lastRow += rowDelta;
                        }
                    }
                    if (colDelta != 0 && (area.firstCol != 0 || area.lastCol != 16383)) {
                        if (area.firstColRelative) {
                            area.firstCol += colDelta;
                        }
                        if (area.lastColRelative) {
                            area.lastCol += colDelta;
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Rewrites a formula's references for a copy between books. Plain cell and area references
     * become 3D references to the sheet at originalSheetIdx in the book given by bookName and
     * bookPath, and 3D references to a resolved workbook are registered again. A type 3 formula
     * gives its value instead, unless it is a defined name whose two sheet indexes match. Tokens
     * are changed in place and value itself is returned.
     */
    public static Object rebaseFormula(Workbook originalBook, Workbook sourceBook,
            Object value, String bookPath, String bookName,
            int originalSheetIdx, int sourceSheetIdx, boolean isDefinedName) {
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            if (formula.getType() == 3 && (!isDefinedName || originalSheetIdx != sourceSheetIdx)) {
                return formula.getValue();
            }
            CellValue[] tokens = formula.getTokens();
            int tokenCount = tokens.length;
            BookRegistry books = sourceBook.getDocument().getApp().getBookRegistry();
            for (int i = 0; i < tokenCount; i++) {
                CellValue token = tokens[i];
                short type = token.getType();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    CellFormatState.loadFromCell(books, token);
                    int startSheet = -1;
                    int endSheet = -1;
                    Workbook externalBook = null;
                    if (type == 17 || type == 18) {
                        Object[] refTarget = originalBook.getRefTarget(CellFormatState.getFormulaIndex());
                        if (refTarget == null || refTarget[0] == null) {
                            // 3D references whose target has no Workbook are left unchanged.
                            continue;
                        }
                        externalBook = (Workbook) refTarget[0];
                        int[] sheetRange = (int[]) refTarget[1];
                        startSheet = externalBook.getRefSheetIndex(sheetRange[0]);
                        endSheet = externalBook.getRefSheetIndex(sheetRange[1]);
                    }
                    // For a defined name, only plain references change, only when the two sheet
                    // indexes differ, and the new ref index is added to originalBook. Otherwise
                    // the ref index goes into sourceBook, and each rewritten token's bounds are
                    // registered there through updateRefChange.
                    if (isDefinedName) {
                        if (originalSheetIdx != sourceSheetIdx) {
                            int row = CellFormatState.getAlignment();
                            int col = CellFormatState.getIndentLevel();
                            boolean rowAbs = CellFormatState.isWrap();
                            boolean colAbs = CellFormatState.isHidden();
                            if (type == 3) {
                                String sheetName = originalBook.getSheetByIndex(originalSheetIdx).getName();
                                int newRefIdx = originalBook.addRefIndex(bookName, bookPath, sheetName, sheetName);
                                Ref3dToken ref3d = new Ref3dToken(row, col, !rowAbs, !colAbs);
                                ref3d.setRefIndex(newRefIdx);
                                tokens[i] = ref3d;
                            } else if (type == 4) {
                                int lastRow = CellFormatState.getBorderStyle();
                                int lastCol = CellFormatState.getFontSize();
                                boolean lastRowAbs = CellFormatState.isShrink();
                                boolean lastColAbs = CellFormatState.isItalic();
                                String sheetName = originalBook.getSheetByIndex(originalSheetIdx).getName();
                                int newRefIdx = originalBook.addRefIndex(bookName, bookPath, sheetName, sheetName);
                                Area3dToken area = new Area3dToken(row, col, lastRow, lastCol, !rowAbs, !colAbs,
                                        !lastRowAbs, !lastColAbs);
                                area.setRefIndex(newRefIdx);
                                tokens[i] = area;
                            }
                        }
                    } else {
                        int row = CellFormatState.getAlignment();
                        int col = CellFormatState.getIndentLevel();
                        boolean rowAbs = CellFormatState.isWrap();
                        boolean colAbs = CellFormatState.isHidden();
                        if (externalBook != null) {
                            String startSheetName = externalBook.getSheetByIndex(startSheet).getName();
                            String endSheetName = externalBook.getSheetByIndex(endSheet).getName();
                            int newRefIdx = sourceBook.addRefIndex(externalBook.getBookName(),
                                    externalBook.getBookPath(), startSheetName, endSheetName);
                            if (type == 17) {
                                ((Ref3dToken) token).setRefIndex(newRefIdx);
                                updateRefChange(sourceBook, type, token);
                            } else if (type == 18) {
                                ((Area3dToken) token).setRefIndex(newRefIdx);
                                updateRefChange(sourceBook, type, token);
                            }
                        } else if (type == 3) {
                            String sheetName = originalBook.getSheetByIndex(originalSheetIdx).getName();
                            int newRefIdx = sourceBook.addRefIndex(bookName, bookPath, sheetName, sheetName);
                            Ref3dToken ref3d = new Ref3dToken(row, col, !rowAbs, !colAbs);
                            ref3d.setRefIndex(newRefIdx);
                            tokens[i] = ref3d;
                            updateRefChange(sourceBook, (short) 17, ref3d);
                        } else if (type == 4) {
                            int lastRow = CellFormatState.getBorderStyle();
                            int lastCol = CellFormatState.getFontSize();
                            boolean lastRowAbs = CellFormatState.isShrink();
                            boolean lastColAbs = CellFormatState.isItalic();
                            String sheetName = originalBook.getSheetByIndex(originalSheetIdx).getName();
                            int newRefIdx = sourceBook.addRefIndex(bookName, bookPath, sheetName, sheetName);
                            Area3dToken area = new Area3dToken(row, col, lastRow, lastCol, !rowAbs, !colAbs,
                                    !lastRowAbs, !lastColAbs);
                            area.setRefIndex(newRefIdx);
                            tokens[i] = area;
                            updateRefChange(sourceBook, (short) 18, area);
                        }
                    }
                }
            }
            return value;
        }
        return value;
    }

    /**
     * Calls remapFormulaWithOptions with updateRefs switched on.
     */
    public static Object remapFormula(Workbook originalBook, Workbook sourceBook, Formula formula,
            SheetModel originalSheet, SheetModel sourceSheet, int row, int col,
            int rowShift, int colShift, boolean recalc) {
        return remapFormulaWithOptions(originalBook, sourceBook, formula, originalSheet,
                sourceSheet, row, col, rowShift, colShift, recalc, true);
    }

    /**
     * Returns a clone of formula moved by rowShift and colShift, with its ref and name indexes
     * translated from sourceBook into originalBook; a type 3 formula gives its value instead. Each
     * coordinate is checked on its own: a relative row or column that leaves the sheet turns the
     * whole token into errorToken, and the token's later parts are not touched.
     */
    public static Object remapFormulaWithOptions(Workbook originalBook, Workbook sourceBook,
            Formula formula, SheetModel originalSheet, SheetModel sourceSheet,
            int row, int col, int rowShift, int colShift,
            boolean recalc, boolean updateRefs) {
        int type = formula.getType();
        if (type == 3) {
            return formula.getValue();
        }
        // Working on a clone leaves the caller's formula intact.
        Formula result = (Formula) ((ValueHolder) formula).clone();
        CellValue[] tokens = result.getTokens();
        // A type 1 formula is first expanded from its region on sourceSheet for the cell at row,
        // col. The clone then takes those tokens, state mode 0 and no raw bytes.
        if (type == 1 && sourceSheet != null) {
            RangeDirtyRegion region = sourceSheet.getRegionByRef(getExternalIndex(result));
            boolean newFormula = originalSheet.getIndex() >= 465537;
            tokens = copyAndRemap(region.getFormulaObj(), col - region.getCol(), row - region.getRow(),
                    sourceSheet, row, col, newFormula).getTokens();
            result.setStateMode(0);
            result.setTokens(tokens);
            result.setRawBytes(null);
        }
        int tokenCount = tokens.length;
        BookRegistry books = sourceBook.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            if (tokenType == 3 || tokenType == 4
                    || updateRefs && (tokenType == 17 || tokenType == 18)) {
                CellFormatState.loadFromCell(books, token);
                int firstRow = CellFormatState.getAlignment();
                int startRow = firstRow;
                int lastRow = CellFormatState.getBorderStyle();
                int endRow = lastRow;
                int firstCol = CellFormatState.getIndentLevel();
                int startCol = firstCol;
                int lastCol = CellFormatState.getFontSize();
                int endCol = lastCol;
                boolean rowRelative = !CellFormatState.isWrap();
                boolean colRelative = !CellFormatState.isHidden();
                // A span of 16383 columns or 1048575 rows is a whole row or whole column, which is
                // not shifted along that axis.
                boolean colsPartial = lastCol - firstCol != 16383;
                boolean rowsPartial = lastRow - firstRow != 1048575;
                if (rowRelative && rowsPartial) {
                    startRow = firstRow + rowShift;
                    // Example: a relative first row of 3 with rowShift -5 gives -2, so the token
                    // becomes errorToken.
                    if (startRow < 0 || startRow > 1048575) {
                        tokens[i] = errorToken;
                        continue;
                    }
                }
                if (lastRow != -1) {
                    boolean lastRowRelative = !CellFormatState.isShrink();
                    if (lastRowRelative && rowsPartial) {
                        endRow = lastRow + rowShift;
                        if (endRow < 0 || endRow > 1048575) {
                            tokens[i] = errorToken;
                            continue;
                        }
                    }
                    // If the shift leaves the row ends crossed, they are swapped, and the two
                    // relativity flags are written back through setLockedFlag and setHiddenFlag in
                    // exchanged order.
                    if (startRow > endRow) {
                        int tmp = startRow;
                        startRow = endRow;
                        endRow = tmp;
                        CellFormatState.setLockedFlag(lastRowRelative, token);
                        CellFormatState.setHiddenFlag(rowRelative, token);
                    }
                    CellFormatState.setRotation(endRow, token);
                }
                CellFormatState.setIndent(startRow, token);
                if (colRelative && colsPartial) {
                    startCol = firstCol + colShift;
                    if (startCol < 0 || startCol > 16383) {
                        tokens[i] = errorToken;
                        continue;
                    }
                }
                if (lastCol != -1) {
                    boolean lastColRelative = !CellFormatState.isItalic();
                    if (lastColRelative && colsPartial) {
                        endCol = lastCol + colShift;
                        if (endCol < 0 || endCol > 16383) {
                            tokens[i] = errorToken;
                            continue;
                        }
                    }
                    if (startCol > endCol) {
                        int tmp = startCol;
                        startCol = endCol;
                        endCol = tmp;
                        CellFormatState.setPrintFlag(lastColRelative, token);
                        CellFormatState.setShrinkFlag(!colRelative, token);
                    }
                    CellFormatState.setBorderColor(endCol, token);
                }
                CellFormatState.setBorderWidth(startCol, token);
                // 3D tokens get a ref index in originalBook. A resolved target is added by book,
                // path and sheet names; anything else is copied from sourceBook's table. If
                // neither step yields an index, the old one stays.
                if (updateRefs && (tokenType == 17 || tokenType == 18)) {
                    if (originalSheet.getIndex() >= 465537) {
                        tokens[i] = errorToken;
                        continue;
                    }
                    int refIdx = -1;
                    Object[] refTarget = sourceBook.getRefTarget(CellFormatState.getFormulaIndex());
                    if (refTarget != null && refTarget[0] != null) {
                        Workbook target = (Workbook) refTarget[0];
                        int[] sheetRange = (int[]) refTarget[1];
                        int startSheet = target.getRefSheetIndex(sheetRange[0]);
                        int endSheet = target.getRefSheetIndex(sheetRange[1]);
                        if (target != null && startSheet != -1 && endSheet != -1) {
                            String startSheetName = target.getSheetByIndex(startSheet).getName();
                            String endSheetName = target.getSheetByIndex(endSheet).getName();
                            refIdx = originalBook.addRefIndex(target.getBookName(), target.getBookPath(),
                                    startSheetName, endSheetName);
                        }
                    } else {
                        refIdx = originalBook.copyRefIndex(sourceBook, CellFormatState.getFormulaIndex());
                    }
                    if (refIdx != -1) {
                        if (tokenType == 17) {
                            Ref3dToken ref3d = (Ref3dToken) token;
                            ref3d.setRefIndex(refIdx);
                            tokens[i] = ref3d;
                        } else {
                            Area3dToken area = (Area3dToken) token;
                            area.setRefIndex(refIdx);
                            tokens[i] = area;
                        }
                    }
                }
            }
            // Local names are matched by text: read in sourceBook and looked up in originalBook.
            if (tokenType == 107) {
                NameToken nameToken = (NameToken) token;
                nameToken.nameIndex = originalBook.findNameIndex(
                        sourceBook.getNameText(nameToken.nameIndex & 0xFFFF));
            } else if (updateRefs && tokenType == 17) {
                updateRefChange(originalBook, tokenType, token);
            } else if (updateRefs && tokenType == 18) {
                updateRefChange(originalBook, tokenType, token);
            }
        }
        // Recalculation happens at the destination cell, row + rowShift and col + colShift, and is
        // skipped for type 2.
        if (recalc && result.getType() != 2) {
            FormulaCalculator.recalc(result, originalSheet, row + rowShift, col + colShift);
        }
        return result;
    }

    /**
     * Rewrites the ref and name indexes of one formula after a sheet move. Null formulas and types
     * 1 and 3 are skipped.
     */
    public static void updateRefsInFormula(Workbook originalBook, Workbook sourceBook,
            SheetModel[] originalSheets, SheetModel[] sourceSheets,
            Formula formula, boolean recalculate) {
        if (formula != null && formula.getType() != 1 && formula.getType() != 3) {
            updateTokenRanges(originalBook, sourceBook, originalSheets, sourceSheets,
                    formula.getTokens(), recalculate);
        }
    }

    /**
     * For each pair originalSheets[i], sourceSheets[i], updates the formulas in the source sheet's
     * cells, regions, conditional formats and validations. sourceSheets needs an entry for every
     * index of originalSheets, and pairs with a null entry are skipped.
     */
    public static void updateRefsInSheets(Workbook originalBook, Workbook sourceBook,
            SheetModel[] originalSheets, SheetModel[] sourceSheets, boolean recalculate) {
        if (originalSheets != null && originalSheets.length != 0) {
            int sheetCount = originalSheets.length;
            // sheetCount-- walks the pairs from the last to the first.
            while (sheetCount-- > 0) {
                SheetModel originalSheet = originalSheets[sheetCount];
                SheetModel sourceSheet = sourceSheets[sheetCount];
                if (originalSheet == null || sourceSheet == null) {
                    continue;
                }
                CellIterator iterator = sourceSheet.getCellIterator();
                while (iterator.hasNext()) {
                    CellData cell = (CellData) iterator.next();
                    Object value = cell != null ? cell.getValue() : null;
                    if (value instanceof Formula) {
                        updateRefsInFormula(originalBook, sourceBook, originalSheets, sourceSheets,
                                (Formula) value, recalculate);
                        // Cell formulas are recalculated at once only when both books are the same
                        // and CalcState.getMode() is 0.
                        if (originalBook == sourceBook && CalcState.getMode() == 0) {
                            FormulaCalculator.recalc((Formula) value, sourceSheet, iterator.getRow(),
                                    iterator.getColumn());
                        }
                    }
                }
                RangeDirtyRegion[] regions = sourceSheet.getRegions();
                if (regions != null) {
                    for (int i = regions.length - 1; i >= 0; i--) {
                        if (regions[i] != null) {
                            updateRefsInFormula(originalBook, sourceBook, originalSheets, sourceSheets,
                                    regions[i].getFormulaObj(), recalculate);
                            // Each region is stored back through setRegion after its formula
                            // changes.
                            sourceSheet.setRegion(i, regions[i]);
                        }
                    }
                }
                Vector regionList = sourceSheet.getRegionList();
                if (regionList != null) {
                    int regionCount = regionList.size();
                    while (regionCount-- > 0) {
                        Region region = (Region) regionList.get(regionCount);
                        if (region == null) {
                            continue;
                        }
                        FormatConditions conditions = region.getStyle();
                        if (conditions == null) {
                            continue;
                        }
                        FormatCondition[] formats = conditions.getFormats();
                        if (formats == null) {
                            continue;
                        }
                        int formatCount = formats.length;
                        while (formatCount-- > 0) {
                            if (formats[formatCount] == null) {
                                continue;
                            }
                            // Both condition values of a format can be formulas, and each is
                            // updated on its own.
                            if (formats[formatCount].getFirstValue() instanceof Formula) {
                                updateRefsInFormula(originalBook, sourceBook, originalSheets, sourceSheets,
                                        (Formula) formats[formatCount].getFirstValue(), recalculate);
                            }
                            if (formats[formatCount].getSecondValue() instanceof Formula) {
                                updateRefsInFormula(originalBook, sourceBook, originalSheets, sourceSheets,
                                        (Formula) formats[formatCount].getSecondValue(), recalculate);
                            }
                        }
                    }
                }
                Vector validationList = sourceSheet.getValidationList();
                if (validationList != null) {
                    int validationCount = validationList.size();
                    while (validationCount-- > 0) {
                        ValidationRange valRange = (ValidationRange) validationList.get(validationCount);
                        if (valRange == null) {
                            continue;
                        }
                        DataValidation validation = valRange.getValidation();
                        if (validation == null) {
                            continue;
                        }
                        // Validation minimum and maximum are updated only when they are formulas.
                        if (validation.getMinimum() instanceof Formula) {
                            updateRefsInFormula(originalBook, sourceBook, originalSheets, sourceSheets,
                                    (Formula) validation.getMinimum(), recalculate);
                        }
                        if (validation.getMaximum() instanceof Formula) {
                            updateRefsInFormula(originalBook, sourceBook, originalSheets, sourceSheets,
                                    (Formula) validation.getMaximum(), recalculate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Extends updateRefsInSheets to every sheet of every open book that is in neither array,
     * rewriting region and cell formulas through updateRefsInTokensOf. With recalculate set,
     * sourceBook itself is skipped.
     */
    public static void updateRefsInAllSheets(Workbook originalBook, Workbook sourceBook,
            SheetModel[] originalSheets, SheetModel[] sourceSheets, boolean recalculate) {
        Vector frameList = originalBook.getDocument().getApp().getBookRegistry().getEntries();
        int frameCount;
        if (frameList != null && (frameCount = frameList.size()) != 0) {
            int[] originalSheetIndexes = new int[originalSheets.length];
            for (int i = 0; i < originalSheets.length; i++) {
                originalSheetIndexes[i] = originalBook.getSheetIndex(originalSheets[i]);
            }
            for (int i = 0; i < frameCount; i++) {
                Workbook frameBook = ((BookEntry) frameList.get(i)).getWorkbook();
                if (frameBook != null && (!recalculate || frameBook != sourceBook)) {
                    Vector sheetList = frameBook.getSheetList();
                    if (sheetList != null && sheetList.size() > 0) {
                        int sheetIdx = sheetList.size();
                        while (sheetIdx-- > 0) {
                            SheetModel sheet = (SheetModel) sheetList.get(sheetIdx);
                            // Sheets in either array are left to updateRefsInSheets.
                            if (sheet != null
                                    && !SheetArrays.containsSheet(originalSheets, sheet)
                                    && !SheetArrays.containsSheet(sourceSheets, sheet)) {
                                RangeDirtyRegion[] regions = sheet.getRegions();
                                if (regions != null) {
                                    for (int r = regions.length - 1; r >= 0; r--) {
                                        if (regions[r] != null) {
                                            updateRefsInTokensOf(originalBook, sourceBook, frameBook,
                                                    originalSheets, sourceSheets, regions[r].getFormulaObj());
                                        }
                                    }
                                }
                                int rowCount = sheet.getRowCount();
                                // Cells are walked from the last row and last column back to 0.
                                for (int row = rowCount - 1; row >= 0; row--) {
                                    for (int col = sheet.getCellCountInRow(row) - 1; col >= 0; col--) {
                                        Object content = sheet.getCellAt(row, col);
                                        if (content instanceof Formula) {
                                            updateRefsInTokensOf(originalBook, sourceBook, frameBook,
                                                    originalSheets, sourceSheets, (Formula) content);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites one formula of frameBook so that 3D and external-name tokens pointing at a moved
     * sheet point at sourceBook instead; type 1 formulas are skipped. A local name token in a book
     * other than sourceBook becomes refErrorToken.
     */
    private static void updateRefsInTokensOf(Workbook originalBook, Workbook sourceBook,
            Workbook frameBook, SheetModel[] originalSheets, SheetModel[] sourceSheets,
            Formula formula) {
        if (formula != null && formula.getType() != 1) {
            CellValue[] tokens = formula.getTokens();
            if (tokens == null) {
                return;
            }
            int tokenCount = tokens.length;
            for (int i = 0; i < tokenCount; i++) {
                CellValue token = tokens[i];
                short tokenType = token.getType();
                int refIdx = -1;
                if (tokenType == 17) {
                    refIdx = ((Ref3dToken) token).refIndex;
                } else if (tokenType == 18) {
                    refIdx = ((Area3dToken) token).refIndex;
                } else if (tokenType == 15) {
                    refIdx = ((ExternNameToken) token).externIndex;
                } else if (tokenType == 107 && sourceBook != frameBook) {
                    tokens[i] = refErrorToken;
                    continue;
                }
                if (refIdx != -1) {
                    // refParts holds book name, book path, first sheet name and last sheet name,
                    // as the comparisons below read them.
                    String[] refParts = frameBook.getRefParts(refIdx);
                    if (refParts != null) {
                        String bookName = null;
                        String bookPath = null;
                        int startSheet = -1;
                        int endSheet = -1;
                        if (refParts[0].length() == 0 && refParts[1].length() == 0) {
                            // An internal reference names a sheet of frameBook itself, so only
                            // originalBook's own references can name a moved sheet.
                            if (frameBook == originalBook) {
                                startSheet = SheetArrays.findSheetByName(refParts[2], originalSheets);
                                endSheet = SheetArrays.findSheetByName(refParts[3], originalSheets);
                            }
                            // When one end matched a moved sheet and the other did not, book name
                            // and path become empty strings, and resolveRefNames moves the matched
                            // end to a neighbouring sheet.
                            if (startSheet != endSheet) {
                                if (startSheet != -1 && endSheet != -1) {
                                    bookName = sourceBook.getBookName();
                                    bookPath = sourceBook.getBookPath();
                                } else {
                                    bookName = "";
                                    bookPath = "";
                                }
                            } else if (startSheet != -1) {
                                bookName = sourceBook.getBookName();
                                bookPath = sourceBook.getBookPath();
                            }
                        } else {
                            startSheet = SheetArrays.findSheetByName(refParts[2], originalSheets);
                            endSheet = SheetArrays.findSheetByName(refParts[3], originalSheets);
                            // A reference that names originalBook by name and path is redirected
                            // when either end is a moved sheet.
                            if (originalBook.getBookName().equals(refParts[0])
                                    && originalBook.getBookPath().equals(refParts[1])
                                    && (startSheet != -1 || endSheet != -1)) {
                                bookName = sourceBook.getBookName();
                                bookPath = sourceBook.getBookPath();
                            }
                        }
                        // bookName stays null, and the token unchanged, when no end matched.
                        if (bookName != null && bookPath != null) {
                            String[] newSheetNames = resolveRefNames(originalBook, originalSheets, sourceSheets,
                                    refParts, startSheet, endSheet);
                            int newRefIdx = frameBook.addRefIndex(bookName, bookPath, newSheetNames[0],
                                    newSheetNames[1]);
                            if (tokenType == 17) {
                                ((Ref3dToken) token).refIndex = newRefIdx;
                            } else if (tokenType == 18) {
                                ((Area3dToken) token).refIndex = newRefIdx;
                            } else if (tokenType == 15) {
                                ((ExternNameToken) token).externIndex = newRefIdx;
                            }
                            // The new ref index is also given the token's bounds.
                            updateRefChange(frameBook, tokenType, token);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites tokens from originalBook so they read correctly in sourceBook after sheets move
     * between them: indexes are looked up in originalBook and added again in sourceBook. A first
     * pass returns early unless there is a 3D reference or external name with a ref index of 0 or
     * more, or a local name.
     */
    public static void updateTokenRanges(Workbook originalBook, Workbook sourceBook,
            SheetModel[] originalSheets, SheetModel[] sourceSheets,
            CellValue[] tokens, boolean recalculate) {
        if (tokens == null) {
            return;
        }
        int tokenCount = tokens.length;
        boolean hasExternalRef = false;
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            // A negative index counts as none, so such tokens alone do not trigger the rewrite.
            if (tokenType == 17 && ((Ref3dToken) token).refIndex >= 0) {
                hasExternalRef = true;
                break;
            }
            if (tokenType == 18 && ((Area3dToken) token).refIndex >= 0) {
                hasExternalRef = true;
                break;
            }
            if (tokenType == 15 && ((ExternNameToken) token).externIndex >= 0) {
                hasExternalRef = true;
                break;
            }
            if (tokenType == 107) {
                hasExternalRef = true;
                break;
            }
        }
        if (!hasExternalRef) {
            return;
        }
        String originalBookName = originalBook.getBookName();
        String originalBookPath = originalBook.getBookPath();
        String sourceBookName = sourceBook.getBookName();
        String sourceBookPath = sourceBook.getBookPath();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            int nameIdx = -1;
            int refIdx = -1;
            if (tokenType == 17) {
                refIdx = ((Ref3dToken) token).refIndex;
            } else if (tokenType == 18) {
                refIdx = ((Area3dToken) token).refIndex;
            } else if (tokenType == 15) {
                ExternNameToken externName = (ExternNameToken) token;
                nameIdx = externName.nameIndex & 0xFFFF;
                refIdx = externName.externIndex;
            } else if (tokenType == 107) {
                // Local names are matched by text in sourceBook. An interned token is cloned first
                // so the shared instance keeps its index.
                NameToken nameToken = (NameToken) token;
                int newNameIdx = sourceBook.findNameIndex(originalBook.getNameText(nameToken.nameIndex));
                if (nameToken.interned) {
                    nameToken = nameToken.clone();
                    nameToken.interned = false;
                    tokens[i] = nameToken;
                }
                nameToken.nameIndex = (short) newNameIdx;
            }
            if (refIdx != -1) {
                String[] refParts = originalBook.getRefParts(refIdx);
                if (refParts != null) {
                    boolean removed = false;
                    // Empty book name and path mark a reference inside originalBook. If both ends
                    // are moved sheets it now points at sourceBook; if its sheet names are empty
                    // it stays internal with empty parts; otherwise it names originalBook by name
                    // and path.
                    if (refParts[0].length() == 0 && refParts[1].length() == 0) {
                        String bookName = originalBookName;
                        String bookPath = originalBookPath;
                        int startSheet = SheetArrays.findSheetByName(refParts[2], originalSheets);
                        int endSheet = SheetArrays.findSheetByName(refParts[3], originalSheets);
                        if (startSheet != -1 && endSheet != -1) {
                            bookName = sourceBookName;
                            bookPath = sourceBookPath;
                        } else if (refParts[2].length() == 0 && refParts[3].length() == 0) {
                            bookName = "";
                            bookPath = "";
                        }
                        // With recalculate, a sheet range that lost only one end becomes
                        // errorToken instead of being narrowed.
                        if (recalculate && startSheet != endSheet && (startSheet == -1 || endSheet == -1)) {
                            tokens[i] = errorToken;
                            removed = true;
                        } else {
                            String[] newRefNames = resolveRefNames(originalBook, originalSheets, sourceSheets,
                                    refParts, startSheet, endSheet);
                            refIdx = sourceBook.addRefIndex(bookName, bookPath, newRefNames[0], newRefNames[1]);
                        }
                    } else if (refParts[0].equals(sourceBookName) && refParts[1].equals(sourceBookPath)) {
                        // A reference into sourceBook itself becomes internal there and keeps its
                        // sheet names.
                        refIdx = sourceBook.addRefIndex("", "", refParts[2], refParts[3]);
                    } else {
                        // Any other external reference is copied into sourceBook's ref table as it
                        // is.
                        refIdx = sourceBook.copyRefIndex(originalBook, refIdx);
                    }
                    // Interned tokens are cloned before their index changes, for the same reason
                    // as in filterTokens.
                    if (!removed) {
                        if (token.interned) {
                            token = (CellValue) token.clone();
                            token.interned = false;
                            tokens[i] = token;
                        }
                        if (tokenType == 17) {
                            ((Ref3dToken) token).refIndex = refIdx;
                        } else if (tokenType == 18) {
                            ((Area3dToken) token).refIndex = refIdx;
                        } else if (tokenType == 15) {
                            ((ExternNameToken) token).externIndex = refIdx;
                        }
                        // External names also carry a name index, which is looked up by text in
                        // sourceBook.
                        if (nameIdx != -1) {
                            int newNameIdx = sourceBook.findNameIndex(originalBook.getNameText(nameIdx));
                            ((ExternNameToken) token).nameIndex = (short) newNameIdx;
                        }
                        updateRefChange(sourceBook, tokenType, token);
                    }
                }
            }
        }
    }

    /**
     * Gives the first and last sheet names for a rewritten reference. If both ends matched moved
     * sheets, or neither did, each matched end takes the name of the sheet at the same index in
     * sourceSheets. If only the first end moved, it is replaced by the next sheet after it that
     * did not move; if only the last moved, by the previous one. For example, Sheet2:Sheet5 with
     * Sheet2 and Sheet3 moved becomes Sheet4:Sheet5.
     */
    private static String[] resolveRefNames(Workbook originalBook, SheetModel[] originalSheets,
            SheetModel[] sourceSheets, String[] refParts, int startIdx, int endIdx) {
        String startName = refParts[2];
        String endName = refParts[3];
        if (startIdx != endIdx && (startIdx == -1 || endIdx == -1)) {
            if (startIdx != -1) {
                startName = shiftRefDown(originalBook, originalSheets, refParts[2]);
            } else if (endIdx != -1) {
                endName = shiftRefUp(originalBook, originalSheets, refParts[3]);
            }
        } else {
            if (startIdx != -1) {
                startName = sourceSheets[startIdx].getName();
            }
            if (endIdx != -1) {
                endName = sourceSheets[endIdx].getName();
            }
        }
        return new String[]{startName, endName};
    }

    /**
     * Maps references for a transposed copy of the cell at sourceRow, sourceCol to targetRow,
     * targetCol: a reference's row offset from the source becomes its column offset from the
     * target, and the reverse. Type 3 gives its value, and type 1 comes back unchanged. Tokens
     * change in place, and 3D tokens first get a ref index in book.
     */
    public static Object transposeRefs(Formula formula, Workbook book, Workbook refBook, int sheetIndex,
            SheetModel sheet, int sourceRow, int sourceCol, int targetRow, int targetCol, boolean recalc) {
        if (formula.getType() == 3) {
            return formula.getValue();
        }
        if (formula.getType() == 1) {
            return formula;
        }
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        BookRegistry books = refBook.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                CellFormatState.loadFromCell(books, token);
                int firstRow = CellFormatState.getAlignment();
                int lastRow = CellFormatState.getBorderStyle();
                int firstCol = CellFormatState.getIndentLevel();
                int lastCol = CellFormatState.getFontSize();
                int refIdx = -1;
                if (tokenType == 17 || tokenType == 18) {
                    Object[] refTarget = refBook.getRefTarget(CellFormatState.getFormulaIndex());
                    if (refTarget != null && refTarget[0] != null) {
                        Workbook target = (Workbook) refTarget[0];
                        int[] sheetRange = (int[]) refTarget[1];
                        int startSheet = target.getRefSheetIndex(sheetRange[0]);
                        int endSheet = target.getRefSheetIndex(sheetRange[1]);
                        // A target on a sheet other than sheetIndex is added again by name in
                        // book. An unresolved target is copied from refBook's table.
                        if (startSheet != sheetIndex) {
                            refIdx = book.addRefIndex(target.getBookName(), target.getBookPath(),
                                    target.getSheetByIndex(startSheet).getName(),
                                    target.getSheetByIndex(endSheet).getName());
                        }
                    } else {
                        refIdx = book.copyRefIndex(refBook, CellFormatState.getFormulaIndex());
                    }
                    if (refIdx != -1) {
                        if (tokenType == 17) {
                            ((Ref3dToken) token).refIndex = refIdx;
                        } else {
                            ((Area3dToken) token).refIndex = refIdx;
                        }
                    }
                }
                // A single cell is transposed only when both its row and its column are relative.
                // An area is transposed unless all four of its parts are absolute.
                if ((lastRow != -1 || !CellFormatState.isWrap() && !CellFormatState.isHidden())
                        && (lastRow == -1 || !CellFormatState.isWrap() || !CellFormatState.isHidden()
                        || !CellFormatState.isShrink() || !CellFormatState.isItalic())) {
                    // rows become columns and columns become rows
                    int newRow = targetRow - sourceCol + firstCol;
                    // Example: source cell (2, 5), target (10, 1) and reference (3, 7) give new
                    // row 10 - 5 + 7 = 12 and new column 1 - 2 + 3 = 2.
                    int newCol = targetCol - sourceRow + firstRow;
                    if (newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383) {
                        CellFormatState.setBorderWidth(newCol, token);
                        CellFormatState.setIndent(newRow, token);
                        if (lastRow != -1) {
                            int newLastCol;
                            // A reference that reaches the last row becomes one that reaches the
                            // last column, and the reverse. Other far ends are clamped to the
                            // sheet.
                            if (lastRow == 1048575) {
                                newLastCol = 16383;
                            } else {
                                int value = targetCol - sourceRow + lastRow;
                                newLastCol = value > 16383 ? 16383 : value;
                            }
                            int newLastRow;
                            if (lastCol == 16383) {
                                newLastRow = 1048575;
                            } else {
                                int value = targetRow - sourceCol + lastCol;
                                newLastRow = value > 1048575 ? 1048575 : value;
                            }
                            if (newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383) {
                                CellFormatState.setBorderColor(newLastCol, token);
                                CellFormatState.setRotation(newLastRow, token);
                            } else {
                                tokens[i] = errorToken;
                            }
                        }
                    } else {
                        tokens[i] = errorToken;
                    }
                }
            }
        }
        // Recalculation runs at the target cell and is skipped for type 2.
        if (recalc && formula.getType() != 2) {
            FormulaCalculator.recalc(formula, sheet, targetRow, targetCol);
        }
        return formula;
    }

    /**
     * Steps to the next sheet of book after sheetName, repeating while that sheet is one of
     * excludeSheets, and returns the first one that is not excluded. A sheet that is not excluded
     * must exist after it.
     */
    private static String shiftRefDown(Workbook book, SheetModel[] excludeSheets, String sheetName) {
        do {
            sheetName = book.getSheetAt(book.indexOfSheetName(sheetName) + 1).getName();
        } while (SheetArrays.findSheetByName(sheetName, excludeSheets) != -1);
        return sheetName;
    }

    /**
     * Mirror of shiftRefDown: steps backwards until it reaches a sheet that is not in
     * excludeSheets.
     */
    private static String shiftRefUp(Workbook book, SheetModel[] excludeSheets, String sheetName) {
        do {
            sheetName = book.getSheetAt(book.indexOfSheetName(sheetName) - 1).getName();
        } while (SheetArrays.findSheetByName(sheetName, excludeSheets) != -1);
        return sheetName;
    }

    /**
     * Builds a new formula whose cell and area references, and 3D ones when include3d is set, have
     * their relative parts moved by rowDelta and colDelta. A type 1 formula starts from its
     * region's tokens evaluated for row, col, and any other from a copy of its own tokens. The
     * copy keeps formula's flags and value.
     */
    public static Formula moveFormulaRefs(Formula formula, int rowDelta, int colDelta, SheetModel sheet,
            int row, int col, boolean removeOutOfRange, boolean include3d) {
        CellValue[] tokens;
        if (formula.getType() == 1) {
            // Type 1 tokens arrive already moved to row, col for this cell, and the deltas are
            // added on top.
            tokens = getRefTokens(formula.getRawBytes(), row, col, sheet);
        } else {
            tokens = ((ValueHolder) formula).getTokensCopy();
        }
        int tokenCount = tokens.length;
        BookRegistry books = sheet.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            if ((tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18)
                    && (include3d || tokenType != 17 && tokenType != 18)) {
                CellFormatState.loadFromCell(books, token);
                if (rowDelta != 0) {
                    int firstRow = CellFormatState.getAlignment();
                    int lastRow = CellFormatState.getBorderStyle();
                    // References spanning every row, 0 to 1048575, are not moved vertically.
                    if (firstRow != 0 || lastRow != 1048575) {
                        if (firstRow != -1 && !CellFormatState.isWrap()) {
                            int newRow = firstRow + rowDelta;
                            // A plain area's first row is clamped at 0 instead of going negative.
                            if (tokenType == 4) {
                                newRow = newRow < 0 ? 0 : newRow;
                            }
                            if (removeOutOfRange && (newRow < 0 || newRow > 1048575)) {
                                tokens[i] = errorToken;
                                continue;
                            }
                            // Without removeOutOfRange the row is masked to 20 bits, so 1048576
                            // wraps to 0 and -1 to 1048575.
                            CellFormatState.setIndent(newRow & 0xFFFFF, token);
                        }
                        // The last row moves only if it exists and is relative; there is no
                        // clamping at 0 here.
                        if (lastRow != -1 && !CellFormatState.isShrink()) {
                            int newRow = lastRow + rowDelta;
                            if (removeOutOfRange && (newRow < 0 || newRow > 1048575)) {
                                tokens[i] = errorToken;
                                continue;
                            }
                            CellFormatState.setRotation(newRow & 0xFFFFF, token);
                        }
                    }
                }
                if (colDelta != 0) {
                    // An absolute column end is read as -1, so it is neither moved nor counted in
                    // the whole-row test below.
                    int firstCol = CellFormatState.isHidden() ? -1 : CellFormatState.getIndentLevel();
                    int lastCol = CellFormatState.isItalic() ? -1 : CellFormatState.getFontSize();
                    if (firstCol != 0 || lastCol != 16383) {
                        if (firstCol != -1 && !CellFormatState.isHidden()) {
                            int newCol = firstCol + colDelta;
                            if (tokenType == 4) {
                                newCol = newCol < 0 ? 0 : newCol;
                            }
                            if (removeOutOfRange && (newCol < 0 || newCol > 16383)) {
                                tokens[i] = errorToken;
                                continue;
                            }
                            // Columns are masked to 14 bits, so 16384 wraps to 0.
                            CellFormatState.setBorderWidth(newCol & 0x3FFF, token);
                        }
                        if (lastCol != -1 && !CellFormatState.isItalic()) {
                            int newCol = lastCol + colDelta;
                            if (removeOutOfRange && (newCol < 0 || newCol > 16383)) {
                                tokens[i] = errorToken;
                            } else {
                                CellFormatState.setBorderColor(newCol & 0x3FFF, token);
                            }
                        }
                    }
                }
            }
        }
        // The result is a new ValueHolder, so formula is left as it was.
        Formula copy = new ValueHolder();
        copy.setVolatile(formula.isShared());
        copy.setFlags(formula.getFlags());
        copy.setTokens(tokens);
        ValueUtils.copyAndStoreValue(copy, formula.getValue());
        return copy;
    }

    /**
     * Builds a string record: type 109 as a big-endian short, the encoded length as a big-endian
     * short, then the bytes. This is the layout writeTokens uses for type 109 tokens. A 300-byte
     * string gives 0, 109, 1, 44 followed by its 300 bytes.
     */
    static byte[] encodeStringToken(DocumentModel document, String str) {
        byte[] strData = StringCodec.encode(document, str);
        int strLen = strData.length;
        byte[] result = new byte[4 + strLen];
        result[0] = 0;
        result[1] = 109;
        result[2] = (byte) (strLen >> 8);
        result[3] = (byte) strLen;
        System.arraycopy(strData, 0, result, 4, strLen);
        return result;
    }

    /**
     * Two bytes, high byte first: 118 gives {0, 118} and 0x0102 gives {1, 2}.
     */
    static byte[] encodeShort(int code) {
        return new byte[]{(byte) (code >> 8), (byte) code};
    }

    /**
     * Returns the ref or extern index of the formula's first token when that token is an external
     * name or a 3D reference, and -1 otherwise; later tokens are not looked at. An empty token
     * array throws.
     */
    public static int getFirstRefIndex(Formula formula) {
        CellValue token = formula.getTokens()[0];
        short tokenType = token.getType();
        int refIdx = -1;
        switch (tokenType) {
            case 15:
                refIdx = ((ExternNameToken) token).externIndex;
                break;
            case 17:
                refIdx = ((Ref3dToken) token).refIndex;
                break;
            case 18:
                refIdx = ((Area3dToken) token).refIndex;
                break;
            default:
                break;
        }
        return refIdx;
    }

    /**
     * Copies one record starting at offset; its length comes from RecordReader.readRecordLength at
     * that offset.
     */
    static byte[] copyRecord(byte[] data, int offset) {
        int length = RecordReader.readRecordLength(data, offset);
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    /**
     * Replaces in place each cell or area reference that NameLookup matches to one of names with a
     * NameToken carrying the matching nameIndexes entry; names and nameIndexes are parallel.
     * Returns formula if anything changed, and null if nothing did or the formula is type 3.
     */
    public static Formula replaceWithNames(Workbook book, Formula formula, NamedRange[] names, int[] nameIndexes) {
        if (formula.getType() == 3) {
            return null;
        }
        boolean replaced = false;
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            switch (token.getType()) {
                case 3:
                case 4: {
                    CellRef ref = CellRefParser.fromStream(token, null);
                    // A single cell passes its own row and column as the far corner.
                    int match = NameLookup.findNameForRange(book, ref.row1, ref.col1,
                            ref.row2 != -1 ? ref.row2 : ref.row1, ref.col2 != -1 ? ref.col2 : ref.col1, names);
                    if (match != -1) {
                        // The cast keeps the low 16 bits of the index.
                        tokens[i] = new NameToken((short) nameIndexes[match]);
                        replaced = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (replaced) {
            return formula;
        }
        return null;
    }

    /**
     * Like replaceWithNames, for named cells: each cell or area reference that one of names covers
     * on the active sheet is replaced, in place, by that name's token (nameIndexes[i] for
     * names[i]). Returns null if nothing matched or the formula is type 3.
     */
    public static Formula buildRefsFromTokens(Workbook book, Formula formula, app.calc.cell.FormulaCell[] names, int[] nameIndexes) {
        if (formula.getType() == 3) {
            return null;
        }
        boolean replaced = false;
        CellValue[] tokens = formula.getTokens();
        SheetModel sheet = book.getActiveSheet();
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            int type = tokens[i].getType();
            if (type != 3 && type != 4) {
                continue;
            }
            CellRef ref = CellRefParser.fromStream(tokens[i], null);
            // A single cell's missing far corner, -1, is replaced by its own row and column.
            int row2 = ref.row2 != -1 ? ref.row2 : ref.row1;
            int col2 = ref.col2 != -1 ? ref.col2 : ref.col1;
            // The first matching entry in names wins.
            for (int k = 0; k < names.length; k++) {
                if (names[k] != null && names[k].matchesRange(sheet, ref.row1, ref.col1, row2, col2)) {
                    tokens[i] = new NameToken((short) nameIndexes[k]);
                    replaced = true;
                    break;
                }
            }
        }
        return replaced ? formula : null;
    }

    /**
     * Reports a 3D token's current bounds to book.updateRefRange under its ref index. A type 17
     * cell passes its row and column as both corners, and other types are ignored.
     */
    private static void updateRefChange(Workbook book, short type, CellValue token) {
        if (type == 17) {
            Ref3dToken ref3d = (Ref3dToken) token;
            int row = ref3d.row;
            short col = ref3d.col;
            book.updateRefRange(ref3d.refIndex, row, col, row, col);
        } else if (type == 18) {
            Area3dToken area = (Area3dToken) token;
            int firstRow = area.firstRow;
            short firstCol = area.firstCol;
            int lastRow = area.lastRow;
            short lastCol = area.lastCol;
            book.updateRefRange(area.refIndex, firstRow, firstCol, lastRow, lastCol);
        }
    }

    /**
     * True if any token, directly or through names, reaches one of sheetIndexes in targetBook.
     * Names are followed with flag 2048 set on the named formula during the walk and cleared
     * afterwards, which stops cycles.
     */
    public static boolean refersToAny(Workbook book, SheetModel sheet,
            CellValue[] tokens, Workbook targetBook, int[] sheetIndexes, boolean allSheets) {
        for (CellValue token : tokens) {
            switch (token.getType()) {
                case 15: {
                    ExternNameToken externName = (ExternNameToken) token;
                    Object[] refTarget = book.getRefTarget(externName.externIndex);
                    if (refTarget != null && refTarget[0] != null) {
                        Workbook target = (Workbook) refTarget[0];
                        int[] sheetRange = (int[]) refTarget[1];
                        String name = book.getNameText(externName.nameIndex & 0xFFFF);
                        // An external name is looked up on the first sheet of its target range.
                        Formula namedFormula = target.getNamedFormula(target.getSheetAt(sheetRange[0]), name);
                        if (namedFormula != null && !namedFormula.hasFlag(2048)) {
                            namedFormula.setFlag(true, 2048);
                            boolean found = refersToAny(target, sheet, namedFormula.getTokens(), targetBook,
                                    sheetIndexes, allSheets);
                            namedFormula.setFlag(false, 2048);
                            if (found) {
                                return true;
                            }
                        }
                    }
                    break;
                }
                case 17:
                case 18: {
                    int refIdx = CellRefParser.fromStream(token, null).refIndex;
                    // With allSheets, each entry of sheetIndexes is compared with the token's ref
                    // index itself, not with a resolved sheet.
                    if (allSheets) {
                        for (int j = sheetIndexes.length - 1; j >= 0; j--) {
                            if (refIdx == sheetIndexes[j]) {
                                return true;
                            }
                        }
                        break;
                    }
                    Object[] refTarget = book.getRefTarget(refIdx);
                    if (refTarget != null && refTarget[0] != null && targetBook == (Workbook) refTarget[0]) {
                        int[] sheetRange = (int[]) refTarget[1];
                        int startSheet = sheetRange[0];
                        int endSheet = sheetRange[1];
                        if (startSheet != -1 && endSheet != -1) {
                            // A range spanning sheets matches when any listed index lies between
                            // its ends; a single sheet must equal a listed index.
                            if (startSheet != endSheet) {
                                for (int j = sheetIndexes.length - 1; j >= 0; j--) {
                                    int idx = sheetIndexes[j];
                                    if (startSheet <= idx && idx <= endSheet) {
                                        return true;
                                    }
                                }
                                break;
                            }
                            for (int j = sheetIndexes.length - 1; j >= 0; j--) {
                                if (startSheet == sheetIndexes[j]) {
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                }
                case 107: {
                    Formula namedFormula = book.getNamedFormula(sheet,
                            book.getNameText(((NameToken) token).nameIndex & 0xFFFF));
                    if (namedFormula != null && !namedFormula.hasFlag(2048)) {
                        namedFormula.setFlag(true, 2048);
                        boolean found = refersToAny(book, sheet, namedFormula.getTokens(), targetBook, sheetIndexes,
                                allSheets);
                        namedFormula.setFlag(false, 2048);
                        if (found) {
                            return true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Builds the CellRefInfo subclass for one reference. Forms on the current sheet carry no
     * sheet, forms on other sheets carry it, and 3D references are resolved through sheet's
     * workbook. Returns null for an unresolved target, a multi-sheet reference on a read-only
     * sheet, a missing sheet, or any other type.
     */
    static CellRefInfo createRefInfo(SheetModel sheet, SheetModel currentSheet, CellRef ref, int type) {
        switch (type) {
            case 3: {
                int row = ref.row1;
                int col = ref.col1;
                if (sheet == currentSheet) {
                    return new CellRefInfo(row, col);
                }
                return new SheetCellRefInfo((SheetTable) sheet, row, col);
            }
            case 4: {
                int row = ref.row1;
                int col = ref.col1;
                int lastRow = ref.row2;
                int lastCol = ref.col2;
                if (sheet == currentSheet) {
                    return new AreaRefInfo(row, col, lastRow, lastCol);
                }
                return new SheetAreaRefInfo((SheetTable) sheet, row, col, lastRow, lastCol);
            }
            case 17:
            case 18: {
                int row = ref.row1;
                int col = ref.col1;
                int lastRow = ref.row2;
                int lastCol = ref.col2;
                Object[] refTarget = sheet.getWorkbook().getRefTarget(ref.refIndex);
                if (refTarget != null && refTarget[0] != null) {
                    Workbook target = (Workbook) refTarget[0];
                    int[] sheetRange = (int[]) refTarget[1];
                    int startSheet = sheetRange[0];
                    int endSheet = sheetRange[1];
                    if (startSheet != -1 && endSheet != -1) {
                        if (startSheet != endSheet) {
                            if (sheet.isReadOnly()) {
                                break;
                            }
                            // A 3D cell spanning sheets is given as a one-cell area, so
                            // MultiSheetRefInfo gets both corners.
                            if (type == 17) {
                                lastRow = row;
                                lastCol = col;
                            }
                            return new MultiSheetRefInfo(target, startSheet, endSheet, row, col, lastRow, lastCol);
                        }
                        SheetModel targetSheet = target.getSheetAt(startSheet);
                        if (targetSheet == null) {
                            break;
                        }
                        if (type == 17) {
                            if (targetSheet == currentSheet) {
                                return new CellRefInfo(row, col);
                            }
                            return new SheetCellRefInfo((SheetTable) targetSheet, row, col);
                        }
                        if (targetSheet == currentSheet) {
                            return new AreaRefInfo(row, col, lastRow, lastCol);
                        }
                        return new SheetAreaRefInfo((SheetTable) targetSheet, row, col, lastRow, lastCol);
                    }
                }
                break;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Appends a CellRefInfo for each reference in tokens to results, expanding names recursively,
     * and returns the combined flag bits. 0x20 is set for a type 214 token or any expanded name
     * whose formula is shared, and 0x80 for type 469 when flagArrayFunctions is set. Name
     * expansion is skipped on read-only sheets. outData and checkExternal are passed through the
     * recursion unchanged.
     */
    public static short collectTokens(Workbook book, SheetModel sheet,
            int rowDelta, int colDelta, CellValue[] tokens, byte[] outData,
            ArrayList results, boolean keepAbsolute, boolean fromName,
            boolean flagArrayFunctions, boolean checkExternal) {
        short flags = 0;
        boolean isReadOnly = sheet.isReadOnly();
        for (CellValue token : tokens) {
            short tokenType = token.getType();
            switch (tokenType) {
                case 3:
                case 4:
                case 17:
                case 18:
                    if (fromName) {
                        CellRef ref = CellRefParser.fromStream(token, sheet);
                        // References reached through a name are moved by the deltas with wrapping
                        // and ordered ends; toToken rebuilds the token so the cases below read the
                        // moved coordinates.
                        shiftRefKeepSize(ref, rowDelta, colDelta, true);
                        token = ref.toToken();
                    }
                    break;
                default:
                    break;
            }
            switch (tokenType) {
                case 3: {
                    NumberCell cell = (NumberCell) token;
                    CellRefInfo info = new CellRefInfo(cell.row, cell.col);
                    // Absolute flags are copied only with keepAbsolute; otherwise the info keeps
                    // its defaults.
                    if (keepAbsolute) {
                        info.rowAbsolute = !cell.rowRelative;
                        info.colAbsolute = !cell.colRelative;
                        if (fromName) {
                            info.fromName = true;
                        }
                    }
                    results.add(info);
                    break;
                }

                case 4: {
                    AreaRef area = (AreaRef) token;
                    AreaRefInfo info = new AreaRefInfo(area.firstRow, area.firstCol, area.lastRow, area.lastCol);
                    if (keepAbsolute) {
                        info.rowAbsolute = !area.firstRowRelative;
                        info.colAbsolute = !area.firstColRelative;
                        info.lastRowAbsolute = !area.lastRowRelative;
                        info.lastColAbsolute = !area.lastColRelative;
                        if (fromName) {
                            info.fromName = true;
                        }
                    }
                    results.add(info);
                    break;
                }

                case 15: {
                    if (isReadOnly) {
                        break;
                    }
                    Object[] refTarget = book.getRefTarget(((ExternNameToken) token).externIndex);
                    if (refTarget != null && refTarget[0] != null) {
                        Workbook target = (Workbook) refTarget[0];
                        int[] sheetRange = (int[]) refTarget[1];
                        String name = book.getNameText(((NameToken) token).nameIndex & 0xFFFF);
                        Formula namedFormula = target.getNamedFormula(target.getSheetAt(sheetRange[0]), name);
                        if (namedFormula != null && !namedFormula.hasFlag(2048)) {
                            namedFormula.setFlag(true, 2048);
                            flags |= collectTokens(target, sheet, rowDelta, colDelta,
                                    namedFormula.getTokens(), outData, results,
                                    keepAbsolute, true, flagArrayFunctions, checkExternal);
                            // A shared named formula also raises 0x20 after its own flags are
                            // merged in.
                            if (namedFormula.isShared()) {
                                flags |= 0x20;
                            }
                            namedFormula.setFlag(false, 2048);
                        }
                    }
                    break;
                }

                case 17:
                case 18: {
                    Ref3dToken refToken = null;
                    Area3dToken areaToken = null;
                    int firstRow;
                    short firstCol;
                    int lastRow;
                    short lastCol;
                    int refIdx;
                    if (tokenType == 17) {
                        refToken = (Ref3dToken) token;
                        firstRow = refToken.row;
                        firstCol = refToken.col;
                        lastRow = firstRow;
                        lastCol = firstCol;
                        refIdx = refToken.refIndex;
                    } else {
                        areaToken = (Area3dToken) token;
                        firstRow = areaToken.firstRow;
                        firstCol = areaToken.firstCol;
                        lastRow = areaToken.lastRow;
                        lastCol = areaToken.lastCol;
                        refIdx = areaToken.refIndex;
                    }
                    // 3D references resolve through sheet's workbook, not through book.
                    Object[] refTarget = sheet.getWorkbook().getRefTarget(refIdx);
                    CellRefInfo info;
                    if (refTarget != null && refTarget[0] != null) {
                        Workbook target = (Workbook) refTarget[0];
                        // A 3D reference into another workbook, or one whose target is unresolved,
                        // is kept as an ExternalRefInfo with its ref index.
                        if (target != book) {
                            info = new ExternalRefInfo(refIdx, firstRow, firstCol, lastRow, lastCol);
                        } else {
                            int[] sheetRange = (int[]) refTarget[1];
                            int startSheet = sheetRange[0];
                            int endSheet = sheetRange[1];
                            // A target in book with an unknown sheet adds nothing.
                            if (startSheet == -1 || endSheet == -1) {
                                break;
                            }
                            if (startSheet != endSheet) {
                                if (sheet.isReadOnly()) {
                                    break;
                                }
                                if (tokenType == 17) {
                                    lastRow = firstRow;
                                    lastCol = firstCol;
                                }
                                info = new MultiSheetRefInfo(target, startSheet, endSheet, firstRow, firstCol,
                                        lastRow, lastCol);
                            } else {
                                SheetModel targetSheet = target.getSheetAt(startSheet);
                                if (targetSheet == null) {
                                    break;
                                }
                                if (tokenType == 17) {
                                    if (targetSheet == sheet) {
                                        info = new CellRefInfo(firstRow, firstCol);
                                    } else {
                                        info = new SheetCellRefInfo((SheetTable) targetSheet, firstRow, firstCol);
                                    }
                                } else if (targetSheet == sheet) {
                                    info = new AreaRefInfo(firstRow, firstCol, lastRow, lastCol);
                                } else {
                                    info = new SheetAreaRefInfo((SheetTable) targetSheet, firstRow, firstCol,
                                            lastRow, lastCol);
                                }
                            }
                            if (keepAbsolute) {
                                boolean rowAbs;
                                boolean colAbs;
                                boolean lastRowAbs;
                                boolean lastColAbs;
                                if (tokenType == 17) {
                                    rowAbs = !refToken.rowRelative;
                                    colAbs = !refToken.colRelative;
                                    lastRowAbs = rowAbs;
                                    lastColAbs = colAbs;
                                } else {
                                    rowAbs = !areaToken.firstRowRelative;
                                    colAbs = !areaToken.firstColRelative;
                                    lastRowAbs = !areaToken.lastRowRelative;
                                    lastColAbs = !areaToken.lastColRelative;
                                }
                                info.rowAbsolute = rowAbs;
                                info.colAbsolute = colAbs;
                                // A kind above 1 is handled as an AreaRefInfo, which also takes
                                // the last-corner flags.
                                if (info.getKind() > 1) {
                                    AreaRefInfo areaInfo = (AreaRefInfo) info;
                                    areaInfo.lastRowAbsolute = lastRowAbs;
                                    areaInfo.lastColAbsolute = lastColAbs;
                                }
                                if (fromName) {
                                    info.fromName = true;
                                }
                            }
                        }
                    } else {
                        info = new ExternalRefInfo(refIdx, firstRow, firstCol, lastRow, lastCol);
                    }
                    results.add(info);
                    break;
                }

                case 107: {
                    if (isReadOnly) {
                        break;
                    }
                    Formula namedFormula = book.getNamedFormula(sheet,
                            book.getNameText(((NameToken) token).nameIndex & 0xFFFF));
                    if (namedFormula != null && !namedFormula.hasFlag(2048)) {
                        namedFormula.setFlag(true, 2048);
                        flags |= collectTokens(book, sheet, rowDelta, colDelta,
                                namedFormula.getTokens(), outData, results,
                                keepAbsolute, true, flagArrayFunctions, checkExternal);
                        if (namedFormula.isShared()) {
                            flags |= 0x20;
                        }
                        namedFormula.setFlag(false, 2048);
                    }
                    break;
                }

                case 214:
                    flags |= 0x20;
                    break;

                case 469:
                    if (flagArrayFunctions) {
                        flags |= 0x80;
                    }
                    break;

                default:
                    break;
            }
        }
        return flags;
    }

    /**
     * Lists, in order, each row of range that has at least one formula cell containing a type 469
     * token or a SUBTOTAL function cell. A row is added once, at its first such cell, and type 1
     * formulas are checked through their region's tokens.
     */
    public static int[] findArrayRows(SheetModel sheet, CellRange range) {
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        IndexList rows = new IndexList(endRow - startRow + 1);
        for (int row = startRow; row <= endRow; row++) {
            boolean found = false;
            for (int col = startCol; col <= endCol; col++) {
                Object content = sheet.getCellValue(row, col);
                if (content instanceof Formula) {
                    CellValue[] tokens = getRefTokens((Formula) content, sheet);
                    for (CellValue token : tokens) {
                        // 469 is SUBTOTAL's token; the parser gives it as a named function call
                        if (token.getType() == 469 || token instanceof app.sheet.formula.token.FunctionCell
                                && "SUBTOTAL".equalsIgnoreCase(((app.sheet.formula.token.FunctionCell) token).name)) {
                            rows.add(row);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }
        return rows.toArray();
    }

    /**
     * value must be a Formula; the cast throws otherwise.
     */
    public static Object copyFormulaValue(Object value) {
        return ((Formula) value).getValue();
    }

    /**
     * Passes 1 as the size mode, where readTokens passes wideRefFlag.
     */
    public static int readRecordSize(byte[] data, int offset) {
        return RecordReader.readSize(data, offset, 1);
    }

    public static short readRecordType(byte[] data, int offset) {
        return RecordReader.readShort(data, offset);
    }

    /**
     * Re-encodes the string records of a raw formula from fromEncoding to toEncoding. It returns
     * data itself when the encodings match or when no record needed a change. Records start after
     * a 3-byte header, which is copied last. The output array is allocated at twice the input
     * length on the first record that may change size, and the bytes before that record are copied
     * then.
     */
    public static byte[] convertCharset(byte[] data, String fromEncoding, String toEncoding) {
        if (fromEncoding.equalsIgnoreCase(toEncoding)) {
            return data;
        }
        int dataLen = data.length;
        byte[] output = null;
        int inPos = 3;
        int outPos = 3;
        while (inPos < dataLen) {
            short recordType = RecordReader.readShort(data, inPos);
            // Type 120 records are rewritten as 109 in data itself, so the input array changes
            // even when it is returned.
            if (recordType == 120) {
                recordType = 109;
                data[inPos] = 0;
                data[inPos + 1] = 109;
            }
            int recordSize = RecordReader.readRecordLength(data, inPos);
            // A 201 record takes three input bytes, type plus one flag byte, and gives two output
            // bytes: type 217 when the flag is 1 and 201 otherwise.
            if (recordType == 201) {
                if (output == null) {
                    output = new byte[dataLen * 2];
                    System.arraycopy(data, 3, output, 3, inPos - 3);
                }
                inPos += 2;
                int boolVal = (data[inPos++] == 1) ? 217 : 201;
                output[outPos] = (byte) (boolVal >> 8);
                output[outPos + 1] = (byte) boolVal;
                outPos += 2;
                continue;
            }
            // String records keep their type and get a new two-byte length and the re-encoded
            // text. Type 110 carries one trailing byte, which is excluded from the text and copied
            // after it. If an encoding is not supported, the text bytes are copied unchanged.
            if (recordType == 109 || recordType == 110) {
                boolean hasExtra = (recordType == 110);
                if (hasExtra) {
                    recordSize--;
                }
                if (output == null) {
                    output = new byte[dataLen * 2];
                    System.arraycopy(data, 3, output, 3, inPos - 3);
                }
                output[outPos] = data[inPos];
                output[outPos + 1] = data[inPos + 1];
                // Skips the two length bytes, which are filled in once the new length is known.
                outPos += 4;
                int strLen;
                try {
                    String str = new String(data, inPos + 4, recordSize - 4, fromEncoding);
                    byte[] strBytes = str.getBytes(toEncoding);
                    strLen = strBytes.length;
                    System.arraycopy(strBytes, 0, output, outPos, strLen);
                } catch (UnsupportedEncodingException e) {
                    strLen = recordSize - 4;
                    System.arraycopy(data, inPos + 4, output, outPos, strLen);
                }
                output[outPos - 2] = (byte) (strLen >> 8);
                output[outPos - 1] = (byte) strLen;
                outPos += strLen;
                inPos += recordSize;
                if (hasExtra) {
                    output[outPos] = data[inPos];
                    outPos++;
                    inPos++;
                }
                continue;
            }
            // Type 16 records are copied as their first 5 bytes.
            if (recordType == 16) {
                if (output == null) {
                    output = new byte[dataLen * 2];
                    System.arraycopy(data, 3, output, 3, inPos - 3);
                }
                System.arraycopy(data, inPos, output, outPos, 5);
                outPos += 5;
                inPos += 5;
                continue;
            }
            // Other records are copied whole once the output exists; before that, outPos only
            // tracks inPos.
            if (output != null) {
                System.arraycopy(data, inPos, output, outPos, recordSize);
            }
            inPos += recordSize;
            outPos += recordSize;
        }
        if (output == null) {
            return data;
        }
        for (int i = 0; i < 3; i++) {
            output[i] = data[i];
        }
        // The result is trimmed to the bytes written.
        byte[] result = new byte[outPos];
        System.arraycopy(output, 0, result, 0, outPos);
        return result;
    }

    /**
     * Re-encodes the text stored from byte 7 of strData. The new array has type 109 at bytes 3 and
     * 4, the big-endian length at bytes 5 and 6 and the text from byte 7, while bytes 0 to 2 stay
     * 0. Any exception, including an unsupported encoding, gives null.
     */
    public static byte[] recodeStringBytes(byte[] strData, String fromEncoding, String toEncoding) {
        try {
            String str = new String(strData, 7, strData.length - 7, fromEncoding);
            byte[] converted = str.getBytes(toEncoding);
            int len = converted.length;
            byte[] result = new byte[7 + len];
            result[3] = 0;
            result[4] = 109;
            result[5] = (byte) (len >> 8);
            result[6] = (byte) len;
            System.arraycopy(converted, 0, result, 7, converted.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Changes only a 6-byte array whose last byte is 1 and whose short at offset 3 is 800: it
     * becomes 5 bytes with the first three copied and short 11 written at offset 3. Everything
     * else is returned as given.
     */
    public static byte[] fixRecordLength(byte[] data) {
        if (data.length != 6) {
            return data;
        }
        if (data[5] == 1 && 800 == RecordReader.readShort(data, 3)) {
            byte[] result = new byte[5];
            result[0] = data[0];
            result[1] = data[1];
            result[2] = data[2];
            byteWriter.writeShort(11, 3, result);
            return result;
        }
        return data;
    }

    /**
     * When the formula's value is a LinkTarget, points it at the first cell, area or 3D reference
     * in the tokens. That sets the book from the reference, or else sourceBook's path, then the
     * sheet and the start and end rows and columns, with a single cell's -1 ends replaced by its
     * start. Later references are ignored, and other formulas are returned untouched.
     */
    public static Formula applyNameRef(Formula formula, Workbook sourceBook) {
        Object content = formula.getValue();
        if (!(content instanceof LinkTarget)) {
            return formula;
        }
        LinkTarget link = (LinkTarget) content;
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        BookRegistry books = sourceBook.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short tokenType = token.getType();
            switch (tokenType) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    CellFormatState.loadFromCell(books, token);
                    String sheetName = CellFormatState.getFormulaText(sourceBook);
                    if (sheetName == null || sheetName.length() == 0) {
                        sheetName = sourceBook.getBookPath();
                    }
                    link.setTarget(sourceBook.getDocument().getApp(), sheetName);
                    // Plain references use sourceBook's active sheet; 3D ones use the first sheet
                    // resolved for the reference.
                    if (tokenType != 3 && tokenType != 4) {
                        link.setSheetIndex(CellFormatState.getCachedRow(sourceBook));
                    } else {
                        link.setSheetIndex(sourceBook.getActiveSheet().getIndex());
                    }
                    link.setStartRow(CellFormatState.getAlignment());
                    int lastRow = CellFormatState.getBorderStyle();
                    if (lastRow == -1) {
                        lastRow = CellFormatState.getAlignment();
                    }
                    link.setEndRow(lastRow);
                    link.setStartColumn(CellFormatState.getIndentLevel());
                    int lastCol = CellFormatState.getFontSize();
                    if (lastCol == -1) {
                        lastCol = CellFormatState.getIndentLevel();
                    }
                    link.setEndColumn(lastCol);
                    return formula;
                }
                default:
                    break;
            }
        }
        return formula;
    }

    /**
     * Checks the formula's own tokens, or its region's tokens for type 1, for a token of the given
     * type.
     */
    public static boolean containsToken(SheetModel sheet, Formula formula, int type) {
        CellValue[] tokens = getRefTokens(formula, sheet);
        for (CellValue token : tokens) {
            if (token.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any reference in the formula has a relative row part (checkRow) or a relative column
     * part (otherwise), looking inside local and external names recursively with flag 2048
     * blocking cycles. An area counts if either of its ends is relative.
     */
    private static boolean hasOutsideRef(SheetModel sheet, Formula formula, boolean checkRow) {
        CellValue[] tokens = formula.getTokens();
        if (tokens == null) {
            return false;
        }
        Workbook book = sheet.getWorkbook();
        for (CellValue token : tokens) {
            if (token instanceof AreaRef) {
                AreaRef area = (AreaRef) token;
                if (checkRow) {
                    if (area.firstRowRelative || area.lastRowRelative) {
                        return true;
                    }
                } else if (area.firstColRelative || area.lastColRelative) {
                    return true;
                }
            } else if (token instanceof NumberCell) {
                NumberCell cell = (NumberCell) token;
                if (checkRow) {
                    if (cell.rowRelative) {
                        return true;
                    }
                } else if (cell.colRelative) {
                    return true;
                }
            } else if (token instanceof NameToken) {
                String name = book.getNameText(((NameToken) token).nameIndex & 0xFFFF);
                SheetModel targetSheet = null;
                Formula namedFormula = null;
                short tokenType = token.getType();
                if (tokenType == 107) {
                    targetSheet = sheet;
                    namedFormula = book.getNamedFormula(sheet, name);
                } else if (tokenType == 15) {
                    Object[] refTarget = book.getRefTarget(((ExternNameToken) token).externIndex);
                    if (refTarget != null) {
                        // External names are resolved on the first sheet of their target range,
                        // and that sheet is passed to the recursion.
                        Workbook target = (WorkbookImpl) refTarget[0];
                        if (target != null) {
                            targetSheet = target.getSheetAt(((int[]) refTarget[1])[0]);
                            namedFormula = target.getNamedFormula(targetSheet, name);
                        }
                    }
                }
                if (namedFormula != null && !namedFormula.hasFlag(2048)) {
                    namedFormula.setFlag(true, 2048);
                    boolean result = hasOutsideRef(targetSheet, namedFormula, checkRow);
                    namedFormula.setFlag(false, 2048);
                    if (result) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the names in formula, not its direct references. Returns true if a local or
     * external name's formula has a relative row or column part, as hasOutsideRef defines it.
     */
    public static boolean hasReferenceTo(SheetModel sheet, Formula formula, boolean checkRow) {
        CellValue[] tokens = formula.getTokens();
        if (tokens == null) {
            return false;
        }
        Workbook book = sheet.getWorkbook();
        for (CellValue token : tokens) {
            if (token instanceof NameToken) {
                String name = book.getNameText(((NameToken) token).nameIndex & 0xFFFF);
                short tokenType = token.getType();
                if (tokenType == 107) {
                    Formula namedFormula = book.getNamedFormula(sheet, name);
                    if (namedFormula != null && hasOutsideRef(sheet, namedFormula, checkRow)) {
                        return true;
                    }
                } else if (tokenType == 15) {
                    Object[] refTarget = book.getRefTarget(((ExternNameToken) token).externIndex);
                    if (refTarget != null) {
                        Workbook target = (WorkbookImpl) refTarget[0];
                        if (target != null) {
                            Formula namedFormula = target.getNamedFormula(
                                    target.getSheetAt(((int[]) refTarget[1])[0]), name);
                            if (namedFormula != null && hasOutsideRef(sheet, namedFormula, checkRow)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the formula, or its region for type 1, has a type 469 token.
     */
    public static boolean isArrayFormula(Formula formula, SheetModel sheet) {
        CellValue[] tokens = getRefTokens(formula, sheet);
        for (CellValue token : tokens) {
            if (token.getType() == 469) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the single token of a formula made of exactly one 3D reference. Anything else,
     * including a lone plain reference, gives null, and an empty array throws on tokens[0].
     */
    private static CellRef firstRefInfo(CellValue[] tokens, SheetModel sheet) {
        if (tokens == null) {
            return null;
        }
        CellValue token = tokens[0];
        switch (token.getType()) {
            case 17:
            case 18:
                if (tokens.length != 1) {
                    return null;
                }
                return CellRefParser.fromStream(token, sheet);
            default:
                return null;
        }
    }

    /**
     * Selects the one range that a named range refers to, on the sheet its reference names.
     * Returns null unless the name's formula is a single 3D reference.
     */
    public static RangeSelector buildRangeSelection(NamedRange namedRange, SheetModel sheet) {
        CellRef ref = firstRefInfo(namedRange.getFormula().getTokens(), sheet);
        if (ref == null) {
            return null;
        }
        Vector ranges = new Vector();
        // A single cell's -1 far corner becomes its start.
        ranges.add(new CellRange(ref.row1, ref.col1,
                ref.row2 > -1 ? ref.row2 : ref.row1,
                ref.col2 > -1 ? ref.col2 : ref.col1));
        return new RangeSelection(new SheetRangeSource(sheet.getWorkbook().getSheetByIndex(
                ref.getSheetIndex(sheet.getDocument().getApp().getBookRegistry()))), ranges);
    }

    /**
     * True when the value is a formula with a reference overlapping fromBlock or toBlock in
     * targetBook. False when neither block belongs to targetBook, when the value is not a formula,
     * or for a type 3 formula when the blocks differ in book or model.
     */
    public static boolean isSameRangeTarget(CellBlock fromBlock, CellBlock toBlock, Object value,
            Workbook targetBook) {
        if (fromBlock.getSourceSheet() != targetBook && toBlock.getSourceSheet() != targetBook) {
            return false;
        }
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            if (formula.getType() == 3
                    && (fromBlock.getSourceSheet() != toBlock.getSourceSheet()
                    || fromBlock.getModel() != toBlock.getModel())) {
                return false;
            }
            CellValue[] tokens = formula.getTokens();
            int tokenCount = tokens.length;
            BookRegistry books = targetBook.getDocument().getApp().getBookRegistry();
            for (int i = 0; i < tokenCount; i++) {
                CellValue token = tokens[i];
                switch (token.getType()) {
                    case 3:
                    case 4:
                    case 17:
                    case 18: {
                        CellFormatState.loadFromCell(books, token);
                        int row = CellFormatState.getAlignment();
                        int lastRow = CellFormatState.getBorderStyle();
                        int col = CellFormatState.getIndentLevel();
                        int lastCol = CellFormatState.getFontSize();
                        if (!CellPasteHelper.overlaps(row, col, lastRow, lastCol, fromBlock, targetBook)
                                && !CellPasteHelper.overlaps(row, col, lastRow, lastCol, toBlock, targetBook)) {
                            break;
                        }
                        return true;
                    }
                    default:
                        break;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the ranges that the formula at sheet, row, col refers to, caching the Vector under
     * the key sheetIndex,row,col. A cached entry is returned even when formula is null, and later
     * callers share the same Vector instance. Each range is {minRow, maxRow, minCol, maxCol}.
     */
    public static Vector collectRangesCached(Formula formula, Hashtable cache,
            SheetModel sheet, int row, int col) {
        String key = new StringBuilder().append(sheet.getIndex()).append(',').append(row).append(',').append(col)
                .toString();
        Object cached = cache.get(key);
        if (cached != null) {
            return (Vector) cached;
        }
        if (formula == null) {
            return null;
        }
        CellValue[] tokens;
        if (formula.getType() == 1) {
            // Type 1 formulas are expanded for this cell through the shared scratch formula.
            tokens = getEvaluatedTokens(formula, sheet, row, col);
        } else {
            tokens = formula.getTokens();
        }
        Vector ranges = new Vector();
        int tokenCount = tokens.length;
        BookRegistry books = sheet.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            switch (token.getType()) {
                case 3:
                case 4: {
                    CellFormatState.loadFromCell(books, token);
                    int minRow = CellFormatState.getAlignment();
                    int maxRow = CellFormatState.getBorderStyle();
                    int minCol = CellFormatState.getIndentLevel();
                    int maxCol = CellFormatState.getFontSize();
                    // A reference containing the cell itself clears the ranges gathered so far and
                    // is not added; the loop then carries on with later tokens.
                    if (row >= minRow && row <= maxRow && col >= minCol && col <= maxCol) {
                        ranges.removeAllElements();
                        break;
                    }
                    // A single cell stores -1 as its far corner, so it is widened to itself.
                    if (maxRow == -1 && maxCol == -1) {
                        maxRow = minRow;
                        maxCol = minCol;
                    }
                    ranges.add(new int[]{minRow, maxRow, minCol, maxCol});
                    break;
                }

                default:
                    break;
            }
        }
        // The Vector is cached even when empty, so the next call with the same key skips the scan.
        cache.put(key, ranges);
        return ranges;
    }

    /**
     * Selects the cells and areas that refs name, following names into their formulas, switches to
     * the sheet those references resolve to, and scrolls to the first cell found. References
     * inside a name are moved by the sheet's active row and column with wrapping. A hidden target
     * sheet stops editing and selects nothing.
     */
    public static void selectRefs(Workbook book, SheetModel sheet, CellRef[] refs, SheetView view) {
        AppContext app = book.getDocument().getApp();
        Vector ranges = new Vector();
        int firstRow = -1;
        int firstCol = -1;
        int sheetIndex = -1;
        BookRegistry books = sheet.getDocument().getApp().getBookRegistry();
        for (int i = 0; i < refs.length; i++) {
            CellRef ref = refs[i];
            short type = ref.getType();
            // Among the refs themselves, only the first 3D or external reference fixes the sheet;
            // a 3D reference inside a name replaces it each time.
            if (sheetIndex == -1 && (type == 17 || type == 15 || type == 18)) {
                sheetIndex = ref.getSheetIndex(books);
            }
            if (type != 107 && type != 15) {
                if (firstRow == -1) {
                    firstRow = ref.row1;
                    firstCol = ref.col1;
                }
                NavigationHelper.addRange(ranges, ref);
            } else {
                Formula namedFormula = book.getNamedFormula(
                        type == 15 ? book.getSheetByIndex(ref.getSheetIndex(books)) : sheet, ref.name);
                if (namedFormula != null) {
                    for (CellValue token : namedFormula.getTokens()) {
                        short tokenType = token.getType();
                        CellRef nameRef = null;
                        switch (tokenType) {
                            case 3:
                            case 4:
                            case 17:
                            case 18:
                                nameRef = CellRefParser.fromStream(token, sheet);
                                shiftRefKeepSize(nameRef, sheet.getActiveRow(), sheet.getActiveColumn(), true);
                                break;
                            default:
                                break;
                        }
                        if (tokenType == 17 || tokenType == 18) {
                            sheetIndex = nameRef.getSheetIndex(books);
                        }
                        if (nameRef != null) {
                            if (firstRow == -1) {
                                firstRow = nameRef.row1;
                                firstCol = nameRef.col1;
                            }
                            NavigationHelper.addRange(ranges, nameRef);
                        }
                    }
                }
            }
        }
        if (sheetIndex == -100) {
            NavigationHelper.selectExternal(view);
            return;
        }
        if (sheetIndex != -1) {
            if (book.getSheetByIndex(sheetIndex).isHidden()) {
                // On a hidden sheet the editor is stopped and set to mode 0, and the method
                // returns without selecting.
                if (app.cellEditor.isEditing()) {
                    app.cellEditor.stopEditing();
                }
                if (app.getViewMode() != 4) {
                    view.grabFocus();
                }
                app.cellEditor.setMode(0);
                return;
            }
            view.showSheet(sheetIndex);
        }
        view.setSelectedRanges(ranges);
        view.scrollToCell(view.getActiveView(), firstRow, firstCol);
        if (app.getViewMode() != 4) {
            view.grabFocus();
        }
        app.getStatusBar().refresh();
    }

    /**
     * True if the two formulas are the same formula written relative to their own cells. Tokens
     * must match in number and type, and each reference of the first, moved with wrapping by the
     * distance between the cells, must equal the second's; other tokens are not compared. Type 1
     * formulas are compared through their region's formula and the region's top-left cell. For
     * example, =A1 in B1 and =A2 in B2 give a delta of one row, so A1 moves to A2 and they match.
     */
    public static boolean isSameFormulaAt(SheetModel sheet, Formula first, int firstRow, int firstCol,
            Formula second, int secondRow, int secondCol) {
        if (first.getType() == 1 && second.getType() == 1 && first.equals(second)) {
            return true;
        }
        CellValue[] firstTokens;
        if (first.getType() == 1) {
            RangeDirtyRegion region = sheet.getRegionByRef(getExternalIndex(first));
            firstTokens = region.getFormulaObj().getTokens();
            firstRow = region.getRow();
            firstCol = region.getCol();
        } else {
            firstTokens = first.getTokens();
        }
        CellValue[] secondTokens;
        if (second.getType() == 1) {
            RangeDirtyRegion region = sheet.getRegionByRef(getExternalIndex(second));
            secondTokens = region.getFormulaObj().getTokens();
            secondRow = region.getRow();
            secondCol = region.getCol();
        } else {
            secondTokens = second.getTokens();
        }
        int length = firstTokens.length;
        if (secondTokens.length != length) {
            return false;
        }
        int rowDelta = secondRow - firstRow;
        int colDelta = secondCol - firstCol;
        CellRef firstRef = new CellRef();
        CellRef secondRef = new CellRef();
        for (int i = 0; i < length; i++) {
            CellValue firstToken = firstTokens[i];
            CellValue secondToken = secondTokens[i];
            short type = firstToken.getType();
            if (type != secondToken.getType()) {
                return false;
            }
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18:
                    firstRef.load(firstToken, sheet);
                    secondRef.load(secondToken, sheet);
                    // Only the first reference is moved. Wrapping keeps a shifted reference
                    // comparable even at the sheet edge.
                    shiftRefKeepSize(firstRef, rowDelta, colDelta, true);
                    if (!firstRef.sameAs(secondRef)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Rejects formulas with 3D references, external names or token types 16, 211, 214 and 255, and
     * accepts a formula made of a single area only in mode 0. In any mode other than 0, a
     * rejection also shows a message box; mode 0 is silent. An area among other tokens is allowed.
     */
    public static boolean checkRefsAllowed(Formula formula, int mode) {
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        for (int i = 0; i < tokenCount; i++) {
            switch (tokens[i].getType()) {
                case 4:
                    if (i == 0 && tokenCount == 1) {
                        if (mode == 0) {
                            return true;
                        }
                        MessageBox.show("w11058");
                        return false;
                    }
                    break;
                case 15:
                case 17:
                case 18:
                    if (mode != 0) {
                        MessageBox.show("w11057");
                    }
                    return false;
                case 16:
                case 211:
                case 214:
                case 255:
                    if (mode != 0) {
                        MessageBox.show("w11052");
                    }
                    return false;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Applies shifter to a region's references, pairing each reference on an affected sheet with
     * the next region entry. Returns the clone, listed for the undo, when no reference left the
     * sheet and the rebuilt entries were not clipped, and null otherwise.
     */
    public static RangeDirtyRegion adjustRegion(RangeDirtyRegion region, CellRange range, app.sheet.edit.FillPlanner shifter) {
        RangeDirtyRegion copy = (RangeDirtyRegion) ((RegionBase) region).clone();
        CellValue[] tokens = region.getFormulaObj().getTokens();
        Vector entries = region.getEntries();
        int entryIndex = 0;
        int tokenCount = tokens.length;
        boolean removed = false;
        BookRegistry books = region.getSheet().getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short type = token.getType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18:
                    CellFormatState.loadFromCell(books, token);
                    // References on sheets the shifter does not affect are skipped and take no
                    // entry, so entryIndex advances only for adjusted references.
                    if (type <= 4 && !shifter.isSheetAffected(region.getSheet().getIndex())
                            || type >= 17 && !shifter.isSheetAffected(
                            CellFormatState.getCachedRow(region.getSheet().getWorkbook()))) {
                        break;
                    }
                    // adjustRef returning true removes the region, and the loop stops.
                    if (shifter.adjustRef((RangeRefEntry) entries.get(entryIndex), token, range)) {
                        shifter.removeRegion(region);
                        removed = true;
                    }
                    entryIndex++;
                    break;
                default:
                    break;
            }
            if (removed) {
                break;
            }
        }
        if (!removed) {
            if (!rebuildRegionEntries(region)) {
                shifter.addRegion(copy);
                shifter.addRegion(copy);
                return copy;
            }
            shifter.removeRegion(copy);
        }
        return null;
    }

    /**
     * For a moved region, rebuilds its entries from the formula. Each reference's relative parts
     * are spread from the move's start to its end, so one entry covers every position the region's
     * cells see. Returns true if any entry was clipped to the sheet; a region that is not moved
     * returns false and keeps its entries. For example, a relative row 10 with baseRow 5, startRow
     * 5 and endRow 9 yields rows 10..14.
     */
    public static boolean rebuildRegionEntries(RangeDirtyRegion region) {
        if (!region.isMoved()) {
            return false;
        }
        region.getEntries().clear();
        boolean clipped = false;
        CellValue[] tokens = region.getFormulaObj().getTokens();
        int tokenCount = tokens.length;
        BookRegistry books = region.getSheet().getDocument().getApp().getBookRegistry();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short type = token.getType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    CellRef ref = CellRefParser.fromStream(token, region.getSheet());
                    MovedRegion moved = (MovedRegion) region;
                    int firstRow = ref.row1;
                    int lastRow = firstRow;
                    if (!ref.rowAbs) {
                        firstRow += moved.startRow - moved.baseRow;
                        lastRow += moved.endRow - moved.baseRow;
                    }
                    int firstCol = ref.col1;
                    int lastCol = firstCol;
                    if (!ref.colAbs) {
                        firstCol += moved.startCol - moved.baseCol;
                        lastCol += moved.endCol - moved.baseCol;
                    }
                    // For an area, the second corner is spread the same way and the entry takes
                    // the outer bounds of both corners.
                    if (type == 4 || type == 18) {
                        int secondRow = ref.row2;
                        int secondLastRow = secondRow;
                        if (!ref.row2Abs) {
                            secondRow += moved.startRow - moved.baseRow;
                            secondLastRow += moved.endRow - moved.baseRow;
                        }
                        firstRow = Math.min(firstRow, secondRow);
                        lastRow = Math.max(lastRow, secondLastRow);
                        int secondCol = ref.col2;
                        int secondLastCol = secondCol;
                        if (!ref.col2Abs) {
                            secondCol += moved.startCol - moved.baseCol;
                            secondLastCol += moved.endCol - moved.baseCol;
                        }
                        firstCol = Math.min(firstCol, secondCol);
                        lastCol = Math.max(lastCol, secondLastCol);
                    }
                    // Bounds are clipped to rows 0..1048575 and columns 0..16383, and any clip
                    // makes the result true.
                    if (firstRow < 0) {
                        firstRow = 0;
                        clipped = true;
                    }
                    if (firstCol < 0) {
                        firstCol = 0;
                        clipped = true;
                    }
                    if (lastRow > 1048575) {
                        lastRow = 1048575;
                        clipped = true;
                    }
                    if (lastCol > 16383) {
                        lastCol = 16383;
                        clipped = true;
                    }
                    // A plain reference takes the region's sheet, and a missing last sheet equals
                    // the first.
                    int startSheet = ref.getSheetIndex(books);
                    if (startSheet == -1) {
                        startSheet = moved.sheet.getIndex();
                    }
                    int endSheet = ref.getLastSheetIndex(books);
                    if (endSheet == -1) {
                        endSheet = startSheet;
                    }
                    RangeRefEntry entry = new RangeRefEntry(ref.getBookName(moved.sheet), startSheet, endSheet,
                            firstRow, lastRow, firstCol, lastCol);
                    // 3D references also update the book's ref range with the new bounds.
                    if (type == 17 || type == 18) {
                        moved.sheet.getWorkbook().updateRefRange(ref.refIndex, firstRow, firstCol,
                                lastRow == -1 ? firstRow : lastRow, lastCol == -1 ? firstCol : lastCol);
                    }
                    moved.entries.add(entry);
                    break;
                }
                default:
                    break;
            }
        }
        return clipped;
    }

    /**
     * Collects the 3D references that tokens reach, expanding local and external names
     * recursively. Returns null as soon as a token is anything other than a name, a 3D reference
     * or type 255, or a name is unresolved or already in visited. The caller's refs is cleared
     * only in the first of those cases.
     */
    public static Vector collectNameRefs(Vector refs, CellValue[] tokens, SheetModel sheet, Hashtable visited) {
        if (refs == null) {
            refs = new Vector();
        }
        if (visited == null) {
            visited = new Hashtable();
        }
        int tokenCount = tokens.length;
        Workbook book = sheet.getWorkbook();
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            short type = token.getType();
            switch (type) {
                case 15:
                case 107: {
                    CellRef ref = (CellRef) CellRefParser.fromStream(token, sheet).clone();
                    Formula namedFormula;
                    // External names that carry a sheet name are looked up on that sheet, and all
                    // others on sheet.
                    if (ref.sheetName.length() != 0 && type == 15) {
                        namedFormula = book.getNamedFormula(book.getSheetByName(ref.sheetName), ref.name);
                    } else {
                        namedFormula = book.getNamedFormula(sheet, ref.name);
                    }
                    if (namedFormula != null && visited.get(namedFormula) == null) {
                        visited.put(namedFormula, Boolean.TRUE);
                        Vector nested = collectNameRefs(null, namedFormula.getTokens(), sheet, visited);
                        if (nested == null) {
                            return null;
                        }
                        refs.addAll(nested);
                        // nested was created by the recursive call and is emptied once its items
                        // are copied.
                        nested.clear();
                        break;
                    }
                    return null;
                }
                case 17:
                case 18: {
                    CellRef ref = (CellRef) CellRefParser.fromStream(token, sheet).clone();
                    if (ref == null) {
                        return null;
                    }
                    refs.add(ref);
                    break;
                }
                case 255:
                    break;
                default:
                    refs.clear();
                    return null;
            }
        }
        return refs;
    }

    /**
     * Clones each cell, area and 3D reference in tokens, moved with wrapping by the deltas. Types
     * 211, 214 and 255 are skipped, and any other token makes the result null. Null tokens give
     * null.
     */
    public static Vector collectRefs(CellValue[] tokens, SheetModel sheet, int rowDelta, int colDelta) {
        if (tokens == null) {
            return null;
        }
        Vector refs = new Vector();
        for (CellValue token : tokens) {
            switch (token.getType()) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    CellRef ref = (CellRef) CellRefParser.fromStream(token, sheet).clone();
                    shiftRefKeepSize(ref, rowDelta, colDelta, true);
                    refs.add(ref);
                    break;
                }
                case 211:
                case 214:
                case 255:
                    break;
                default:
                    return null;
            }
        }
        return refs;
    }

    /**
     * Like collectRefs, but also follows local and external names, looked up on sheet, and ignores
     * other tokens instead of giving up. A name that was seen before or is not found returns null
     * for the whole call. A name's references are appended in reverse of their order in it.
     */
    public static Vector collectRefsDeep(Vector refs, CellValue[] tokens, SheetModel sheet, int rowDelta,
            int colDelta, Hashtable visited) {
        if (tokens == null) {
            return null;
        }
        if (refs == null) {
            refs = new Vector();
        }
        if (visited == null) {
            visited = new Hashtable();
        }
        for (CellValue token : tokens) {
            switch (token.getType()) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    CellRef ref = (CellRef) CellRefParser.fromStream(token, sheet).clone();
                    shiftRefKeepSize(ref, rowDelta, colDelta, true);
                    refs.add(ref);
                    break;
                }
                case 15:
                case 107: {
                    String name = ((CellRef) CellRefParser.fromStream(token, sheet).clone()).name;
                    Formula namedFormula = sheet.getWorkbook().getNamedFormula(sheet, name);
                    if (namedFormula != null && visited.get(namedFormula) == null) {
                        visited.put(namedFormula, Boolean.TRUE);
                        Vector nested = collectRefsDeep(null, namedFormula.getTokens(), sheet, rowDelta, colDelta,
                                visited);
                        if (nested != null && nested.size() > 0) {
                            for (int i = nested.size() - 1; i >= 0; i--) {
                                refs.add((CellRef) nested.get(i));
                            }
                            nested.clear();
                        }
                        break;
                    }
                    return null;
                }
                default:
                    break;
            }
        }
        return refs;
    }

    /**
     * True when a 3D reference's link in links has state entry [0] above 0 and entries [1] and [2]
     * at least 0, and its target is a Workbook whose settings count is 0.
     */
    public static boolean hasExternalRef(CellValue[] tokens, LinkTable links) {
        if (tokens == null) {
            return false;
        }
        for (CellValue token : tokens) {
            switch (token.getType()) {
                case 17:
                case 18: {
                    CellRef cellRef = CellRefParser.fromStream(token, null);
                    int[] linkState = links.getLinkState(cellRef.refIndex);
                    if (linkState != null && linkState[0] > 0 && linkState[1] >= 0 && linkState[2] >= 0) {
                        Object[] refObjects = links.getLinkTarget(cellRef.refIndex);
                        if (refObjects != null && refObjects[0] != null
                                && refObjects[0] instanceof Workbook
                                && ((Workbook) refObjects[0]).getSettings().getCount() == 0) {
                            return true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Encodes a cell value, or a formula's cached value, in token-stream form: null as 118, an
     * error as its code, a boolean as 6 or 5, numbers through encodeDouble, text through
     * encodeStringToken, a byte array as it is, rich text by its plain text, and anything else as
     * 117. The codes 118, 6 and 5 match what readTokens turns into EMPTY, TRUE and FALSE.
     */
    static byte[] encodeValue(DocumentModel document, Object value) {
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        }
        if (value == null) {
            return encodeShort(118);
        }
        if (value instanceof ErrorValue) {
            return encodeShort(((ErrorValue) value).getCode());
        }
        if (value instanceof Boolean) {
            return encodeShort(((Boolean) value).booleanValue() ? 6 : 5);
        }
        byte[] result;
        if (value instanceof Long) {
            // A Long reaches encodeDouble by widening to double, which is exact only up to 2 to
            // the power 53.
            result = encodeDouble(((Long) value).longValue());
        } else if (value instanceof Double) {
            result = encodeDouble((Double) value);
        } else if (value instanceof String) {
            result = encodeStringToken(document, (String) value);
        } else if (value instanceof byte[]) {
            // Byte arrays are taken as already encoded.
            result = (byte[]) value;
        } else {
            if (!(value instanceof RichTextValue)) {
                return encodeShort(117);
            }
            result = encodeStringToken(document, ValueUtil.toText((RichTextValue) value));
        }
        return result;
    }

    /**
     * Produces ten bytes: a big-endian type short, 0 when the value is whole and 1 otherwise, then
     * eight big-endian bytes holding the value as a long or as its double bits. This is the layout
     * readTokens reads for types 0 and 1. Infinity and NaN give type 12 alone. For example, 3.0
     * gives 0, 0, seven zero bytes and 3.
     */
    static byte[] encodeDouble(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return encodeShort(12);
        }
        boolean isDouble;
        long bits;
        // Whole values are stored as the long itself, not as their double bits.
        if (value == (long) value) {
            isDouble = false;
            bits = (long) value;
        } else {
            isDouble = true;
            bits = Double.doubleToLongBits(value);
        }
        byte[] result = new byte[10];
        result[0] = (byte) ((isDouble ? 1 : 0) >> 8);
        result[1] = (byte) (isDouble ? 1 : 0);
        int shift = 56;
        for (int i = 2; i < 9; i++) {
            result[i] = (byte) (bits >> shift);
            shift -= 8;
        }
        result[9] = (byte) bits;
        return result;
    }

    /**
     * Type 1 formulas yield their region's tokens as stored, not moved to any cell; other formulas
     * yield their own tokens.
     */
    private static CellValue[] getRefTokens(Formula formula, SheetModel sheet) {
        if (formula.getType() == 1) {
            return sheet.getRegionByRef(getExternalIndex(formula)).getFormulaObj().getTokens();
        }
        return formula.getTokens();
    }

    /**
     * Builds the tokens of a type 1 formula's region moved to row, col, as a new array set on the
     * shared scratchFormula and recalculated there.
     */
    private static synchronized CellValue[] getEvaluatedTokens(Formula formula, SheetModel sheet, int row, int col) {
        RangeDirtyRegion region = sheet.getRegionByRef(getExternalIndex(formula));
        // copyAndRemap takes the column delta before the row delta.
        return copyAndRemap(region.getFormulaObj(), col - region.getCol(), row - region.getRow(),
                sheet, row, col, false).getTokens();
    }

    /**
     * Gives a new formula, not scratchFormula, holding the region's tokens moved to row, col, with
     * formula's cached value copied over. It is not recalculated.
     */
    public static Formula expandSharedFormula(Formula formula, SheetModel sheet, int row, int col) {
        RangeDirtyRegion region = sheet.getRegionByRef(getExternalIndex(formula));
        Formula copy = copyAndRemap(region.getFormulaObj(), col - region.getCol(), row - region.getRow(),
                sheet, row, col, true);
        ValueUtils.copyAndStoreValue(copy, formula.getValue());
        return copy;
    }

    /**
     * Returns the 5-byte array cached for key, creating it with key's low byte at index 3 and the
     * next byte at index 4, the order in which readDataLength and getExternalIndex read. Key
     * 0x0210 gives 0x10 and 0x02. The list grows with nulls up to key, and every call for a key
     * returns the same array. A negative key throws.
     */
    public static byte[] getCachedBytes(int key) {
        int size = byteCache.size();
        byte[] result;
        if (key >= size) {
            byteCache.ensureCapacity(key + 1);
            for (int i = size; i <= key; i++) {
                byteCache.add(null);
            }
            result = null;
        } else {
            result = (byte[]) byteCache.get(key);
        }
        if (result == null) {
            result = new byte[5];
            result[3] = (byte) key;
            result[4] = (byte) (key >>> 8);
            byteCache.set(key, result);
        }
        return result;
    }

    /**
     * Reads bytes 3 and 4 as a little-endian unsigned short: 0x10 and 0x02 give 528.
     */
    public static int readDataLength(byte[] data) {
        return (data[3] & 0xFF) | ((data[4] & 0xFF) << 8);
    }

    /**
     * Builds a formula whose reference tokens are formula's moved by the deltas without wrapping;
     * a reference pushed off the sheet becomes CELL_7_13[6]. The column delta comes first in the
     * parameters. With newFormula a fresh, uncalculated ValueHolder is returned. Otherwise
     * scratchFormula is filled, recalculated at origRow, origCol and returned, so the next such
     * call replaces it.
     */
    public static synchronized Formula copyAndRemap(Formula formula, int colDelta, int rowDelta,
            SheetModel sheet, int origRow, int origCol, boolean newFormula) {
        // The sheet's book is found again in the registry by the document's full name, and 3D
        // references are compared against that name.
        String currentBookName = sheet.getWorkbook().getDocument().getFullName();
        Workbook currentBook = sheet.getDocument().getApp().getBookRegistry()
                .getEntry(currentBookName).getWorkbook();
        CellValue[] tokens = formula.getTokens();
        int tokenCount = tokens.length;
        CellValue[] newTokens = new CellValue[tokenCount];
        for (int i = 0; i < tokenCount; i++) {
            CellValue token = tokens[i];
            switch (token.getType()) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    CellRef cellRef = CellRefParser.fromStream(token, sheet);
                    shiftRef(cellRef, rowDelta, colDelta);
                    short refType = cellRef.getType();
                    // shiftRef sets a corner's row and column to -1 when the shift takes it off
                    // the sheet. This is what marks a reference as lost.
                    if (cellRef.row1 >= 0 && cellRef.col1 >= 0
                            && (refType == 3 || refType == 17 || cellRef.row2 >= 0 && cellRef.col2 >= 0)) {
                        newTokens[i] = cellRef.toToken();
                    } else {
                        // refType 13 marks the slot as lost, so the ref-table update below is
                        // skipped.
                        refType = 13;
                        newTokens[i] = CellValue.CELL_7_13[6];
                    }
                    // A surviving 3D reference whose ref entry does not name the current book by
                    // name plus path gets its range updated in that book's ref table.
                    if (refType != 13 && cellRef.refIndex != -1) {
                        String[] oldRefParts = currentBook.getRefParts(cellRef.refIndex);
                        // a book not saved has no path
                        if (!(oldRefParts[0] + java.util.Objects.toString(oldRefParts[1], "")).equals(currentBookName)) {
                            currentBook.updateRefRange(cellRef.refIndex, cellRef.row1, cellRef.col1,
                                    cellRef.row2 >= 0 ? cellRef.row2 : cellRef.row1,
                                    cellRef.col2 >= 0 ? cellRef.col2 : cellRef.col1);
                        }
                    }
                    break;
                }

                default:
                    newTokens[i] = token;
                    break;
            }
        }
        Formula holder = newFormula ? new ValueHolder() : scratchFormula;
        if (formula.isShared()) {
            holder.setVolatile(true);
        }
        holder.setTokens(newTokens);
        holder.setFlags(sheet.getSheetStyle());
        if (!newFormula) {
            scratchFormula.setStateMode(0);
            FormulaCalculator.recalc(holder, sheet, origRow, origCol);
            scratchFormula.setStateMode(1);
        }
        return holder;
    }

    /**
     * Loads tokenBytes into scratchFormula as its raw bytes and returns the region tokens they
     * point at, moved to row, col. scratchFormula keeps tokenBytes after the call.
     */
    public static synchronized CellValue[] getRefTokens(byte[] tokenBytes, int row, int col, SheetModel sheet) {
        scratchFormula.setRawBytes(tokenBytes);
        return getEvaluatedTokens(scratchFormula, sheet, row, col);
    }

    /**
     * Stores text in the document's string table and wraps the stored string in a single type 109
     * string token.
     */
    public static CellValue[] createStringTokens(DocumentModel document, String text) {
        String stored = document.getString(document.addString(text));
        return new CellValue[]{new StringCell((short) 109, stored)};
    }

    /**
     * Gives the region index of a type 1 formula, read little-endian from raw bytes 3 and 4 (0x10
     * and 0x02 give 528), and -1 for other types.
     */
    public static int getExternalIndex(Formula formula) {
        if (formula.getType() == 1) {
            byte[] raw = formula.getRawBytes();
            return (raw[3] & 0xFF) + ((raw[4] & 0xFF) << 8);
        }
        return -1;
    }

    /**
     * Serialises formula's tokens into its raw bytes on the instance FormulaContexts keeps for the
     * document's app, so each app uses its own buffer.
     */
    public static void writeFormula(DocumentModel document, Formula formula) {
        FormulaContexts.get(document.getApp()).writeTokens(document, formula);
    }

    /**
     * Writes each token as a big-endian type short followed by its payload, starting at offset 3
     * of buffer, then copies everything up to the final position into a new raw array.
     * ChooseTokens are not written, because writeTokenTree rebuilds them on reading. Function
     * types 300 to 1023 add an argument count byte, and the matrix, string and reference layouts
     * mirror the reads in readTokens.
     */
    private void writeTokens(DocumentModel document, Formula formula) {
        buffer.position(3);
        for (CellValue token : formula.getTokens()) {
            if (token instanceof ChooseToken) {
                continue;
            }
            short type = token.getType();
            switch (type) {
                case 0: {
                    buffer.putShort(type);
                    buffer.putLong(((LongCell) token).value);
                    break;
                }

                case 1: {
                    buffer.putShort(type);
                    buffer.putDouble(((DoubleCell) token).value);
                    break;
                }

                case 2: {
                    buffer.putShort(type);
                    long value = ((IntegerCell) token).value;
                    buffer.putLong(value);
                    break;
                }

                case 3:
                case 4:
                case 17:
                case 18: {
                    // References delegate to CellRef's own byte form.
                    byte[] refData = CellRef.fromToken(token, null).toBytes();
                    buffer.put(refData);
                    break;
                }

                case 15: {
                    buffer.putShort(type);
                    short nameIndex = ((NameToken) token).nameIndex;
                    int externIndex = ((ExternNameToken) token).externIndex;
                    buffer.putShort(nameIndex);
                    buffer.putInt(externIndex);
                    break;
                }

                case 16: {
                    buffer.putShort(type);
                    MatrixCell matrix = (MatrixCell) token;
                    int rows = matrix.rows;
                    int cols = matrix.columns & 0xFFFF;
                    // Dimensions are stored minus one, so a 2 by 3 matrix writes 1 as a short and
                    // 2 as a byte; one byte holds at most 256 columns.
                    buffer.putShort((short) (rows - 1));
                    buffer.put((byte) (cols - 1));
                    for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < cols; c++) {
                            Object value = matrix.getValue(r, c);
                            // Matrix elements use the top-level type codes: 0 with a long for
                            // whole numbers, 1 with a double otherwise, 109 with a length-prefixed
                            // string, 6 and 5 for booleans, and the error's code.
                            if (value instanceof Number) {
                                double numVal = ((Number) value).doubleValue();
                                long longVal = (long) numVal;
                                if (longVal == numVal) {
                                    buffer.putShort((short) 0);
                                    buffer.putLong(longVal);
                                } else {
                                    buffer.putShort((short) 1);
                                    buffer.putDouble(numVal);
                                }
                            } else if (value instanceof String) {
                                buffer.putShort((short) 109);
                                byte[] strData = StringCodec.encode(document, (String) value);
                                int strLen = strData.length;
                                buffer.putShort((short) strLen);
                                buffer.put(strData);
                            } else if (value == Boolean.TRUE) {
                                buffer.putShort((short) 6);
                            } else if (value == Boolean.FALSE) {
                                buffer.putShort((short) 5);
                            } else if (value instanceof ErrorValue) {
                                int errCode = ((ErrorValue) value).getCode();
                                buffer.putShort((short) errCode);
                            }
                        }
                    }
                    break;
                }

                case 107: {
                    buffer.putShort(type);
                    short nameIdx = ((NameToken) token).nameIndex;
                    buffer.putShort(nameIdx);
                    break;
                }

                case 109: {
                    buffer.putShort(type);
                    byte[] strData = StringCodec.encode(document, (String) ((StringCell) token).value);
                    int strLen = strData.length;
                    buffer.putShort((short) strLen);
                    buffer.put(strData);
                    break;
                }

                case 110: {
                    buffer.putShort(type);
                    StringToken strToken = (StringToken) token;
                    byte[] strData = StringCodec.encode(document, strToken.text);
                    int strLen = strData.length;
                    buffer.putShort((short) strLen);
                    buffer.put(strData);
                    // A type 110 token ends with its argument count byte, which readTokens reads
                    // from the record's last byte.
                    byte argCount = strToken.argCount;
                    buffer.put(argCount);
                    break;
                }

                case 256:
                    break;

                default:
                    buffer.putShort(type);
                    if (type >= 300 && type <= 1023) {
                        byte argCount = ((FunctionToken) token).argCount;
                        buffer.put(argCount);
                    }
                    break;
            }
        }
        // Copies positions 0 up to the write position; markArrayFlag may then set bit 0x20 in byte
        // 2.
        byte[] rawBytes = new byte[buffer.position()];
        buffer.position(0);
        buffer.get(rawBytes);
        markArrayFlag(rawBytes, formula);
        formula.setRawBytes(rawBytes);
    }

    /**
     * Sets the app's wideRefFlag to 0 when the document header reports a format version below
     * 8192, and to 1 otherwise, including when there is no header.
     */
    public static void setLargeFlag(DocumentModel document) {
        FormulaContexts.get(document.getApp()).wideRefFlag =
                document.getHeader() != null && document.getHeader().getFormatVersion() < 8192L ? 0 : 1;
    }

    /**
     * Parses formula's raw bytes into tokens on the app's instance of this class.
     */
    public static void readFormula(DocumentModel document, Formula formula) {
        FormulaContexts.get(document.getApp()).readTokens(document, formula);
    }

    /**
     * Turns the postfix byte stream from offset 3 into tokens. Operands are pushed as Nodes;
     * operators and functions pop their arguments and push one Node; the top Node is then
     * flattened by writeTokenTree into outputTokens, which become the formula's tokens. Function
     * types also set flags: 32768 for 469, 2 for 606, and volatile for any that VolatileFunctions
     * lists. Raw bytes are cleared at the end.
     */
    private void readTokens(DocumentModel document, Formula formula) {
        boolean hasVolatileFunction = false;
        int offset = 3;
        byte[] rawBytes = formula.getRawBytes();
        int dataLen = rawBytes.length;
        // The stack and node pool are reset, so Nodes from a previous parse are recycled here.
        tokenStack.clear();
        stackTop = 0;
        poolIndex = 0;
        while (offset < dataLen) {
            short type = RecordReader.readShort(rawBytes, offset);
            switch (type) {
                case 0: {
                    long val = RecordReader.readLong(rawBytes, offset + 2);
                    pushToken(new LongCell(val));
                    break;
                }

                case 1: {
                    double val = RecordReader.readDouble(rawBytes, offset + 2);
                    pushToken(new DoubleCell(val));
                    break;
                }

                case 2: {
                    long val = RecordReader.readLong(rawBytes, offset + 2);
                    pushToken(new IntegerCell(val));
                    break;
                }

                case 3:
                case 4:
                case 15:
                case 17:
                case 18:
                case 107:
                    // All reference and name kinds go through one parser, which also takes
                    // wideRefFlag.
                    pushToken(CellRefParser.fromBytesWith(rawBytes, offset, null, wideRefFlag).toToken());
                    break;

                case 5:
                    pushToken(CellValue.FALSE);
                    break;

                case 6:
                    pushToken(CellValue.TRUE);
                    break;

                case 16: {
                    // A matrix reads its dimensions, stored minus one, then rows*cols elements,
                    // advancing offset itself; the continue skips the size step at the end of the
                    // loop.
                    offset += 2;
                    int rows = RecordReader.readUnsignedShort(rawBytes, offset) + 1;
                    offset += 2;
                    int cols = RecordReader.readUnsignedByte(rawBytes, offset) + 1;
                    offset++;
                    MatrixCell matrix = new MatrixCell(rows, cols);
                    for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < cols; c++) {
                            short cellType = RecordReader.readShort(rawBytes, offset);
                            Object cellValue = null;
                            switch (cellType) {
                                case 0: {
                                    long lVal = RecordReader.readLong(rawBytes, offset + 2);
                                    cellValue = new Long(lVal);
                                    break;
                                }
                                case 1: {
                                    double dVal = RecordReader.readDouble(rawBytes, offset + 2);
                                    cellValue = new Double(dVal);
                                    break;
                                }
                                case 5:
                                    cellValue = Boolean.FALSE;
                                    break;
                                case 6:
                                    cellValue = Boolean.TRUE;
                                    break;
                                case 109:
                                    cellValue = RecordReader.readString(document, rawBytes, offset + 2);
                                    break;
                                default:
                                    // Other element codes become error values only when
                                    // ValueUtils.isChartKind accepts them; otherwise the element
                                    // stays null.
                                    if (ValueUtils.isChartKind(cellType)) {
                                        cellValue = ErrorValue.of(cellType);
                                    }
                                    break;
                            }
                            matrix.setValue(r, c, cellValue);
                            offset += RecordReader.readSize(rawBytes, offset, wideRefFlag);
                        }
                    }
                    pushToken(matrix);
                    continue;
                }

                case 109: {
                    String str = RecordReader.readString(document, rawBytes, offset + 2);
                    pushToken(new StringCell((short) 109, str));
                    break;
                }

                case 110: {
                    // A 110 token pops argCount nodes like a function, and its count is the
                    // record's last byte.
                    int tokenSize = RecordReader.readSize(rawBytes, offset, wideRefFlag);
                    String str = RecordReader.readString(document, rawBytes, offset + 2);
                    byte argCount = (byte) RecordReader.readUnsignedByte(rawBytes, offset + tokenSize - 1);
                    Node node = newNode(new StringToken(str, argCount));
                    Node last = null;
                    // Children are linked as a chain: the first through node.next, and each later
                    // one through the previous child's previous field, so they stay in argument
                    // order. With 3 arguments on a stack of 5, stackTop drops to 2 and slots 2, 3
                    // and 4 are linked.
                    stackTop -= argCount;
                    for (int j = 0; j < argCount; j++) {
                        Node child = (Node) tokenStack.get(stackTop + j);
                        if (j == 0) {
                            node.next = child;
                        } else {
                            last.previous = child;
                        }
                        last = child;
                    }
                    pushNode(node);
                    offset += tokenSize;
                    continue;
                }

                case 118:
                    pushToken(CellValue.EMPTY);
                    break;

                // Type 215 takes one operand from the stack.
                case 215: {
                    Node node = newNode(CellValue.CODE_215);
                    node.next = (Node) tokenStack.get(--stackTop);
                    pushNode(node);
                    break;
                }

                default: {
                    // Functions 300 to 1023 read their argument count from the byte after the
                    // type.
                    if (type >= 300 && type <= 1023) {
                        byte argCount = (byte) RecordReader.readUnsignedByte(rawBytes, offset + 2);
                        Node node = newNode(new FunctionToken(type, argCount));
                        Node last = null;
                        stackTop -= argCount;
                        for (int j = 0; j < argCount; j++) {
                            Node child = (Node) tokenStack.get(stackTop + j);
                            if (j == 0) {
                                node.next = child;
                            } else {
                                last.previous = child;
                            }
                            last = child;
                        }
                        pushNode(node);
                        switch (type) {
                            case 469:
                                formula.setFlag(true, 32768);
                                break;
                            case 606:
                                formula.setFlag(true, 2);
                                break;
                            default:
                                if (!hasVolatileFunction) {
                                    hasVolatileFunction = VolatileFunctions.isVolatile(type);
                                }
                                break;
                        }
                        break;
                    }
                    // Types 7 to 13 map onto the shared CELL_7_13 constants by offset, so type 9
                    // is CELL_7_13[2].
                    if (type >= 7 && type <= 13) {
                        pushToken(CellValue.CELL_7_13[type - 7]);
                        break;
                    }
                    CellValue token;
                    // Types 205 to 210 map onto OPERATORS the same way.
                    if (type >= 205 && type <= 210) {
                        token = CellValue.OPERATORS[type - 205];
                    } else {
                        switch (type) {
                            case 5:
                                token = CellValue.FALSE;
                                break;
                            case 6:
                                token = CellValue.TRUE;
                                break;
                            case 118:
                                token = CellValue.EMPTY;
                                break;
                            case 200:
                                token = CellValue.CODE_200;
                                break;
                            case 201:
                                token = CellValue.CODE_201;
                                break;
                            case 202:
                                token = CellValue.CODE_202;
                                break;
                            case 203:
                                token = CellValue.CODE_203;
                                break;
                            case 204:
                                token = CellValue.CODE_204;
                                break;
                            case 211:
                                token = CellValue.CODE_211;
                                break;
                            case 212:
                                token = CellValue.CODE_212;
                                break;
                            case 213:
                                token = CellValue.CODE_213;
                                break;
                            case 214:
                                token = CellValue.CODE_214;
                                break;
                            case 215:
                                token = CellValue.CODE_215;
                                break;
                            case 216:
                                token = CellValue.CODE_216;
                                break;
                            case 217:
                                token = CellValue.CODE_217;
                                break;
                            case 255:
                                token = CellValue.CODE_255;
                                break;
                            default:
                                token = new CellValue(type, true);
                                break;
                        }
                    }
                    // The token says how many operands it pops; with 0 it is pushed as a leaf.
                    byte operandCount = token.getOperandCount();
                    if (operandCount == 0) {
                        pushToken(token);
                        break;
                    }
                    Node node = newNode(token);
                    if (operandCount == 1) {
                        // A binary operator pops the right operand first, then links left and then
                        // right, the same chain that function arguments use.
                        node.next = (Node) tokenStack.get(--stackTop);
                    } else {
                        Node right = (Node) tokenStack.get(--stackTop);
                        Node left = (Node) tokenStack.get(--stackTop);
                        node.next = left;
                        left.previous = right;
                    }
                    pushNode(node);
                    break;
                }
            }
            // Every record that did not continue above is skipped by its size as RecordReader
            // reads it.
            offset += RecordReader.readSize(rawBytes, offset, wideRefFlag);
        }
        outputTokens.clear();
        // The top Node is taken as the root of the tree.
        Node treeStart = (Node) tokenStack.get(--stackTop);
        writeTokenTree(formula.getType(), treeStart, (byte) 0);
        int tokenCount = outputTokens.size();
        formula.setTokens((CellValue[]) outputTokens.toArray(new CellValue[tokenCount]));
        if (hasVolatileFunction) {
            formula.setVolatile(true);
        }
        // Bit 0x20 of header byte 2 becomes flag 16384, undoing markArrayFlag.
        readArrayFlag(rawBytes[2], formula);
        formula.setRawBytes(null);
    }

    /**
     * Sets bit 0x20 of byte 2 for shared formulas and for those with flag 16384. readArrayFlag
     * turns the bit back into flag 16384 only, so a shared formula reads back with flag 16384 set.
     */
    public static void markArrayFlag(byte[] data, Formula formula) {
        if (formula.isShared() || formula.hasFlag(16384)) {
            data[2] |= 0x20;
        }
    }

    public static void readArrayFlag(byte flags, Formula formula) {
        if ((flags & 0x20) != 0) {
            formula.setFlag(true, 16384);
        }
    }

    /**
     * Flattens the Node tree back into postfix order in outputTokens: children first in argument
     * order, then the token itself, each with the operand class its parent asks for. Leaf tokens
     * that are not text are interned, and each parent is interned as it is added. Functions take
     * each argument's class from FormulaTypeTable, unless the parent class is 3, which passes down
     * unchanged.
     */
    private void writeTokenTree(short formulaType, Node node, byte operandClass) {
        CellValue token = (CellValue) node.value;
        // An interned token is shared, so it is cloned before its operand class changes.
        if (operandClass != token.operandClass) {
            if (token.interned) {
                token = (CellValue) token.clone();
                token.interned = false;
            }
            token.operandClass = operandClass;
        }
        short tokenType = token.getType();
        if (!token.hasOperands) {
            // Text tokens are never interned, so each keeps its own instance.
            if (!ValueUtils.isTextKind(tokenType)) {
                token = internToken(token);
            }
            outputTokens.add(token);
            return;
        }
        boolean isFunction = tokenType >= 300 && tokenType <= 1023;
        boolean hasChoose = false;
        IndexList offsetList = null;
        // Types 792 and 602 get ChooseToken markers: one of the function's own type after the
        // first argument, and a type 256 marker after each later argument, each followed by the
        // output size at that point.
        if (tokenType == 792) {
            hasChoose = true;
            offsetList = new IndexList(3);
        } else if (tokenType == 602) {
            hasChoose = true;
            offsetList = new IndexList(30);
        }
        ChooseToken endToken = null;
        ChooseToken divToken = null;
        if (hasChoose) {
            endToken = new ChooseToken(tokenType, null);
            divToken = new ChooseToken((short) 256, null);
        }
        char funcCode = '\0';
        if (isFunction) {
            // The function's char code is looked up once and used with each argument index to pick
            // that argument's class.
            funcCode = CharCodes.charFor(tokenType);
        }
        int argIndex = 0;
        Node child = node.next;
        while (child != null) {
            byte childClass = operandClass;
            if (isFunction && operandClass != 3) {
                childClass = FormulaTypeTable.typeFor(formulaType, tokenType, funcCode, argIndex, operandClass);
            }
            writeTokenTree(formulaType, child, childClass);
            if (hasChoose) {
                if (argIndex == 0) {
                    outputTokens.add(endToken);
                } else {
                    outputTokens.add(divToken);
                }
                offsetList.add(outputTokens.size());
            }
            // Arguments are reached through the previous chain built by readTokens.
            child = child.previous;
            argIndex++;
        }
        if (hasChoose) {
            int offsetCount = offsetList.size();
            short[] offsets = new short[offsetCount];
            for (int i = 0; i < offsetCount; i++) {
                offsets[i] = (short) offsetList.get(i);
            }
            // Both marker kinds share one offsets array, listing the output position after each
            // argument's marker. For arguments that emit 2, 1 and 3 tokens after a start of 0, the
            // offsets are 3, 5 and 9.
            endToken.setOffsets(offsets);
            divToken.setOffsets(offsets);
            // If an equal marker was already interned, the interned one replaces it in its slot,
            // one before the recorded offset.
            ChooseToken interned = (ChooseToken) internToken(endToken);
            if (interned != endToken) {
                outputTokens.set(offsetList.get(0) - 1, interned);
            }
            ChooseToken internedDiv = (ChooseToken) internToken(divToken);
            if (internedDiv != divToken) {
                for (int i = 1; i < offsetCount; i++) {
                    outputTokens.set(offsetList.get(i) - 1, internedDiv);
                }
            }
        }
        outputTokens.add(internToken(token));
    }

    private void pushToken(CellValue token) {
        pushNode(newNode(token));
    }

    /**
     * Writes at stackTop, growing the list first; slots above stackTop are reused, not removed.
     */
    private void pushNode(Node node) {
        ensureStack(stackTop + 1);
        tokenStack.set(stackTop, node);
        stackTop++;
    }

    /**
     * Appends null slots until index needed - 1 exists.
     */
    private void ensureStack(int needed) {
        int currentCapacity = tokenStack.size();
        if (currentCapacity < needed) {
            tokenStack.ensureCapacity(needed);
            for (int i = needed - currentCapacity; i >= 0; i--) {
                tokenStack.add(null);
            }
        }
    }

    /**
     * Takes the next pooled Node and clears its links. Nodes from earlier parses are reused, so
     * none may be held after readTokens returns.
     */
    private Node newNode(CellValue token) {
        ensurePool(poolIndex + 1);
        Node node = (Node) nodePool.get(poolIndex++);
        node.value = token;
        node.next = null;
        node.previous = null;
        return node;
    }

    /**
     * Adds fresh Nodes until the pool has at least needed entries.
     */
    private void ensurePool(int needed) {
        int currentCapacity = nodePool.size();
        if (currentCapacity < needed) {
            nodePool.ensureCapacity(needed);
            for (int i = needed - currentCapacity; i >= 0; i--) {
                nodePool.add(new Node());
            }
        }
    }

    /**
     * Copies the offset entries starting at offset down to the front: with offset 64, slots
     * 64..127 become 0..63 and the older half is dropped.
     */
    private void shiftInternCache(int offset) {
        System.arraycopy(internCache, offset, internCache, 0, offset);
    }

    /**
     * Returns an equal cached token if there is one; otherwise it marks token interned, caches it
     * and returns it, so equal tokens end up as one shared instance. A hit in the older half while
     * at least 64 are cached is appended again at the top, halving the cache first if it is full,
     * so often-used tokens survive the next halving. A miss on a full cache also halves it. Tokens
     * already interned are returned as they are.
     */
    private CellValue internToken(CellValue token) {
        if (token.interned) {
            return token;
        }
        for (int i = internCount - 1; i >= 0; i--) {
            CellValue cached = internCache[i];
            // Types are compared first, as a cheap filter before equals.
            if (cached.getType() == token.getType() && cached.equals(token)) {
                if (i < 64 && internCount >= 64) {
                    if (internCount >= 128) {
                        shiftInternCache(internCount /= 2);
                    }
                    internCache[internCount++] = cached;
                }
                return cached;
            }
        }
        if (internCount >= internCache.length) {
            shiftInternCache(internCount /= 2);
        }
        // Once marked interned, later rewrites in this class clone the token before changing it.
        token.interned = true;
        internCache[internCount++] = token;
        return token;
    }
}
