package app.sheet.recalc;

import app.calc.cell.FormulaCell;
import app.formula.FormulaRefUtil;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.formula.DependentCell;
import app.sheet.formula.parse.tokens.Area3dToken;
import app.sheet.formula.parse.tokens.AreaRef;
import app.sheet.formula.parse.tokens.NameToken;
import app.sheet.formula.parse.tokens.Ref3dToken;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.sheet.PivotContainer;
import emo.sheet.layout.EditorContextAccess;
import emo.system.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps which formula cells depend on which ranges, so that the cells depending on a changed
 * range can be found and computed again (findDependents). One tracker serves each application
 * context (EditorContextAccess.getPanel); the static methods find it from the sheet, workbook or
 * context they are given. Callers pass a formula with false before they change it and with true
 * after, so its old references are dropped and its new ones recorded.
 */
public class RangeTracker {

    /** Most cells read when the formulas of a whole sheet are recorded. */
    private static final long MAX_SCAN = 4_000_000L;

    /** The tracker used when no application context can be found. */
    private static final RangeTracker DEFAULT = new RangeTracker();

    /** A formula cell and the ranges it reads. */
    private static final class Dependent {
        final Object sheet;
        final int row;
        final int col;
        final List<Object[]> targets = new ArrayList<>();

        Dependent(Object sheet, int row, int col) {
            this.sheet = sheet;
            this.row = row;
            this.col = col;
        }
    }

    /** Formula sheet to its formula cells, by row and column. */
    private final Map<Object, Map<Long, Dependent>> dependents = new IdentityHashMap<>();
    /** Sheets whose tracking is switched off, for example while they are copied. */
    private final Map<Object, Boolean> paused = new IdentityHashMap<>();
    private final ArrayList changedCells = new ArrayList();
    private final ArrayList<RangeNode> pool = new ArrayList<>();
    private RangeNode last;
    private RecalcEngine engine;

    public RangeTracker() {
    }

    public void setRecalcEngine(RecalcEngine engine) {
        this.engine = engine;
    }

    public RecalcEngine getRecalcEngine() {
        return engine;
    }

    // ----- the edit log of a shared workbook (the book's tracker, Workbook.getTracker)

    private final ArrayList<String> entries = new ArrayList<>();
    private int mode;
    private boolean suspended;

    /** Whether updates of the edit state are held back (setSuspended). */
    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /** Logs the name of an edit record received from another session. */
    public void addEntry(String name) {
        entries.add(name);
    }

    public List<String> getEntries() {
        return entries;
    }

    /** The flags of the last change of the book's sharing (8: sheet protection). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    // ----- the tracker of a sheet, workbook or context

    public static RangeTracker of(Object owner) {
        AppContext context = null;
        try {
            if (owner instanceof AppContext) {
                context = (AppContext) owner;
            } else if (owner instanceof SheetModel) {
                context = ((SheetModel) owner).getWorkbook().getAppContext();
            } else if (owner instanceof Workbook) {
                context = ((Workbook) owner).getAppContext();
            } else if (owner instanceof emo.doors.DocumentModel) {
                context = ((emo.doors.DocumentModel) owner).getAppContext();
            }
        } catch (RuntimeException e) {
            context = null;
        }
        RangeTracker tracker = context == null ? null : EditorContextAccess.getPanel(context);
        return tracker != null ? tracker : DEFAULT;
    }

    private static long key(int row, int col) {
        return ((long) row << 20) | (col & 0xFFFFF);
    }

    // ----- recording

    /** Records (add) or drops the references of the formula at row, col of sheet. */
    public void record(Object sheet, int row, int col, Object formula, boolean add) {
        if (sheet == null) {
            return;
        }
        Map<Long, Dependent> cells = dependents.get(sheet);
        if (!add) {
            if (cells != null) {
                cells.remove(key(row, col));
            }
            return;
        }
        if (Boolean.TRUE.equals(paused.get(sheet))) {
            return;
        }
        Dependent dep = new Dependent(sheet, row, col);
        // a shared formula (type 1) reads the cells its region's formula reads, moved to this cell
        emo.doors.value.CellValue[] tokens = tokensOf(formula instanceof Formula && ((Formula) formula).getType() == 1
                ? FormulaRefUtil.expandSharedFormula((Formula) formula, (SheetModel) sheet, row, col) : formula);
        collectTargets(sheet, row, col, tokens, dep.targets, 0);
        // a formula reading a name whose reference is gone (#REF!) stays recorded: updateNameRefs computes it again
        if (dep.targets.isEmpty() && !(sheet instanceof SheetModel && readsName(((SheetModel) sheet).getWorkbook(), tokens, null))) {
            if (cells != null) {
                cells.remove(key(row, col));
            }
            return;
        }
        if (cells == null) {
            cells = new HashMap<>();
            dependents.put(sheet, cells);
        }
        cells.put(key(row, col), dep);
    }

    private static emo.doors.value.CellValue[] tokensOf(Object formula) {
        if (formula instanceof Formula) {
            return ((Formula) formula).getTokens();
        }
        if (formula instanceof FormulaCell) {
            return tokensOf(((FormulaCell) formula).getFormula());
        }
        if (formula instanceof emo.doors.value.CellValue[]) {
            return (emo.doors.value.CellValue[]) formula;
        }
        return null;
    }

    /** The code of SUMIF (ValueUtil's table). */
    private static final short SUMIF = (short) app.ss.util.ValueUtil.getFunctionCode("SUMIF");

    /**
     * Adds {sheet, firstRow, firstCol, lastRow, lastCol} for each reference in the tokens of the
     * formula at (row, col); a volatile function (RAND, NOW, INDIRECT, OFFSET) reads every cell of
     * the book but its own, so it computes after any change.
     */
    private static void collectTargets(Object sheet, int row, int col, emo.doors.value.CellValue[] tokens, List<Object[]> out, int depth) {
        if (tokens == null || depth > 8) {
            return;
        }
        for (int at = 0; at < tokens.length; at++) {
            emo.doors.value.CellValue token = tokens[at];
            if (token instanceof app.sheet.formula.token.CallCell && token.getType() == SUMIF && at >= 3
                    && ((app.sheet.formula.token.CallCell) token).argCount == 3 && tokens[at - 3] instanceof AreaRef
                    && (tokens[at - 1] instanceof AreaRef || tokens[at - 1] instanceof NumberCell)) {
                // SUMIF reads its sum range over the criteria range's size, from its first cell (SheetFunctions)
                AreaRef in = (AreaRef) tokens[at - 3];
                int r = tokens[at - 1] instanceof AreaRef ? ((AreaRef) tokens[at - 1]).firstRow : ((NumberCell) tokens[at - 1]).row;
                int c = tokens[at - 1] instanceof AreaRef ? ((AreaRef) tokens[at - 1]).firstCol : ((NumberCell) tokens[at - 1]).col;
                out.add(new Object[] {sheet, r, c, r + in.lastRow - in.firstRow, c + in.lastCol - in.firstCol});
            } else if (token instanceof app.sheet.formula.token.CallCell && !(token instanceof app.sheet.formula.token.FunctionCell)
                    && app.formula.VolatileFunctions.isVolatile(token.getType()) && sheet instanceof SheetModel && row >= 0) {
                Workbook book = ((SheetModel) sheet).getWorkbook();
                int lastRow = app.sheet.formula.TokenState.MAX_ROW;
                int lastCol = app.sheet.formula.TokenState.MAX_COLUMN;
                for (int i = 0; book != null && i < book.getSheetCount(); i++) {
                    Object s = book.getSheetAt(i);
                    if (s != sheet) {
                        out.add(new Object[] {s, 0, 0, lastRow, lastCol});
                    }
                }
                out.add(new Object[] {sheet, 0, 0, row - 1, lastCol});
                out.add(new Object[] {sheet, row + 1, 0, lastRow, lastCol});
                out.add(new Object[] {sheet, row, 0, row, col - 1});
                out.add(new Object[] {sheet, row, col + 1, row, lastCol});
            } else if (token instanceof Ref3dToken) {
                Ref3dToken t = (Ref3dToken) token;
                for (Object s : sheetsOf(sheet, t.refIndex)) {
                    out.add(new Object[] {s, t.row, t.col, t.row, t.col});
                }
            } else if (token instanceof Area3dToken) {
                Area3dToken t = (Area3dToken) token;
                for (Object s : sheetsOf(sheet, t.refIndex)) {
                    out.add(new Object[] {s, t.firstRow, t.firstCol, t.lastRow, t.lastCol});
                }
            } else if (token instanceof NumberCell) {
                NumberCell t = (NumberCell) token;
                out.add(new Object[] {sheet, t.row, t.col, t.row, t.col});
            } else if (token instanceof AreaRef) {
                AreaRef t = (AreaRef) token;
                out.add(new Object[] {sheet, t.firstRow, t.firstCol, t.lastRow, t.lastCol});
            } else if (token instanceof NameToken && sheet instanceof SheetModel) {
                SheetModel model = (SheetModel) sheet;
                Workbook book = model.getWorkbook();
                if (book != null) {
                    Formula named = book.getNamedFormula(model, book.getNameText(((NameToken) token).nameIndex & 0xFFFF));
                    if (named != null) {
                        collectTargets(sheet, row, col, named.getTokens(), out, depth + 1);
                    }
                }
            }
        }
    }

    /** The sheets a 3D reference names, from the workbook's reference table. */
    private static List<Object> sheetsOf(Object sheet, int refIndex) {
        List<Object> sheets = new ArrayList<>();
        if (!(sheet instanceof SheetModel) || refIndex < 0) {
            return sheets;
        }
        Workbook book = ((SheetModel) sheet).getWorkbook();
        Object[] target = book == null ? null : book.getRefTarget(refIndex);
        if (target == null || target.length < 2 || !(target[0] instanceof Workbook) || !(target[1] instanceof int[])) {
            // the entry as the parser made it: book name, book path, first sheet, last sheet
            String[] parts = book == null ? null : book.getRefParts(refIndex);
            SheetModel first = parts == null || parts.length < 4 ? null : book.findSheet(parts[2]);
            SheetModel last = parts == null || parts.length < 4 ? null : book.findSheet(parts[3]);
            if (first != null && last != null) {
                for (int i = Math.min(first.getIndex(), last.getIndex()); i <= Math.max(first.getIndex(), last.getIndex()); i++) {
                    sheets.add(book.getSheet(i));
                }
            }
            return sheets;
        }
        Workbook targetBook = (Workbook) target[0];
        int[] range = (int[]) target[1];
        // the sheets between the two, in either order (Sheet1:Sheet3 once Sheet3 is moved before Sheet1)
        for (int i = Math.min(range[0], range[1]); i <= Math.max(range[0], range[1]) && i >= 0; i++) {
            SheetModel s = targetBook.getSheetAt(i);
            if (s != null) {
                sheets.add(s);
            }
        }
        return sheets;
    }

    // ----- queries

    /**
     * The formula cells that read any cell of range on sheet, as a chain of nodes; each node's range
     * is the formula cell. With collect, the cells are also listed for takeChangedCells. Returns
     * null when there are none; lastNode() is the end of the chain.
     */
    public RangeNode findDependents(PivotContainer sheet, CellRange range, boolean collect) {
        RangeNode head = null;
        last = null;
        if (range == null) {
            return null;
        }
        scanBook(sheet);
        recordChangedCells(sheet, range);
        for (Map<Long, Dependent> cells : dependents.values()) {
            for (Dependent dep : cells.values()) {
                for (Object[] t : dep.targets) {
                    if (t[0] == sheet && range.intersects(((Number) t[1]).intValue(), ((Number) t[2]).intValue(), ((Number) t[3]).intValue(), ((Number) t[4]).intValue())) {
                        RangeNode node = obtainNode();
                        node.sheet = dep.sheet instanceof PivotContainer ? (PivotContainer) dep.sheet : null;
                        node.range.set(dep.row, dep.col, dep.row, dep.col);
                        node.next = head;
                        if (head == null) {
                            last = node;
                        }
                        head = node;
                        if (collect) {
                            DependentCell cell = new DependentCell(dep.sheet, dep.row, dep.col);
                            if (!changedCells.contains(cell)) {
                                cell.marked = true;
                                changedCells.add(cell);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return head;
    }

    /** Sheets whose formulas were all recorded once. */
    private final Map<Object, Boolean> scanned = new IdentityHashMap<>();

    /** The first time a workbook is met, the formulas of all its sheets are recorded. */
    private void scanBook(PivotContainer sheet) {
        if (sheet == null || scanned.containsKey(sheet)) {
            return;
        }
        Workbook book = sheet.getWorkbook();
        if (book == null) {
            scanned.put(sheet, Boolean.TRUE);
            retrack(sheet);
            return;
        }
        for (int i = 0; i < book.getSheetCount(); i++) {
            SheetModel s = book.getSheetAt(i);
            if (s != null && !scanned.containsKey(s)) {
                scanned.put(s, Boolean.TRUE);
                retrack(s);
            }
        }
        if (!scanned.containsKey(sheet)) {
            scanned.put(sheet, Boolean.TRUE);
            retrack(sheet);
        }
    }

    /**
     * The cells of a changed range may hold new formulas (typed into them) or no longer hold old
     * ones: their own references are recorded anew before their dependents are looked for.
     */
    private void recordChangedCells(PivotContainer sheet, CellRange range) {
        long cells = (long) (range.getEndRow() - range.getStartRow() + 1) * (range.getEndColumn() - range.getStartColumn() + 1);
        if (sheet == null || range.getStartRow() < 0 || range.getStartColumn() < 0 || cells <= 0) {
            return;
        }
        // a large range (a pasted column) is read up to the sheet's last cells, past which none is held
        int endRow = cells > 4096 ? Math.min(range.getEndRow(), sheet.getLastRow()) : range.getEndRow();
        for (int r = range.getStartRow(); r <= endRow; r++) {
            int endColumn = cells > 4096 ? Math.min(range.getEndColumn(), sheet.getLastColumn(r)) : range.getEndColumn();
            for (int c = range.getStartColumn(); c <= endColumn; c++) {
                Object value = sheet.getCellValue(r, c);
                record(sheet, r, c, value, value instanceof Formula);
                // A formula written here is not in the engine's cached calculation order: rescan.
                if (value instanceof Formula && engine != null) {
                    engine.requestFullScan();
                }
            }
        }
    }

    /** The last node of the chain findDependents returned last. */
    public RangeNode lastNode() {
        return last;
    }

    /** The cells collected since the last call; the caller clears the list it gets. */
    public ArrayList takeChangedCells() {
        return changedCells;
    }

    /** Number of formula cells recorded on sheet. */
    public int countDependents(Object sheet) {
        Map<Long, Dependent> cells = dependents.get(sheet);
        return cells == null ? 0 : cells.size();
    }

    public RangeNode obtainNode() {
        if (pool.isEmpty()) {
            return new RangeNode(null, null, new CellRange(), false);
        }
        RangeNode node = pool.remove(pool.size() - 1);
        node.next = null;
        node.sheet = null;
        return node;
    }

    public void recycleNode(RangeNode node) {
        if (node != null && !node.copy) {
            node.next = null;
            node.sheet = null;
            pool.add(node);
        }
    }

    /** Forgets the collected cells and the pooled nodes. */
    public void reset() {
        changedCells.clear();
        pool.clear();
        last = null;
    }

    /** Forgets everything recorded. */
    public void clear() {
        reset();
        dependents.clear();
        paused.clear();
        scanned.clear();
    }

    /** Writes the formula cells recorded on sheet and the ranges they read to standard output. */
    public void dump(PivotContainer sheet) {
        Map<Long, Dependent> cells = dependents.get(sheet);
        if (cells == null) {
            return;
        }
        for (Dependent dep : cells.values()) {
            StringBuilder sb = new StringBuilder();
            sb.append(dep.row).append(',').append(dep.col).append(" <-");
            for (Object[] t : dep.targets) {
                sb.append(' ').append(t[1]).append(',').append(t[2]).append(':').append(t[3]).append(',').append(t[4]);
            }
            System.out.println(sb);
        }
    }

    /** Number of formula cells recorded on the sheets of the workbook with id bookId. */
    public int indexOf(Object bookId) {
        int count = 0;
        for (Map.Entry<Object, Map<Long, Dependent>> e : dependents.entrySet()) {
            Object sheet = e.getKey();
            if (sheet instanceof SheetModel && ((SheetModel) sheet).getWorkbook() != null
                    && String.valueOf(((SheetModel) sheet).getWorkbook().getBookId()).equals(String.valueOf(bookId))) {
                count += e.getValue().size();
            }
        }
        return count;
    }

    /** Records again the formulas of sheet after data was sent to it. */
    public void track(Object data, Object sheet) {
        retrack(sheet);
    }

    /** Drops every formula recorded on the given sheets. */
    public void removeSheets(SheetModel[] sheets) {
        if (sheets != null) {
            for (SheetModel s : sheets) {
                forget(s);
            }
        }
    }

    void forget(Object sheet) {
        dependents.remove(sheet);
        scanned.remove(sheet);
        for (Map<Long, Dependent> cells : dependents.values()) {
            for (Dependent dep : cells.values()) {
                dep.targets.removeIf(t -> t[0] == sheet);
            }
        }
    }

    /** Records again every formula of sheet (rows and columns in use). */
    void retrack(Object sheet) {
        if (!(sheet instanceof SheetModel)) {
            return;
        }
        SheetModel model = (SheetModel) sheet;
        dependents.remove(sheet);
        int rows = Math.max(0, model.getLastRow() + 1);
        int cols = Math.max(0, model.getLastColumn() + 1);
        if ((long) rows * cols > MAX_SCAN) {
            // a sheet that reports more used cells than can be read at once is recorded as its
            // formulas change instead (see recordChangedCells)
            return;
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Object value = model.getCellValue(r, c);
                if (value instanceof Formula) {
                    record(sheet, r, c, value, true);
                }
            }
        }
    }

    // ----- the static entry points used by the editing code

    public static void track(Object sheet, Object row, Object col, Object formula, boolean add) {
        of(sheet).record(sheet, ((Number) row).intValue(), ((Number) col).intValue(), formula, add);
    }

    public static void trackCell(Object sheet, int row, int col, Object formula, boolean add) {
        of(sheet).record(sheet, row, col, formula, add);
    }

    public static void trackRange(Object sheet, int row, int col, Object formula, boolean add) {
        of(sheet).record(sheet, row, col, formula, add);
    }

    public static void updateReferences(Object sheet, Object row, Object col, Object formula, boolean add) {
        of(sheet).record(sheet, ((Number) row).intValue(), ((Number) col).intValue(), formula, add);
    }

    public static void recordChange(Object sheet, int row, int col, Object formula, boolean add) {
        of(sheet).record(sheet, row, col, formula, add);
    }

    public static void update(Object sheet, int row, int col, Object formula, boolean add) {
        of(sheet).record(sheet, row, col, formula, add);
    }

    public static void removeCell(Object sheet, int row, int col, Object formula) {
        of(sheet).record(sheet, row, col, formula, false);
    }

    /**
     * The cells of a door map of sheetIndex in the document named docName: each value that is a
     * formula is recorded (add) or dropped at its key's position.
     */
    public static void update(AppContext context, String docName, int sheetIndex, HashMap map, boolean add) {
        if (map == null) {
            return;
        }
        SheetModel sheet = sheetOf(context, docName, sheetIndex);
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            int[] pos = positionOf(e.getKey());
            if (pos != null && sheet != null) {
                of(context).record(sheet, pos[0], pos[1], e.getValue(), add);
            }
        }
    }

    private static int[] positionOf(Object key) {
        if (key instanceof int[] && ((int[]) key).length >= 2) {
            return (int[]) key;
        }
        if (key instanceof Long) {
            long k = (Long) key;
            return new int[] {(int) (k >> 32), (int) k};
        }
        return null;
    }

    private static SheetModel sheetOf(AppContext context, String docName, int sheetIndex) {
        try {
            Object doc = context.getDocumentManager().findDocument(docName);
            if (doc instanceof emo.doors.DocumentModel) {
                Workbook book = ((emo.doors.DocumentModel) doc).getWorkbook();
                return book == null ? null : book.getSheetAt(sheetIndex);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Switches the tracking of sheet off (false) or on again, recording its formulas anew. */
    public static void setTracking(SheetModel sheet, boolean on) {
        RangeTracker tracker = of(sheet);
        if (on) {
            tracker.paused.remove(sheet);
            tracker.retrack(sheet);
        } else {
            tracker.paused.put(sheet, Boolean.TRUE);
        }
    }

    /** Whether formula references of book are tracked (not paused by setTracking(book, false)). */
    public static boolean isTracking(Workbook book) {
        return !Boolean.TRUE.equals(of(book).paused.get(book));
    }

    /** Switches the tracking of every sheet of book off or on again (on re-records their formulas). */
    public static void setTracking(Workbook book, boolean on) {
        RangeTracker tracker = of(book);
        if (on) {
            tracker.paused.remove(book);
        } else {
            tracker.paused.put(book, Boolean.TRUE);
        }
        for (int i = 0, n = book.getSheetCount(); i < n; i++) {
            SheetModel sheet = book.getSheet(i);
            if (sheet != null) {
                setTracking(sheet, on);
            }
        }
    }

    public static void setTracking(AppContext context, String docName, int sheetIndex, boolean on) {
        SheetModel sheet = sheetOf(context, docName, sheetIndex);
        if (sheet != null) {
            setTracking(sheet, on);
        }
    }

    public static void setRangeTracked(Object context, Object docName, Object sheetIndex, boolean on) {
        if (context instanceof AppContext && docName instanceof String && sheetIndex instanceof Number) {
            setTracking((AppContext) context, (String) docName, ((Number) sheetIndex).intValue(), on);
        }
    }

    /**
     * As setRangeTracked for the sheet of the id (SheetModel.getId: a delete's SheetTable.performFormat
     * and its BorderRangeAction name the sheets so), not of the place BatchRefAction pauses on redo.
     */
    public static void markSheet(Object context, Object docName, Object sheetId, boolean on) {
        SheetModel sheet = context instanceof AppContext && docName instanceof String && sheetId instanceof Number
                ? sheetOf((AppContext) context, (String) docName, 0) : null;
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        SheetModel marked = book == null ? null : book.getSheetById(((Number) sheetId).intValue());
        if (marked != null) {
            setTracking(marked, on);
        }
    }

    public static void markDirty(Object context, Object docName, Object sheetIndex, boolean on) {
        setRangeTracked(context, docName, sheetIndex, on);
    }

    /** Filtering hides rows but keeps formulas; the sheet is recorded again after it. */
    public static void setFilterState(SheetModel sheet, boolean on) {
        if (on) {
            of(sheet).retrack(sheet);
        }
    }

    /** Records again every sheet of book after a range of its formulas changed. */
    public static void track(Workbook book, Vector sheets, boolean add, boolean all) {
        RangeTracker tracker = of(book);
        if (sheets == null) {
            return;
        }
        for (Object s : sheets) {
            if (add) {
                tracker.retrack(s);
            } else {
                tracker.forget(s);
            }
        }
    }

    /**
     * Defined names whose references changed: called with false before and true after. Formulas
     * reading a name read its ranges, so every sheet of book is recorded again afterwards.
     */
    public static void updateFormulaCells(Workbook book, FormulaCell[] names, boolean add, boolean recalc) {
        if (names != null && names.length > 0) {
            updateNameRefs(book, names, add, recalc);
        }
    }

    public static void updateObjects(Workbook book, FormulaCell[] cells, boolean add, boolean recalc) {
        updateFormulaCells(book, cells, add, recalc);
    }

    /**
     * A defined name or a table whose reference changes: every sheet of book is recorded again;
     * with recalc, the formulas reading the names given (rows inserted or deleted in their
     * ranges, or that undone) are computed again.
     */
    public static void updateNameRefs(Workbook book, Object entry, boolean add, boolean recalc) {
        if (add && book != null) {
            RangeTracker tracker = of(book);
            java.util.Set<String> names = new java.util.HashSet<>();
            for (Object name : recalc && entry instanceof FormulaCell[] ? (FormulaCell[]) entry : new FormulaCell[0]) {
                names.add(((FormulaCell) name).getName().toUpperCase());
            }
            for (int i = 0; i < book.getSheetCount(); i++) {
                SheetModel sheet = book.getSheetAt(i);
                tracker.retrack(sheet);
                for (Dependent dep : names.isEmpty() ? java.util.Collections.<Dependent>emptyList() : tracker.cellsOf(sheet)) {
                    Object v = sheet.getCellValue(dep.row, dep.col);
                    if (v instanceof Formula && readsName(book, ((Formula) v).getTokens(), names)) {
                        RecalcEngine.adjustFormulaCell(sheet, dep.row, dep.col, (Formula) v);
                    }
                }
            }
        }
    }

    /** The formula cells recorded on the sheet. */
    private java.util.Collection<Dependent> cellsOf(Object sheet) {
        Map<Long, Dependent> cells = dependents.get(sheet);
        return cells == null ? java.util.Collections.<Dependent>emptyList() : new ArrayList<>(cells.values());
    }

    /** Whether the tokens name one of the names (upper case; any name when names is null). */
    private static boolean readsName(Workbook book, emo.doors.value.CellValue[] tokens, java.util.Set<String> names) {
        for (emo.doors.value.CellValue t : tokens == null ? new emo.doors.value.CellValue[0] : tokens) {
            if (t instanceof NameToken && (names == null || names.contains(String.valueOf(book.getNameText(((NameToken) t).nameIndex & 0xFFFF)).toUpperCase()))) {
                return true;
            }
        }
        return false;
    }

    public static void refresh(Workbook book, Object table, boolean add, boolean recalc) {
        updateNameRefs(book, table, add, recalc);
    }

    public static void refreshAll(Object book, Vector sheets) {
        if (book instanceof Workbook) {
            track((Workbook) book, sheets, true, true);
        }
    }

    public static void removeSheets(Object book, Vector sheets) {
        if (sheets == null) {
            return;
        }
        RangeTracker tracker = of(book);
        for (Object s : sheets) {
            // the formulas reading a removed sheet are computed again (#REF!) by the recalculation ending the removal
            tracker.scanBook(s instanceof PivotContainer ? (PivotContainer) s : null);
            for (Map<Long, Dependent> cells : tracker.dependents.values()) {
                for (Dependent dep : cells.values()) {
                    Object v = tracker.engine != null && dep.sheet instanceof PivotContainer && !sheets.contains(dep.sheet)
                            && dep.targets.stream().anyMatch(t -> t[0] == s) ? ((PivotContainer) dep.sheet).getCellValue(dep.row, dep.col) : null;
                    if (v instanceof emo.ss1.cell.ValueHolder) {
                        tracker.engine.markCellDirty((PivotContainer) dep.sheet, dep.row, dep.col, (emo.ss1.cell.ValueHolder) v);
                    }
                }
            }
            tracker.forget(s);
        }
    }

    public static void detachViews(Object book, Vector sheets, boolean dispose) {
        if (dispose) {
            removeSheets(book, sheets);
        }
    }

    /** Text was changed in a document; formulas of its sheets are recorded again. */
    public static void markChanged(Object model, long start, Object length) {
        if (model instanceof emo.doors.DocumentModel) {
            Workbook book = ((emo.doors.DocumentModel) model).getWorkbook();
            if (book != null) {
                updateNameRefs(book, null, true, false);
            }
        }
    }

    // ----- undoable changes that record a sheet again when they are undone or redone

    /** A change that records the formulas of a sheet again on undo and redo. */
    static final class RetrackChange extends Change {
        private final Object sheet;

        RetrackChange(Object sheet) {
            this.sheet = sheet;
        }

        @Override
        public boolean undo() {
            boolean done = super.undo();
            of(sheet).retrack(sheet);
            return done;
        }

        @Override
        public boolean redo() {
            boolean done = super.redo();
            of(sheet).retrack(sheet);
            return done;
        }
    }

    public static Change createRestoreEdit(SheetModel sheet) {
        return new RetrackChange(sheet);
    }

    public static Change createFilterCommand(SheetModel sheet) {
        return new RetrackChange(sheet);
    }

    public static Change createRecalcChange(SheetModel sheet, boolean recalc) {
        return new RetrackChange(sheet);
    }

    public static Change createUpdate(Object sheet, boolean recalc) {
        return new RetrackChange(sheet);
    }
}
