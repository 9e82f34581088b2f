/*
 * Recalculates formula cells after edits. It finds the cells that depend on a changed range,
 * queues them and evaluates them in order. The static methods look up the engine with
 * EditorContextAccess.getView and forward to instance methods, most of which call beginCalc, fill
 * pendingList with RangeNode ranges, run scanDependents and then collectChangedCells.
 * scanDependents walks a growing doubly linked chain of ValueHolder cells breadth first, and
 * processDirtyCells evaluates that chain, switching to cell-by-cell handling with cycle tracking
 * when the calculator returns a nonzero result code. The finished chain is kept as the dirty list
 * so an identical later request can replay it without rescanning, and finishCalc flushes
 * notifications and clears the per-calculation state. All lists share the cells' next and prev
 * fields and the engine's own fields, so calculations on one engine must not overlap.
 */
package app.sheet.recalc;

import app.conditional.ConditionalFormatting;
import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.formula.LongArrayList;
import app.hyperlink.LinkUtil;
import app.layout.CellValues;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.SheetRanges;
import app.ref.CellRef;
import app.sheet.formula.DependentCell;
import app.ss.util.EmbedSSUtil;
import app.ss.util.text.TextValues;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.sheet.PivotContainer;
import emo.sheet.RangeOps;
import emo.sheet.SheetTable;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.EditorContextAccess;
import emo.ss1.cell.ValueHolder;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

public class RecalcEngine {
    /**
     * Evaluates single cells; its resultCode and deferredCode fields are read after each
     * calculateCell call to decide how the chain continues.
     */
    private FormulaCalculator calcContext;
    /**
     * Finds the dependents of a range as a RangeNode chain, hands out and takes back nodes, and
     * gathers changed DependentCell entries.
     */
    private RangeTracker tracker;
    /**
     * Set to 4 by beginCalc and to 1 by runLocalRecalc; while it is 1, markRangeDirty ignores
     * ranges on any sheet other than currentCell.
     */
    private int phase;
    /**
     * Copied from CellValues.isTracking at each beginCalc; when true, touched cells are recorded
     * and then committed by endCache.
     */
    private boolean trackingEnabled;
    /**
     * When true, touchCell and endCache skip link, tracking and repaint notifications.
     */
    private boolean quiet;
    /**
     * Lets several formula adjustments in a row share one beginCalc; finishCalc clears it.
     */
    private boolean formulaAdjusted;
    /**
     * Set by requestFullScan; forces runScan to rescan even when the pending ranges match the last
     * snapshot, and is cleared after that scan.
     */
    private boolean needsFullScan;
    /**
     * True once a scan has completed and lastSnapshot describes its pending ranges; only then does
     * runScan compare chains to decide on reuse.
     */
    private boolean topoValid;
    /**
     * Scratch range reused for single-cell and whole-area dependent lookups instead of allocating
     * one per cell.
     */
    private CellRange scanRange = new CellRange();
    /**
     * Reusable head of the chain that describes the edited area; its sheet is null after
     * resetState or resetRecalc, and linkPending drops it in that case.
     */
    private RangeNode sourceNode = new RangeNode(null, null, new CellRange(), false);
    /**
     * Tail of the chain that starts at sourceNode, used to splice that chain in front of
     * pendingList.
     */
    private RangeNode destNode;
    /**
     * Ranges whose cells still have to be marked; scanDependents drains this list and returns each
     * node to the tracker.
     */
    private RangeNode pendingList;
    /**
     * Deep copy of the pending chain from the previous scan, compared with the next one by
     * pendingUnchanged.
     */
    private RangeNode lastSnapshot;
    /**
     * Sheets flagged repaint-pending during this calculation; endCache refreshes each of them
     * once.
     */
    private ArrayList touchedCells = new ArrayList(3);
    /**
     * headCell and tailCell bound the chain built by propagateFlagged, which scanDependents later
     * splices in front of the main chain.
     */
    private ValueHolder headCell;
    private ValueHolder tailCell;
    /**
     * Public; processDirtyCells moves a non-null value to the front of the chain so that it is
     * calculated next, then sets this field to null.
     */
    public Formula pendingCell;
    /**
     * Main chain of cells to calculate, in the order they were marked; cursor walks it during
     * scanning while new dependents are appended at nonTopoTail.
     */
    private ValueHolder nonTopoHead;
    private ValueHolder nonTopoTail;
    /**
     * Last chain cell whose dependents were looked up; null means scanning starts at nonTopoHead.
     */
    private ValueHolder cursor;
    /**
     * Chain of cells already handled by processDirtyCells; requeueNonTopo replays it when the next
     * request has the same dependents, and removeDirtyCell unlinks cells from it.
     */
    private ValueHolder dirtyHead;
    private ValueHolder dirtyTail;
    /**
     * DependentCell entries the tracker reported during collectPendingCells, stored with their
     * marked flag reset.
     */
    private ArrayList changedCells = new ArrayList(3);
    /**
     * Changed cells from the last fresh collection, reused when runScan replays the previous
     * order.
     */
    private ArrayList prevCells = new ArrayList(3);
    /**
     * Scratch list that merges prevCells, or fresh tracker output, with changedCells, without
     * duplicates, before notification.
     */
    private ArrayList mergedCells = new ArrayList(3);
    /**
     * Set by skipNextAutoRecalc; makes the next checkIterationWarning outside silent mode return
     * without a message, once.
     */
    private boolean skipNextRecalc;
    /**
     * Value of iterating when the current processDirtyCells began, so the warning appears only
     * when a circular reference first shows up.
     */
    private boolean wasIterating;
    /**
     * True after a calculation met a circular reference while iteration was disabled; cleared at
     * the start of each processDirtyCells and possibly by clearSheetOpState.
     */
    private boolean iterating;
    /**
     * Sheets that received cycle cell keys in recordCycleEdit, kept so clearCycleState can reset
     * them.
     */
    private ArrayList cyclicNodes = new ArrayList(5);
    /**
     * PendingEdit entries for cells found circular on the first pass while iteration is disabled.
     */
    private ArrayList cycleEdits = new ArrayList();
    /**
     * Set true at the end of runScan and cleared by finishCalc and clearSheetOpState, so reuse is
     * possible only right after a runScan.
     */
    private boolean needsRecalc;
    /**
     * When true, circular cells are recalculated up to iterationCount times until every change is
     * below iterationEpsilon, and iterating is not set.
     */
    private boolean iterationEnabled;
    private int iterationCount;
    private double iterationEpsilon;
    /**
     * Sheet that limits markRangeDirty while phase is 1; set by runLocalRecalc and cleared by
     * resetState.
     */
    private PivotContainer currentCell;
    /**
     * Workbook being calculated, cast to SheetTable; finishCalc fires its change event and
     * resetState clears it.
     */
    private SheetTable sheet;
    /**
     * Start time that beginCalc takes only when debug is on, used for the elapsed time finishCalc
     * prints.
     */
    private long startNanos;
    /**
     * True from beginCalc until resetState.
     */
    public boolean calculating;
    public boolean dirty;
    public boolean suspended;
    /**
     * Static switches for console output: debug prints phase names and timings, and traceEnabled
     * dumps the tracker in resetState.
     */
    private static boolean debug = false;
    private static boolean traceEnabled = false;

    public RecalcEngine(FormulaCalculator calculator, RangeTracker rangeTracker) {
        this.calcContext = calculator;
        this.tracker = rangeTracker;
    }

    /**
     * Each static entry point below looks up the engine for an application context with
     * EditorContextAccess.getView and forwards to the matching instance method.
     */
    public static RecalcEngine forSheet(AppContext context) {
        return EditorContextAccess.getView(context);
    }

    public static RecalcEngine forView(Workbook book) {
        return EditorContextAccess.getView(book.getModel().getAppContext());
    }

    public static RecalcEngine forCell(SheetModel sheet) {
        return EditorContextAccess.getView(sheet.getBookModel().getAppContext());
    }

    /**
     * Only sets needsFullScan; the next runScan then rescans instead of replaying the previous
     * order.
     */
    public static void recalcSheet(AppContext context) {
        forSheet(context).requestFullScan();
    }

    protected void requestFullScan() {
        this.needsFullScan = true;
    }

    public static void setCell(AppContext context, Object source, String documentName, int sheetIndex, int row, int column, Object value) {
        forSheet(context).setCellWithDefault(context, source, documentName, sheetIndex, row, column, value);
    }

    public static void setCellChecked(AppContext context, Object source, String documentName, int sheetIndex, int row, int column, Object value, boolean calcDirectly) {
        forSheet(context).setCellInternal(context, source, documentName, sheetIndex, row, column, value, calcDirectly);
    }

    public static void refreshRange(AppContext context, String documentName, int sheetIndex, int row, int column) {
        forSheet(context).setCellAt(context, documentName, sheetIndex, row, column);
    }

    public static void refreshSheet(AppContext context, Workbook book) {
        forSheet(context).recalcFirstCell(context, book);
    }

    public static void applyCellChange(SheetModel sheet, int row, int column, boolean quietUpdate) {
        forCell(sheet).recalcCellWithFlag(sheet, row, column, quietUpdate);
    }

    public static void refreshCellQuiet(SheetModel sheet, int row, int column) {
        forCell(sheet).recalcCellSilently(sheet, row, column);
    }

    public static void refreshArea(AppContext context, String documentName, int sheetIndex, int startRow, int startColumn, int endRow, int endColumn) {
        forSheet(context).recalcAreaSilent(context, documentName, sheetIndex, startRow, startColumn, endRow, endColumn);
    }

    /**
     * Negative start coordinates are clamped to zero, so a start row of -3 becomes 0; end
     * coordinates are passed unchanged.
     */
    public static void recalcRange(Workbook book, SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        forCell(sheet).recalcCellRange(book, sheet, Math.max(startRow, 0), Math.max(startColumn, 0), endRow, endColumn);
    }

    public static void recalcRangeChecked(Workbook book, SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, boolean flag) {
        recalcRange(book, sheet, startRow, startColumn, endRow, endColumn);
    }

    public static void runSheetOperation(Workbook book) {
        forView(book).applySheetOperation(book);
    }

    public static void runFilter(Workbook book, SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        forCell(sheet).applyFilter(book, sheet, Math.max(startRow, 0), Math.max(startColumn, 0), endRow, endColumn);
    }

    public static void recalcBatch(SheetModel sheet, CellRef[] refs, boolean quietUpdate) {
        forCell(sheet).recalcBatchChecked(sheet, refs, quietUpdate);
    }

    public static void runOrderedRecalc(Workbook book, CellRef[] refs) {
        forView(book).recalcOrdered(book, refs);
    }

    public static void recalcSelected(Workbook book) {
        forView(book).recalcSelectedCells(book);
    }

    public static void recalcLocalCell(Workbook book, SheetModel sheet) {
        forCell(sheet).runLocalRecalc(book, sheet);
    }

    public static void runNaturalRecalc(Workbook book) {
        forView(book).naturalRecalc(book);
    }

    public static void recalcReset(Workbook book) {
        forView(book).resetRecalc(book);
    }

    public static void recalcNaturalIfReady(Workbook book) {
        forView(book).runNaturalIfReady(book);
    }

    public static Vector collectDependents(Workbook book, boolean includeSelf) {
        return forView(book).collectCellDependents(book, includeSelf);
    }

    public static void prepareRecalc(Workbook book, SheetModel[] sheets, boolean flag) {
        forView(book).prepareCellRecalc(book, sheets, flag);
    }

    public static void openNatural(Workbook book, boolean force) {
        forView(book).openNaturalSheet(book, force);
    }

    public static void openMinimal(Workbook book) {
        forView(book).openMinimalSheet(book);
    }

    /**
     * The engine is taken from the first workbook in the vector, so an empty vector does nothing.
     */
    public static void applyVectorChanges(Vector books) {
        if(!books.isEmpty()) {
            Workbook book = (Workbook)books.get(0);
            forView(book).applyChangeList(books);
        }

    }

    public static void adjustFormula(Workbook book) {
        forView(book).adjustFormulaOnce(book);
    }

    public static void adjustFormulaSourceDest(Workbook book, SheetModel source, CellRange sourceRange, SheetModel dest, CellRange destRange) {
        forView(book).adjustFormulaPair(book, source, sourceRange, dest, destRange);
    }

    protected static void markCellDirtyOf(PivotContainer sheet, int row, int column, ValueHolder cell) {
        forCell(sheet).markCellDirty(sheet, row, column, cell);
    }

    public static void adjustFormulaCell(SheetModel sheet, int row, int column, Formula formula) {
        forCell(sheet).adjustFormulaCellOnce(sheet, row, column, formula);
    }

    /**
     * Appends the cell to the end of the engine's dirty list.
     */
    public static void queueDirtyCell(SheetModel sheet, ValueHolder cell) {
        forCell(sheet).addDirtyCell(cell);
    }

    protected static void unqueueCell(SheetModel sheet, ValueHolder cell) {
        forCell(sheet).removeDirtyCell(cell);
    }

    public static ArrayList getCycleEditList(AppContext context) {
        return forSheet(context).getCycleEdits();
    }

    public static void resetSheetState(Workbook book) {
        forView(book).clearSheetOpState(book);
    }

    /**
     * Returns -2 when no circular calculation is active; see cellSortKey for the other values.
     */
    public static long cellCyclicKey(SheetModel sheet, int row, int column) {
        return forCell(sheet).cellSortKey(sheet, row, column);
    }

    public static void suppressNextRecalc(AppContext context) {
        forSheet(context).skipNextAutoRecalc();
    }

    public static void clearState(Workbook book) {
        forView(book).resetState();
    }

    public void setCellWithDefault(AppContext context, Object source, String documentName, int sheetIndex, int row, int column, Object value) {
        this.setCellInternal(context, source, documentName, sheetIndex, row, column, value, false);
    }

    public void setCellInternal(AppContext context, Object source, String documentName, int sheetIndex, int row, int column, Object value, boolean calcDirectly) {
        Workbook book = context.getDocumentManager().getDocument(documentName).getWorkbook();
        SheetModel sheet = book.getSheet(sheetIndex);
        // With EmbedSSUtil.state 1, the cell and the range of the first dependent node found for
        // it are first given flag 1024 and taken off the dirty list.
        if(EmbedSSUtil.state == 1) {
            this.recalcRectangle((PivotContainer)sheet, row, column, row, column);
        }

        // Direct calculation happens only for state 1 with calcDirectly set, and then only for a
        // ValueHolder with no parent whose type is not 3.
        if(calcDirectly && EmbedSSUtil.state == 1) {
            if(value instanceof ValueHolder) {
                ValueHolder cell = (ValueHolder)value;
                if(cell.getParent() == null && cell.getType() != 3) {
                    this.calcContext.calculateCell(sheet, row, column, cell);
                }
            }
        } else {
            // Every other case goes through recalcCore with direct false, which for state 1 skips
            // the scan and only clears rule caches.
            this.calcCell(sheet, row, column, false);
        }

    }

    public void setCellAt(AppContext context, String documentName, int sheetIndex, int row, int column) {
        Workbook book = context.getDocumentManager().getDocument(documentName).getWorkbook();
        SheetModel sheet = book.getSheet(sheetIndex);
        this.calcCell(sheet, row, column, false);
    }

    public void recalcFirstCell(AppContext context, Workbook book) {
        SheetModel sheet = book.getActiveSheet();
        // Without a valid active sheet, documents are searched from last to first, and the first
        // workbook with sheets supplies its type-0 sheet at index 0; if none has sheets, nothing
        // is calculated.
        if(sheet == null || !sheet.isValid()) {
            Vector documents = context.getDocumentManager().getDocuments();

            for(int i = documents.size() - 1; i >= 0; --i) {
                Workbook other = ((DocumentModel)documents.get(i)).getWorkbook();
                if(other != null && other.getSheetCount() > 0) {
                    sheet = other.getSheetOfType((byte)0, 0);
                    break;
                }
            }

            if(sheet == null) {
                return;
            }
        }

        this.calcCell(sheet, -1, -1, false);
    }

    /**
     * The quiet setting stays in effect after the call, unlike recalcCellSilently, which sets it
     * back to false.
     */
    public void recalcCellWithFlag(SheetModel sheet, int row, int column, boolean quietUpdate) {
        this.quiet = quietUpdate;
        this.recalcCore(sheet, row, column, row, column, true, true, true);
    }

    /**
     * Direct recalculation that neither collects changed cells nor clears rule caches, with
     * notifications suppressed only for this call.
     */
    public void recalcCellSilently(SheetModel sheet, int row, int column) {
        this.quiet = true;
        this.recalcCore(sheet, row, column, row, column, true, false, false);
        this.quiet = false;
    }

    public void recalcAreaSilent(AppContext context, String documentName, int sheetIndex, int startRow, int startColumn, int endRow, int endColumn) {
        Workbook book = context.getDocumentManager().getDocument(documentName).getWorkbook();
        SheetModel sheet = book.getSheet(sheetIndex);
        this.recalcCore(sheet, startRow, startColumn, endRow, endColumn, true, false, true);
    }

    /**
     * Builds mergedCells from prevCells when the previous order was replayed, or else from a fresh
     * takeChangedCells list that is also saved into prevCells for a later replay. It then adds any
     * changedCells entries not already present and passes the result to SheetRanges; for example
     * prev {A, B} and changed {B, C} give {A, B, C}.
     */
    private void collectChangedCells(Workbook book, boolean reusePrevious) {
        this.mergedCells.clear();
        if(reusePrevious) {
            this.mergedCells.addAll(this.prevCells);
        } else {
            ArrayList cells = this.tracker.takeChangedCells();
            this.prevCells.clear();
            this.prevCells.addAll(cells);
            this.mergedCells.addAll(cells);
            // Empties the list returned by the tracker once its entries are copied.
            cells.clear();
        }

        int count = this.changedCells.size();

        for(int i = 0; i < count; ++i) {
            DependentCell cell = (DependentCell)this.changedCells.get(i);
            // Skips cells already present, so each one is reported once.
            if(!this.mergedCells.contains(cell)) {
                this.mergedCells.add(cell);
            }
        }

        SheetRanges.notifyChangedCells(book, this.mergedCells);
    }

    /**
     * Recalculates a single cell with collection and rule-cache clearing switched on.
     */
    private void calcCell(SheetModel sheet, int row, int column, boolean direct) {
        this.recalcCore(sheet, row, column, row, column, direct, true, true);
    }

    private void recalcCellRange(Workbook book, SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        // The workbook is recorded before either branch; on the state-1 path beginCalc is not
        // called.
        this.sheet = (SheetTable)book;
        if(EmbedSSUtil.state == 1) {
            this.recalcRectangle((PivotContainer)sheet, startRow, startColumn, endRow, endColumn);
        }

        if(EmbedSSUtil.state == 1) {
            // With EmbedSSUtil.state 1, each cell of the inclusive rectangle is calculated
            // directly, with the same parent and type checks as setCellInternal, and no dependents
            // are scanned.
            for(int row = startRow; row <= endRow; ++row) {
                for(int column = startColumn; column <= endColumn; ++column) {
                    Object value = sheet.getCellValue(row, column);
                    if(value instanceof ValueHolder) {
                        ValueHolder cell = (ValueHolder)value;
                        if(cell.getParent() == null && cell.getType() != 3) {
                            this.calcContext.calculateCell(sheet, row, column, cell);
                        }
                    }
                }
            }

        } else {
            // Other states use recalcCore with direct false, so changed cells are collected only
            // when the state is 0.
            this.recalcCore(sheet, startRow, startColumn, endRow, endColumn, false, true, true);
        }
    }

    public void applySheetOperation(Workbook book) {
        this.sheet = (SheetTable)book;
        // Scans whatever is already pending, with no source range; with state 1 it only clears the
        // per-calculation state.
        if(EmbedSSUtil.state != 1) {
            this.debugPrint("Sheet operation ");
            this.scanDependents(book.getModel().getAppContext(), true);
            if(EmbedSSUtil.state == 0) {
                this.collectChangedCells(book, false);
            }
        } else {
            this.resetState();
        }

        // Rule caches are cleared on both paths.
        ConditionalFormatting.clearAllRuleCaches(book.getModel().getAppContext());
    }

    public void applyFilter(Workbook book, SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        AppContext context = book.getModel().getAppContext();
        if(EmbedSSUtil.state != 1) {
            this.debugPrint("Filter ");
            this.beginCalc(book);
            this.scanRange.set(startRow, startColumn, endRow, endColumn);
            // Dependents of the filtered area are looked up, and only nodes whose formula has flag
            // 32768 are pushed onto the front of pendingList; the other nodes are not queued.
            RangeNode node = this.tracker.findDependents((PivotContainer)sheet, this.scanRange, true);

            while(node != null) {
                int row = node.range.getActiveRow();
                int column = node.range.getActiveColumn();
                // The cast requires the value at the node's active cell to be a Formula.
                Formula formula = (Formula)node.sheet.getCellValue(row, column);
                // next is saved first because pushing the node onto pendingList overwrites
                // node.next.
                RangeNode next = node.next;
                if(formula.hasFlag(32768)) {
                    if(this.pendingList == null) {
                        this.pendingList = node;
                        node.next = null;
                    } else {
                        node.next = this.pendingList;
                        this.pendingList = node;
                    }
                }

                node = next;
            }

            this.scanDependents(context, true);
            if(EmbedSSUtil.state == 0) {
                this.collectChangedCells(book, false);
            }
        }

        ConditionalFormatting.clearAllRuleCaches(context);
    }

    /**
     * Stores the quiet setting, then runs the ordered recalculation of the references through the
     * static entry point.
     */
    public void recalcBatchChecked(SheetModel sheet, CellRef[] refs, boolean quietUpdate) {
        this.quiet = quietUpdate;
        runOrderedRecalc(sheet.getBook(), refs);
    }

    public void recalcOrdered(Workbook book, CellRef[] refs) {
        AppContext context = book.getModel().getAppContext();
        int length = refs.length;
        ArrayList sheets = new ArrayList();
        ArrayList ranges = new ArrayList();
        int count = 0;

        // Walks the references from last to first, so the arrays come out reversed, and skips
        // references whose document has no workbook; with refs A, B, C and no workbook for B the
        // arrays hold C then A, and count is 2.
        for(int i = length - 1; i >= 0; --i) {
            CellRef ref = refs[i];
            Workbook refBook = context.getDocumentManager().getDocument(ref.documentName).getWorkbook();
            if(refBook != null) {
                sheets.add(refBook.getSheet(ref.sheetIndex));
                int row = ref.row;
                int column = ref.column;
                ranges.add(new CellRange(row, column, row, column));
                ++count;
            }
        }

        this.sheet = (SheetTable)book;
        this.recalcCellArray((SheetModel[])sheets.toArray(new SheetModel[count]), (CellRange[])ranges.toArray(new CellRange[count]));
        ConditionalFormatting.clearAllRuleCaches(book.getModel().getAppContext());
    }

    /**
     * Runs a local recalculation for each selected sheet, from the last selected index to the
     * first.
     */
    public void recalcSelectedCells(Workbook book) {
        int[] indexes = book.getSelectedSheetIndexes();

        for(int i = indexes.length - 1; i >= 0; --i) {
            recalcLocalCell(book, book.getSheet(indexes[i]));
        }

        ConditionalFormatting.clearAllRuleCaches(book.getModel().getAppContext());
    }

    public void runLocalRecalc(Workbook book, SheetModel sheet) {
        this.debugPrint("Local ");
        this.currentCell = (PivotContainer)sheet;
        this.beginCalc(book);
        // phase must be set after beginCalc, which sets it to 4; the value 1 keeps markRangeDirty
        // on this sheet.
        this.phase = 1;
        PivotContainer localSheet = (PivotContainer)sheet;
        // With state 1, only cells already carrying flag 1024 are marked again, which puts them on
        // the main chain.
        if(EmbedSSUtil.state == 1) {
            this.markSheetCells(localSheet, false);
        }

        AppContext context = book.getModel().getAppContext();
        this.scanDependents(context, true);
        this.collectChangedCells(book, false);
        ConditionalFormatting.clearAllRuleCaches(context);
    }

    /**
     * Marks every formula cell that is not of type 3 when all is true, otherwise only cells
     * already flagged 1024; markCellDirty appends them in iterator order.
     */
    private void markSheetCells(PivotContainer sheet, boolean all) {
        CellIterator cells = sheet.cellIterator();

        while(cells.hasNext()) {
            Object value = ((CellData)cells.next()).getValue();
            if(value instanceof ValueHolder) {
                ValueHolder cell = (ValueHolder)value;
                if(cell.getType() != 3 && (all || cell.hasFlag(1024))) {
                    this.markCellDirty(sheet, cells.getRow(), cells.getColumn(), cell);
                }
            }
        }

    }

    /**
     * Marks every formula cell on every sheet of every open workbook and calculates them in that
     * order without a dependency scan, then finishes and notifies.
     */
    public void naturalRecalc(Workbook book) {
        this.beginCalc(book);
        this.debugPrint("Natural ");
        AppContext context = book.getModel().getAppContext();
        Vector documents = context.getDocumentManager().getDocuments();
        int documentCount = documents.size();

        for(int i = 0; i < documentCount; ++i) {
            Workbook other = ((DocumentModel)documents.get(i)).getWorkbook();
            if(other != null) {
                Vector sheets = other.getSheets();
                if(sheets != null) {
                    int sheetCount = sheets.size();

                    for(int j = 0; j < sheetCount; ++j) {
                        this.markSheetCells((PivotContainer)sheets.get(j), true);
                    }
                }
            }
        }

        this.processDirtyCells();
        this.finishCalc(context);
        SheetRanges.notifyRecalculated(book);
        ConditionalFormatting.clearAllRuleCaches(context);
    }

    private void resetRecalc(Workbook book) {
        if(EmbedSSUtil.state != 1) {
            this.sheet = (SheetTable)book;
            this.beginCalc(book);
            // A null source sheet makes linkPending drop the source node, so only the collected
            // dependents and ranges already pending get marked.
            this.sourceNode.sheet = null;
            this.sourceNode.range.set(-1, -1, -1, -1);
            this.sourceNode.next = null;
            AppContext context = book.getModel().getAppContext();
            // runScan's result decides whether the previous changed-cell list is reused.
            this.collectChangedCells(book, this.runScan(context, true));
            ConditionalFormatting.clearAllRuleCaches(context);
        } else {
            this.runNatural(book);
        }

    }

    /**
     * Runs a natural recalculation only when EmbedSSUtil.state is 0.
     */
    public void runNaturalIfReady(Workbook book) {
        if(EmbedSSUtil.state == 0) {
            this.runNatural(book);
        }

    }

    private void runNatural(Workbook book) {
        this.naturalRecalc(book);
    }

    /**
     * Depth-first walk over workbooks linked through RangeOps.getLinkedBooks, which uses each
     * workbook's visited mark to add it once. With A linking to B and B to C the result is A, B,
     * C, or B, C when includeSelf is false. Visited marks stay set on every returned workbook;
     * when self is excluded, the start book is unmarked and removed.
     */
    public Vector collectCellDependents(Workbook book, boolean includeSelf) {
        Vector result = new Vector();
        Stack pending = new Stack();
        book.setVisited(true);
        pending.push(book);

        while(!pending.isEmpty()) {
            Workbook current = (Workbook)pending.pop();
            result.add(current);
            Vector sheets = current.getSheets();

            for(int i = sheets.size() - 1; i >= 0; --i) {
                Workbook[] linked = RangeOps.getLinkedBooks(current, (SheetModel)sheets.get(i));

                // For a null array the start index is -1, so the loop body is skipped.
                for(int j = (linked == null ? 0 : linked.length) - 1; j >= 0; --j) {
                    Workbook other = linked[j];
                    if(other != null && !other.isVisited()) {
                        other.setVisited(true);
                        pending.push(other);
                    }
                }
            }
        }

        if(!includeSelf) {
            book.setVisited(false);
            result.remove(book);
        }

        return result;
    }

    public void prepareCellRecalc(Workbook book, SheetModel[] sheets, boolean flag) {
        this.beginCalc(book);
    }

    public void openNaturalSheet(Workbook book, boolean force) {
        // Runs when forced, when the state is not 1, or when the book reports itself loaded;
        // otherwise it only clears the per-calculation state.
        if(force || EmbedSSUtil.state != 1 || book.isLoaded()) {
            this.debugPrint("Open Natural ");
            // Message boxes are suppressed during the scan, and the previous setting is restored
            // in the finally block, which also runs on the return and on exceptions.
            boolean suppressed = MessageBox.isSuppressed();
            MessageBox.setSuppressed(true);

            try {
                Vector sheets = book.getSheets();
                int count = sheets.size();
                // Covers rows 0 to 1048575 and columns 0 to 16383, that is 1048576 rows by 16384
                // columns.
                this.scanRange.set(0, 0, 1048575, 16383);

                for(int i = count - 1; i >= 0; --i) {
                    PivotContainer sheet = (PivotContainer)sheets.get(i);
                    RangeNode next;

                    for(RangeNode node = this.tracker.findDependents(sheet, this.scanRange, true); node != null; node = next) {
                        next = node.next;
                        // dependents in other books are kept, those in this book are recycled
                        if(node.sheet.getBook() != book) {
                            if(this.pendingList == null) {
                                node.next = null;
                                this.pendingList = node;
                            } else {
                                node.next = this.pendingList;
                                this.pendingList = node;
                            }
                        } else {
                            this.releaseNode(node);
                        }
                    }
                }

                // Releases the old snapshot and leaves none, and topoValid is cleared, so the next
                // runScan cannot replay an order from before this load.
                this.snapshotPending(null);
                this.topoValid = false;
                AppContext context = book.getModel().getAppContext();
                // Setting cursor to the current tail makes scanDependents look up dependents only
                // for cells appended after this point; with an empty chain the tail is null and
                // scanning starts at nonTopoHead.
                this.cursor = this.nonTopoTail;
                this.scanDependents(context, true);
                if(EmbedSSUtil.state == 0) {
                    this.collectChangedCells(book, false);
                }

                return;
            } finally {
                MessageBox.setSuppressed(suppressed);
            }
        } else {
            this.resetState();
        }
    }

    public void openMinimalSheet(Workbook book) {
        // Scans only what is already pending, with no source range.
        if(EmbedSSUtil.state != 1) {
            this.debugPrint("Open Min ");
            this.scanDependents(book.getModel().getAppContext(), true);
            if(EmbedSSUtil.state == 0) {
                this.collectChangedCells(book, false);
            }
        }

        ConditionalFormatting.clearAllRuleCaches(book.getModel().getAppContext());
    }

    public void applyChangeList(Vector books) {
        if(!books.isEmpty()) {
            boolean suppressed = MessageBox.isSuppressed();
            MessageBox.setSuppressed(true);
            MessageBox.setSuppressed(suppressed);
        }
    }

    public void adjustFormulaOnce(Workbook book) {
        if(EmbedSSUtil.state != 1) {
            this.debugPrint("Formula adjust ");
            // beginCalc runs only for the first adjustment until finishCalc clears
            // formulaAdjusted, so later adjustments in the same operation do not reset the tracker
            // again.
            if(!this.formulaAdjusted) {
                this.beginCalc(book);
                this.formulaAdjusted = true;
            }

            this.scanDependents(book.getModel().getAppContext(), true);
            if(EmbedSSUtil.state == 0) {
                this.collectChangedCells(book, false);
            }
        }

        ConditionalFormatting.clearAllRuleCaches(book.getModel().getAppContext());
    }

    public void adjustFormulaPair(Workbook book, SheetModel source, CellRange sourceRange, SheetModel dest, CellRange destRange) {
        if(EmbedSSUtil.state != 1) {
            this.debugPrint("Formula adjust source and dest ");
            this.sheet = (SheetTable)book;
            if(!this.formulaAdjusted) {
                this.beginCalc(book);
                this.formulaAdjusted = true;
            }

            // Builds the two-node chain sourceNode then destNode from the moved source range and
            // its destination.
            this.sourceNode.sheet = (PivotContainer)source;
            this.sourceNode.range.set(sourceRange.getStartRow(), sourceRange.getStartColumn(), sourceRange.getEndRow(), sourceRange.getEndColumn());
            RangeNode node = this.tracker.obtainNode();
            node.sheet = (PivotContainer)dest;
            node.range.set(destRange.getStartRow(), destRange.getStartColumn(), destRange.getEndRow(), destRange.getEndColumn());
            this.destNode = node;
            this.sourceNode.next = this.destNode;
            this.destNode.next = null;
            // Dependents of both ranges are prepended to pendingList, and then the two ranges
            // themselves are put ahead of them, so their own cells are marked first.
            this.collectPendingCells(this.sourceNode, true);
            this.linkPending(this.sourceNode, this.destNode);
            this.scanDependents(book.getModel().getAppContext(), true);
            if(EmbedSSUtil.state == 0) {
                this.collectChangedCells(book, false);
            }
        }

        ConditionalFormatting.clearAllRuleCaches(book.getModel().getAppContext());
    }

    /**
     * Prepends the chain from head to tail to pendingList; with a null tail nothing is linked. If
     * the first pending node has a null sheet, as sourceNode does after a reset, that node is
     * skipped.
     */
    private void linkPending(RangeNode head, RangeNode tail) {
        if(tail != null) {
            tail.next = this.pendingList;
            this.pendingList = head;
        }

        if(this.pendingList != null && this.pendingList.sheet == null) {
            this.pendingList = this.pendingList.next;
        }

    }

    /**
     * Returns the previous snapshot's nodes to the tracker and stores a copy of the chain that
     * starts at head.
     */
    private void snapshotPending(RangeNode head) {
        this.releaseChain(this.lastSnapshot);
        this.lastSnapshot = null;

        for(RangeNode last = null; head != null; head = head.next) {
            // Ranges are cloned so later changes to the live nodes leave the snapshot intact.
            RangeNode copy = new RangeNode(null, head.sheet, (CellRange)head.range.clone(), true);
            if(last == null) {
                this.lastSnapshot = copy;
            } else {
                last.next = copy;
            }

            last = copy;
        }

    }

    /**
     * For each range in the chain, asks the tracker for dependents and prepends the returned chain
     * to pendingList, using the tail the tracker reports through lastNode. Afterwards the
     * tracker's changed cells are moved into changedCells with marked reset to false.
     */
    private void collectPendingCells(RangeNode head, boolean collect) {
        for(RangeNode node = head; node != null; node = node.next) {
            RangeNode found = this.tracker.findDependents(node.sheet, node.range, collect);
            if(found != null) {
                this.tracker.lastNode().next = this.pendingList;
                this.pendingList = found;
            }
        }

        ArrayList cells = this.tracker.takeChangedCells();
        this.changedCells.clear();
        int count = cells.size();
        if(count > 0) {
            for(int i = 0; i < count; ++i) {
                DependentCell cell = (DependentCell)cells.get(i);
                cell.marked = false;
                this.changedCells.add(cell);
            }

            cells.clear();
        }
    }

    private boolean pendingUnchanged() {
        return this.sameChain(this.pendingList, this.lastSnapshot);
    }

    /**
     * True only if both chains have the same length and each pair has the same sheet object and an
     * equal range; two empty chains are equal.
     */
    private boolean sameChain(RangeNode first, RangeNode second) {
        while(first != null && second != null) {
            if(first.sheet != second.sheet || !first.range.equalsRange(second.range)) {
                return false;
            }

            first = first.next;
            second = second.next;
        }

        return first == null && second == null;
    }

    private void recalcCellArray(SheetModel[] sheets, CellRange[] ranges) {
        if(EmbedSSUtil.state != 1) {
            // Requires at least one entry: the first sheet and range fill sourceNode, and each
            // further pair is appended as a tracker node, building a chain that ends at destNode.
            Workbook book = sheets[0].getBook();
            this.sourceNode.sheet = (PivotContainer)sheets[0];
            CellRange first = ranges[0];
            this.sourceNode.range.set(first.getStartRow(), first.getStartColumn(), first.getEndRow(), first.getEndColumn());
            this.sourceNode.next = null;
            this.destNode = this.sourceNode;
            this.beginCalc(book);
            int length = sheets.length;

            for(int i = 1; i < length; ++i) {
                SheetModel sheet = sheets[i];
                CellRange range = ranges[i];
                RangeNode node = this.tracker.obtainNode();
                node.sheet = (PivotContainer)sheet;
                node.range.set(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                this.destNode.next = node;
                this.destNode = node;
            }

            this.destNode.next = null;
            boolean reused = this.runScan(book.getModel().getAppContext(), true);
            if(EmbedSSUtil.state == 0) {
                this.collectChangedCells(book, reused);
            }

        }
    }

    private void recalcCore(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, boolean direct, boolean collect, boolean refreshRules) {
        Workbook book = sheet.getBook();
        int state = EmbedSSUtil.state;
        // Narrows collect: a direct call keeps it for state 1 or 0, an indirect call only for
        // state 0. For example a direct call in state 2 gives false, and an indirect call in state
        // 1 skips the whole scan below.
        if(direct) {
            collect &= state == 1 || state == 0;
        } else {
            collect &= state == 0;
        }

        boolean skip = !direct && state == 1;
        if(!skip) {
            this.beginCalc(book);
            // The source range forms a one-node chain, so destNode is the sourceNode itself.
            this.sourceNode.sheet = (PivotContainer)sheet;
            this.sourceNode.range.set(startRow, startColumn, endRow, endColumn);
            this.sourceNode.next = null;
            this.destNode = this.sourceNode;
            boolean reused = this.runScan(sheet.getBookModel().getAppContext(), collect);
            if(collect) {
                this.collectChangedCells(book, reused);
            }
        }

        if(refreshRules) {
            ConditionalFormatting.clearAllRuleCaches(sheet.getBookModel().getAppContext());
        }

    }

    private boolean runScan(AppContext context, boolean collect) {
        this.collectPendingCells(this.sourceNode, collect);
        // Reuse is considered only when topoValid shows that a previous scan left a snapshot; the
        // live pending chain is then compared with it, and a new snapshot is taken whenever the
        // two differ.
        boolean unchanged = this.topoValid;
        if(this.topoValid) {
            unchanged = this.pendingUnchanged();
        }

        if(!unchanged) {
            this.snapshotPending(this.pendingList);
        }

        // the same dependents as last time: reuse the previous calculation order
        if(!this.needsFullScan && this.needsRecalc && !this.iterationEnabled && unchanged) {
            // The newly found nodes are not needed on this path: the previous dirty list is
            // requeued with each cell reset and calculated in the same order.
            this.releaseChain(this.pendingList);
            this.requeueNonTopo();
            this.processDirtyCells();
            this.finishCalc(context);
            // finishCalc has just cleared needsRecalc and topoValid; setting them again lets the
            // next identical request reuse this order.
            this.needsRecalc = true;
            this.topoValid = true;
            return true;
        } else {
            // Otherwise the source chain is put in front of the pending ranges so its own cells
            // are marked before their dependents.
            this.linkPending(this.sourceNode, this.destNode);
            this.scanDependents(context, collect);
            this.needsRecalc = true;
            this.topoValid = true;
            this.needsFullScan = false;
            return false;
        }
    }

    private void scanDependents(AppContext context, boolean collect) {
        // Cells on the dirty list that carry flag 16384 are first moved to the head chain.
        this.propagateFlagged();
        this.debugPrint("Scan ");

        // Each pass marks the cells of every pending range and appends them to the main chain,
        // then takes the next unscanned cell through cursor and makes its dependents the new
        // pending list. Cells already flagged 1024 are not appended again, so each cell is looked
        // up once and the chain ends up in breadth-first order from the source.
        while(true) {
            RangeNode node = this.pendingList;
            while(node != null) {
                this.markRangeDirty(node.sheet, node.range, false);
                RangeNode done = node;
                node = node.next;
                // The node is released only after its next has been read.
                this.releaseNode(done);
            }

            ValueHolder cell = this.nextDirtyCell();
            if(cell == null) {
                // Once no cell is left, the chain from propagateFlagged is spliced in front of the
                // main chain so those cells are calculated first.
                if(this.headCell != null) {
                    if(this.nonTopoHead == null) {
                        this.nonTopoTail = this.tailCell;
                    } else {
                        this.tailCell.next = this.nonTopoHead;
                        this.nonTopoHead.prev = this.tailCell;
                    }

                    this.nonTopoHead = this.headCell;
                }

                if(!FormulaRefUtil.registry.isEmpty()) {
                    FormulaRefUtil.registry.clear();
                }

                this.processDirtyCells();
                this.finishCalc(context);
                return;
            }

            PivotContainer sheet = (PivotContainer)cell.sheet;
            int row = cell.row;
            // The column is stored as a short; masking with 0xffff reads it back as unsigned, so
            // 40000, stored as -25536, comes back as 40000.
            int column = cell.column & 0xffff;
            this.scanRange.set(row, column, row, column);
            this.pendingList = this.tracker.findDependents(sheet, this.scanRange, collect);
        }
    }

    private void markRangeDirty(PivotContainer sheet, CellRange range, boolean flaggedOnly) {
        // In phase 1 only ranges on currentCell are marked; ranges on other sheets are dropped
        // without marking.
        if(this.phase == 1 && sheet != this.currentCell) {
            return;
        }

        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();

        for(int row = startRow; row <= endRow; ++row) {
            // Each row is bounded by the smaller of getLastColumn(row) and the range end, so a
            // range reaching column 16383 does not read every column of a short row.
            int lastColumn = Math.min(sheet.getLastColumn(row), endColumn);

            for(int column = startColumn; column <= lastColumn; ++column) {
                Object value = sheet.getCellValue(row, column);
                if(value instanceof ValueHolder) {
                    ValueHolder cell = (ValueHolder)value;
                    // Skips cells already flagged 1024, which are already on a chain, cells of
                    // type 3, and, when flaggedOnly is set, cells without flag 32768.
                    if(!cell.hasFlag(1024) && cell.getType() != 3 && (!flaggedOnly || cell.hasFlag(32768))) {
                        this.markCellDirty(sheet, row, column, cell);
                    }
                }
            }
        }
    }

    /**
     * Stores the position in the cell, because later steps read sheet, row and column from it. It
     * then sets flag 1024, clears flags 4096 and 8192 and appends the cell to the main chain.
     * Appending overwrites next and prev, so the cell must not still be linked into another chain
     * at that moment.
     */
    protected void markCellDirty(PivotContainer sheet, int row, int column, ValueHolder cell) {
        this.assignCellPosition(cell, sheet, row, column);
        cell.setFlag(true, 1024);
        cell.setFlag(false, 4096);
        cell.setFlag(false, 8192);
        this.appendNonTopo(cell);
        this.touchCell(sheet, row, column);
    }

    /**
     * next is read before appendToChain overwrites cell.next, which moves the cell from the dirty
     * list to the head chain; flags 4096 and 8192 are cleared only while iterating.
     */
    private void propagateFlagged() {
        ValueHolder next;
        for(ValueHolder cell = this.dirtyHead; cell != null; cell = next) {
            next = cell.next;
            if(cell.hasFlag(16384)) {
                PivotContainer sheet = (PivotContainer)cell.sheet;
                if(sheet != null) {
                    cell.setFlag(true, 1024);
                    if(this.iterating) {
                        cell.setFlag(false, 4096);
                        cell.setFlag(false, 8192);
                    }

                    this.appendToChain(cell);
                    this.touchCell(sheet, cell.row, cell.column & 0xffff);
                }
            }
        }

    }

    /**
     * Same tail-append pattern as appendNonTopo and addDirtyCell, applied to the headCell chain.
     */
    private void appendToChain(ValueHolder cell) {
        if(this.headCell == null) {
            cell.prev = null;
            this.headCell = cell;
        } else {
            cell.prev = this.tailCell;
            this.tailCell.next = cell;
        }

        cell.next = null;
        this.tailCell = cell;
    }

    public void adjustFormulaCellOnce(SheetModel sheet, int row, int column, Formula formula) {
        if(EmbedSSUtil.state != 1) {
            if(!this.formulaAdjusted) {
                this.beginCalc(sheet.getBook());
                this.formulaAdjusted = true;
            }

            // A cell with neither flag is first taken off the dirty list, since markCellDirty
            // relinks it through the same next and prev fields.
            if(!formula.hasFlag(1024) && !formula.hasFlag(16384)) {
                this.removeDirtyCell((ValueHolder)formula);
                this.markCellDirty((PivotContainer)sheet, row, column, (ValueHolder)formula);
            }
        }
    }

    /**
     * Advances cursor along the main chain and returns null after the last cell; because
     * cursor.next is read at each step, cells appended later are still reached.
     */
    private ValueHolder nextDirtyCell() {
        if(this.cursor == null) {
            this.cursor = this.nonTopoHead;
        } else {
            this.cursor = this.cursor.next;
        }

        return this.cursor;
    }

    /**
     * Makes the previous dirty list the main chain again and resets every cell on it; while
     * iterating, flags 4096 and 8192 are also cleared.
     */
    private void requeueNonTopo() {
        if(this.dirtyHead != null) {
            this.nonTopoHead = this.dirtyHead;
            this.nonTopoTail = this.dirtyTail;
            ValueHolder cell = this.nonTopoHead;
            if(this.iterating) {
                while(cell != null) {
                    cell.reset();
                    cell.setFlag(false, 4096);
                    cell.setFlag(false, 8192);
                    cell = cell.next;
                }
            } else {
                while(cell != null) {
                    cell.reset();
                    cell = cell.next;
                }
            }

        }
    }

    private boolean processDirtyCells() {
        // Cycle marks from the previous run are dropped and the dirty list starts empty; it is
        // rebuilt as cells are handled.
        this.clearCycleState();
        this.dirtyHead = null;
        this.dirtyTail = null;

        ValueHolder cell;
        // First pass: flagged cells are calculated in chain order, and a cell of type 2 reports
        // deferredCode instead of resultCode. The first nonzero code stops the loop with cell left
        // on the failing cell; the cells before it stay linked and form the dirty list from
        // dirtyHead to dirtyTail.
        for(cell = this.nonTopoHead; cell != null; cell = cell.next) {
            if(cell.hasFlag(1024)) {
                PivotContainer sheet = (PivotContainer)cell.sheet;
                int row = cell.row;
                int column = cell.column & 0xffff;
                this.calcContext.resultCode = 0;
                this.calcContext.calculateCell(sheet, row, column, cell);
                if(cell.getType() == 2) {
                    this.calcContext.resultCode = this.calcContext.deferredCode;
                }

                if(this.calcContext.resultCode != 0) {
                    break;
                }

                cell.setFlag(false, 1024);
            }

            if(this.dirtyHead == null) {
                cell.prev = null;
                this.dirtyHead = cell;
            }

            this.dirtyTail = cell;
        }

        // circular records that a cycle was reported. firstPass stays true until a cell finishes
        // after a cycle or a cell first gets code 8192, and cycle edits are recorded for the user
        // only while it is true.
        boolean circular = false;
        boolean firstPass = true;
        if(cell != null) {
            // the simple order failed, continue cell by cell and track circular references
            this.debugPrint("NonTopo");
            // The failing cell and everything after it become the main chain, detached from the
            // finished prefix.
            this.nonTopoHead = cell;
            if(this.dirtyTail != null) {
                this.dirtyTail.next = null;
            }

            this.nonTopoHead.prev = null;
            // A pending cell from the calculator is moved ahead of the failing cell, which gets
            // flag 2048 so that a later code 8192 on it counts as a cycle.
            if(this.pendingCell != null) {
                this.nonTopoHead.setFlag(true, 2048);
                this.moveToFront((ValueHolder)this.pendingCell);
            }
            this.pendingCell = null;

            // Second pass: handles the head cell each time and then moves it onto the dirty list,
            // whatever its result.
            while(this.nonTopoHead != null) {
                if(this.nonTopoHead.hasFlag(1024)) {
                    PivotContainer sheet = (PivotContainer)this.nonTopoHead.sheet;
                    int row = this.nonTopoHead.row;
                    int column = this.nonTopoHead.column & 0xffff;
                    this.calcContext.resultCode = 0;
                    this.calcContext.calculateCell(sheet, row, column, this.nonTopoHead);
                    if(this.nonTopoHead.getType() == 2) {
                        this.calcContext.resultCode = this.calcContext.deferredCode;
                    }

                    if(this.calcContext.resultCode == 0) {
                        if(circular) {
                            firstPass = false;
                        }
                    } else {
                        // Code 1024: the current cell gets flag 2048, the calculator's pending
                        // cell is moved in front of it, and the loop repeats without advancing, so
                        // the pending cell is calculated next and the current one is tried again
                        // after it.
                        if(this.calcContext.resultCode == 1024) {
                            this.nonTopoHead.setFlag(true, 2048);
                            this.moveToFront((ValueHolder)this.pendingCell);
                            this.pendingCell = null;
                            if(circular) {
                                firstPass = false;
                            }
                            continue;
                        }

                        // Code 2048 counts as a cycle, so the cell gets flag 4096 and is recorded.
                        // Code 8192 counts as a cycle only for a cell that already has flag 2048,
                        // otherwise the cell gets flag 8192. Code 4 returns false and leaves the
                        // rest of the chain unprocessed.
                        if(this.calcContext.resultCode == 2048) {
                            this.nonTopoHead.setFlag(true, 4096);
                            this.recordCycleEdit(sheet, row, column, firstPass);
                            circular = true;
                        } else if(this.calcContext.resultCode == 8192) {
                            if(this.nonTopoHead.hasFlag(2048)) {
                                this.nonTopoHead.setFlag(true, 4096);
                                this.recordCycleEdit(sheet, row, column, firstPass);
                            } else {
                                firstPass = false;
                                this.nonTopoHead.setFlag(true, 8192);
                            }
                        } else if(this.calcContext.resultCode == 4) {
                            return false;
                        }
                    }

                    // Each handled result clears flag 1024, including the cycle cases, so the cell
                    // is not calculated again in this run.
                    this.nonTopoHead.setFlag(false, 1024);
                }

                ValueHolder next = this.nonTopoHead.next;
                this.addDirtyCell(this.nonTopoHead);
                this.nonTopoHead.setFlag(false, 2048);
                this.nonTopoHead = next;
            }

            // Without iteration enabled, a cycle sets iterating, and checkIterationWarning then
            // shows its message the first time.
            if(circular && !this.iterationEnabled) {
                this.iterating = true;
            }
        } else {
            this.debugPrint("Topo");
            this.nonTopoHead = null;
        }

        // With iteration enabled, up to iterationCount passes recalculate the dirty-list cells
        // that carry flag 4096 or 8192 (12288 is both bits together). Passes stop early once every
        // value moved less than iterationEpsilon: with epsilon 0.001, a change from 2.5 to 2.5004
        // passes, while a NaN value never passes, so all passes run.
        if(this.iterationEnabled && circular) {
            this.calcContext.resultCode = 0;
            int remaining = this.iterationCount;
            boolean converged = false;

            for(; remaining > 0 && !converged; --remaining) {
                converged = true;
                this.nonTopoHead = this.dirtyHead;

                while(this.nonTopoHead != null) {
                    if(this.nonTopoHead.hasFlag(12288)) {
                        SheetModel sheet = (SheetModel) this.nonTopoHead.sheet;
                        int row = this.nonTopoHead.row;
                        int column = this.nonTopoHead.column & 0xffff;
                        double before = this.cellNumericValue(this.nonTopoHead);
                        this.calcContext.calculateCell(sheet, row, column, this.nonTopoHead);
                        converged &= Math.abs(this.cellNumericValue(this.nonTopoHead) - before) < this.iterationEpsilon;
                    }

                    this.nonTopoHead = this.nonTopoHead.next;
                }
            }
        }

        return true;
    }

    private void appendNonTopo(ValueHolder cell) {
        if(this.nonTopoHead == null) {
            cell.prev = null;
            this.nonTopoHead = cell;
        } else {
            cell.prev = this.nonTopoTail;
            this.nonTopoTail.next = cell;
        }

        cell.next = null;
        this.nonTopoTail = cell;
    }

    /**
     * Unlinks the cell from its neighbours and inserts it before nonTopoHead; it does nothing if
     * the cell is already the head.
     */
    private void moveToFront(ValueHolder cell) {
        if(this.nonTopoHead == cell) {
            return;
        }

        ValueHolder next = cell.next;
        ValueHolder prev = cell.prev;
        if(next != null) {
            next.prev = prev;
        }

        if(prev != null) {
            prev.next = next;
        }

        this.nonTopoHead.prev = cell;
        cell.next = this.nonTopoHead;
        cell.prev = null;
        this.nonTopoHead = cell;
    }

    public void addDirtyCell(ValueHolder cell) {
        if(this.dirtyHead == null) {
            cell.prev = null;
            this.dirtyHead = cell;
        } else {
            cell.prev = this.dirtyTail;
            this.dirtyTail.next = cell;
        }

        cell.next = null;
        this.dirtyTail = cell;
    }

    /**
     * Clears flag 16384 and unlinks the cell from the dirty list; with an empty list it returns
     * before clearing the flag. A middle cell is unlinked only when both neighbours point back at
     * it, so a cell that is not on this list leaves the list unchanged.
     */
    protected void removeDirtyCell(ValueHolder cell) {
        if(this.dirtyHead == null) {
            return;
        }

        cell.setFlag(false, 16384);
        if(cell == this.dirtyHead) {
            if(this.dirtyHead == this.dirtyTail) {
                this.dirtyHead = null;
                this.dirtyTail = null;
            } else {
                this.dirtyHead = this.dirtyHead.next;
                this.dirtyHead.prev = null;
            }
            return;
        }

        if(cell == this.dirtyTail) {
            this.dirtyTail = this.dirtyTail.prev;
            this.dirtyTail.next = null;
            return;
        }

        ValueHolder next = cell.next;
        ValueHolder prev = cell.prev;
        if(next != null && next.prev == cell && prev != null && prev.next == cell) {
            next.prev = prev;
            prev.next = next;
        }
    }

    /**
     * The column is narrowed to short; values above 32767 are read back through & 0xffff.
     */
    private void assignCellPosition(ValueHolder cell, PivotContainer sheet, int row, int column) {
        cell.sheet = sheet;
        cell.row = row;
        cell.column = (short)column;
    }

    /**
     * Gives flag 1024 to each formula cell in the range that lacks it and is not of type 3, taking
     * the cell off the dirty list first. Unlike markRangeDirty, nothing is appended to the main
     * chain, and every column up to endColumn is read.
     */
    private void clearRangeFlags(SheetModel sheet, CellRange range) {
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();

        for(int row = startRow; row <= endRow; ++row) {
            for(int column = startColumn; column <= endColumn; ++column) {
                Object value = sheet.getCellValue(row, column);
                if(value instanceof ValueHolder) {
                    ValueHolder cell = (ValueHolder)value;
                    if(!cell.hasFlag(1024) && cell.getType() != 3) {
                        this.removeDirtyCell(cell);
                        cell.setFlag(true, 1024);
                    }
                }
            }
        }

    }

    /**
     * Applies clearRangeFlags to the rectangle and to the range of the first dependent node
     * returned for it.
     */
    private void recalcRectangle(PivotContainer sheet, int startRow, int startColumn, int endRow, int endColumn) {
        this.scanRange.set(startRow, startColumn, endRow, endColumn);
        this.clearRangeFlags(sheet, this.scanRange);
        RangeNode node = this.tracker.findDependents(sheet, this.scanRange, true);
        if(node != null) {
            this.clearRangeFlags(sheet, node.range);
        }
    }

    private void releaseNode(RangeNode node) {
        this.tracker.recycleNode(node);
    }

    private void releaseChain(RangeNode node) {
        while(node != null) {
            RangeNode next = node.next;
            this.releaseNode(node);
            node = next;
        }
    }

    /**
     * Maps null to 0, Number to 1, Boolean to 2, String to 3 and any other type to -1.
     */
    private int valueKind(Object value) {
        if(value == null) {
            return 0;
        } else if(value instanceof Number) {
            return 1;
        } else if(value instanceof Boolean) {
            return 2;
        } else {
            return value instanceof String?3:-1;
        }
    }

    /**
     * Values are equal only when their kinds match. Numbers compare by double value, so Integer 1
     * equals Double 1.0 and NaN never equals NaN; booleans use !a ^ b, which is true exactly when
     * both match (true, true gives false ^ true = true); strings use equals. Two objects of kind
     * -1 fall through to false.
     */
    public boolean valuesEqual(Object first, Object second) {
        int kind = this.valueKind(first);
        if(kind == this.valueKind(second)) {
            switch(kind) {
            case 0:
                return true;
            case 1:
                if(((Number)first).doubleValue() == ((Number)second).doubleValue()) {
                    return true;
                }
                break;
            case 2:
                return !((Boolean)first).booleanValue() ^ ((Boolean)second).booleanValue();
            case 3:
                return ((String)first).equals(second);
            }
        }

        return false;
    }

    /**
     * Reads the result as a number for the convergence test: null gives 0, strings go through
     * TextValues.toNumber, true gives 1 and false 0, and any other type gives NaN.
     */
    private double cellNumericValue(ValueHolder cell) {
        Object value = cell.getResult();
        if(value == null) {
            return 0.0D;
        } else if(value instanceof Number) {
            return ((Number)value).doubleValue();
        } else if(value instanceof String) {
            return TextValues.toNumber((String)value);
        } else {
            return value instanceof Boolean?(((Boolean)value).booleanValue()?1.0D:0.0D):Double.NaN;
        }
    }

    /**
     * Sets phase 4, records the workbook, resets the tracker and reads the tracking setting;
     * callers that need another phase set it after this call.
     */
    private void beginCalc(Workbook book) {
        this.calculating = true;
        this.phase = 4;
        this.sheet = (SheetTable)book;
        AppContext context = this.sheet.getModel().getAppContext();
        this.tracker.reset();
        this.initCache(context);
        this.noopHook();
        if(debug) {
            this.startNanos = System.nanoTime();
        }

    }

    private void initCache(AppContext context) {
        this.trackingEnabled = CellValues.isTracking(context);
    }

    /**
     * Notifies the link table and tracking, and queues the sheet for a single repaint; the
     * repaint-pending flag keeps a sheet from being added to touchedCells twice.
     */
    private void touchCell(SheetModel sheet, int row, int column) {
        if(!this.quiet) {
            LinkUtil.cellChanged(sheet.getLinkTable(), row, column);
            if(this.trackingEnabled) {
                CellValues.recordCell(sheet, row, column);
            }

            if(!sheet.isRepaintPending()) {
                sheet.setRepaintPending(true);
                this.touchedCells.add(sheet);
            }

        }
    }

    /**
     * Refreshes each touched sheet once with refresh(8) and clears its flag; tracking is committed
     * and stays off until the next beginCalc.
     */
    private void endCache(AppContext context, boolean commit) {
        if(!this.quiet) {
            LinkUtil.flush(context);
            if(this.trackingEnabled) {
                CellValues.commit(context, commit);
                this.trackingEnabled = false;
            }

            if(!this.touchedCells.isEmpty()) {
                for(int i = this.touchedCells.size() - 1; i >= 0; --i) {
                    SheetModel sheet = (SheetModel)this.touchedCells.get(i);
                    sheet.refresh(8);
                    sheet.setRepaintPending(false);
                }

                this.touchedCells.clear();
            }
        }
    }

    /**
     * The warning check runs first and notifications flush before the change event, after which
     * resetState clears the chains. needsRecalc, topoValid and formulaAdjusted are also cleared
     * here, which is why runScan sets the first two again after calling it.
     */
    private void finishCalc(AppContext context) {
        this.checkIterationWarning();
        this.endCache(context, true);
        this.sheet.fireChange(this.sheet, 16777216L);
        this.resetState();
        this.needsRecalc = false;
        this.topoValid = false;
        this.formulaAdjusted = false;
        this.debugPrint(" calc time: " + (System.nanoTime() - this.startNanos) + "\n");
    }

    private void recordCycleEdit(PivotContainer sheet, int row, int column, boolean firstPass) {
        // Only first-pass cycles with iteration disabled become PendingEdit entries.
        if(firstPass && !this.iterationEnabled) {
            this.cycleEdits.add(new PendingEdit(sheet, row, column));
        }

        // row in the high 32 bits, column in the low ones
        long key = (long)row << 32 | (long)column;
        // For row 5, column 3 the key is 5 * 2^32 + 3 = 21474836483.
        LongArrayList cells = sheet.cycleCells;
        if(cells == null) {
            cells = new LongArrayList();
            sheet.cycleCells = cells;
        }

        // The first key for a sheet marks the sheet circular and registers it in cyclicNodes, so
        // clearCycleState resets it once.
        if(cells.isEmpty()) {
            sheet.setCircular(true);
            this.cyclicNodes.add(sheet);
        }

        cells.push(key);
    }

    /**
     * Unmarks every registered sheet and empties its key list, clears the cycle edits, and moves
     * iterating into wasIterating so the warning can compare the old and new states.
     */
    private void clearCycleState() {
        for(int i = this.cyclicNodes.size() - 1; i >= 0; --i) {
            PivotContainer sheet = (PivotContainer)this.cyclicNodes.get(i);
            sheet.setCircular(false);
            sheet.cycleCells.clear();
        }

        this.cyclicNodes.clear();
        this.cycleEdits.clear();
        this.wasIterating = this.iterating;
        this.iterating = false;
    }

    public ArrayList getCycleEdits() {
        return this.cycleEdits;
    }

    /**
     * Drops the replay state. While iterating, this workbook's circular sheets, additional sheets
     * included, leave cyclicNodes and its cycle edits are removed. Iterating ends when no circular
     * sheet remains, and if either change happened the workbook's calc state loses its circular
     * mark.
     */
    public void clearSheetOpState(Workbook book) {
        this.needsRecalc = false;
        this.lastSnapshot = null;
        this.topoValid = false;
        if(this.iterating) {
            Vector sheets = book.getSheets();
            Vector additional = book.getAdditionalSheets();
            Vector all;
            if(additional == null) {
                all = sheets;
            } else {
                all = new Vector();
                all.addAll(sheets);
                all.addAll(additional);
            }

            for(int i = all.size() - 1; i >= 0; --i) {
                SheetModel sheet = (SheetModel)all.get(i);
                if(sheet.isCircular()) {
                    this.cyclicNodes.remove(sheet);
                }
            }

            boolean changed = false;
            if(this.cyclicNodes.isEmpty()) {
                this.iterating = false;
                changed = true;
            }

            for(int i = this.cycleEdits.size() - 1; i >= 0; --i) {
                if(((PendingEdit)this.cycleEdits.get(i)).sheet.getBook() == book) {
                    this.cycleEdits.remove(i);
                    changed = true;
                }
            }

            if(changed) {
                book.getCalcState().setCircular(false);
            }

        }
    }

    /**
     * In silent mode it returns at once, so a pending skip request stays set; otherwise a skip
     * request is used up, and the message appears only when iterating has just turned on with
     * iteration disabled. Suppression is forced off just for that message and then restored.
     */
    private void checkIterationWarning() {
        if(AppContext.silentMode) {
            return;
        }

        if(this.skipNextRecalc) {
            this.skipNextRecalc = false;
            return;
        }

        if(this.iterating && !this.wasIterating && !this.iterationEnabled) {
            boolean suppressed = MessageBox.isSuppressed();
            MessageBox.setSuppressed(false);
            MessageBox.showMessage("W10151");
            MessageBox.setSuppressed(suppressed);
        }
    }

    /**
     * Returns -2 when not iterating and -1 when this sheet has no cycle keys. Otherwise a cell
     * with flag 4096 gets its own key (row << 32 | column), and any other cell gets the sheet's
     * first recorded key.
     */
    public long cellSortKey(SheetModel sheet, int row, int column) {
        if(this.iterating) {
            LongArrayList cells = ((PivotContainer)sheet).cycleCells;
            if(cells != null && !cells.isEmpty()) {
                Object value = sheet.getCellValue(row, column);
                return value instanceof ValueHolder && ((ValueHolder)value).hasFlag(4096)?((long)row << 32 | (long)column):cells.get(0);
            }

            return -1L;
        } else {
            return -2L;
        }
    }

    private void noopHook() {
    }

    public void skipNextAutoRecalc() {
        this.skipNextRecalc = true;
    }

    /**
     * Clears both chain heads, cursor, the source chain and the pending list, and resets the
     * calculator and tracker; the dirty list, snapshot and cycle data are left in place for replay
     * and warnings.
     */
    public void resetState() {
        this.sheet = null;
        this.cursor = null;
        this.nonTopoTail = null;
        this.nonTopoHead = null;
        this.tailCell = null;
        this.headCell = null;
        this.sourceNode.sheet = null;
        this.sourceNode.next = null;
        this.destNode = null;
        this.pendingList = null;
        this.calculating = false;
        this.calcContext.reset();
        if(traceEnabled) {
            this.tracker.dump(this.currentCell);
        }

        this.tracker.clear();
        this.currentCell = null;
    }

    private void debugPrint(String text) {
        if(debug) {
            System.out.print(text);
        }

    }
}
