/*
 * Keeps a workbook's defined names in two stores: a per-sheet table of sheet-local names and one
 * workbook-wide table, both keyed by the normalized, lower-cased name. Each instance registers
 * itself with the workbook under the provider key "NAME", which is how the static helpers find it.
 * The static helpers read and write each sheet's local Print_Area and Print_Titles names. They
 * turn user range text into absolute range formulas through resolveRange, normalizeRange and
 * putName, then redraw page breaks. Lookups go through the sheet table, the global table, the
 * attached CellFieldLookup listeners and the external ShapeList, in that order. Other static
 * routines walk the workbook's name list to list, sort or apply names to formula cells, and
 * rewrite formulas that use a name, gathering the changed cells in the shared static pendingRefs
 * before one ordered recalculation.
 */
package app.overlay;

import app.cellnames.DefineNameDialog;
import emo.doors.CellData;
import app.core.model.ChangeNotifier;
import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.doors.obj.DocObject;
import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.formula.ui.FormulaBar;
import app.formula2.NameInputDialog;
import app.input.SheetView;
import app.names.history.store.NameRefresher;
import app.commands.RefreshHelper;
import app.sheet.edit.action.PrintAction;
import app.print.action.ReplaceAction;
import app.ref.CellRef;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.sheet.edit.QualifiedRef;
import app.sheet.formula.DirtyCell;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.value.CellValue;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.CellRefParser;
import app.ss.util.EmbedSSUtil;
import app.ss.util.SortComparator;
import app.ss.util.ValueUtil;
import app.ss.util.parse.FormulaException;
import app.util.locale.ListSeparator;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import emo.doors.address.CellAddress;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.EditSession;
import emo.sheet.NameProvider;
import emo.sheet.RangeOps;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.CellValueUtil;
import emo.sheet.layout.EditorContextAccess;
import emo.ss1.cell.ValueHolder;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

public class PrintRangeManager implements NameProvider {
    private static final String PRINT_AREA_NAME = "Print_Area";
    private static final String PRINT_TITLES_NAME = "Print_Titles";
    private static final String PRINT_AREA_KEY = "print_area";
    private static final String PRINT_TITLES_KEY = "print_titles";
    private static final int MODE_FIRST = 0;
    private static final int MODE_SECOND = 1;
    private static final int MODE_THIRD = 2;
    /**
     * Shared by every instance: once set through setPendingActions, replaceInSheet appends a
     * ReplaceAction to it for each sheet whose cells changed; while it is null no actions are
     * recorded.
     */
    private static ChangeList pendingActions = null;
    private Workbook context;
    /**
     * Workbook-wide names keyed by the normalized lower-cased name; it is created on the first
     * global add, so null means no global name was ever added.
     */
    private Hashtable globalNames;
    /**
     * Maps each SheetModel to its own Hashtable of sheet-local names, keyed like globalNames; a
     * sheet's whole table is dropped when that sheet is removed.
     */
    private Hashtable sheetNames;
    /**
     * CellFieldLookup sources asked after both tables by findName, nameAt, isNameDefined and the
     * listing methods, in insertion order; null until the first addListener.
     */
    private Vector listeners = null;
    /**
     * Shape-based names searched last; attachProvider keeps only the first provider it is given.
     */
    private ShapeList externalNames;
    /**
     * Shared ChangeList that replaceReferences and replaceInSheet return in place of a recorded
     * change.
     */
    private static ChangeList EMPTY_BATCH = new ChangeList();
    public static String sharedName = null;
    /**
     * DirtyCell list filled by replaceInCells; replaceReferences creates or clears it before
     * scanning, and it must be non-null whenever replaceInCells runs.
     */
    public static Vector pendingRefs = null;
    /**
     * Cache for defineRangeName: the "='name'!" prefix last built and the sheet object it was
     * built for, compared by identity.
     */
    private static String cachedSheetPrefix = null;
    public static SheetModel cachedSheet = null;

    public PrintRangeManager(Workbook ctx) {
        this(ctx, false);
    }

    /**
     * The constructor registers this instance as the workbook's "NAME" provider, which getOrCreate
     * and forContext read back; when load is set it also restores the names that saveToContext
     * stored.
     */
    public PrintRangeManager(Workbook ctx, boolean load) {
        this.context = ctx;
        ctx.putProvider("NAME", this);
        if (load) {
            loadNames();
        }
    }

    /**
     * Reads the objects stored under the same (0, 21) slot that saveToContext writes, walking from
     * the last element. An entry whose index maps to an existing sheet goes into that sheet's
     * table, and one without an index goes into the global table. One with an index but no
     * matching sheet is dropped, and non-DocObject elements are ignored.
     */
    private void loadNames() {
        Object[] storedNames = context.loadObjects(0, 21);
        if (storedNames != null) {
            for (int i = storedNames.length - 1; i >= 0; i--) {
                if (storedNames[i] instanceof DocObject) {
                    DocObject entry = (DocObject) storedNames[i];
                    SheetModel sheet = context.getSheetAt(entry.getIndex());
                    if (!entry.hasIndex() || sheet != null) {
                        if (sheet != null) {
                            addSheetName(sheet, entry);
                        } else {
                            addGlobalName(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null-safe lookup that never creates a manager.
     */
    public static PrintRangeManager forContext(Workbook ctx) {
        return ctx != null ? getOrCreate(ctx, false) : null;
    }

    /**
     * With create false this returns null when the workbook has no manager yet. With create true
     * it builds one, and the constructor registers it, so later calls return that same instance.
     */
    public static PrintRangeManager getOrCreate(Workbook ctx, boolean create) {
        PrintRangeManager manager = ctx.getProvider("NAME");
        return manager != null ? manager : create ? new PrintRangeManager(ctx) : null;
    }

    public void addListener(CellFieldLookup listener) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.add(listener);
    }

    public void removeListener(CellFieldLookup listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public void attachProvider(ShapeList provider) {
        if (this.externalNames == null) {
            this.externalNames = provider;
        }
    }

    /**
     * True when at least one sheet-local or global entry exists; listener entries and shapes are
     * not counted.
     */
    public boolean hasNames() {
        Vector all = getAllNames();
        return all != null && all.size() > 0;
    }

    /**
     * Turns range text or a defined name into a CellAddress. The text first goes through
     * qualifyName, and a non-empty result replaces the input, so a name such as Sales becomes the
     * absolute range it stands for. Parsing follows the application's R1C1 option and is relative
     * to the sheet's active cell, or to -1, -1 when no sheet is given. Returns null for null or
     * empty input, unparsable text, parse types 107 and 15, or an unknown sheet name.
     */
    public static CellAddress resolveRange(Workbook ctx, SheetModel sheet, String range) {
        if (ctx == null) {
            return null;
        }
        if (range == null || range.length() == 0) {
            return null;
        }
        String qualified = qualifyName(ctx, range);
        if (!"".equals(qualified)) {
            range = qualified;
        }

        CellRef ref = CellRefParser.parseRefFull(
                range, sheet,
                sheet == null ? -1 : sheet.getActiveRow(),
                sheet == null ? -1 : sheet.getActiveColumn(),
                ctx.getDocument().getApp().getOptions().isR1C1());

        // Parse types 107 and 15 are refused as ranges here; isValidName accepts exactly those two
        // types as valid names.
        if (ref != null && ref.getType() != 107 && ref.getType() != 15) {
            CellAddress addr = new CellAddress();
            addr.setExternalRef(ref.externalRef);
            addr.setSheetRef(ref.sheetRef);
            // the book and its folder the reference names ('/dir/book.eio'!A1), null for this book
            addr.setBookName(ref.tableName);
            addr.setBookPath(ref.bookPath);
            int sheetIndex = ref.getStartSheet(ctx.getDocument().getApp().getFilterContext());
            // A start sheet below -1 (a sheet name that no sheet has) is refused. -1 means the
            // reference names no sheet: it falls back to the given sheet, or stays -1 when no sheet
            // is given.
            if (sheetIndex < -1) {
                return null;
            }
            if (sheetIndex == -1 && sheet != null) {
                sheetIndex = sheet.getSheetIndex();
            }
            addr.setStartSheet(sheetIndex);
            // The end sheet follows the same rules but falls back to the start sheet, so a
            // reference to a single sheet gets equal start and end sheets.
            sheetIndex = ref.getEndSheet(ctx.getDocument().getApp().getFilterContext());
            if (sheetIndex < -1) {
                return null;
            }
            if (sheetIndex == -1) {
                sheetIndex = addr.getStartSheet();
            }
            addr.setEndSheet(sheetIndex);
            // Row and column bounds and their absolute flags are copied unchanged from the parsed
            // reference; normalizeRange later treats a negative end bound as equal to the start.
            addr.setStartRow(ref.startRow);
            addr.setStartRowAbsolute(ref.startRowAbsolute);
            addr.setStartColumn(ref.startColumn);
            addr.setStartColumnAbsolute(ref.startColumnAbsolute);
            addr.setEndRow(ref.endRow);
            addr.setEndRowAbsolute(ref.endRowAbsolute);
            addr.setEndColumn(ref.endColumn);
            addr.setEndColumnAbsolute(ref.endColumnAbsolute);
            return addr;
        }
        return null;
    }

    /**
     * Same conversion as resolveRange but anchored to the active sheet, which must exist. It
     * parses with parseRefAt without the R1C1 flag, and a reference naming no sheet falls back to
     * the active sheet's index. Unlike resolveRange it sets no book name or path.
     */
    public static CellAddress resolveRangeByName(Workbook ctx, String range) {
        if (ctx == null) {
            return null;
        }
        if (range == null || range.length() == 0) {
            return null;
        }
        SheetModel activeSheet = ctx.getActiveSheet();
        if (activeSheet == null) {
            return null;
        }
        String qualified = qualifyName(ctx, range);
        if (!"".equals(qualified)) {
            range = qualified;
        }

        CellRef ref = CellRefParser.parseRefAt(range, activeSheet, activeSheet.getActiveRow(),
                activeSheet.getActiveColumn());

        if (ref != null && ref.getType() != 107 && ref.getType() != 15) {
            CellAddress addr = new CellAddress();
            addr.setExternalRef(ref.externalRef);
            addr.setSheetRef(ref.sheetRef);
            FilterContext filter = ctx.getDocument().getApp().getFilterContext();
            int sheetIndex = ref.getStartSheet(filter);
            if (sheetIndex < -1) {
                return null;
            }
            if (sheetIndex == -1) {
                sheetIndex = activeSheet.getSheetIndex();
            }
            addr.setStartSheet(sheetIndex);
            sheetIndex = ref.getEndSheet(filter);
            if (sheetIndex < -1) {
                return null;
            }
            if (sheetIndex == -1) {
                sheetIndex = addr.getStartSheet();
            }
            addr.setEndSheet(sheetIndex);
            addr.setStartRow(ref.startRow);
            addr.setStartRowAbsolute(ref.startRowAbsolute);
            addr.setStartColumn(ref.startColumn);
            addr.setStartColumnAbsolute(ref.startColumnAbsolute);
            addr.setEndRow(ref.endRow);
            addr.setEndRowAbsolute(ref.endRowAbsolute);
            addr.setEndColumn(ref.endColumn);
            addr.setEndColumnAbsolute(ref.endColumnAbsolute);
            return addr;
        }
        return null;
    }

    /**
     * Defines or updates a name through defineName with manageList false and the last flag true,
     * creating the manager when needed; the boolean result is discarded.
     */
    public static void setNameRange(Workbook ctx, String name, String expr) {
        getOrCreate(ctx, true).defineName(ctx, name, expr, false, true);
    }

    /**
     * Builds a reference from "='Sheet1'!" followed by ValueUtil.formatRange of the block, then
     * stores it with putName. Width and height are inclusive counts: rows 2..4 and columns 1..3
     * give height 3 and width 3.
     */
    public boolean defineRangeName(SheetModel sheet, String name, int startRow, int startCol, int endRow, int endCol,
            boolean interactive) {
        String prefix;
        // The prefix is rebuilt only when a different sheet object arrives, so it carries the
        // sheet name current when it was last built.
        if (sheet == cachedSheet) {
            prefix = cachedSheetPrefix;
        } else {
            cachedSheetPrefix = prefix = "='".concat(sheet.getSheetName()).concat("'!");
            cachedSheet = sheet;
        }
        String ref = prefix.concat(ValueUtil.formatRange(startCol, startRow, endCol - startCol + 1,
                endRow - startRow + 1));
        return putName(sheet, name, ref, interactive);
    }

    /**
     * Stores ref under name. A sheet-qualified name such as 'Sheet1'!Print_Area is split so that
     * only Print_Area is kept as the name, and the entry is bound to that sheet. The ref is parsed
     * against the active sheet rather than the sheet argument, and parseNameRange may yield a null
     * formula. A name the QualifiedRef constructor rejects shows the error message and returns
     * false.
     */
    public boolean putName(SheetModel sheet, String name, String ref, boolean silent) {
        int sheetIndex = -1;
        try {
            QualifiedRef parsed = new QualifiedRef(name);
            if (parsed.getSheetName() != null) {
                name = parsed.getRefName();
                int idx = context.getSheetIndex(parsed.getSheetName());
                // A sheet found by name (its position, from 0) makes the name sheet-local.
                // Otherwise it is added with index -1 and goes to the workbook-wide table.
                if (idx >= 0) {
                    sheetIndex = idx;
                }
            }
        } catch (Exception e) {
            return reportError();
        }
        Formula formula = parseNameRange(context.getActiveSheet(), ref);
        // findName searches the sheet argument's table, then globals, listeners and shapes, so the
        // entry updated below may come from any of them.
        DocObject entry = findName(sheet, name);
        if (entry == null) {
            addName(new DocObject(name, sheetIndex, formula));
            return true;
        }
        // Without the flag the choice stays 0 and the existing entry is overwritten. With it, the
        // confirm result decides: 0 overwrites, 2 returns false, and any other value keeps the old
        // entry but still returns true.
        int choice = 0;
        if (silent) {
            choice = MessageBox.confirm("c60042", name, "");
        }
        if (choice == 0) {
            entry.setNameValue(name);
            entry.setOwner(formula);
        } else if (choice == 2) {
            return false;
        }
        return true;
    }

    /**
     * Passes 2 to the formula bar's notifyChange when a formula bar exists; callers use it after a
     * print name changes.
     */
    private static void notifyChanged(Workbook ctx) {
        ChangeNotifier notifier = ctx.getDocument().getApp().formulaBar;
        if (notifier != null) {
            notifier.notifyChange(2);
        }
    }

    /**
     * Writes the two-column name table at the sheet's current selection; see fillFromSource.
     */
    public static void fillSelection(SheetModel sheet) {
        if (sheet == null) {
            return;
        }
        Vector selection = sheet.getSelection();
        fillFromSource(sheet, selection);
    }

    /**
     * Writes every name from collectNameInfo(false), ordered by DefineNameDialog.sortEntries, into
     * the sheet: names in the selection's first column and their display values in the next one.
     * The selection must hold exactly one range, otherwise nothing happens. With three names and
     * the selection starting at row 1, column 1, the names go to rows 1..3 of column 1 and the
     * values to rows 1..3 of column 2, and the selection becomes that 3-by-2 block.
     */
    public static void fillFromSource(SheetModel sheet, Vector selection) {
        if (sheet == null) {
            return;
        }
        if (selection == null || selection.size() != 1) {
            return;
        }

        Workbook ctx = sheet.getWorkbook();
        CellRange range = (CellRange) selection.elementAt(0);
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        PrintRangeManager mgr = forContext(ctx);
        // sortEntries returns parallel vectors. Element [0] holds the names, each a String or a
        // String[] whose first element is the name, and [1] holds the matching values; the count
        // comes from [0].
        Vector[] names = mgr != null ? DefineNameDialog.sortEntries("", mgr.collectNameInfo(false)) : null;
        int count = names != null ? names[0].size() : 0;
        if (count != 0) {
            selection.clear();
            selection.add(new CellRange(startRow, startCol, (startRow + count) - 1, startCol + 1));

            int row = startRow;
            // Both loops walk the sorted vectors from the last element down, so the last sorted
            // entry lands in the top row.
            int i = count - 1;
            while (i >= 0) {
                Object entry = names[0].elementAt(i);
                if (entry instanceof String[]) {
                    sheet.setCellValue(row++, startCol, ((String[]) entry)[0]);
                } else {
                    sheet.setCellValue(row++, startCol, entry.toString());
                }
                i--;
            }
            // the values go into the next column, starting again at the first row
            row = startRow;
            int col = startCol + 1;

            int k = count - 1;
            while (k >= 0) {
                sheet.setCellValue(row++, col, names[1].elementAt(k).toString());
                k--;
            }
            sheet.setSelection(selection);
        }
        // The event fires even when there were no names to write.
        sheet.fireEvent(16777216L);
    }

    /**
     * Applies the names to the active sheet's selection and shows a message when no formula was
     * changed.
     */
    public static void applyNames(Workbook ctx, String[] names) {
        if (!applyNameArray(ctx, names)) {
            MessageBox.show("w10282");
        }
    }

    /**
     * Only a sheet-local Print_Area, one that has an index, counts; a global entry of that name,
     * or one without a formula, yields "". The formula tokens are evaluated into references at the
     * active cell, and only the first reference is returned as text.
     */
    public static String getPrintAreaText(Workbook ctx, SheetModel sheet) {
        PrintRangeManager mgr = forContext(ctx);
        DocObject entry = mgr != null ? mgr.findName(sheet, PRINT_AREA_NAME) : null;
        if (entry == null || !entry.hasIndex() || entry.getOwner() == null) {
            return "";
        }

        ValueHolder holder = new ValueHolder();
        holder.setTokens(entry.getOwner().getTokens());
        CellRef[] refs = FormulaCalculator.evaluateArrayOpt(holder, sheet, sheet.getActiveRow(),
                sheet.getActiveColumn(), true);
        if (refs != null && refs.length >= 1) {
            String text = toRangeText(sheet, refs[0]);
            return text != null ? text : "";
        }
        return "";
    }

    /**
     * Marks all four bounds of the given reference absolute, which changes the caller's object,
     * writes it as area text, and drops everything up to and including the last '!' (character
     * 33). So text such as 'Sheet1'!$A$1:$C$5 becomes $A$1:$C$5.
     */
    private static String toRangeText(SheetModel sheet, CellRef ref) {
        if (ref == null) {
            return null;
        }
        ref.startRowAbsolute = true;
        ref.startColumnAbsolute = true;
        ref.endRowAbsolute = true;
        ref.endColumnAbsolute = true;
        String text = FormulaWriter.areaText(ref, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        int bang = text.lastIndexOf(33);
        if (bang >= 0) {
            return text.substring(bang + 1);
        }
        return text;
    }

    /**
     * Empty print-area text makes resolveRange return null.
     */
    public static CellAddress getPrintAreaRange(Workbook ctx, SheetModel sheet) {
        return resolveRange(ctx, sheet, getPrintAreaText(ctx, sheet));
    }

    /**
     * Print_Titles holds up to two references, rows first, as setPrintTitles writes them. A
     * reference counts as the row titles when its column span is 16383, that is columns 0 through
     * 16383; refs[0] is tried before refs[1].
     */
    public static String getRepeatRowsText(Workbook ctx, SheetModel sheet) {
        PrintRangeManager mgr = forContext(ctx);
        DocObject entry = mgr != null ? mgr.findName(sheet, PRINT_TITLES_NAME) : null;
        if (entry == null || !entry.hasIndex() || entry.getOwner() == null) {
            return "";
        }

        ValueHolder holder = new ValueHolder();
        holder.setTokens(entry.getOwner().getTokens());
        CellRef[] refs = FormulaCalculator.evaluateArrayOpt(holder, sheet, sheet.getActiveRow(),
                sheet.getActiveColumn(), true);
        int count = refs != null ? refs.length : 0;
        String result = null;
        // repeated rows span every column of the sheet
        if (count >= 1 && refs[0] != null && (refs[0].endColumn - refs[0].startColumn) == 16383) {
            result = toRangeText(sheet, refs[0]);
        } else if (count >= 2 && refs[1] != null && (refs[1].endColumn - refs[1].startColumn) == 16383) {
            result = toRangeText(sheet, refs[1]);
        }
        return result != null ? result : "";
    }

    public static CellAddress getRepeatRowsRange(Workbook ctx, SheetModel sheet) {
        return resolveRange(ctx, sheet, getRepeatRowsText(ctx, sheet));
    }

    /**
     * The column-title reference is the one whose row span is 1048575, rows 0 through 1048575.
     * refs[1] is tried first because setPrintTitles puts the columns second, and refs[0] covers a
     * formula that holds columns only.
     */
    public static String getRepeatColumnsText(Workbook ctx, SheetModel sheet) {
        PrintRangeManager mgr = forContext(ctx);
        DocObject entry = mgr != null ? mgr.findName(sheet, PRINT_TITLES_NAME) : null;
        if (entry == null || !entry.hasIndex() || entry.getOwner() == null) {
            return "";
        }

        ValueHolder holder = new ValueHolder();
        holder.setTokens(entry.getOwner().getTokens());
        CellRef[] refs = FormulaCalculator.evaluateArrayOpt(holder, sheet, sheet.getActiveRow(),
                sheet.getActiveColumn(), true);
        int count = refs != null ? refs.length : 0;
        String result = null;
        // repeated columns span every row of the sheet
        if (count >= 2 && refs[1] != null && (refs[1].endRow - refs[1].startRow) == 1048575) {
            result = toRangeText(sheet, refs[1]);
        } else if (count >= 1 && refs[0] != null && (refs[0].endRow - refs[0].startRow) == 1048575) {
            result = toRangeText(sheet, refs[0]);
        }
        return result != null ? result : "";
    }

    public static CellAddress getRepeatColumnsRange(Workbook ctx, SheetModel sheet) {
        return resolveRange(ctx, sheet, getRepeatColumnsText(ctx, sheet));
    }

    /**
     * Sets or clears the sheet's Print_Area, keeping only the first piece of a separator-joined
     * range that resolves (see normalizeRange). Empty or unresolvable input, including "", clears
     * the area: a sheet-local entry valid for the sheet is removed, and the active sheet rather
     * than the argument is refreshed. Otherwise the text, prefixed with '=' when missing, is
     * stored under 'Sheet'!Print_Area, so putName binds it to that sheet.
     */
    public static void setPrintArea(Workbook ctx, SheetModel sheet, String range, boolean silent) {
        if (range == null) {
            return;
        }
        String normalized = normalizeRange(ctx, range, MODE_FIRST);
        boolean clear = false;
        if (normalized == null || normalized.length() == 0) {
            clear = true;
        }
        String areaName = "'".concat(sheet.getSheetName()).concat("'!").concat(PRINT_AREA_NAME);
        if (clear) {
            PrintRangeManager mgr = forContext(ctx);
            if (mgr != null) {
                DocObject entry = mgr.findName(sheet, PRINT_AREA_NAME);
                if (entry != null && entry.hasIndex() && entry.isValidFor(sheet)) {
                    mgr.removeEntry(entry);
                }
                notifyChanged(ctx);
                refreshSheet(ctx.getActiveSheet(), false, silent);
            }
            return;
        }
        if (normalized != null) {
            if (normalized.charAt(0) != '=') {
                normalized = '=' + normalized;
            }
            getOrCreate(ctx, true).putName(sheet, areaName, normalized, false);
            notifyChanged(ctx);
            // With true as the hidden argument, refreshSheet marks the print area changed; the
            // silent argument decides whether page breaks are redrawn.
            refreshSheet(sheet, true, silent);
        }
    }

    /**
     * Expects exactly two entries, rows then columns; any other length does nothing. Both entries
     * in the caller's array are overwritten with full-width row text and full-height column text.
     * These are joined into one formula with the locale list separator, each part carrying the
     * sheet prefix, giving ='S'!rows, separator, 'S'!columns. When both parts are empty, the
     * sheet-local Print_Titles is removed instead.
     */
    public static void setPrintTitles(Workbook ctx, SheetModel sheet, String[] titles) {
        if (titles == null) {
            return;
        }
        if (titles.length != 2) {
            return;
        }
        // Each conversion resolves against the active sheet and yields "" when the text does not
        // resolve, which counts as no part below.
        titles[0] = toRowRangeText(ctx, titles[0]);
        titles[1] = toColumnRangeText(ctx, titles[1]);
        String sheetPrefix = "'".concat(sheet.getSheetName()).concat("'!");
        String titleName = sheetPrefix.concat(PRINT_TITLES_NAME);
        String formula = "=".concat(sheetPrefix);
        int added = 0;
        if (titles[0] != null && titles[0].length() > 0) {
            formula = formula.concat(titles[0]);
            added++;
        }
        if (titles[1] != null && titles[1].length() > 0) {
            // The separator and the second sheet prefix are added only when a row part was already
            // written, so a columns-only formula starts directly with its sheet prefix.
            formula = formula
                    .concat(added != 0 ? String.valueOf(ListSeparator.getSeparator()).concat(sheetPrefix) : "")
                    .concat(titles[1]);
            added++;
        }
        if (added != 0) {
            getOrCreate(ctx, true).putName(sheet, titleName, formula, false);
            notifyChanged(ctx);
        } else {
            PrintRangeManager mgr = forContext(ctx);
            if (mgr != null) {
                DocObject entry = mgr.findName(sheet, PRINT_TITLES_NAME);
                if (entry != null && entry.hasIndex() && entry.isValidFor(sheet)) {
                    mgr.removeEntry(entry);
                }
                notifyChanged(ctx);
            }
        }
    }

    /**
     * Returns absolute range text for the first piece of the input, split at the list separator,
     * that resolves; later pieces are used only when the earlier ones give "". For "A1:B2,C3" only
     * A1:B2 is kept when it resolves. MODE_SECOND accepts only ranges spanning all columns (end
     * minus start 16383), MODE_THIRD only ranges spanning all rows (1048575), and MODE_FIRST
     * accepts any. A separator at position 0 does not split.
     */
    public static String normalizeRange(Workbook ctx, String range, int mode) {
        int sep = range.indexOf(ListSeparator.getSeparator());
        if (sep > 0) {
            String first = normalizeRange(ctx, range.substring(0, sep), mode);
            return (first != null && first.length() != 0)
                    ? first
                    : normalizeRange(ctx, range.substring(sep + 1), mode);
        }

        CellAddress addr = resolveRangeByName(ctx, range);
        if (addr == null) {
            return "";
        }
        int startRow = addr.getStartRow();
        int endRow = addr.getEndRow();
        int startCol = addr.getStartColumn();
        int endCol = addr.getEndColumn();
        // A negative end bound is treated as equal to the start, which gives a one-row or
        // one-column extent.
        if (endRow < 0) {
            endRow = startRow;
        }
        if (endCol < 0) {
            endCol = startCol;
        }
        if (startRow < 0 || startCol < 0) {
            return "";
        }

        switch (mode) {
            case MODE_SECOND:
                if (endCol - startCol != 16383) {
                    return "";
                }
                break;
            case MODE_THIRD:
                if (endRow - startRow != 1048575) {
                    return "";
                }
                break;
        }

        // Widths and heights are inclusive counts: B2:D3 passes start column 1, start row 1, width
        // 3 and height 2.
        return ValueUtil.formatRangeText(0, 0, startCol, startRow, endCol - startCol + 1, endRow - startRow + 1,
                true, EmbedSSUtil.isAbsoluteStyle());
    }

    /**
     * Rewrites any range as whole rows: only its rows are kept, and the columns are set to 0
     * through 16383 (width 16384). A range on rows 1..2 (0-based) gives height 2; unresolvable
     * text gives "".
     */
    private static String toRowRangeText(Workbook ctx, String range) {
        CellAddress addr = resolveRangeByName(ctx, range);
        if (addr == null) {
            return "";
        }
        int startRow = addr.getStartRow();
        int endRow = addr.getEndRow();
        if (endRow < 0) {
            endRow = startRow;
        }
        if (startRow < 0 || endRow < 0) {
            return "";
        }
        return ValueUtil.formatRangeText(0, 0, 0, startRow, 16384, endRow - startRow + 1, true,
                EmbedSSUtil.isAbsoluteStyle());
    }

    /**
     * Column counterpart: keeps the columns and spans rows 0 through 1048575 (height 1048576).
     */
    private static String toColumnRangeText(Workbook ctx, String range) {
        CellAddress addr = resolveRangeByName(ctx, range);
        if (addr == null) {
            return "";
        }
        int startCol = addr.getStartColumn();
        int endCol = addr.getEndColumn();
        if (endCol < 0) {
            endCol = startCol;
        }
        if (startCol < 0 || endCol < 0) {
            return "";
        }
        return ValueUtil.formatRangeText(0, 0, startCol, 0, endCol - startCol + 1, 1048576, true,
                EmbedSSUtil.isAbsoluteStyle());
    }

    /**
     * Replaces every sheet-local and global entry with the given DocObjects. addName sorts each
     * into a sheet table or the global table by its index and marks the workbook modified. A null
     * vector just empties both tables.
     */
    public void replaceAll2(Vector names) {
        if (this.sheetNames != null) {
            this.sheetNames.clear();
        }
        if (this.globalNames != null) {
            this.globalNames.clear();
        }
        int size = names != null ? names.size() : 0;
        for (int i = 0; i < size; i++) {
            addName((DocObject) names.get(i));
        }
    }

    /**
     * Sheet-local entries of every sheet come first, then the global ones. Hashtable order is not
     * defined, so an index into the result, as removeNameAt uses, matches only a list taken from
     * the same state.
     */
    public Vector getAllNames() {
        int i;
        Vector result = new Vector();
        if (this.sheetNames != null) {
            i = 0;
            for (Hashtable table : (Collection<Hashtable>) this.sheetNames.values()) {
                if (table != null) {
                    int j = 0;
                    for (Object obj : table.values()) {
                        result.add(obj);
                        ++j;
                    }
                }
                ++i;
            }
        }
        if (this.globalNames != null) {
            i = 0;
            for (Object obj : this.globalNames.values()) {
                result.add(obj);
                ++i;
            }
        }
        return result;
    }

    /**
     * Collects the names usable on the sheet, in order: its own valid entries, then global ones
     * not already listed under the exact same name, then every external shape name and every
     * listener entry. The last two have no validity or duplicate checks. Returns null rather than
     * an empty array when nothing is found.
     */
    public String[] getNameStrings(SheetModel sheet) {
        DocObject[] entries;
        int i;
        Vector names = null;
        DocObject[] sheetEntries = getSheetEntries(sheet);
        int count = sheetEntries != null ? sheetEntries.length : 0;
        for (i = 0; i < count; ++i) {
            if (!sheetEntries[i].isValidFor(sheet))
                continue;
            if (names == null) {
                names = new Vector();
            }
            names.add(sheetEntries[i].getName());
        }
        DocObject[] globalEntries = this.getGlobalEntries();
        count = globalEntries != null ? globalEntries.length : 0;
        for (i = 0; i < count; ++i) {
            // Vector.contains compares with equals, so a global name that differs only in case
            // from a sheet-local one is listed as well.
            if (!globalEntries[i].isValidFor(sheet) || names != null && names.contains(globalEntries[i].getName()))
                continue;
            if (names == null) {
                names = new Vector();
            }
            names.add(globalEntries[i].getName());
        }
        SheetTableView[] shapes = this.externalNames != null ? this.externalNames.toArray() : null;
        count = shapes != null ? shapes.length : 0;
        for (i = 0; i < count; ++i) {
            if (names == null) {
                names = new Vector();
            }
            names.add(shapes[i].getName());
        }
        count = this.listeners != null ? this.listeners.size() : 0;
        for (i = 0; i < count; ++i) {
            entries = ((CellFieldLookup) this.listeners.get(i)).getEntries(sheet);
            int entryCount = entries != null ? entries.length : 0;
            for (int j = 0; j < entryCount; ++j) {
                if (names == null) {
                    names = new Vector();
                }
                names.add(entries[j].getName());
            }
        }
        if (names != null) {
            String[] result = new String[names.size()];
            names.toArray(result);
            return result;
        }
        return null;
    }

    /**
     * Snapshot of one sheet's entries, or null when that sheet has no table.
     */
    private DocObject[] getSheetEntries(SheetModel sheet) {
        if (this.sheetNames != null) {
            Hashtable table = (Hashtable) this.sheetNames.get(sheet);
            if (table != null) {
                Collection values = table.values();
                return (DocObject[]) values.toArray(new DocObject[values.size()]);
            }
        }
        return null;
    }

    private DocObject[] getGlobalEntries() {
        if (this.globalNames != null) {
            Collection values = this.globalNames.values();
            return (DocObject[]) values.toArray(new DocObject[values.size()]);
        }
        return null;
    }

    /**
     * An entry whose index maps to an existing sheet becomes local to it; any other index,
     * including -1, makes it global.
     */
    public void addName(DocObject entry) {
        SheetModel sheet = this.context.getSheetAt(entry.getIndex());
        if (sheet != null) {
            addSheetName(sheet, entry);
        } else {
            this.addGlobalName(entry);
        }
        this.context.markModified();
    }

    /**
     * Keys are the normalized name in lower case, so Sales and SALES share one slot, and the later
     * entry replaces the earlier one.
     */
    private void addSheetName(SheetModel sheet, DocObject entry) {
        if (this.sheetNames == null) {
            Hashtable table = new Hashtable();
            table.put(ListSeparator.normalizeName(entry.getName()).toLowerCase(), entry);
            this.sheetNames = new Hashtable();
            this.sheetNames.put(sheet, table);
        } else {
            Hashtable table = (Hashtable) this.sheetNames.get(sheet);
            if (table == null) {
                table = new Hashtable();
                this.sheetNames.put(sheet, table);
            }
            table.put(ListSeparator.normalizeName(entry.getName()).toLowerCase(), entry);
        }
    }

    private void addGlobalName(DocObject entry) {
        if (this.globalNames == null) {
            this.globalNames = new Hashtable();
        }
        this.globalNames.put(ListSeparator.normalizeName(entry.getName()).toLowerCase(), entry);
    }

    /**
     * Removes by case-insensitive key, trying the sheet's table first. The global table is tried
     * only when the sheet has no entry under that key, so one call removes at most one entry.
     */
    public void removeName(SheetModel sheet, String name) {
        String key = ListSeparator.normalizeName(name).toLowerCase();
        if (sheet != null && this.sheetNames != null) {
            Hashtable table = (Hashtable) this.sheetNames.get(sheet);
            if (table != null && table.remove(key) != null) {
                return;
            }
        }
        if (this.globalNames != null) {
            this.globalNames.remove(key);
        }
    }

    /**
     * Between the two updateNameRefs calls, the first with false and the second with true, the
     * entry's formula is replaced by the text =*NAME?. Only after that is the entry taken out of
     * the table chosen by its index: the sheet's table when the index maps to a sheet, the global
     * table otherwise. The workbook is marked modified only when that table existed.
     */
    public void removeEntry(FormulaCell entry) {
        if (entry == null) {
            return;
        }
        RangeTracker.updateNameRefs(this.context, entry, false, false);
        entry.setFromText(this.context, "=*NAME?");
        RangeTracker.updateNameRefs(this.context, entry, true, false);
        String key = ListSeparator.normalizeName(entry.getName()).toLowerCase();
        SheetModel sheet = this.context.getSheetAt(entry.getIndex());
        if (sheet != null) {
            if (this.sheetNames != null) {
                Hashtable table = (Hashtable) this.sheetNames.get(sheet);
                table.remove(key);
                this.context.markModified();
            }
        } else if (this.globalNames != null) {
            this.globalNames.remove(key);
            this.context.markModified();
        }
    }

    /**
     * Drops the sheet's whole table, then refreshes every remaining name.
     */
    private void removeSheetNames(SheetModel sheet) {
        if (this.sheetNames != null) {
            this.sheetNames.remove(sheet);
        }
        this.refreshAllNames();
    }

    /**
     * Search order is the sheet's own table, the global table, each listener in order, then the
     * external shapes, and the first hit wins, so a sheet-local name hides a global one of the
     * same name. The key is case-insensitive, and a null sheet skips the sheet table.
     */
    public DocObject findName(SheetModel sheet, String name) {
        if (name == null) {
            return null;
        }
        String key = ListSeparator.normalizeName(name).toLowerCase();
        DocObject entry = this.findSheetName(sheet, key);
        if (entry != null) {
            return entry;
        }
        if (this.globalNames != null) {
            entry = (DocObject) this.globalNames.get(key);
            if (entry != null) {
                return entry;
            }
        }
        int count = this.listeners != null ? this.listeners.size() : 0;
        for (int i = 0; i < count; ++i) {
            DocObject found = ((CellFieldLookup) this.listeners.get(i)).find(sheet, key);
            if (found == null)
                continue;
            return found;
        }
        return this.externalNames != null ? this.externalNames.findByName(key) : null;
    }

    private DocObject findSheetName(SheetModel sheet, String key) {
        if (sheet != null && this.sheetNames != null) {
            Hashtable table = (Hashtable) this.sheetNames.get(sheet);
            return table != null ? (DocObject) table.get(key) : null;
        }
        return null;
    }

    /**
     * Returns the first entry whose range matches, sheet-local before global; within a table the
     * first match in Hashtable order wins.
     */
    private DocObject findRangeEntry(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        if (this.sheetNames != null) {
            DocObject entry = findInTable((Hashtable) this.sheetNames.get(sheet), sheet, startRow, startCol, endRow,
                    endCol);
            if (entry != null) {
                return entry;
            }
        }
        return findInTable(this.globalNames, sheet, startRow, startCol, endRow, endCol);
    }

    private DocObject findInTable(Hashtable table, SheetModel sheet, int startRow, int startCol, int endRow,
            int endCol) {
        if (table != null) {
            int i = 0;
            for (Object obj : table.values()) {
                DocObject entry = (DocObject) obj;
                if (entry.matchesRange(sheet, startRow, startCol, endRow, endCol)) {
                    return entry;
                }
                ++i;
            }
        }
        return null;
    }

    /**
     * True when the name is in any table (isNameUsed ignores which sheet owns it), in a shape on
     * this sheet, or known to any listener.
     */
    public boolean isNameDefined(SheetModel sheet, String name) {
        int count;
        int i;
        if (this.isNameUsed(name)) {
            return true;
        }
        if (this.externalNames != null && this.externalNames.hasShape(sheet, name)) {
            return true;
        }
        count = this.listeners != null ? this.listeners.size() : 0;
        for (i = 0; i < count; ++i) {
            if (!((CellFieldLookup) this.listeners.get(i)).contains(sheet, name))
                continue;
            return true;
        }
        return false;
    }

    /**
     * Checks every sheet's table, not only one sheet's, then the global table.
     */
    public boolean isNameUsed(String name) {
        String key = ListSeparator.normalizeName(name).toLowerCase();
        if (this.sheetNames != null) {
            int i = 0;
            for (Object obj : sheetNames.values()) {
                Hashtable table = (Hashtable) obj;
                if (table.get(key) != null) {
                    return true;
                }
                ++i;
            }
        }
        return !(this.globalNames == null || this.globalNames.get(key) == null);
    }

    /**
     * Builds three parallel vectors that must stay the same length: names, display values and
     * source indexes. A name is a String for a global entry or a String[] of name and active sheet
     * name for a local one. The source is the entry's position in the workbook name list, or -1
     * for the shapes and listener entries added when includeExternal is true. The list is walked
     * from the end, and names local to other sheets are skipped.
     */
    public Vector[] collectNameInfo(boolean includeExternal) {
        Vector snapshot = this.context.getNameList();
        Vector names = new Vector();
        Vector values = new Vector();
        Vector sources = new Vector();
        int size;
        if (snapshot != null && (size = snapshot.size()) != 0) {
            for (int i = size - 1; i >= 0; --i) {
                FormulaCell entry = (FormulaCell) snapshot.elementAt(i);
                if (entry.getOwner() == null)
                    continue;
                if (entry.isValidFor(this.context.getActiveSheet())) {
                    if (entry.hasIndex()) {
                        if (entry.getIndex() != this.context.getActiveSheet().getSheetIndex())
                            continue;
                        // a sheet-local name replaces a global one with the same name
                        int s = names.size();
                        for (int j = 0; j < s; ++j) {
                            Object existing = names.elementAt(j);
                            if (!(existing instanceof String)
                                    || !ValueUtil.namesEqual(entry.getNameText(), (String) existing))
                                continue;
                            names.removeElementAt(j);
                            values.removeElementAt(j);
                            sources.removeElementAt(j);
                            --s;
                        }
                        names.addElement(new String[] { entry.getNameText(),
                                this.context.getActiveSheet().getSheetName() });
                        sources.addElement(new Integer(i));
                        values.addElement(entry.getDisplayText(this.context));
                        continue;
                    }
                    // A global entry is added only when no name equal under ValueUtil.namesEqual
                    // is present, so a local name met earlier keeps its place.
                    if (!PrintRangeManager.isNameAbsent(names, entry.getNameText()))
                        continue;
                    names.addElement(entry.getNameText());
                    sources.addElement(new Integer(i));
                    values.addElement(entry.getDisplayText(this.context));
                    continue;
                }
                // Entries not valid for the active sheet are still listed, with the same duplicate
                // check.
                if (!PrintRangeManager.isNameAbsent(names, entry.getNameText()))
                    continue;
                names.addElement(entry.getNameText());
                values.addElement(entry.getDisplayText(this.context));
                sources.addElement(new Integer(i));
            }
        }
        if (includeExternal) {
            if (this.externalNames != null) {
                Collection shapes;
                Integer none = -1;
                int count = 0;
                SheetModel sheet = this.context.getActiveSheet();
                if ((shapes = this.externalNames.getShapes(sheet)) != null) {
                    for (Object obj : shapes) {
                        SheetTableView shape = (SheetTableView) obj;
                        names.addElement(shape.getName());
                        values.addElement(shape.buildRangeFormula());
                        sources.addElement(none);
                        ++count;
                    }
                }
            }
            if (this.listeners != null) {
                int count;
                Integer none = -1;
                SheetModel sheet = this.context.getActiveSheet();
                int size_value = this.listeners.size();
                for (int i = 0; i < size_value; ++i) {
                    CellFieldLookup listener = (CellFieldLookup) this.listeners.get(i);
                    DocObject[] entries = listener.getEntries(sheet);
                    if (entries == null)
                        continue;
                    for (count = 0; count < entries.length; ++count) {
                        DocObject entry = entries[count];
                        names.addElement(entry.getName());
                        values.addElement(entry.getDisplayText(this.context));
                        sources.addElement(none);
                    }
                }
            }
        }
        return new Vector[] { names, values, sources };
    }

    /**
     * Resolves a defined name into absolute range text. For a sheet-qualified input the part after
     * '!' is looked up, and the part before it, with surrounding quotes removed ('Sheet 1'!Sales
     * gives Sheet 1), picks the sheet used as a prefix. The lookup itself always uses the active
     * sheet's scope. A found sheet-local entry whose text has no '!' gets that sheet's name
     * prepended. Input that is not a name is converted directly, and anything that does not parse
     * gives "".
     */
    public static String qualifyName(Workbook ctx, String name) {
        String result = "";
        SheetModel sheet = ctx.getActiveSheet();
        if (sheet == null) {
            return result;
        }
        PrintRangeManager mgr = PrintRangeManager.forContext(ctx);
        if (mgr != null) {
            int bang = name.indexOf('!');
            String prefix;
            String base = name;
            if (bang != -1) {
                prefix = name.substring(bang + 1);
                if (name.charAt(0) != '\'') {
                    base = name.substring(0, bang);
                } else {
                    base = name.substring(1, bang - 1);
                }
                sheet = ctx.findSheet(base);
            } else {
                prefix = name;
            }
            DocObject entry = mgr.findName(ctx.getActiveSheet(), prefix);
            if (entry != null) {
                result = entry.getDisplayText(ctx);
                if (entry.hasIndex() && result.indexOf(33) < 0 && sheet != null) {
                    result = ("" + sheet.getSheetName() + '!').concat(result);
                }
            }
        }
        if (result.length() > 0) {
            return toAbsoluteRange(ctx, result);
        }
        return toAbsoluteRange(ctx, name);
    }

    /**
     * Lists the names valid for the active sheet that have a formula. Local names are written as
     * the sheet name after FormulaWriter.quoteSingle, then '!', then the name, and are skipped
     * when their sheet no longer exists. Returns null for an empty result.
     */
    public static String[] listNames(Workbook ctx) {
        Vector cells = ctx.getNameList();
        if (cells == null) {
            return null;
        }
        int size = cells.size();
        if (size == 0) {
            return null;
        }
        Vector collected = new Vector(size * 4 / 3 + 1);
        for (int i = 0; i < size; i++) {
            FormulaCell cell = (FormulaCell) cells.elementAt(i);
            if (cell.isValidFor(ctx.getActiveSheet()) && cell.getOwner() != null) {
                if (cell.hasIndex()) {
                    SheetModel sheet = ctx.getSheetAt(cell.getIndex());
                    if (sheet != null) {
                        collected.add("" + FormulaWriter.quoteSingle(sheet.getSheetName()) + '!'
                                + cell.getName());
                    }
                } else {
                    collected.add(cell.getName());
                }
            }
        }
        int count = collected.size();
        if (count == 0) {
            return null;
        }
        String[] result = new String[count];
        collected.toArray(result);
        return result;
    }

    /**
     * Reparses a reference and rewrites its bounds with formatRangeText, dropping a leading '='
     * and keeping everything through the last '!' as a literal prefix. For =Sheet1!B2:C4 the
     * prefix is Sheet1!, and the range passed on starts at column 1, row 1, with width 2 and
     * height 3. A parse failure returns "", which resolveRange and qualifyName treat as no
     * replacement.
     */
    private static String toAbsoluteRange(Workbook ctx, String ref) {
        boolean forceDollar = EmbedSSUtil.isAbsoluteStyle();
        if (ref.startsWith("=")) {
            ref = ref.substring(1);
        }
        int bang = ref.lastIndexOf(33);
        String prefix = "";
        if (bang != -1) {
            prefix = ref.substring(0, bang + 1);
        }
        CellRef parsed = CellRefParser.parseRefDefault(ref, ctx.getActiveSheet());
        if (parsed != null) {
            int startCol = parsed.startColumn;
            int endCol = parsed.endColumn;
            int startRow = parsed.startRow;
            int endRow = parsed.endRow;
            prefix = prefix.concat(ValueUtil.formatRangeText(0, 0, startCol, startRow, endCol - startCol + 1,
                    endRow - startRow + 1, true, forceDollar));
        } else {
            prefix = "";
        }
        return prefix;
    }

    /**
     * Removes the entry at the given position in getAllNames, then refreshes the sheet if it was a
     * print name and drops the stored name value. The PrintAction is built from the list before
     * the removal and returned as the Change. An index out of range throws from Vector.remove.
     */
    public Change removeNameAt(int index) {
        Vector names = this.getAllNames();
        PrintAction action = new PrintAction(this.context, names);
        if (names != null) {
            DocObject entry = (DocObject) names.remove(index);
            String name = entry.getNameText();
            this.removeEntry(entry);
            PrintRangeManager.refreshIfPrintName(name, this.context, false, true);
            removeNameValue(this.context.getDocument().getApp(), name);
        }
        return action;
    }

    /**
     * Refreshes the active sheet only for names that isPrintName recognizes; hidden is passed on
     * to setPrintAreaChanged.
     */
    public static void refreshIfPrintName(String name, Workbook ctx, boolean hidden, boolean forceRedraw) {
        if (PrintRangeManager.isPrintName(name)) {
            PrintRangeManager.refreshSheet(ctx.getActiveSheet(), hidden, forceRedraw);
        }
    }

    /**
     * Always records the print-area flag. Page breaks are recalculated, or the preview event
     * fired, only when forceRedraw is set.
     */
    private static void refreshSheet(SheetModel sheet, boolean hidden, boolean forceRedraw) {
        sheet.setPrintAreaChanged(hidden);
        if (forceRedraw) {
            if (sheet.isPageBreakPreview()) {
                sheet.fireEvent(536870912L);
            } else {
                sheet.updatePageBreaks(hidden);
            }
            sheet.fireEvent(16777216L);
        }
    }

    /**
     * Handles both element forms that collectNameInfo stores: a plain String, and a String[] whose
     * first element is the name.
     */
    public static boolean isNameAbsent(Vector names, String ref) {
        int size = names.size();
        for (int i = 0; i < size; i++) {
            Object existing = names.elementAt(i);
            if (existing instanceof String) {
                if (ValueUtil.namesEqual(ref, (String) existing)) {
                    return false;
                }
                continue;
            }
            if (ValueUtil.namesEqual(ref, ((String[]) existing)[0])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gathers global names and names local to the active sheet, ignoring validity, then sorts
     * them. A local name replaces a case-insensitively equal one already listed; global names are
     * simply appended.
     */
    public static Vector collectNames(Workbook ctx) {
        Vector cells = ctx.getNameList();
        Vector names = new Vector();
        if (cells == null) {
            return names;
        }
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            FormulaCell cell = (FormulaCell) cells.elementAt(i);
            String ref;
            if (cell != null && (ref = cell.getNameText()).length() > 0) {
                if (cell.hasIndex()) {
                    if (cell.getIndex() == ctx.getActiveSheet().getSheetIndex()) {
                        names = addUniqueName(names, ref, true);
                    }
                } else {
                    names = addUniqueName(names, ref, false);
                }
            }
        }
        return sortNames(names);
    }

    /**
     * Same as collectNames, but only entries valid for the active sheet are considered.
     */
    public static Vector collectVisibleNames(Workbook ctx) {
        Vector cells = ctx.getNameList();
        Vector names = new Vector();
        if (cells == null) {
            return names;
        }
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            FormulaCell cell = (FormulaCell) cells.elementAt(i);
            String ref;
            if (cell != null && cell.isValidFor(ctx.getActiveSheet()) && (ref = cell.getNameText()).length() > 0) {
                if (cell.hasIndex()) {
                    if (cell.getIndex() == ctx.getActiveSheet().getSheetIndex()) {
                        names = addUniqueName(names, ref, true);
                    }
                } else {
                    names = addUniqueName(names, ref, false);
                }
            }
        }
        return sortNames(names);
    }

    /**
     * The first name is always added. A local name overwrites the first case-insensitively equal
     * element in place, keeping its position, and is otherwise appended. A global name is always
     * appended, so repeats among globals stay. Returns the same vector it was given.
     */
    protected static Vector addUniqueName(Vector names, String ref, boolean local) {
        int size = names.size();
        if (size == 0) {
            names.addElement(ref);
            return names;
        }
        if (local) {
            for (int i = 0; i < size; i++) {
                if (!((String) names.elementAt(i)).equalsIgnoreCase(ref))
                    continue;
                names.setElementAt(ref, i);
                return names;
            }
            names.addElement(ref);
        } else {
            names.addElement(ref);
        }
        return names;
    }

    /**
     * Sorts a copy with SortComparator.sort and refills the vector from the last element to the
     * first, so the result is the reverse of that sort: a sort giving a, b, c is stored as c, b,
     * a. Vectors with fewer than two names are returned untouched.
     */
    public static Vector sortNames(Vector names) {
        int size = names.size();
        if (size < 2) {
            return names;
        }
        String[] arr = new String[size];
        for (int i = 0; i < size; i++) {
            arr[i] = (String) names.get(i);
        }
        SortComparator.sort(arr);
        names.clear();
        for (int i = size - 1; i >= 0; i--) {
            names.add(arr[i]);
        }
        return names;
    }

    private static boolean reportError() {
        MessageBox.show("w10118");
        return false;
    }

    /**
     * Names the sheet's current selection, as built by sheetAreaReference, with an undo step.
     */
    public static void defineSheetArea(SheetModel sheet, String name) {
        if (sheet == null) {
            return;
        }
        defineNameWithUndo(sheet.getWorkbook(), name, PrintRangeManager.sheetAreaReference(sheet));
    }

    /**
     * A PrintAction is created and the batch ended before the definition runs. The batch goes to
     * EmbedSSUtil.addUndo only when defineName succeeds, so a refused name leaves no undo step.
     */
    public static boolean defineNameWithUndo(Workbook ctx, String name, String ref) {
        ChangeList batch = new ChangeList();
        batch.add(new PrintAction(ctx));
        batch.end();
        PrintRangeManager mgr = getOrCreate(ctx, true);
        if (mgr.defineName(ctx, name, ref, false, true)) {
            EmbedSSUtil.addUndo(batch, ctx, "\u8bbe\u7f6e\u5355\u5143\u683c\u540d\u79f0");
            return true;
        }
        return false;
    }

    /**
     * Uses replace mode: a clash with an existing name makes defineNameInternal retry under
     * numbered names instead of updating the old one.
     */
    public static boolean setRangeName(Workbook ctx, String name, String ref) {
        return getOrCreate(ctx, true).defineNameInternal(ctx, name, ref, false, true, 0, false);
    }

    /**
     * Non-replace form; the last argument becomes showUI, which controls the page-break redraw in
     * refreshAfterChange.
     */
    private boolean defineName(Workbook ctx, String name, String ref, boolean manageList, boolean global) {
        return defineNameInternal(ctx, name, ref, manageList, false, 0, global);
    }

    /**
     * Validates and stores a name. Print names are checked for separators and always refresh the
     * sheet afterwards, and a sheet qualifier must name the active sheet unless replace is set. If
     * the name exists: in replace mode the call recurses with a numbered suffix. A local entry on
     * the active sheet is updated in place, and so is a global entry when the new name is global
     * too; otherwise a new entry is added. Returns false only after showing a message.
     */
    private boolean defineNameInternal(Workbook ctx, String name, String ref, boolean manageList, boolean replace,
            int retry, boolean showUI) {
        QualifiedRef qualified;
        try {
            qualified = new QualifiedRef(name);
        } catch (Exception e) {
            return reportError();
        }
        if (PrintRangeManager.isPrintName(name)) {
            // print titles allow one separator, a print area none
            if (name.toUpperCase().lastIndexOf("AREA") == -1) {
                char[] chars = ref.toCharArray();
                boolean sep = false;
                int i = 0;
                while (i < chars.length) {
                    if (chars[i] == ListSeparator.getSeparator() || chars[i] == '\uff0c') {
                        if (sep) {
                            MessageBox.show("w10254");
                            return false;
                        }
                        sep = true;
                    }
                    ++i;
                }
            } else if (ref.lastIndexOf(ListSeparator.getSeparator()) != -1) {
                MessageBox.show("w10250");
                return false;
            }
            manageList = true;
        }
        String sheetName = qualified.getSheetName();
        String refName = qualified.getRefName();
        DocObject newEntry = new DocObject();
        if (sheetName != null) {
            if (!replace && !ValueUtil.namesEqual(ctx.getActiveSheet().getSheetName(), sheetName)) {
                return reportError();
            }
        } else if (PrintRangeManager.isPrintName(name)) {
            manageList = true;
        }
        // The name itself must parse with CellRefParser.parseRef against the active sheet.
        if (CellRefParser.parseRef(name, ctx.getActiveSheet()) == null) {
            return reportError();
        }
        // The new entry's index is set only for a sheet-qualified name; otherwise it keeps
        // whatever the DocObject constructor gives it.
        newEntry.loadNameFrom(ctx.getActiveSheet().getSheetName(), refName);
        int defaultIndex = ctx.getActiveSheet().getSheetIndex();
        if (sheetName != null) {
            newEntry.setIndex(ctx.getSheetIndex(sheetName));
        }
        newEntry.setFromText(ctx, ref);
        boolean isNewName = false;
        DocObject existing = null;
        DocObject found = findName(ctx.getActiveSheet(), refName);
        if (found != null) {
            if (replace) {
                // retry with a numbered suffix, dropping the previous one
                if (retry > 0) {
                    name = name.substring(0, name.length() - 2);
                }
                // Suffixes count from 1: Foo becomes Foo_1, and a clash on Foo_1 strips its last
                // two characters and tries Foo_2.
                String baseName = name + '_';
                return defineNameInternal(ctx, baseName.concat(String.valueOf(++retry)), ref, false, true, retry, false);
            }
            if (found.hasIndex()) {
                if (found.getIndex() == defaultIndex) {
                    found.setFromText(ctx, ref);
                    PrintRangeManager.refreshAfterChange(ctx, manageList, showUI);
                    return true;
                }
            } else if (!newEntry.hasIndex()) {
                // isNewName here marks reuse of the existing global entry, which skips addName
                // below.
                isNewName = true;
                existing = found;
            }
        }
        // An empty ref adds nothing, yet the method still refreshes and returns true.
        if (!isNewName && ref != null && ref.length() != 0) {
            addName(newEntry);
            // updateNameRefs is called with false before a change to an entry and with true after
            // it, the same order removeEntry uses.
            RangeTracker.updateNameRefs(ctx, newEntry, true, false);
        } else if (existing != null) {
            RangeTracker.updateNameRefs(ctx, existing, false, false);
            existing.setIndex(newEntry.getIndex());
            existing.setFromText(ctx, ref);
            RangeTracker.updateNameRefs(ctx, existing, true, false);
        }
        if (refName != null) {
            if (ref != null && ref.length() != 0) {
                PrintRangeManager.saveNameValue(ctx.getDocument().getApp(), refName, ref);
            }
        }
        PrintRangeManager.refreshAfterChange(ctx, manageList, showUI);
        return true;
    }

    private static void refreshAfterChange(Workbook ctx, boolean managed, boolean showUI) {
        if (managed) {
            PrintRangeManager.refreshSheet(ctx.getActiveSheet(), true, showUI);
        }
    }

    /**
     * True for print_area or print_titles under ValueUtil.namesEqual, or when the lower-cased name
     * contains _print_area or _print_titles after its first character. Sheet_Print_Area matches at
     * position 5, while a name starting with _print_area does not match through that clause.
     */
    public static boolean isPrintName(String name) {
        String lower = name.toLowerCase();
        if (ValueUtil.namesEqual(PRINT_AREA_KEY, lower) || ValueUtil.namesEqual(PRINT_TITLES_KEY, lower)
                || lower.indexOf("_".concat(PRINT_AREA_KEY)) > 0 || lower.indexOf("_".concat(PRINT_TITLES_KEY)) > 0) {
            return true;
        }
        return false;
    }

    private static void saveNameValue(AppContext app, String name, String value) {
        RefreshHelper.putName(app, name, value);
    }

    private static void removeNameValue(AppContext app, String name) {
        NameRefresher.removeName(app, name);
    }

    /**
     * Returns the workbook's name cells that are valid for the sheet, global or local to it, and
     * named by one of the given names, in list order. The array grows by one per match. Returns
     * null when the name list is empty, and an empty array when nothing matches.
     */
    private static FormulaCell[] findEntriesNamed(SheetModel sheet, String[] names) {
        Vector cells = sheet.getWorkbook().getNameList();
        int index = 0;
        FormulaCell[] result = new DocObject[index];
        int size;
        if (cells != null && (size = cells.size()) != 0) {
            for (int i = 0; i < size; i++) {
                FormulaCell cellRef = (FormulaCell) cells.elementAt(i);
                int count = names.length;
                for (int j = 0; j < count; j++) {
                    if (cellRef.isValidFor(sheet) && (!cellRef.hasIndex() || cellRef.getIndex() == sheet.getSheetIndex())
                            && cellRef.isNamed(names[j])) {
                        FormulaCell[] tmp = result;
                        result = new DocObject[index + 1];
                        System.arraycopy(tmp, 0, result, 0, index);
                        result[index++] = cellRef;
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Parses range text strictly into formula tokens relative to the sheet's active cell. Returns
     * null for a missing sheet or text, an active row or column of -1, or a FormulaException.
     */
    public static Formula parseNameRange(SheetModel sheet, String range) {
        if (sheet == null || range == null || range.length() == 0) {
            return null;
        }
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        if (row == -1 || col == -1) {
            return null;
        }
        try {
            Formula tokens = FormulaEvaluator.evalRefsStrict(range, sheet, row, col);
            return tokens == null ? null : tokens;
        } catch (FormulaException e) {
            return null;
        }
    }

    /**
     * Calls refresh on every sheet-local and global entry, last first.
     */
    public void refreshAllNames() {
        if (this.context == null) {
            return;
        }
        Vector names = this.getAllNames();
        if (names == null) {
            return;
        }
        int size = names.size();
        int i = size - 1;
        while (i >= 0) {
            FormulaCell name = (FormulaCell) names.get(i);
            if (name != null) {
                name.refresh();
            }
            --i;
        }
    }

    /**
     * Each removal runs a full refreshAllNames, so removing n sheets refreshes all names n times.
     */
    public void removeSheets(SheetModel[] list) {
        if (list == null) {
            return;
        }
        int i = list.length - 1;
        while (i >= 0) {
            this.removeSheetNames(list[i]);
            --i;
        }
    }

    /**
     * Copies names when sheets are copied to another workbook; src and dst are parallel arrays.
     * Local names of src[i] are cloned, their token ranges remapped from src to dst, and bound to
     * dst[i]'s index. Global names are copied too, except those valid for the active sheet whose
     * target sheet is outside src. On a global clash in the target, the copy becomes local to the
     * single destination sheet, or is renamed Name_1, Name_2 and so on when several sheets are
     * copied. The target manager is created on first need.
     */
    public void copyNames(SheetModel[] src, Workbook target, SheetModel[] dst, int copyMode) {
        int i;
        int found;
        PrintRangeManager dstMgr = forContext(target);
        int srcMgr = src.length - 1;
        while (srcMgr >= 0) {
            DocObject[] sheetEntries = this.getSheetEntries(src[srcMgr]);
            if (sheetEntries != null) {
                found = sheetEntries.length - 1;
                while (found >= 0) {
                    DocObject copy = (DocObject) sheetEntries[found].clone();
                    Formula formula = copy.getOwner();
                    // The last argument is false only for copyMode 2.
                    FormulaRefUtil.updateTokenRanges(this.context, target, src, dst,
                            formula.getTokens(), copyMode != 2);
                    copy.setIndex(dst[srcMgr].getSheetIndex());
                    if (dstMgr == null) {
                        dstMgr = new PrintRangeManager(target);
                    }
                    dstMgr.addName(copy);
                    --found;
                }
            }
            --srcMgr;
        }
        DocObject[] globalEntries = this.getGlobalEntries();
        int globalCount = globalEntries != null ? globalEntries.length : 0;
        for (i = 0; i < globalCount; ++i) {
            Object sheet;
            Object entry = globalEntries[i];
            if (((DocObject) entry).isValidFor(this.context.getActiveSheet())) {
                sheet = ((DocObject) entry).findTarget(this.context.getActiveSheet());
                if (PrintRangeManager.indexOfSheet(src,
                        sheet != null ? ((SheetModel) sheet).getSheetIndex() : -1) == -1) continue;
            }
            DocObject copy = (DocObject) ((DocObject) entry).clone();
            String name = copy.getNameText();
            Object owner = copy.getOwner();
            FormulaRefUtil.updateTokenRanges(this.context, target, src, dst,
                    ((Formula) owner).getTokens(), copyMode != 2);
            Object existing = null;
            if (dstMgr != null) {
                existing = dstMgr.findName(null, name);
            } else {
                dstMgr = new PrintRangeManager(target);
            }
            if (existing != null) {
                if (dst.length == 1) {
                    copy.setIndex(dst[0].getSheetIndex());
                } else {
                    // find the first free numbered variant of the name
                    String base = copy.getName();
                    found = 1;
                    do {
                        name = base + '_' + found++;
                    } while (dstMgr.findName(null, name) != null);
                    copy.setNameValue(name);
                }
            }
            dstMgr.addName(copy);
        }
    }

    /**
     * Scans from the end and returns the highest position holding a sheet with the given index,
     * skipping nulls; returns -1 when there is none or the list is null.
     */
    private static int indexOfSheet(SheetModel[] list, int target) {
        if (list != null) {
            int i = list.length;
            do {
                if (--i >= 0)
                    continue;
                return -1;
            } while (list[i] == null || list[i].getSheetIndex() != target);
            return i;
        }
        return -1;
    }

    /**
     * Scans every sheet of every open document through replaceInSheet, passing over sheets whose
     * index is 0, and collects changed cells in pendingRefs. The ordered recalculation runs on the
     * workbook of the last document visited, then charts and views are refreshed. Returns null
     * when no documents are open, otherwise the shared empty ChangeList.
     */
    public static Change replaceReferences(AppContext app, String oldRef, FormulaCell entry, int mode) {
        DocumentModel doc;
        int i;
        Vector docs = app.getFilterContext().getDocuments();
        int size = docs != null ? docs.size() : 0;
        if (size == 0) {
            return null;
        }
        // pendingRefs is reused across calls; clearing it first keeps cells from an earlier run
        // out of this recalculation.
        if (PrintRangeManager.pendingRefs == null) {
            PrintRangeManager.pendingRefs = new Vector();
        } else {
            PrintRangeManager.pendingRefs.clear();
        }
        Workbook ctx = null;
        for (i = 0; i < size; ++i) {
            doc = (DocumentModel) docs.get(i);
            if (doc == null) continue;
            ctx = doc.getWorkbook();
            if (ctx == null) continue;
            int sheets = 0;
            Vector sheetList = ctx.getSheets();
            int numSheets = sheetList != null ? sheetList.size() : 0;
            if (numSheets > 0) {
                for (sheets = 0; sheets < numSheets; ++sheets) {
                    SheetModel sheet = (SheetModel) sheetList.get(sheets);
                    if (sheet == null || sheet.getSheetIndex() == 0) {
                        continue;
                    }
                    PrintRangeManager.replaceInSheet(sheet, oldRef, entry, mode);
                }
            }
        }
        int pending = PrintRangeManager.pendingRefs.size();
        if (pending > 0) {
            DirtyCell[] array = new DirtyCell[pending];
            for (int j = 0; j < pending; ++j) {
                array[j] = (DirtyCell) PrintRangeManager.pendingRefs.elementAt(j);
            }
            RecalcEngine.runOrderedRecalc(ctx, array);
        }
        RangeOps.refreshAllCharts();
        EmbedSSUtil.repaintViews(app);
        return EMPTY_BATCH;
    }

    /**
     * Records a ReplaceAction with code 32 plus mode only when cells changed and a pending list
     * was installed through setPendingActions.
     */
    private static Change replaceInSheet(SheetModel sheet, String oldRef, FormulaCell entry, int mode) {
        boolean changed = PrintRangeManager.replaceInCells(sheet, oldRef, mode);
        if (changed && pendingActions != null) {
            pendingActions.add(new ReplaceAction(sheet, 32 + mode, oldRef, entry));
        }
        return EMPTY_BATCH;
    }

    public static void setPendingActions(ChangeList batch) {
        PrintRangeManager.pendingActions = batch;
    }

    public static ChangeList getPendingActions() {
        return PrintRangeManager.pendingActions;
    }

    /**
     * Visits every cell within the sheet's row and column counts. A token holder that filterRange
     * accepts is recalculated and stored directly. A holder of kind 1 is first parsed into tokens
     * at its own row and column, calculated, then filtered. Each rewritten cell is recorded in
     * pendingRefs with the book name, sheet index, row and column. The index from
     * getNameIndex(oldRef) is what filterRange checks the tokens against.
     */
    public static boolean replaceInCells(SheetModel sheet, String oldRef, int mode) {
        int rows = sheet.getRowCount();
        int cols = sheet.getColumnCount();
        boolean changed = false;
        Workbook workbook = sheet.getWorkbook();
        String sheetName = workbook.getBookName();
        int firstIdx = workbook.getNameIndex(oldRef);
        int sIdx = sheet.getSheetIndex();
        FormulaCalculator calculator = EditorContextAccess.getDispatcher(workbook.getDocument().getApp());
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                Object cellData = sheet.getCellValue(r, c);
                if (cellData == null) {
                    continue;
                }
                ValueHolder holder;
                if (cellData instanceof ValueHolder
                        && (holder = PrintRangeManager.filterRange((ValueHolder) cellData, firstIdx, mode))
                                != null) {
                    changed = true;
                    cellData = holder;
                    calculator.calculateCell(sheet, r, c, (ValueHolder) cellData);
                    sheet.setCellValue(r, c, cellData);
                    pendingRefs.addElement(new DirtyCell(sheetName, sIdx, r, c));
                    continue;
                }
                // Anything other than a kind-1 holder is left as it is.
                if (!(cellData instanceof ValueHolder)
                        || ((ValueHolder) cellData).getKind() != 1) {
                    continue;
                }
                // stored formulas are parsed into tokens before replacing
                ValueHolder tmp = new ValueHolder();
                CellValue[] parsed = FormulaRefUtil.getRefTokens(((ValueHolder) cellData).getData(), r, c, sheet);
                tmp.setTokens(parsed);
                calculator.calculateCell(sheet, r, c, tmp);
                holder = PrintRangeManager.filterRange(tmp, firstIdx, mode);
                if (holder == null) {
                    continue;
                }
                changed = true;
                cellData = holder;
                calculator.calculateCell(sheet, r, c, (ValueHolder) cellData);
                sheet.setCellValue(r, c, cellData);
                pendingRefs.addElement(new DirtyCell(sheetName, sIdx, r, c));
            }
        }
        return changed;
    }

    /**
     * Returns null for kind-3 holders, for an unknown mode, and when the chosen filter finds no
     * match; otherwise it wraps the unchanged token array in a new holder.
     */
    private static ValueHolder filterRange(ValueHolder src, int sheetIndex, int mode) {
        CellValue[] result = null;
        ValueHolder source = src;
        if (source.getKind() == 3) {
            return null;
        }
        CellValue[] tokens = source.getTokens();
        switch (mode) {
            case 0: {
                result = PrintRangeManager.filterByModeFirst(tokens, sheetIndex);
                break;
            }
            case 1: {
                result = PrintRangeManager.filterByModeSecond(tokens, sheetIndex);
                break;
            }
            case 2: {
                result = PrintRangeManager.filterByModeThird(tokens, sheetIndex);
                break;
            }
            default: {
                break;
            }
        }
        if (result != null) {
            ValueHolder holder = new ValueHolder();
            holder.setTokens(result);
            return holder;
        }
        return null;
    }

    /**
     * All three modes make the same call. The array is returned only when containsNameIndex returns
     * true.
     */
    private static CellValue[] filterByModeFirst(CellValue[] tokens, int sheetIndex) {
        return FormulaRefUtil.containsNameIndex(tokens, sheetIndex) ? tokens : null;
    }

    private static CellValue[] filterByModeThird(CellValue[] tokens, int sheetIndex) {
        return FormulaRefUtil.containsNameIndex(tokens, sheetIndex) ? tokens : null;
    }

    private static CellValue[] filterByModeSecond(CellValue[] tokens, int sheetIndex) {
        return FormulaRefUtil.containsNameIndex(tokens, sheetIndex) ? tokens : null;
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException; the target is the
     * active sheet's selection.
     */
    public static boolean applyNameArray(Workbook ctx, Object[] names) {
        SheetModel sheet = ctx.getActiveSheet();
        Vector ranges = sheet.getSelection();
        int size = names.length;
        String[] nameStrs = new String[size];
        for (int i = 0; i < size; ++i) {
            nameStrs[i] = (String) names[i];
        }
        return PrintRangeManager.applyNameStrings(ctx, sheet, nameStrs, ranges);
    }

    /**
     * The undo step is registered and the view repainted only when a formula changed, but the
     * names are saved through RefreshHelper in every case.
     */
    public static boolean applyNameStrings(Workbook ctx, SheetModel sheet, String[] names, Vector ranges) {
        ChangeList batch = new ChangeList();
        boolean result = applyNamesTo(ctx, sheet, names, ranges, batch);
        if (result) {
            batch.end();
            EmbedSSUtil.addUndo(batch, ctx, "\u5e94\u7528\u540d\u79f0");
            SheetView view = sheet.getOwnerDocument().getApp().getView();
            if (view != null) {
                view.repaint();
                sheet.getOwnerDocument().getApp().formulaBar.displayCell(sheet.getActiveRow(),
                        sheet.getActiveColumn(), "");
            }
        }
        PrintRangeManager.saveNames(sheet.getOwnerDocument().getApp(), names);
        return result;
    }

    /**
     * Rewrites formulas in the given ranges so that references matching the named entries use the
     * names. Entries come from findEntriesNamed, and indices[k] holds the workbook name index of
     * entries[k]. Each formula value is copied before rewriting, and the cell changes only through
     * putFormula. With a batch, each putFormula result is added to it; without one the cell is
     * written directly. Returns true when at least one cell changed.
     */
    public static boolean applyNamesTo(Workbook ctx, SheetModel sheet,
            String[] names, Vector ranges, ChangeList batch) {
        FormulaCell[] entries;
        int dstIndex;
        int i;
        int j;
        if (sheet == null) {
            return false;
        }
        entries = PrintRangeManager.findEntriesNamed(sheet, names);
        if (entries == null) {
            return false;
        }
        int[] indices = new int[entries.length];
        for (int number = entries.length; number-- > 0;) {
            indices[number] = ctx.getNameIndex(entries[number].getNameText());
        }
        boolean changed = false;
        FormulaCalculator calculator = EditorContextAccess.getDispatcher(ctx.getDocument().getApp());
        int rangeCount = ranges != null ? ranges.size() : 0;
        if (rangeCount > 0) {
            for (i = 0; i < rangeCount; ++i) {
                CellRange range = (CellRange) ranges.elementAt(i);
                int startRow = range.getStartRow();
                dstIndex = range.getStartColumn();
                j = range.getEndRow();
                int j2 = range.getEndColumn();
                // a single cell selection applies to the whole sheet
                if (rangeCount == 1 && startRow == j && dstIndex == j2) {
                    startRow = 0;
                    dstIndex = 0;
                    j = sheet.getRowCount();
                    j2 = sheet.getColumnCount();
                }
                CellIterator iter = sheet.cellIterator(startRow, dstIndex, j, j2);
                while (iter.hasNext()) {
                    CellData next = (CellData) iter.next();
                    Object value = next.getValue();
                    if (!(value instanceof Formula)) {
                        continue;
                    }
                    int row = iter.getRow();
                    int col = iter.getColumn();
                    Formula formula = (Formula) ValueUtil.copyValue(value);
                    // A kind-1 formula holds stored data that must be parsed into tokens at its
                    // own cell before buildRefsFromTokens can match it. A null result means
                    // nothing matched, and the cell is left alone.
                    if (formula.getKind() == 1) {
                        ValueHolder owner = new ValueHolder();
                        CellValue[] tokens = FormulaRefUtil.getRefTokens(formula.getData(), row, col, sheet);
                        owner.setTokens(tokens);
                        Formula replaced2 = FormulaRefUtil.buildRefsFromTokens(ctx, owner, entries, indices);
                        if (replaced2 == null) continue;
                        calculator.calculateCell(sheet, row, col, replaced2);
                        if (batch != null) {
                            batch.add(sheet.putFormula(row, col, 1, 1, replaced2, 4));
                        } else {
                            sheet.putFormula(row, col, 1, 1, replaced2, 0);
                        }
                        changed = true;
                        continue;
                    }
                    Formula replaced = FormulaRefUtil.buildRefsFromTokens(ctx, formula, entries, indices);
                    if (replaced == null) continue;
                    calculator.calculateCell(sheet, row, col, replaced);
                    if (batch != null) {
                        batch.add(sheet.putFormula(row, col, 1, 1, replaced, 4));
                    } else {
                        sheet.putFormula(row, col, 1, 1, replaced, 0);
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    private static void saveNames(AppContext app, Object[] values) {
        if (values == null) {
            return;
        }
        int size = values.length;
        if (size == 0) {
            return;
        }
        String[] strings = new String[size];
        for (int i = 0; i < size; ++i) {
            strings[i] = (String) values[i];
        }
        RefreshHelper.putNames(app, strings);
    }

    /**
     * Returns the position of the first entry, global (index below 0) or local to the active
     * sheet, whose range matches, or -1. The four bounds reach matchesRange in the order this
     * method receives them.
     */
    public static int findEntryAt(Workbook ctx, int startCol, int startRow, int endRow, int endCol, FormulaCell[] entries) {
        int i = 0;
        int size = entries.length;
        SheetModel sheet = ctx.getActiveSheet();
        while (i < size) {
            if ((entries[i].getIndex() < 0 || entries[i].getIndex() == sheet.getSheetIndex())
                    && entries[i].matchesRange(sheet, startCol, startRow, endRow, endCol)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Scans the name list from the end. An entry with this name whose index equals sheetCtx is
     * returned at once; otherwise the global match met last in this backward scan, the one
     * earliest in the list, is returned. With the list [global x, local x on sheet 2], sheetCtx 2
     * gives the local entry and sheetCtx 5 gives the global one.
     */
    public static FormulaCell findEntry(Workbook ctx, int sheetCtx, String name) {
        int i;
        Vector entries = ctx.getNameList();
        if (entries == null) {
            return null;
        }
        int size = entries.size();
        FormulaCell result = null;
        for (i = size; i-- > 0;) {
            FormulaCell entry = (FormulaCell) entries.get(i);
            if (!entry.isNamed(name))
                continue;
            int index = entry.getIndex();
            if (index == sheetCtx) {
                return entry;
            }
            if (index != -1)
                continue;
            result = entry;
        }
        return result;
    }

    /**
     * Finds a name covering exactly the block: the tables first, then listeners, then external
     * shapes; returns null when none matches.
     */
    public String nameAt(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        if (sheet == null) {
            return null;
        }
        DocObject entry = this.findRangeEntry(sheet, startRow, startCol, endRow, endCol);
        if (entry != null) {
            return entry.getName();
        }
        if (this.listeners == null) {
            return null;
        }
        int count = this.listeners.size();
        for (int i = 0; i < count; ++i) {
            CellFieldLookup listener = (CellFieldLookup) this.listeners.get(i);
            DocObject found = listener.findAt(sheet, startRow, startCol, endRow, endCol);
            if (found == null)
                continue;
            return found.getName();
        }
        if (this.externalNames != null) {
            SheetTableView shape = this.externalNames.findFirst(sheet, startRow, startCol, endRow, endCol);
            return shape != null ? shape.getName() : null;
        }
        return null;
    }

    /**
     * Returns the candidate at once when it is a valid name. Otherwise it shows NameInputDialog
     * repeatedly until the user cancels, which returns null, or enters a non-empty name that has
     * no '!', passes isValidName, and is unknown both to this manager and to the workbook. Each
     * failure shows a message and reopens the dialog; empty input reopens it without a message.
     */
    public static String promptUniqueName(Workbook ctx, SheetModel sheet, String candidate, boolean disallow) {
        if (PrintRangeManager.isValidName(candidate, sheet != null ? sheet : ctx.getActiveSheet(), disallow)) {
            return candidate;
        }
        PrintRangeManager mgr = PrintRangeManager.forContext(ctx);
        NameInputDialog dialog = null;
        String entered;
        while (true) {
            dialog = new NameInputDialog(ctx.getDocument().getApp(), candidate);
            dialog.show();
            if (!dialog.isOK()) {
                return null;
            }
            entered = dialog.nameField.getText().trim();
            if (entered.length() <= 0)
                continue;
            if (entered.indexOf(33) >= 0) {
                MessageBox.show("w10118");
                continue;
            }
            if (!PrintRangeManager.isValidName(entered, sheet != null ? sheet : ctx.getActiveSheet(), disallow)) {
                MessageBox.show("w10118");
                continue;
            }
            // A missing manager counts as no clash here, leaving ctx.hasName as the only check.
            if (mgr == null || mgr.findName(sheet, entered) == null) {
                if (!ctx.hasName(entered))
                    break;
            }
            MessageBox.show("w10224");
        }
        return entered;
    }

    /**
     * A name is valid only when it passes ValueUtil.isValidNameText and parses to type 107 or 15,
     * the types resolveRange refuses as ranges; any exception counts as invalid.
     */
    private static boolean isValidName(String name, SheetModel sheet, boolean checkRange) {
        try {
            if (!ValueUtil.isValidNameText(name)) {
                return false;
            }
            CellRef ref = CellRefParser.parseRefChecked(name, sheet, checkRange);
            return ref == null ? false : ref.getType() == 107 || ref.getType() == 15;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds '=' plus the quoteSingle form of the sheet name and '!' plus the selection text,
     * inserting that prefix after every list separator so each piece is qualified. With separator
     * ',' and selection text A1:B2,D4 the result is =P!A1:B2,P!D4, where P is the sheet name after
     * quoteSingle. Matcher.quoteReplacement keeps '$' and '\' in a sheet name literal in the
     * replacement.
     */
    public static String sheetAreaReference(SheetModel sheet) {
        if (sheet == null) {
            return null;
        }
        String prefix = "" + FormulaWriter.quoteSingle(sheet.getSheetName())
                + '!';
        String sep = "" + ListSeparator.getSeparator();
        String range = CellValueUtil.selectionText(sheet);
        return '=' + prefix + range.replaceAll(sep, Matcher.quoteReplacement(sep + prefix));
    }

    /**
     * Accepts every edit session and index.
     */
    public boolean acceptEdit(EditSession session, int index) {
        return true;
    }

    /**
     * Stores all entries in the (0, 21) slot that loadNames reads back.
     */
    public void saveToContext() {
        this.context.storeObjects(0, 21, this.getAllNames().toArray());
    }

    /**
     * Empties both tables and detaches the workbook. Methods that dereference context, such as
     * addName or collectNameInfo, must not be called afterwards; refreshAllNames alone checks for
     * a null context.
     */
    public void dispose() {
        if (this.sheetNames != null) {
            this.sheetNames.clear();
            this.sheetNames = null;
        }
        if (this.globalNames != null) {
            this.globalNames.clear();
            this.globalNames = null;
        }
        this.context = null;
    }
}
