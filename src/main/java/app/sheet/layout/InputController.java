/*
 * Tracks the input and selection state of the spreadsheet views and mirrors it in the status bar
 * taken from the AppContext. The status bar's text also serves as state: the mode strings written
 * by toggleExtendMode and setModeText are read back by getInputMode and getSelectMode, and
 * handleMouse uses them to decide whether a click extends, adds to or replaces the selection.
 * updateState, setInputting and switchMode feed refreshStatus, which picks the cell status text
 * from the editing, inputting and mode fields. refreshSelection fills six statistics for
 * multi-cell selections, masked by flags kept through EmbedSSUtil. Many of the remaining methods
 * only forward to print preview, formula, link and painter helpers.
 */
package app.sheet.layout;

import app.api.dialog.DialogCallback;
import app.core.text.model.TextDocument;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Document2;
import app.api.sheet.InputHandler;
import app.api.sheet.InputListener;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.print.preview.PrintLayout;
import app.ref.CellRef;
import app.range.Selection;
import app.sheet.cell.comment.CommentUtil;
import app.cell.comment.DocFlags;
import app.sheet.cell.links.CellLinkManager;
import app.sheet.cell.links.RegionData;
import app.sheet.dialog.formula.DialogFactory;
import app.sheet.formula.FormulaEvaluator;
import app.formula.FormulaWriter;
import app.formula.FunctionDispatcher;
import app.input.AttributeController;
import app.input.SheetView;
import app.cell.frame.StatusBar;
import app.border.PrintPreview;
import app.sheet.paint.CellPainter;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;
import emo.ebeans.EDialog;
import emo.file.print.PageSetup;
import emo.file.print.PrintArea;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * The public fields row, col, adding, pendingEdit and statusBar may be written from outside, so no
 * method here can assume they still hold the values it set.
 */
public class InputController implements InputHandler {
    private AppContext context;
    /**
     * Index last passed to selectIndex; it reaches the status bar only while the selection is a
     * single cell.
     */
    private int selectedIndex;
    /**
     * Six statistics filled by FunctionDispatcher.computeStatistics; NaN marks a value the flags
     * switch off, and all six are NaN for a single cell or when no flag is set.
     */
    private double[] values = new double[6];

    /**
     * Active row and column of the active view, copied by updateState, or -1 when EmbedSSUtil
     * reports no support.
     */
    public int row = -1;
    public int col = -1;

    /**
     * Depth counter changed only by enterNest and exitNest; nothing bounds it, so the calls must
     * be balanced or it drifts, even below zero.
     */
    private int nestLevel;
    private EventListenerList listeners;

    /**
     * Set by updateState, cleared by stopEditing; refreshStatus reads it together with mode to
     * pick the status text.
     */
    private boolean editing;

    public boolean adding;

    /**
     * Read by refreshStatus: while inputting, 0 shows "输入" and 1 shows "编辑"; 1 also makes
     * refreshStatus take the non-editing branch even while editing.
     */
    private int mode;

    /**
     * Set by prepareInput; isPending and isPendingEdit both return it.
     */
    public boolean pendingEdit;
    private boolean active;
    private boolean enabled = true;

    /**
     * The view whose cell is being edited: set by updateState, cleared by finishSelection once
     * input ends, and read by the reference-picking methods.
     */
    private SheetView currentCell;

    /**
     * Whether a cell input is under way; change it through setInputting so the status text
     * follows.
     */
    private boolean inputting;
    /**
     * Sheet index compared in updateState with the editor's view; a difference makes that view
     * refresh when editing ends.
     */
    private int lastIndex = -1;
    private int lastColumn = -1;

    private ActiveEditor editor;

    /**
     * Cleared by showMessage, toggleExtendMode, updateState and setInputting; only setDirty can
     * set it true.
     */
    private boolean dirty;
    private boolean locked;
    private boolean busy;
    private boolean refreshing;

    public StatusBar statusBar;

    /**
     * Creates the listener list and initializes the status bar; the context must already hold its
     * status panel, or init throws a NullPointerException.
     */
    public InputController(AppContext context) {
        this.context = context;
        // the program's one status bar (AppContext.statusPanel, shown in the window)
        this.statusBar = context.statusPanel;
        this.listeners = new EventListenerList();
        statusBar.init();
    }

    public AppContext getContext() {
        return context;
    }

    /**
     * Writing a message clears the dirty flag.
     */
    public void showMessage(String text) {
        statusBar.setText(text);
        this.dirty = false;
    }

    /**
     * With flag, the "添加" marker is switched on or off, otherwise the "扩展" marker; switching one
     * on overwrites whatever text was there, so the two never show together. Example: text "扩展"
     * with flag true gives "添加". adding is cleared only on the flag path.
     */
    public void toggleExtendMode(boolean flag) {
        String message = statusBar.getText();
        if (flag) {
            if (message.equals("添加")) {
                statusBar.setText("");
            } else {
                statusBar.setText("添加");
            }
            this.adding = false;
        } else if (message.equals("扩展")) {
            statusBar.setText("");
        } else {
            statusBar.setText("扩展");
        }
        this.dirty = false;
    }

    public void clearText() {
        statusBar.setText("");
    }

    public void setDirty(boolean flag) {
        this.dirty = flag;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Reads the mode back from the status text: 2 for "添加", 1 for "扩展", 0 for any other text, such
     * as a message from showMessage.
     */
    public int getInputMode() {
        String message = statusBar.getText();
        if (message.equals("添加")) {
            return 2;
        }
        return message.equals("扩展") ? 1 : 0;
    }

    /**
     * True only for a vector holding exactly one CellRange of one row by one column; null, empty
     * or multi-range input, or a null first entry, gives false. Entries must be CellRange or the
     * cast throws.
     */
    private boolean isSingleCellSelection(Vector selection) {
        if (selection == null || selection.size() != 1) {
            return false;
        }
        CellRange region = (CellRange) selection.get(0);
        if (region != null && region.getRowCount() == 1 && region.getColumnCount() == 1) {
            return true;
        }
        return false;
    }

    /**
     * The index is stored even when the selection spans several cells, so a later refreshSelection
     * on a single cell can still show it.
     */
    public void selectIndex(Document2 document, int index) {
        this.selectedIndex = index;
        if (!isSingleCellSelection(((SheetView) document).getSelectedRanges())) {
            return;
        }
        statusBar.setSelection(this.selectedIndex, null);
    }

    /**
     * With no flag set or a single-cell selection, all six values become NaN and the status bar
     * gets the stored index (single cell) or -1 instead of statistics.
     */
    public void refreshSelection(Vector regions, SheetModel sheet) {
        int state = getFlags(sheet.getBookView().getContext());
        boolean singleCell = isSingleCellSelection(regions);

        if (state == 0 || singleCell) {
            for (int i = 0; i < this.values.length; i++) {
                this.values[i] = Double.NaN;
            }
            statusBar.setSelection(singleCell ? this.selectedIndex : -1, null);
            return;
        }

        FunctionDispatcher.computeStatistics(this.values, sheet, regions);
        // each bit of the stored flags switches one of the six values on
        int mask = 1;
        // Only bits 0 to 5 are tested. Example: flags 5 (binary 101) keep values 0 and 2 and set
        // the other four to NaN.
        for (int i = 0; i < 6; i++) {
            if ((mask & state) == 0) {
                this.values[i] = Double.NaN;
            }
            mask *= 2;
        }
        statusBar.setSelection(-1, this.values);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Flips one stored bit and recomputes the statistics at once. Example: stored 5 with bit 1
     * gives 5 ^ 2 = 7, turning value 1 on; a bit of 6 or more is stored but refreshSelection never
     * reads it.
     */
    public void toggleBit(Document2 document, int bit) {
        int flags = EmbedSSUtil.getStoredInt(((SheetView) document).getContext()) ^ (1 << bit);
        EmbedSSUtil.setStoredInt(((SheetView) document).getContext(), flags);
        refreshSelection(((SheetView) document).getSelectedRanges(), ((SheetView) document).getSheet());
    }

    public int getFlags(AppContext context) {
        return EmbedSSUtil.getStoredInt(context);
    }

    /**
     * Does nothing for a null view. A null event, a Shift click without Ctrl, or extend mode 1
     * extends the current selection, or starts one when there is none.
     */
    public void handleMouse(SheetView view, MouseEvent event, int row, int col) {
        if (view == null) {
            return;
        }
        // modifier 2 is the control key
        boolean shiftDown = event != null && event.isShiftDown() && (event.getModifiers() & KeyEvent.CTRL_MASK) == 0;
        if ((event == null || shiftDown || getInputMode() == 1)) {
            Selection[] selections = view.getSelectionModel().getSelections();
            if (selections == null || selections.length == 0) {
                view.getSelectionModel().select(row, col);
            } else {
                view.getSelectionModel().extendSelection(row, col);
            }
        } else if ((event.isShiftDown() || !event.isControlDown()) && getInputMode() != 2) {
            view.getSelectionModel().clearSelection();
            view.getSelectionModel().select(row, col);
        } else {
            // A Ctrl click without Shift, or any click in add mode 2, adds the cell without
            // clearing the selection.
            view.getSelectionModel().select(row, col);
        }
    }

    /**
     * Publishes the flags as editMode (0 inactive, 1 editing, -1 active but not editing) before
     * the UI manager updates. The edited view is the parent of the editor's component, which must
     * be a SheetView.
     */
    public void updateState(boolean active, boolean editing, AppContext context) {
        if (this.active != active) {
            this.active = active;
        }
        this.editing = editing;
        if (EmbedSSUtil.isSupported()) {
            this.row = context.getActiveView().getActiveRow();
            this.col = context.getActiveView().getActiveColumn();
        } else {
            this.row = -1;
            this.col = -1;
        }
        context.getViewState().editMode = !active ? (byte) 0 : editing ? (byte) 1 : (byte) -1;
        context.getUIManager().updateInputState();

        SheetView view = null;
        if (this.editor != null) {
            view = (SheetView) this.editor.getComponent().getParent();
        }

        // Entering edit starts the selection model's edit on the editor's view, falling back to
        // the active view when there is no editor.
        if (editing) {
            if (view != null) {
                this.currentCell = view;
                view.getSelectionModel().beginEdit();
            } else {
                this.currentCell = context.getActiveView();
            }
        } else {
            // Leaving edit refreshes the view only when its sheet index differs from lastIndex;
            // currentCell then becomes that view, or null with no editor.
            if (view != null && this.lastIndex != view.getSheetIndex()) {
                view.refresh(true);
            }
            this.currentCell = view;
        }
        this.dirty = false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean flag) {
        this.editing = flag;
    }

    public boolean isInputting() {
        return inputting;
    }

    /**
     * The status text is refreshed only on a real change, while dirty is cleared on every call.
     */
    public void setInputting(SheetModel sheet, boolean flag) {
        if (this.inputting != flag) {
            this.inputting = flag;
            refreshStatus(sheet);
        }
        this.dirty = false;
    }

    /**
     * Shows the cell name from ValueUtil.toCellName and the user name from the settings, each
     * after a fixed label.
     */
    public void showCellInfo(int row, int col) {
        String cellRef = ValueUtil.toCellName(row, col);
        String text = getContext().getUserSettings().getUserName();
        statusBar.showInfo("单元格".concat(" " + cellRef).concat("  批注者").concat(" " + text));
    }

    /**
     * Outside editing, or in mode 1, a finished input shows "就绪" and a running one shows "就绪" for
     * a RegionData editor, else "输入" in mode 0 or "编辑" in mode 1, then resets the attribute
     * controller. Editing in any other mode shows "输入".
     */
    public void refreshStatus(SheetModel sheet) {
        if (!this.editing || this.mode == 1) {
            AppContext context = sheet.getHost().getBook().getContext();
            if (!this.inputting) {
                statusBar.setCellStatus(sheet, "就绪");
                // Any one of the three checks (action 360 on, read-only sheet, locked flags)
                // leaves the controls as they are.
                if (!context.getActionManager().isActionOn(360) && !sheet.isReadOnly()
                        && !((DocFlags) sheet.getDocFlags()).isLocked()) {
                    context.getUIManager().resetControls();
                }
            } else {
                if (getEditor() instanceof RegionData) {
                    statusBar.setCellStatus(sheet, "就绪");
                } else if (this.mode == 0) {
                    statusBar.setCellStatus(sheet, "输入");
                } else if (this.mode == 1) {
                    statusBar.setCellStatus(sheet, "编辑");
                }
                ((AttributeController) context.getUIManager().getController(null, 0)).setDefaultState();
            }
        } else {
            statusBar.setCellStatus(sheet, "输入");
        }
    }

    /**
     * Redraws the status bar, then, when reselect is set and a frame is active, recomputes the
     * statistics for its active sheet's selection.
     */
    public void resetView(boolean flag, boolean reselect) {
        updateView(flag);
        if (reselect && context.getFrameManager().getActiveFrame() != null) {
            SheetModel sheet = context.getFrameManager().getActiveFrame().getWorkbook().getActiveSheet();
            if (sheet != null) {
                refreshSelection(sheet.getSelectedRanges(), sheet);
            }
        }
    }

    /**
     * Resets the bar and stores its visibility; action 249 gets TRUE when the user-settings check
     * holds, else null, and action 714 is enabled only while the bar is visible and that check is
     * false.
     */
    public void updateView(boolean flag) {
        statusBar.reset();
        context.getViewState().statusBarVisible = flag;
        boolean state = context.getUserSettings().checkStatus(null);
        context.getActionManager().setActionValue(249, 10, 0, state ? Boolean.TRUE : null);
        context.getActionManager().setActionEnabled(714, (context.getViewState().statusBarVisible && !state));
    }

    /**
     * Mode 1 makes refreshStatus ignore the editing flag; see refreshStatus for the text each mode
     * gives.
     */
    public void switchMode(SheetModel sheet, int mode) {
        this.mode = mode;
        refreshStatus(sheet);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int m) {
        mode = m;
    }

    /**
     * A null end text turns the "结束" marker on; other text is handled by the comparisons below.
     */
    public void toggleEnd() {
        String endText = statusBar.getEndText();
        if (endText == null || endText == "" || endText == " ") {
            statusBar.setEndText("结束");
        } else {
            statusBar.setEndText(null);
        }
    }

    /**
     * True only for exactly "结束"; null, "" or any other text give false.
     */
    public boolean isEnd() {
        String endText = statusBar.getEndText();
        if (endText == null || !endText.equals("结束")) {
            return false;
        }
        return true;
    }

    /**
     * Clears the marker to "" rather than null and leaves any other end text in place.
     */
    public void clearEnd() {
        if (statusBar.getEndText() != null && statusBar.getEndText().equals("结束")) {
            statusBar.setEndText("");
        }
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Acts only while input is disabled: it commits the active cell editor, notifies the
     * listeners, and re-enables input unless an input is still running. Returns false without
     * doing anything while enabled.
     */
    public boolean finishSelection(Document2 document, int index) {
        if (!this.enabled) {
            if (((SheetView) document).getContext().getEditState().activeEditor != null) {
                ((SheetView) document).getContext().getEditState().activeEditor.stopEditing(true);
            }
            fireSelection(this.currentCell, index);
            if (!this.inputting) {
                this.enabled = true;
                this.currentCell = null;
            }
            return true;
        }
        return false;
    }

    public SheetView getCurrentCell() {
        return currentCell;
    }

    /**
     * EventListenerList keeps class and listener pairs; walking from the end means the listener
     * added last is notified first.
     */
    private void fireSelection(SheetView view, int index) {
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == InputListener.class) {
                ((InputListener) list[i + 1]).onSelectionChange(view, index);
            }
        }
    }

    /**
     * null is ignored, so this method never adds a null entry.
     */
    public void addListener(InputListener listener) {
        if (listener != null) {
            listeners.add(InputListener.class, listener);
        }
    }

    public void removeListener(InputListener listener) {
        if (listener != null) {
            listeners.remove(InputListener.class, listener);
        }
    }

    public int getSelectionCount(AppContext context) {
        return context.getCellFlag();
    }

    public void setCellFlag(AppContext context, int flag) {
        context.setCellFlag(flag);
    }

    public boolean isProtected(AppContext context) {
        return context.getActionManager().isActionOn(341);
    }

    public void setBusy(boolean flag) {
        this.busy = flag;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setRefreshing(boolean flag) {
        this.refreshing = flag;
    }

    public boolean isRefreshing() {
        return this.refreshing;
    }

    public void setLocked(boolean flag) {
        this.locked = flag;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * True for Enter unless Alt is the only modifier, Escape, Tab, F3, F4, F5, Page Up or Down,
     * Delete or Insert with any modifier, Ctrl+Backspace, and printable characters with exactly
     * Alt or exactly Ctrl. Example: Alt+a (char 97) gives true, a plain a gives false.
     */
    public boolean isNavigationKey(KeyEvent event) {
        int code = event.getKeyCode();
        int mods = event.getModifiers();
        char ch = event.getKeyChar();
        if ((mods != KeyEvent.ALT_MASK && code == KeyEvent.VK_ENTER)
            || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_TAB || code == KeyEvent.VK_F4 || code == KeyEvent.VK_F5
            || code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_F3
            || (mods != 0 && code == KeyEvent.VK_DELETE) || (mods != 0 && code == KeyEvent.VK_INSERT)
            || (mods == KeyEvent.CTRL_MASK && code == KeyEvent.VK_BACK_SPACE) || ch >= 32 && ch < 127
            && (mods == KeyEvent.ALT_MASK || mods == KeyEvent.CTRL_MASK)) {
            return true;
        }
        return false;
    }

    public Component getEditorComponent() {
        return (this.editor == null) ? null : this.editor.getComponent();
    }

    public ActiveEditor getEditor() {
        return this.editor;
    }

    public void setEditor(ActiveEditor editor) {
        this.editor = editor;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    public void setLastColumn(int lastColumn) {
        this.lastColumn = lastColumn;
    }

    /**
     * Removes every InputListener, disposes and drops the editor, then clears both caches that
     * releaseContext and resetCache clear separately.
     */
    public void dispose() {
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == InputListener.class) {
                listeners.remove(InputListener.class, (InputListener) list[i + 1]);
                list[i + 1] = null;
            }
        }
        if (this.editor != null) {
            this.editor.dispose();
            this.editor = null;
        }
        CellUtil.clearCaches(context);
        CellPainter.releaseAll();
    }

    public void releaseContext() {
        CellUtil.clearCaches(context);
    }

    public void resetCache() {
        CellPainter.releaseAll();
    }

    public void initStatic() {
        SheetLayoutUtils.clearCache();
    }

    public void enterNest() {
        nestLevel++;
    }

    public void exitNest() {
        nestLevel--;
    }

    public int getNestLevel() {
        return nestLevel;
    }

    public void showInfo(String message) {
        statusBar.showInfo(message);
    }

    public void showCellMessage(SheetModel sheet, String message) {
        statusBar.setCellStatus(sheet, message);
    }

    public void resetStatus() {
        statusBar.resetText();
    }

    public void clearStatus() {
        statusBar.clear();
    }

    public void initView() {
        statusBar.init();
    }

    public void setHint(String hint) {
        statusBar.setHint(hint);
    }

    public void setText(String text) {
        statusBar.setText(text);
    }

    public void setEndText(String text) {
        statusBar.setEndText(text);
    }

    public void setPendingEdit(boolean editing) {
        this.pendingEdit = editing;
    }

    public boolean isPendingEdit() {
        return pendingEdit;
    }

    public void setStatusVisible(boolean flag) {
        this.statusBar.setVisible(flag);
    }

    public String getStatusText() {
        return statusBar.getEndText();
    }

    public void repaintStatus() {
        statusBar.updateDisplay();
    }

    /**
     * Switches print preview on or off; on leaving it, the active frame's active sheet is made
     * active again if needed. An active frame is required when flag is false.
     */
    public void setEnabledState(boolean flag) {
        PrintPreview.setPrintPreviewActive(context, flag);
        if (!flag) {
            Workbook workbook = context.getFrameManager().getActiveFrame().getWorkbook();
            if (workbook != null) {
                SheetModel sheet = workbook.getActiveSheet();
                if (sheet != null && !sheet.isActive()) {
                    sheet.setActive(true);
                }
            }
        }
    }

    /**
     * The print-preview methods from here to notifyLayout only forward their arguments to
     * PrintPreview.
     */
    public PrintLayout createPrintLayout(PageSetup pageSetup, PrintArea area) {
        return PrintPreview.createPrintPreview(pageSetup, area);
    }

    public PrintLayout createPrintLayoutFlagged(PageSetup pageSetup, PrintArea area, boolean flag) {
        return PrintPreview.buildPrintPreview(pageSetup, area, flag);
    }

    public void applyPrint(Workbook workbook, SheetModel sheet, PrintArea area, boolean flag) {
        PrintPreview.applyPrintPreviewChanges(workbook, sheet, area, flag);
    }

    public boolean checkPrint(Workbook workbook, SheetModel sheet, PrintArea area, boolean flag) {
        return PrintPreview.canPreviewSelection(workbook, sheet, area, flag);
    }

    public void drawText(AppContext context, String text, int type, float x, float y, float w, float h, float hAlign, float vAlign) {
        PrintPreview.setCellMargins(context, text, type, x, y, w, h, hAlign, vAlign);
    }

    public void drawShape(TextDocument doc, SheetModel sheet) {
        PrintPreview.renderCellsFor(doc, sheet);
    }

    public void drawNumber(AppContext context, String text, int type, double x, double y) {
        PrintPreview.setCellSize(context, text, type, x, y);
    }

    public void notifyLayout(Workbook workbook) {
        PrintPreview.refreshPreview(workbook);
    }

    /**
     * The methods from here to getFormulaText forward to CellUtil, CommentUtil, DialogFactory,
     * FormulaEvaluator, CellLinkManager and FormulaWriter without adding logic.
     */
    public Object getCellValue(AppContext context, int row, Object data) {
        return CellUtil.handleEvent(context, row, data);
    }

    public Cursor getCursor() {
        return CellUtil.formatBrushCursor;
    }

    public Rectangle2D.Float toCellBounds(ShapeView shape) {
        return CommentUtil.getBounds(shape);
    }

    public EDialog createDialog(Frame parentFrame, Document2 doc, int type, DialogCallback callback) {
        return DialogFactory.create(parentFrame, doc, type, callback);
    }

    public double parseNumber(String text) {
        return FormulaEvaluator.evaluateNumberAnySheet(text);
    }

    public double evaluateFormula(String formula, SheetModel sheet, int index) {
        return FormulaEvaluator.evaluateNumberWithFlags(formula, sheet, index);
    }

    public Workbook getDefaultFormat() {
        return CellLinkManager.getWorkbook();
    }

    public SheetModel getActiveCell() {
        return CellLinkManager.getSheet();
    }

    public int getRow() {
        return CellLinkManager.getRow();
    }

    public int getColumn() {
        return CellLinkManager.getColumn();
    }

    public int getSelectionIndex() {
        return CellLinkManager.getSelectionIndex();
    }

    public boolean isSheetReady() {
        return CellLinkManager.isSheetReady();
    }

    public String getCellText(AppContext context, CellAddress address, int row, int col) {
        return FormulaWriter.rangeText(context, address, row, col);
    }

    public String getFormulaText(CellRef ref, SheetModel sheet, int row, int col) {
        return FormulaWriter.areaText(ref, sheet, row, col);
    }

    private boolean keepFocus;

    public boolean isKeepFocus() {
        return keepFocus;
    }

    public void setKeepFocus(boolean flag) {
        this.keepFocus = flag;
    }

    /** Sets the mode text of the status bar (the extend or add mode); "" clears it. */
    public void setModeText(String text) {
        statusBar.setText(text);
    }

    public boolean isPending() {
        return pendingEdit;
    }

    private boolean pickingReference;
    private int focusMode;

    /**
     * Whether a click on a cell puts its reference into the formula being typed: the text typed
     * in the active view is a formula ending where a reference may go (=, an operator, ( or ,).
     */
    public boolean isPickingReference() {
        // The explicit flag wins; otherwise the active view must be editing. Example: "=SUM(" ends
        // with ( and gives true, "=A1" gives false, a bare "=" gives true; text without a leading
        // = gives false before charAt is reached, so empty text does not throw.
        SheetView view = context == null ? null : context.getActiveView();
        String text = view == null || !view.isEditing() ? null : view.getEditingText();
        return pickingReference || text != null && text.startsWith("=") && "=+-*/^&<>(,:".indexOf(text.charAt(text.length() - 1)) >= 0;
    }

    public void setPickingReference(boolean flag) {
        this.pickingReference = flag;
    }

    /** 1 while the extend mode (F8) is on, 2 while the add mode (Shift+F8) is on, else 0. */
    public int getSelectMode() {
        String text = statusBar.getText();
        return "\u6269\u5c55".equals(text) ? 1 : "\u6dfb\u52a0".equals(text) ? 2 : 0;
    }

    /** 0 when the focus goes back to the sheet after input, 1 when it stays in the formula bar. */
    public int getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(int mode) {
        this.focusMode = mode;
    }

    /** Called before a typed key starts or continues the input. */
    public void prepareInput() {
        this.pendingEdit = true;
    }

    /** Whether the text being typed in the view is a formula. */
    public boolean isFormulaInput() {
        // Reads the edited view's text, while isPickingReference reads the active view.
        String text = currentCell == null ? null : currentCell.getEditingText();
        return text != null && text.startsWith("=");
    }

    /** The view whose cell is being edited, which receives picked references. */
    public SheetView getReferenceView() {
        return currentCell;
    }

    public int getEditWindowIndex() {
        return currentCell == null ? -1 : currentCell.getWindowIndex();
    }

    /** Puts the reference of the clicked cell at the end of the formula being typed. */
    public void selectReference(SheetView view, MouseEvent event, int row, int col) {
        // Falls back to the clicked view when no edit is recorded.
        SheetView target = currentCell != null ? currentCell : view;
        String text = target.getEditingText();
        // pickText is reset on each press and kept until the next one, so a drag rewrites only the
        // reference part.
        if (event != null || pickText == null) {
            // a press picks the cell, and the drag after it (no event) the block from that cell on
            pickText = text == null ? "=" : text;
            pickRow = row;
            pickCol = col;
            pickingReference = true;
        }
        // The corners are sorted so any drag direction gives top-left to bottom-right. Example: a
        // press at (4, 3) then a drag to (2, 1) gives toCellName(2, 1) + ":" + toCellName(4, 3);
        // staying on (4, 3) gives toCellName(4, 3) alone.
        String ref = ValueUtil.toCellName(Math.min(row, pickRow), Math.min(col, pickCol));
        if (row != pickRow || col != pickCol) {
            ref += ":" + ValueUtil.toCellName(Math.max(row, pickRow), Math.max(col, pickCol));
        }
        // The text is rebuilt from pickText each time, so each drag event replaces the previous
        // reference instead of appending another.
        target.setEditingText(pickText + ref);
    }

    /** The formula's text before the reference being picked, and the cell the pick started on. */
    private String pickText;
    private int pickRow;
    private int pickCol;

    private emo.doors.undo.ChangeList pendingUndo;

    /** Starts one undo step, named name, that the picks of a reference into the sheet join. */
    public void beginUndo(SheetModel sheet, String name) {
        // Replaces any earlier pending step, which getPendingUndo then no longer returns.
        this.pendingUndo = new emo.doors.undo.ChangeList(name);
    }

    /** The undo step started by beginUndo, or null. */
    public emo.doors.undo.ChangeList getPendingUndo() {
        return pendingUndo;
    }

    /** Whether the objects on the sheet may be edited: not while input is locked or disabled. */
    public boolean canEditObject(AppContext context) {
        return !locked && enabled;
    }

    /** Ends the cell edit in the active view, keeping the typed input. */
    public void stopEditing() {
        // With no active view, only the flag is cleared.
        if (context.getActiveView() != null) {
            stopEditing(context.getActiveView(), 0);
        } else {
            this.editing = false;
        }
    }

    /** Ends the cell edit in the view; how 1 drops the typed input. */
    public void stopEditing(SheetView view, int how) {
        // Any how other than 1, including the 0 from stopEditing(), commits the typed input;
        // editing is cleared either way.
        if (how == 1) {
            view.cancelEditing();
        } else {
            view.stopCellEdit();
        }
        this.editing = false;
    }
}
