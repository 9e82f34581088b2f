package app.input;

import app.book.ClipState;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.CommentLayer;
import app.cell.comment.DocFlags;
import app.cell.frame.StatusBar;
import app.clip.paste.DropHandler;
import app.core.model.EditContext;
import app.draw.mediator.MediaAttributes;
import app.formula.ui.FormulaBar;
import app.model.RangeReference;
import app.model.book.BookModel;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Document2;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.office.view.ObjectSelection;
import app.range.Selection;
import app.ref.CellRef;
import app.shape.ShapeList;
import app.sheet.cell.comment.CommentEditor;
import app.sheet.control.keys.KeyState;
import app.sheet.edit.view.SheetData;
import app.sheet.guides.SelectionOverlay;
import app.sheet.layout.CellUtil;
import app.sheet.layout.InputController;
import app.sheet.select.CellDragController;
import app.sheet.select.FilterTable;
import app.sheet.shapes.SheetShape;
import app.sheet.ui.mark.Marquee;
import app.sheet.validation.CellPopup;
import app.style.CellStyle;
import app.text.view.DocumentView;
import app.ui.pagenav.PageButtonBar;
import app.ui.scroll.ScrollController;
import b.a2.j.m.q;
import b.a2.ui.list.ValidationHost;
import b.model.sheet.InputField;
import emo.chart.control.ChartControl;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.RangeArea;
import emo.ebeans.EList;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.net.NetWorkspace;
import emo.sheet.SheetBase;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.PopupMenuBuilder;
import emo.system.WindowArranger;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import office.pane.task.TaskPane;

/**
 * Class sheet view used by the sheet program.
 */
public class SheetView extends JComponent implements Document2, app.sheet.control.SheetControl,
        emo.ebeans.mt.IProcessGesture {
    public boolean touchMode;
    public app.sheet.validation.CellPopup validationList;
    public Marquee marquee;
    public PivotDropDown pivotDropDown;
    public app.sheet.guides.SelectionOverlay selectionPainter = new app.sheet.guides.SelectionOverlay(this);
    public AppContext appContext;
    public Object statusInfo;
    ActiveEditor activeEditor;
    CellCommentMediator objectMediator;
    SheetView objectEditor;
    BeanManager beanManager = new BeanManager(this);
    CellCommentMediator mediator;
    CellCommentMediator commentMediator;
    app.sheet.text.edit.TextCursor cellEditor;
    CellCommentMediator commentManager;
    boolean editingObject;
    boolean rightToLeft;
    BookModel book;
    TaskPane pane;
    IShapeMediator shapeMediator;
    SheetView selectionModel;
    SheetTable table;
    Object sheetRef;
    AppContext container;
    SheetData viewState;
    ChartControl activeChart;
    int paneIndex;
    int activePane;
    CommentLayer commentLayer = new CommentLayer();
    DocFlags objectLayer;
    CellCursor cellCursor = new CellCursor(this);
    Object splitX;
    Object splitY;
    int[] selectedSheets;
    Frame mainFrame;
    int state;
    int cursorState = -1;
    InputArea inputArea;
    Object splitInfo;
    Object splitFlags;
    Vector selectedRanges;
    DocumentView editor;
    CellPopup cellPopup;
    boolean autoScroll;
    boolean selectable;
    int activeArea;
    DocumentModel documentModel;
    IShapeMediator activeMediator;
    ShapeView canvas;
    DocumentModel document;
    Object splitState;
    ReferenceMarks rangeHighlighter = new ReferenceMarks();
    EditContext host;
    FilterTable selectionHelper;
    float spacing;
    MediaAttributes shapeBean;
    app.sheet.text.edit.TextCursor caret;
    int viewIndex;
    ObjectSelection objectSelection = new ObjectSelection();
    ShapeView shapeView;
    FilterTable filterTable;
    Vector cellSelection;
    int viewId;
    Component component;
    boolean protectedValue;
    CellCommentMediator beanHost;
    SheetData splitData;
    int activeRangeIndex;
    Vector validations;
    int windowIndex;
    int scrollDirection;
    int selectFlags;
    boolean locked;
    Object undoManager;
    ClipState header;
    boolean lockedView;
    DocumentView editingHost;
    SheetView modeButton;
    Object sheetPanel;
    IShapeMediator drawingMediator;
    final DrawingTools drawingTools = new DrawingTools(this);
    CommentEditor commentEditor;
    ValidationHost dropdown;
    int mode;
    Vector selectionVector;
    Object sheetData;
    Object horizontalSplitter;
    Object verticalSplitter;
    int focusPane;
    Formula owner;
    boolean transformed;
    AffineTransform viewTransform;
    int splitLineX;
    int splitLineY;
    DocFlags objectManager = new DocFlags(this);
    boolean objectLocked;
    int markIndex;
    boolean busy;
    ScrollController scrollController;
    SheetBase formatBar;
    Object chartEditor;
    int viewMode;
    int activeView;
    DocFlags editState;
    int editingRowOffset;
    SheetModel editSheet;
    Point scrollOrigin;
    int splitWidth;
    int splitHeight;
    SheetShape[] selectedShapes;
    boolean pivotMode;
    boolean instantBarShowing;
    int scrollFlags;
    boolean quietMode;
    boolean modified;
    Object shapeUndoManager;
    Vector selection;
    boolean ready;
    boolean editingText;
    DocFlags shapeLayer;
    IShapeMediator viewMediator;
    Object currentBinder;
    Object[] pickedObjects;
    IShapeMediator chartMediator;
    int findIndex;
    PaintState paintState = new PaintState();
    int mouseRow;
    int mouseColumn;
    ShapeView drawingView;
    boolean mirrored;
    ChartControl control;
    boolean pageView;
    WindowArranger windowArranger;
    boolean chartEditable;
    boolean editingComment;
    Object commentSheet;
    EList commentPane;
    boolean selectionActive;
    boolean tipEnabled;
    Object editManager;
    Object solidView;
    KeyState keyState;
    Object gridComponent;
    SheetModel model;
    ShapeView solidPane;
    CellRef copySource;
    Frame frame;
    Marquee[] marquees;
    int flags;
    NetWorkspace workspace;
    ChartControl selectedObject;
    Object editorHost;
    Selection[] selections;
    ClipState pasteState;
    int freezeFlags;
    DropHandler dropHandler;
    Object marqueeTimer;
    boolean batchMode;
    int dragState = -1;
    int targetId = -1;
    Object repaint;
    int offsetX;
    boolean selected;
    boolean referenceMode;
    int[][] invalidCells;
    boolean editLocked;
    int referenceFlags;
    int navigationFlags;
    boolean inputActive;
    Object editingChart;
    boolean cellFocus;
    Color fontColor;
    Color fillColor;
    CellRange lastDoor;
    int copySheet;
    boolean objectSelected;

    public ActiveEditor getActiveEditor() {
        return activeEditor;
    }

    public CellCommentMediator getObjectMediator() {
        getShapeMediator();
        return objectMediator;
    }

    public SheetView getObjectEditor() {
        return objectEditor;
    }

    public BeanManager getBeanManager() {
        return beanManager;
    }

    /** The mediator of the view's drawing objects; the drawing layer is made when first asked for. */
    public CellCommentMediator getMediator() {
        if (mediator == null) {
            getShapeMediator();
        }
        return mediator;
    }

    /** The mediator of the sheet's comments: the drawing layer's unless one was set. */
    public CellCommentMediator getCommentMediator() {
        getShapeMediator();
        return commentMediator != null ? commentMediator : mediator;
    }

    /**
     * The editor of the view's cells: it tells whether a cell is being edited in place and ends
     * that edit (what CellPasteHelper and the drag controller ask of it).
     */
    public app.sheet.text.edit.TextCursor getCellEditor() {
        if (cellEditor == null) {
            cellEditor = new app.sheet.text.edit.TextCursor(this, null) {
                @Override
                public boolean isEditing() {
                    return editingCell;
                }

                @Override
                public boolean isActive() {
                    return editingCell;
                }

                @Override
                public void stopEditing(boolean commit) {
                    if (commit) {
                        stopCellEdit();
                    } else {
                        cancelEditing();
                    }
                }
            };
        }
        return cellEditor;
    }

    public CellCommentMediator getCommentManager() {
        return commentManager != null ? commentManager : getCommentMediator();
    }

    public boolean isEditingObject() {
        return editingObject;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public BookModel getBook() {
        return book;
    }

    /** The grid pane of the view. */
    public Pane getPane() {
        return viewPane;
    }

    private final Pane viewPane = new Pane();

    /** The grid pane: what it shows and the other view that scrolls with it, if any. */
    public class Pane {
        private Component scrollTarget;

        public void refresh() {
            revalidate();
            repaint();
        }

        /** Whether the pane shows cells that can be selected: a work sheet view does. */
        public boolean hasSelection() {
            return getViewType() == 0;
        }

        public int getViewType() {
            return SheetView.this.getViewType();
        }

        public Component getScrollTarget() {
            return scrollTarget;
        }

        public void setScrollTarget(Component target) {
            this.scrollTarget = target;
        }

        /** Page Up or Page Down: scrolls the view by the rows it shows; tells it scrolled. */
        public boolean scrollPage(int keyCode, boolean shift) {
            int rows = Math.max(1, getBottomRow(0) - getTopRow(0));
            return scrollBy(0, keyCode == java.awt.event.KeyEvent.VK_PAGE_UP ? -rows : rows, 0);
        }
    }

    /**
     * The mediator of the drawing objects of the sheet shown (its drawing layer): each sheet keeps
     * its own in its object layer (SheetDrawingLayers); made when first asked for.
     */
    public IShapeMediator getShapeMediator() {
        SheetModel shown = getSheet();
        if (shapeMediator == null || shown != null && shown.getObjectLayer() != null
                && shown.getObjectLayer().getMediator() != shapeMediator) {
            // a comment mediator over the sheet's objects, working in a cell edit view of this
            // view. It is also the view's object and comment mediator.
            CellCommentMediator layer = app.sheetdraw.SheetDrawingLayers.layerOf(this,
                    shown != null ? shown : getWorkbook() == null ? null : getWorkbook().getActiveSheet(), shapeMediator);
            if (mediator == null || mediator == shapeMediator) {
                mediator = layer;
            }
            if (objectMediator == null || objectMediator == shapeMediator) {
                objectMediator = layer;
            }
            shapeMediator = layer;
        }
        return shapeMediator;
    }

    public SheetView getSelectionModel() {
        return selectionModel;
    }

    public SheetTable getTable() {
        return workbook instanceof SheetTable ? (SheetTable) workbook : table;
    }

    /** The view as the holder of its sheet (getSheetModel) and of its refresh (getRefresher). */
    public SheetView getSheetRef() {
        return this;
    }

    /** The view itself refreshes: {@code getRefresher().refresh()} repaints it. */
    public SheetView getRefresher() {
        return this;
    }

    public AppContext getContainer() {
        // the program window the view sits in (its main control)
        return container != null ? container : context;
    }

    /** The view's state (zoom, pending link); made when first asked for. */
    public SheetData getViewState() {
        if (viewState == null) {
            viewState = new SheetData();
        }
        return viewState;
    }

    public ChartControl getActiveChart() {
        return activeChart;
    }

    public int getPaneIndex() {
        return paneIndex;
    }

    public int getActivePane() {
        return activePane;
    }

    public CommentLayer getCommentLayer() {
        return commentLayer;
    }

    /** The view of the sheet's floating objects (shapes, charts, pictures). */
    public ShapeView getObjectView() {
        return shapeView;
    }

    public DocFlags getObjectLayer() {
        return objectLayer;
    }

    public CellCursor getCellCursor() {
        return cellCursor;
    }

    public int getSplitX() {
        return intOf(splitX);
    }

    public int getSplitY() {
        return intOf(splitY);
    }

    public int[] getSelectedSheets() {
        if (selectedSheets == null && getWorkbook() != null) {
            return getWorkbook().getSelectedSheetIndexes();
        }
        return selectedSheets;
    }

    public AppContext.MainFrame getMainFrame() {
        return mainFrame instanceof AppContext.MainFrame ? (AppContext.MainFrame) mainFrame : getFrame();
    }

    public int getState() {
        return state;
    }

    public int getCursorState() {
        return cursorState;
    }

    public InputArea getInputArea() {
        if (inputArea == null) {
            inputArea = new InputArea(this);
        }
        return inputArea;
    }

    /** Where the view is split: the first column and row of the second panes. */
    public SplitInfo getSplitInfo() {
        return new SplitInfo();
    }

    /** The split position of the view; an unsplit view gives 0 for both. */
    public class SplitInfo {
        public int getSplitColumn() {
            return intOf(splitX);
        }

        public int getSplitRow() {
            return intOf(splitY);
        }
    }

    private static int intOf(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public int getSplitFlags() {
        return intOf(splitFlags);
    }

    /** The ranges set on the view (a fill drag), or else the sheet's selected ranges. */
    public Vector getSelectedRanges() {
        if (selectedRanges == null && getSheet() != null) {
            return getSheet().getSelectedRanges();
        }
        return selectedRanges;
    }

    public DocumentView getEditor() {
        return editor;
    }

    /** Clears the contents of the view's selected ranges (the fill handle dragged back in), as one undo step when undoable. */
    public void clearCells(boolean undoable, boolean byRows) {
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        for (Object range : getSelectedRanges()) {
            emo.doors.undo.Change change = app.sheet.edit.SheetOps.clearRange(getSheet(), (CellRange) range);
            if (change != null) list.add(change);
        }
        list.end();
        if (undoable && !list.isEmpty()) app.ss.util.EmbedSSUtil.embedCell(list, getWorkbook(), "\u6e05\u9664");
    }

    /** Autofills from the sheet's selected cells out over the view's selected range (the fill handle); the direction
     *  (byRows or across) is where that range lies; the fill is posted as one undo step (every caller asks undoable). */
    public void fillCells(boolean undoable, boolean byRows) {
        CellRange target = (CellRange) getSelectedRanges().get(0);
        Vector source = getSheet().getSelectedRanges();
        if (source != null && source.size() == 1) target = target.union((CellRange) source.get(0));
        app.autofill.AutoFillTool.fillRange(getWorkbook(), target, 0);
    }

    public CellPopup getCellPopup() {
        return cellPopup;
    }

    public void setSelectedRanges(Vector ranges) {
        this.selectedRanges = ranges;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setActiveArea(int activeCell) {
        this.activeArea = activeCell;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getActiveArea() {
        return activeArea;
    }

    public void hideTip() {
        setToolTipText(null);
    }

    public DocumentModel getDocumentModel() {
        return documentModel != null || workbook == null ? documentModel : workbook.getDocument();
    }

    public IShapeMediator getActiveMediator() {
        return activeMediator;
    }

    public ShapeView getCanvas() {
        return canvas != null ? canvas : shapeView;
    }

    public void setMode(int n) {
        this.mode = n;
    }

    /** The document the view shows: the one set, else the program's active document. */
    public DocumentModel getDocument() {
        if (document == null && appContext != null) {
            return appContext.getDocument();
        }
        return document;
    }

    /** Split flags of the view: bit 1 a vertical split, bit 2 a horizontal one; 0 unsplit. */
    public int getSplitState() {
        return intOf(splitFlags);
    }

    public ReferenceMarks getRangeHighlighter() {
        return rangeHighlighter;
    }

    /** The references being picked (for a formula or a dialog's range box), marked on the view. */
    public class ReferenceMarks {
        private RangeReference[] references;

        public void highlight(RangeReference[] refs) {
            references = refs;
            repaint();
        }

        public void clear() {
            references = null;
            repaint();
        }

        public RangeReference[] getReferences() {
            return references;
        }
    }

    public EditContext getHost() {
        if (host == null) {
            // the edit state the drop-down arrows read: their editor is the cell editor
            host = new EditContext(inlineEditor);
        }
        return host;
    }

    /** Takes the circle off the cell (a valid value was entered there). */
    public void removeInvalidCell(int row, int col) {
        int[][] cells = getInvalidCells();
        if (cells == null) {
            return;
        }
        List<int[]> rest = new ArrayList<>();
        for (int[] cell : cells) {
            if (cell != null && (cell[0] != row || cell[1] != col)) {
                rest.add(cell);
            }
        }
        if (rest.size() != cells.length) {
            setInvalidCells(rest.isEmpty() ? null : rest.toArray(new int[0][]));
            repaint();
        }
    }

    public FilterTable getSelectionHelper() {
        return selectionHelper;
    }

    public void setScrollDirection(int n) {
        this.scrollDirection = n;
    }

    public void hideInstantBar() {
    }

    /** The bounds of the view's cells, below and right of the headers (a drag outside scrolls). */
    public Rectangle getAreaBounds(int activeCell) {
        return new Rectangle(getHeaderWidth(), getHeaderHeight(), Math.max(0, getWidth() - getHeaderWidth()),
                Math.max(0, gridHeight() - getHeaderHeight()));
    }

    public int getAreaOrigin(int n, int activeCell) {
        return 0;
    }

    public float getSpacing() {
        return spacing;
    }

    public MediaAttributes getShapeBean() {
        return shapeBean;
    }

    public app.sheet.text.edit.TextCursor getCaret() {
        return caret;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public ObjectSelection getObjectSelection() {
        return objectSelection;
    }

    /** The view of the sheet's objects: the one set, else the drawing layer's view. */
    public ShapeView getShapeView() {
        return shapeView != null ? shapeView : getShapeMediator().getView();
    }

    public void updateDynamicData(boolean flag) {
    }

    /** The text a cell shows, as it is painted ("" for an empty cell). */
    public static String formatCellText(Workbook workbook, SheetModel sheet, int dataRow, int column, Object value, CellStyle style, boolean flag) {
        String s = sheet == null ? null : cellText(sheet, dataRow, column);
        return s == null ? "" : s;
    }

    /** The ranges the view marks for a filter dialog; made on first use. */
    public FilterTable getFilterTable() {
        if (filterTable == null) {
            filterTable = new FilterTable();
        }
        return filterTable;
    }

    /** The filter table of the view's sheet (SheetControl). */
    public FilterTable getFilter() {
        return getFilterTable();
    }

    /** Sets the selected ranges and selects the first (SheetControl). */
    public void setRanges(Vector ranges) {
        setSelectedRanges(ranges);
        setSelection(ranges);
    }

    /** Repaints the view after its content changed (SheetControl). */
    public void update() {
        updateView();
    }

    /** The cursor and highlighted cells of the view, as the find command reads and clears them. */
    public class CellSelection {
        public int getCursorColumn() {
            return activeColumn;
        }

        public int getCursorRow() {
            return activeRow;
        }

        /** Drops the extended selection, keeping the cursor cell. */
        public void resetSelection() {
            anchorRow = -1;
            anchorColumn = -1;
            repaint();
        }
    }

    private final CellSelection selectionState = new CellSelection();

    public CellSelection getCellSelection() {
        return selectionState;
    }

    public void endObjectEdit() {
    }

    public int getViewId() {
        return viewId;
    }

    public Component getComponent() {
        return component;
    }

    public boolean isProtected() {
        return protectedValue;
    }

    public void setReferenceMode(boolean flag) {
        this.referenceMode = flag;
    }

    /** Sets the invalid-data circles of the sheet shown (kept by the sheet: PivotContainer.getInvalidCellMarks). */
    public void setInvalidCells(int[][] cells) {
        this.invalidCells = cells;
        SheetModel shown = getSheet();
        if (shown instanceof emo.sheet.PivotContainer) {
            ((emo.sheet.PivotContainer) shown).getInvalidCellMarks().cells = cells;
        }
    }

    /** The cells circled as invalid data on the sheet shown, {row, column} each, or null. */
    public int[][] getInvalidCells() {
        SheetModel shown = getSheet();
        return shown instanceof emo.sheet.PivotContainer ? ((emo.sheet.PivotContainer) shown).getInvalidCellMarks().cells : invalidCells;
    }

    /** The host of the view's objects: the one set, else the drawing layer's mediator. */
    public CellCommentMediator getBeanHost() {
        IShapeMediator layer = beanHost != null ? null : getShapeMediator();
        return beanHost != null ? beanHost : layer instanceof CellCommentMediator ? (CellCommentMediator) layer : null;
    }

    public void setCellPopup(CellPopup pop) {
        this.cellPopup = pop;
    }

    public SheetData getSplitData() {
        return splitData;
    }

    public int getActiveRangeIndex() {
        return activeRangeIndex;
    }

    public Vector getValidations() {
        return validations;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    public void setAutoScroll(boolean flag) {
        this.autoScroll = flag;
    }

    public void quitObjectEdit() {
    }

    public InstantBar getInstantBar(int n, Object objectValue) {
        return null;
    }

    public int getSelectFlags() {
        return selectFlags;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setEditLocked(boolean flag) {
        this.editLocked = flag;
    }

    public void dispatch(int code, Object value) {
    }

    public void release(boolean flag) {
    }

    public Object getUndoManager() {
        return undoManager;
    }

    public ClipState getHeader() {
        return header;
    }

    public void setCursorState(int n) {
        cursorState = n;
    }

    public void restoreCursor(int n) {
    }

    public boolean isLockedView() {
        return lockedView;
    }

    public PopupMenuBuilder createPopupMenu(int n, PopupMenuBuilder menu) {
        return null;
    }

    public DocumentView getEditingHost() {
        return editingHost;
    }

    public SheetView getModeButton() {
        return modeButton;
    }

    /** The panel that shows the sheet: the view itself unless another was set. */
    public Object getSheetPanel() {
        return sheetPanel != null ? sheetPanel : this;
    }

    public IShapeMediator getDrawingMediator() {
        if (drawingMediator == null) {
            drawingMediator = new IShapeMediator();
        }
        return drawingMediator;
    }

    public DrawingTools getDrawingTools() {
        return drawingTools;
    }

    public void refreshToolbar() {
    }

    public void zoomToSelection() {
    }

    public CommentEditor getCommentEditor() {
        return commentEditor;
    }

    public ValidationHost getDropdown() {
        if (dropdown == null) {
            dropdown = new ValidationHost(this);
        }
        return dropdown;
    }

    public InputField getInputField() {
        return inlineEditor;
    }

    public int getMode() {
        return mode;
    }

    public Vector getSelectionVector() {
        return selectionVector;
    }

    public void setSelectionVector(Vector oldSelectedRanges) {
        this.selectionVector = oldSelectedRanges;
    }

    /**
     * Builds the drag controller's rectangles of the selection for the view as it is now (the
     * view's pixels move as it scrolls), before the controller tests an event against them.
     */
    public void buildBounds() {
        if (dragController != null) {
            dragController.recalcRects();
        }
    }

    /** The drag controller's press writes select mode 4 here (one mode with getSelectMode). */
    public void setEditMode(int n) {
        this.selectMode = n;
    }

    /** The workbook whose cells the view shows. */
    public Workbook getSheetData() {
        return workbook;
    }

    public void setActivePane(int n) {
        this.activePane = n;
    }

    public app.sheet.guides.SplitterBar getHorizontalSplitter() {
        return (app.sheet.guides.SplitterBar) horizontalSplitter;
    }

    public app.sheet.guides.SplitterBar getVerticalSplitter() {
        return (app.sheet.guides.SplitterBar) verticalSplitter;
    }

    /** The view options of the shown sheet. */
    public app.sheet.ui.view.ViewOptions getOptions() {
        SheetModel sheet = getSheet();
        return sheet == null ? new app.sheet.ui.view.ViewOptions() : sheet.getViewOptions();
    }

    public void release() {
    }

    public void addSelectionListener(CellUtil cellUtil) {
    }

    public void setReferenceFlags(int n) {
        this.referenceFlags = n;
    }

    public void removeSelectionListener(CellUtil cellUtil) {
    }

    public String getNameFor(RangeReference[] rangeReferences) {
        return null;
    }

    /** The sheet's merged area the cell lies in, or null. */
    public CellRange getMergedRange(int row, int column) {
        Vector merged = getSheet() == null ? null : getSheet().getMergedRanges();
        for (int i = 0; merged != null && i < merged.size(); i++) {
            if (merged.get(i) instanceof CellRange && ((CellRange) merged.get(i)).contains(row, column)) {
                return (CellRange) merged.get(i);
            }
        }
        return null;
    }

    public int getColumnExtent(int n) {
        return 0;
    }

    public int getFocusPane() {
        return focusPane;
    }

    /** Circles the cell {row, column} too (invalid data kept after its alert). */
    public void addInvalidCell(int[] ints) {
        int[][] cells = getInvalidCells();
        int n = cells == null ? 0 : cells.length;
        for (int i = 0; i < n; i++) {
            if (cells[i] != null && cells[i][0] == ints[0] && cells[i][1] == ints[1]) {
                return;
            }
        }
        int[][] more = new int[n + 1][];
        if (n > 0) {
            System.arraycopy(cells, 0, more, 0, n);
        }
        more[n] = new int[] {ints[0], ints[1]};
        setInvalidCells(more);
        repaint();
    }

    /** The window that shows the view; the view stands for its own window. */
    public SheetView getOwner() {
        return this;
    }

    /** The view of the window: this view. */
    public SheetView getView() {
        return this;
    }

    public boolean isTransformed() {
        return transformed;
    }

    public AffineTransform getViewTransform() {
        return viewTransform;
    }

    public int getSplitLineX() {
        return splitLineX;
    }

    public int getSplitLineY() {
        return splitLineY;
    }

    public DocFlags getObjectManager() {
        return objectManager;
    }

    public void setNavigationFlags(int n) {
        this.navigationFlags = n;
    }

    public boolean isObjectLocked() {
        return objectLocked;
    }

    public void toggleObjects() {
    }

    public int getMarkIndex() {
        return markIndex;
    }

    public void clearMarks() {
        marquee = null;
        clearMarquees();
        // Esc ends a pending cut or copy (the marked cells), and the format painter (its paste level)
        if (cursorState != -1) {
            app.clip.paste.PasteHandler.cancelPaste(context);
        } else {
            app.clip.paste.PasteHandler.exitPasteMode(context);
        }
    }

    public void showContextMenu(int x, int y, int endX, int endY) {
    }

    public boolean isBusy() {
        return busy;
    }

    public ScrollController getScrollController() {
        return scrollController;
    }

    public SheetBase getFormatBar() {
        return formatBar;
    }

    public Object getChartEditor() {
        return chartEditor;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getActiveView() {
        return activeView;
    }

    public DocFlags getEditState() {
        return editState;
    }

    public int getEditingRowOffset() {
        return editingRowOffset;
    }

    public Object getProperty(int n, Object objectValue) {
        return null;
    }

    public void clearKeyTips() {
    }

    public SheetModel getEditSheet() {
        return editSheet;
    }

    public int getEditMode() {
        return selectMode;
    }

    public Point getScrollOrigin() {
        return scrollOrigin;
    }

    public void endAutoScroll() {
        setCursor(java.awt.Cursor.getDefaultCursor());
    }

    public int getSplitWidth() {
        return splitWidth;
    }

    public int getSplitHeight() {
        return splitHeight;
    }

    public SheetShape[] getSelectedShapes() {
        return selectedShapes;
    }

    public boolean isOnHandle(int hoveredRow, int hoveredCol) {
        return false;
    }

    public boolean isPivotMode() {
        return pivotMode;
    }

    public boolean isInstantBarShowing() {
        return instantBarShowing;
    }

    public int getScrollFlags() {
        return scrollFlags;
    }

    public boolean isQuietMode() {
        return quietMode;
    }

    public void setLocked(int[] ints, int n) {
    }

    /** The object a cell holds (a chart, a picture), which the commands act on while the cell is active. */
    public Object getTarget(int row, int col) {
        SheetModel sheet = getSheet();
        return sheet == null ? null : sheet.getCellObject(row, col);
    }

    public boolean isModified() {
        return modified;
    }

    public void resume() {
    }

    public Object getShapeUndoManager() {
        return shapeUndoManager;
    }

    public Vector getSelection() {
        return selection;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEditingText() {
        return editingText;
    }

    public void revalidateTable() {
    }

    public void setInputActive(boolean flag) {
        this.inputActive = flag;
    }

    public DocFlags getShapeLayer() {
        DocFlags layer = shapeLayer == null && getCurrentSheet() != null ? getCurrentSheet().getObjectLayer() : null;
        if (layer != null) {
            return layer;
        }
        if (shapeLayer == null) {
            shapeLayer = new DocFlags(this);
        }
        return shapeLayer;
    }

    /** The mediator of the view's shapes: the drawing layer's unless one was set. */
    public IShapeMediator getViewMediator() {
        return viewMediator != null ? viewMediator : getShapeMediator();
    }

    public Object getCurrentBinder() {
        return currentBinder;
    }

    public Object[] getPickedObjects() {
        return pickedObjects;
    }

    public IShapeMediator getChartMediator() {
        return chartMediator;
    }

    /**
     * The edges of the grid area the view shows, in the drawing layer's units (unzoomed, from the
     * sheet's top-left corner): where new objects are centred.
     */
    public double getViewLeft(int sheetIndex) {
        return (getHeaderWidth() - getColumnX(0, 0, true)) / (double) zoom;
    }

    public double getViewTop(int sheetIndex) {
        return (getHeaderHeight() - getRowY(0, 0, true)) / (double) zoom;
    }

    public double getViewRight(int sheetIndex) {
        return (gridWidth() - getColumnX(0, 0, true)) / (double) zoom;
    }

    public double getViewBottom(int sheetIndex) {
        return (gridHeight() - getRowY(0, 0, true)) / (double) zoom;
    }

    public void setEditingChart(Object objectValue) {
        this.editingChart = objectValue;
    }

    public int getFindIndex() {
        return findIndex;
    }

    public void setCellFocus(boolean flag) {
        this.cellFocus = flag;
    }

    /** Opens the drop-down list of the cell: an AutoFilter header cell's. */
    public void showCellPopup(int row, int column, int x, int y) {
        getDropdown().open(row, column);
    }

    public PaintState getPaintState() {
        return paintState;
    }

    public Object getObjectAt(int row, int column) {
        return null;
    }

    public int getMouseRow() {
        return mouseRow;
    }

    public int getMouseColumn() {
        return mouseColumn;
    }

    public ShapeView getDrawingView() {
        return drawingView;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /** Shows the page view (state 1) or the normal view (0); savedState keeps the mode to go back to. */
    public void applyViewMode(int[] savedState, int state) {
        pageView = state == 1;
        if (pageView && getSheet() != null) {
            getSheet().updatePageBreaks(false);
        }
        repaint();
    }

    /** Shows the page view (state 1) or the normal view (0); returns the mode the view had before. */
    public int[] applyViewMode(SheetData viewState, int state) {
        int[] saved = {pageView ? 1 : 0};
        applyViewMode(saved, state);
        return saved;
    }

    /** The control of the view's window, which holds its view buttons (normal and page view). */
    public ChartControl getControl() {
        if (control == null) {
            control = new ChartControl(this, 0);
        }
        return control;
    }

    public boolean isPageView() {
        return pageView;
    }

    public WindowArranger getWindowArranger() {
        if (windowArranger == null) {
            windowArranger = new WindowArranger();
        }
        return windowArranger;
    }

    /** Whether a chart in a cell can be worked on: always, unless the sheet is protected. */
    public boolean isChartEditable() {
        return chartEditable || (getSheet() != null && !getSheet().isProtected());
    }

    /** Whether a comment's text is edited: the drawing layer edits a comment (type 10). */
    public boolean isEditingComment() {
        emo.interfaces.graphics.ShapeView shapes = getShapeMediator().getView();
        return editingComment || shapes.isEditing() && shapes.getEditObject() != null && shapes.getEditObject().getObjectType() == 10;
    }

    /** Ends the edit of the comment's text; the text stays. */
    public void stopCommentEdit() {
        app.sheetdraw.ObjectTextKeys.endEdit(this);
    }

    public Object getCommentSheet() {
        return commentSheet;
    }

    public EList getCommentPane() {
        if (commentPane == null) {
            commentPane = new EList(0, 0);
        }
        return commentPane;
    }

    private FilterPanel filterPanel;

    /** The view's filter panel; made when first asked for. */
    public FilterPanel getFilterPanel(boolean flag) {
        if (filterPanel == null) {
            filterPanel = new FilterPanel();
        }
        return filterPanel;
    }

    public void applyScope(boolean cell, boolean column) {
    }

    public void resetScope() {
    }

    public void applyDefaults() {
    }

    public boolean applyOptionOne() {
        return false;
    }

    public boolean applyOptionTwo() {
        return false;
    }

    public boolean applyOptionThree() {
        return false;
    }

    public boolean applyOptionFour() {
        return false;
    }

    public boolean applyOptionFive() {
        return false;
    }

    public boolean applyOptionSix() {
        return false;
    }

    public void resetCurrentOption() {
    }

    public boolean isSelectionActive() {
        Vector ranges = getSelectedRanges();
        return selectionActive || (ranges != null && !ranges.isEmpty());
    }

    public void setFontColor(Color obj) {
        this.fontColor = obj;
    }

    public void setFillColor(Color obj) {
        this.fillColor = obj;
    }

    public void highlightRanges(RangeArea[] rangeAreas, boolean flag) {
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    /** The view as the paste code asks it for its active editor and its status text. */
    public SheetView getEditManager() {
        return this;
    }

    /** Shows the text in the status bar. */
    public void setStatus(String text) {
        if (getStatusBar() != null) {
            getStatusBar().setText(text);
        }
    }

    /** Shows the prompt for the sheet in the status bar. */
    public void showPrompt(SheetModel sheet, String text) {
        if (getStatusBar() != null) {
            getStatusBar().setCellStatus(sheet, text);
        }
    }

    /** The mediator of the drawing objects shown in the view (the sheet's object layer). */
    public CellCommentMediator getSolidView() {
        return solidView instanceof CellCommentMediator ? (CellCommentMediator) solidView : getMediator();
    }

    public KeyState getKeyState() {
        if (keyState == null) {
            keyState = new app.sheet.control.keys.KeyState(inputController);
        }
        return keyState;
    }

    /** The component the cells and objects are drawn on. */
    public ShapeView getGridComponent() {
        return gridComponent instanceof ShapeView ? (ShapeView) gridComponent : getCanvas();
    }

    /** The sheet shown (the drag controller reads its ranges and workbook through it). */
    public SheetModel getModel() {
        return model != null ? model : getSheet();
    }

    /** What decides which ranges may be selected in the view: the view itself (see accepts). */
    public SheetView getSelectionFilter() {
        return this;
    }

    /** Whether the ranges may be selected: each lies in the sheet's grid. */
    public boolean accepts(CellRange[] ranges) {
        if (ranges == null) {
            return false;
        }
        for (CellRange r : ranges) {
            if (r == null || r.getStartRow() < 0 || r.getStartColumn() < 0 || r.getEndRow() > MAX_ROW || r.getEndColumn() > MAX_COLUMN) {
                return false;
            }
        }
        return true;
    }

    public void setLastDoor(CellRange cellRange) {
        this.lastDoor = cellRange;
    }

    public ShapeView getSolidPane() {
        // the pane of the sheet's drawn objects; it exists once asked for, with no editor open
        if (solidPane == null) {
            solidPane = new ShapeView();
        }
        return solidPane;
    }

    public CellRef getCopySource() {
        return copySource;
    }

    /** The main window the view is shown in. */
    public AppContext.MainFrame getFrame() {
        return context == null ? null : context.getMainFrame();
    }

    /** As getExtent; the view's pixels are zoomed already. */
    public int getZoomedExtent(int n) {
        return getExtent(n);
    }

    /**
     * How far the cells reach in the view's pixels, across (0) or down (1): the drag controller
     * ignores drags past it.
     */
    public int getExtent(int n) {
        return n == 0 ? gridWidth() : gridHeight();
    }

    public Marquee[] getMarquees() {
        return marquees;
    }

    public void clearMarquees() {
        marquees = null;
        repaint();
    }

    public void showPopupMenu(int activeRow, int activeColumn, int x, int y) {
    }

    public int getFlags() {
        return flags;
    }

    /** The formula bar of the view's window, whose name box shows the selection's name. */
    public app.formula.ui.FormulaBar getWorkspace() {
        return context == null ? null : context.getFormulaBar();
    }

    public ChartControl getSelectedObject() {
        return selectedObject;
    }

    /** The view as the holder of its editors (the active editor and the text editor). */
    public SheetView getEditorHost() {
        return this;
    }

    public Selection[] getSelections() {
        return selections;
    }

    public ClipState getPasteState() {
        return pasteState;
    }

    public boolean cancelCopy() {
        return false;
    }

    public int getFreezeFlags() {
        return freezeFlags;
    }

    public CursorList getCursorList() {
        return new CursorList();
    }

    /** The active cells of the view's panes; the view has one pane. */
    public class CursorList {
        public app.sheet.edit.cursor.ActiveCell getItem(int pane) {
            return new app.sheet.edit.cursor.ActiveCell(activeRow, activeColumn);
        }

        public int size() {
            return 1;
        }
    }

    public DropHandler getDropHandler() {
        return dropHandler;
    }

    /** Starts and stops the scrolling of the view while a drag is held at its edge. */
    public class AutoScroller {
        public void start() {
            setAutoScroll(true);
        }

        public void stop() {
            setAutoScroll(false);
        }
    }

    private final AutoScroller autoScroller = new AutoScroller();
    private int dragMarker = -1;
    private int selectMode;
    private SheetView embedHost;

    /**
     * Drops files at the point of the view, as one undo step: pictures go into the drop cell,
     * other files are inserted as objects; each next item takes the next empty cell.
     */
    public boolean dropFiles(List<?> files, Point point) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        InputHandler handler = new InputHandler();
        ArrayList<Object> items = new ArrayList<Object>(files);
        if (handler.handleEvent(this, 31, new Object[] {items, point}) != null) {
            return false;
        }
        for (Object item : items) {
            String path = item instanceof java.io.File ? ((java.io.File) item).getPath() : String.valueOf(item);
            boolean picture = path.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|wmf|emf|tiff?)$");
            handler.handleEvent(this, picture ? 32 : (1 << 16) | 32, new Object[] {items, point, path, path});
        }
        handler.handleEvent(this, 33, null);
        return true;
    }

    public AutoScroller getAutoScroller() {
        return autoScroller;
    }

    /** The drop mark of a cell drag (-1: none); the view repaints to show it. */
    public void setDragMarker(int marker) {
        this.dragMarker = marker;
        repaint();
    }

    public int getDragMarker() {
        return dragMarker;
    }

    /** Shows the ranges as the selection (the target of a drop being asked about). */
    public void showRanges(Vector ranges) {
        setRanges(ranges);
        repaint();
    }

    /** 4 while the mouse is on the edge of the selection, so a drag moves the cells. */
    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int mode) {
        this.selectMode = mode;
    }

    /** Ends a cell drag: no drag state, select mode and drop mark are left. */
    public void resetDragState() {
        dragState = -1;
        selectMode = 0;
        setDragMarker(-1);
    }

    /** The view that holds this one when the sheet is embedded in another document, else null. */
    public SheetView getEmbedHost() {
        return embedHost;
    }

    public void setEmbedHost(SheetView host) {
        this.embedHost = host;
    }

    /** The component showing a pane of the sheet: the view itself. */
    public Component getSheetComponent(int pane) {
        return this;
    }

    /** The space below and right of a pane that cells don't use: the view's border insets. */
    public int getBottomInset(int pane) {
        return getInsets().bottom;
    }

    public int getRightInset(int pane) {
        return getInsets().right;
    }

    /** The tip of the cell under the pointer (a link's text and how to follow it), shown when the pointer rests. */
    public void showTip(int area, int hoveredRow, int hoveredCol, String tipText, int n, int[] range) {
        setToolTipText(tipText == null || tipText.isEmpty() ? null
                : "<html>" + tipText.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>"));
    }

    /** Shows the window areas kept in the book's shared object n (a custom view's, PivotContainer.getViewState). */
    public void setViewState(int n) {
        app.sheet.edit.view.SheetEditAction action = new app.sheet.edit.view.SheetEditAction(workbook);
        action.load(n);
        action.apply();
    }

    /** The text the cell (col, row) of the sheet shows. */
    public static String getDisplayText(Workbook workbook, SheetModel view, int col, int row, Object objectValue, Object objectValue2, boolean flag) {
        return cellText(view, row, col);
    }

    public int getRowRangeOffset(int startRow, int endRow) {
        return 0;
    }

    public int getColumnRangeOffset(int startColumn, int endColumn) {
        return 0;
    }

    public void setInputMode(boolean flag, boolean hasFocus) {
    }

    public void setCopyMarks(CellRange[] cellRanges, boolean flag) {
        marquees = new Marquee[cellRanges == null ? 0 : cellRanges.length];
        for (int i = 0; i < marquees.length; i++) {
            marquees[i] = new Marquee(cellRanges[i], flag);
        }
        // a paste is pending until PasteHandler.resetPasteTargets (a cancelled paste) sets -1
        cursorState = 0;
        repaint();
    }

    public void setCopySheet(int n) {
        this.copySheet = n;
    }

    public Object getMarqueeTimer() {
        return marqueeTimer;
    }

    public void startMarquee() {
    }

    public void updateObjects() {
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public int getDragState() {
        return dragState;
    }

    public void applyChanges(Vector vector) {
    }

    /** The cache mode of the clips copied from the view (-1: none). */
    public int getTargetId() {
        return targetId;
    }

    /** Outlines the range copied or cut (flag) on the sheet shown while its paste is pending. */
    public void setClipRange(CellRange cellRange, boolean flag) {
        setCopyMarks(new CellRange[] {cellRange}, flag);
        setCopySheet(getSheet().getId());
        marquee = marquees[0];
    }

    /** The part of the view that is repainted. */
    public ShapeView getRepaint() {
        return repaint instanceof ShapeView ? (ShapeView) repaint : getCanvas();
    }

    public int getOffsetX() {
        return offsetX;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setObjectSelected(boolean flag) {
        this.objectSelected = flag;
    }

    /**
     * The view's visible area in sheet coordinates: its origin is the scroll position
     * ({@code scrollX} plus the offset {@code n}, {@code scrollY}), its size the view's.
     */
    public java.awt.Rectangle getRect(int n, int scrollX, int scrollY, boolean flag) {
        return new java.awt.Rectangle(scrollX + n, scrollY, getWidth(), getHeight());
    }

    // ---- the view's own state and behaviour -------------------------------------------------

    /** Height of the sheet tab row at the bottom of the view. */
    static final int TAB_HEIGHT = 22;
    /** Width of the row header in pixels (before zoom). */
    static final int HEADER_WIDTH = 40;
    /** Height of the column header in pixels (before zoom). */
    static final int HEADER_HEIGHT = 20;
    /** Default column width in pixels. */
    static final int DEFAULT_COLUMN_WIDTH = 72;
    /** Default row height in pixels. */
    static final int DEFAULT_ROW_HEIGHT = 20;
    /** Last row and column index of a sheet. */
    static final int MAX_ROW = 1048575;
    static final int MAX_COLUMN = 16383;

    private Workbook workbook;
    private AppContext context;
    private int sheetIndex;
    private SheetModel shownSheet;
    private int kind;
    private float zoom = 1.0f;
    private int activeRow;
    private int activeColumn;
    private int topRow;
    private int leftColumn;
    private int anchorRow = -1;
    private int anchorColumn = -1;
    private boolean extendSelection;
    private final Map<Integer, Integer> columnWidths = new HashMap<>();
    private final Map<Integer, Integer> rowHeights = new HashMap<>();
    private final InputField inlineEditor = new InputField();
    private boolean editingCell;
    private int editRow;
    private int editColumn;
    private final SheetTabBar tabBar = new SheetTabBar();
    /** The view's scroll bars: they follow its top row and left column, and scroll it. */
    private final javax.swing.JScrollBar vBar = new javax.swing.JScrollBar(javax.swing.JScrollBar.VERTICAL);
    private final javax.swing.JScrollBar hBar = new javax.swing.JScrollBar(javax.swing.JScrollBar.HORIZONTAL);
    private CellInputHandler inputHandler;
    private SelectionOverlay selectionOverlay;
    private CellDragController dragController;
    private PageButtonBar pageBar;
    /** The level buttons of the columns' outline, and the sheet state both bars are made from. */
    private PageButtonBar columnBar;
    private emo.doors.CellData outlineState;
    private InputController inputController;
    private ViewLink viewLink;

    /**
     * Makes the view of sheet {@code sheetIndex} of {@code workbook}. Kind 0 is a work sheet view,
     * kind 1 any other sheet type.
     */
    public SheetView(Workbook workbook, int sheetIndex, int kind, AppContext context) {
        this.workbook = workbook;
        this.book = new BookModel(workbook);
        this.sheetIndex = sheetIndex;
        this.kind = kind;
        this.context = context;
        this.appContext = context;
        setLayout(null);
        initView();
    }

    /** Makes a view with no workbook; a subclass sets its content. */
    protected SheetView() {
        setLayout(null);
        initView();
    }

    private void initView() {
        setOpaque(true);
        setBackground(Color.WHITE);
        setFocusable(true);
        // Tab and Shift+Tab move the active cell; they are not focus traversal keys here
        setFocusTraversalKeysEnabled(false);
        inlineEditor.setFocusTraversalKeysEnabled(false);
        setPreferredSize(new Dimension(800, 500));
        inlineEditor.setVisible(false);
        inlineEditor.setBorder(BorderFactory.createLineBorder(new Color(0x21, 0x73, 0x46), 2));
        inlineEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                editorKey(e);
            }
        });
        // the cell text may hold line breaks (Alt+Enter); the formula bar follows the typing
        inlineEditor.getDocument().putProperty("filterNewlines", Boolean.FALSE);
        inlineEditor.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                showEditText();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                showEditText();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        add(inlineEditor);
        if (context != null) {
            this.inputController = new InputController(context);
            context.cellEditor = this.inputController;
            this.selectionOverlay = new SelectionOverlay(this);
            this.dragController = new CellDragController(this);
            this.dropHandler = new DropHandler(this);
            this.inputHandler = new CellInputHandler(this);
        }
        add(tabBar);
        tabBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = tabBar.tabAt(e.getX());
                if (index >= 0 && e.isControlDown()) {
                    tabBar.toggleSelected(index);
                } else if (index >= 0 && e.isShiftDown()) {
                    tabBar.selectThrough(index);
                } else if (index >= 0) {
                    tabBar.selectSheet(index);
                    if (e.getClickCount() == 2) {
                        // a double click on a tab renames its sheet (Edit, Rename Sheet)
                        tabBar.renameSheet();
                    }
                }
                requestFocusInWindow();
            }
        });
        tabBar.rebuild();
        for (javax.swing.JScrollBar bar : new javax.swing.JScrollBar[] {vBar, hBar}) {
            bar.addAdjustmentListener(this::barMoved);
            bar.setFocusable(false);
            add(bar);
        }
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (editingCell) {
                    // pressed ahead of the focus moving to the editor (after F4 or a click in point mode): the editor takes it
                    inlineEditor.dispatchEvent(new KeyEvent(inlineEditor, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
                    e.consume();
                    return;
                }
                // while the text of a drawing object is edited, its editing keys work on the text
                if (!app.sheetdraw.ObjectTextKeys.pressed(SheetView.this, e) && !app.sheetdraw.ObjectMouse.pressed(SheetView.this, e)) {
                    processKey(e);
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                if (app.sheetdraw.ObjectTextKeys.typed(SheetView.this, e)) {
                    return;
                }
                char ch = e.getKeyChar();
                if (!e.isControlDown() && !e.isAltDown() && ch >= ' ' && ch != KeyEvent.CHAR_UNDEFINED && ch != 127
                        && (ch != ' ' || !e.isShiftDown())) {
                    if (editingCell) {
                        // typed ahead of the focus moving to the editor
                        inlineEditor.replaceSelection(String.valueOf(ch));
                    } else if (startEditing(activeRow, activeColumn, (MouseEvent) null)) {
                        inlineEditor.setText(String.valueOf(ch));
                        inlineEditor.setCaretPosition(1);
                    }
                    e.consume();
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                if (e.getY() >= gridHeight()) {
                    return;
                }
                // the middle button turns auto-scroll on, and any press ends it (CellInputHandler)
                if (inputHandler != null && (e.getButton() == MouseEvent.BUTTON2 || isAutoScroll())) {
                    inputHandler.handleMouseEvent(e, e.getX(), e.getY());
                    return;
                }
                // a press on a drawing object selects it (ObjectMouse); elsewhere the cells take it
                if (app.sheetdraw.ObjectMouse.pressed(SheetView.this, e)) {
                    mouseMode = 0;
                    return;
                }
                app.sheetdraw.ObjectTextKeys.endEdit(SheetView.this);
                int row = rowAtY(e.getY());
                int column = columnAtX(e.getX());
                if (editingCell && inputHandler != null && row >= 0 && column >= 0 && getInputController().isPickingReference()) {
                    // a click while a formula waits for a reference puts the cell's name in (the
                    // input handler's point mode: InputController.selectReference); the typing goes on in the editor
                    inputHandler.handleMouseEvent(e, e.getX(), e.getY());
                    inlineEditor.requestFocusInWindow();
                    mouseMode = 9;
                    return;
                }
                if (editingCell) {
                    stopCellEdit();
                }
                mouseMode = 0;
                if (getDropdown().pressArrow(e, row, column)
                        || cellPopup != null && cellPopup.hitTest(e.getX(), e.getY()) && cellPopup.handleMouse(e, e.getX(), e.getY())) {
                    // an AutoFilter arrow, or the in-cell list's arrow, opens its list
                    return;
                }
                if (row < 0 || column < 0) {
                    headerPressed(e, row, column);
                    return;
                }
                if (getDrawingTools().placePending(row, column)) {
                    return;
                }
                if (e.getClickCount() == 1 && dragController != null && selectionHandleAt(e.getX(), e.getY()) == 1) {
                    // an edge of the block: the drag controller takes the press (select mode 4), and
                    // the drag goes on as drag and drop (DropHandler 271, drop, applyFillOperation)
                    int[] b = selectionBounds();
                    dragController.selectDoorSilently(new CellRange(b[0], b[1], b[2], b[3]), true);
                    dragController.setFlags(1);
                    dragController.handleMouse(e, e.getX(), e.getY());
                    dragController.setFlags(~1);
                    return;
                }
                int[] b = selectionBounds();
                if (e.getClickCount() <= 2 && !e.isShiftDown() && dragController != null && selectionHandleAt(e.getX(), e.getY()) == 2
                        && dragController.canSelect(new CellRange[] {new CellRange(b[0], b[1], b[2], b[3])})) {
                    // the fill handle: the drag controller (flag 1) follows the block the fill covers
                    // (setDragging) and fills it at the release (commitDrag); a protected sheet's
                    // block it may not select has no fill
                    dragController.selectDoorSilently(new CellRange(b[0], b[1], b[2], b[3]), true);
                    dragController.setFlags(1);
                    dragController.hitTest(e.getX(), e.getY());
                    dragController.handleMouse(e, e.getX(), e.getY());
                    dragController.setDragging(true);
                    // the view paints the selection itself, so bit 1 is on only while the controller
                    // takes an event; bit 2 paints the outline of the block the fill covers (clearDrag ends it)
                    dragController.setFlags(~1);
                    dragController.setFlags(2);
                    mouseMode = 7;
                    return;
                }
                if (e.isShiftDown()) {
                    extendTo(row, column);
                } else if (e.isControlDown()) {
                    addRange(row, column);
                } else {
                    setActiveCell(0, row, column);
                    if (app.sheet.pivot.layout.SheetHitUtil.mousePressed(getSheet(), column, row, e.getClickCount())) {
                        // a pivot table's item or field name took the press; mode 8 moves the field
                        mouseMode = 8;
                        return;
                    }
                }
                mouseMode = 1;
                if (e.getClickCount() == 2) {
                    mouseMode = 0;
                    startEditing(row, column, e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // a double click on the fill handle fills down (the drag controller's handleDoubleClick)
                if (e.getClickCount() == 2 && dragController != null && selectionHandleAt(e.getX(), e.getY()) == 2) {
                    dragController.setFlags(1);
                    dragController.handleMouse(e, e.getX(), e.getY());
                    dragController.setFlags(~1);
                    // the block filled (handleDoubleClick selects it in the controller) is the view's selection
                    CellRange[] filled = dragController.getDoors();
                    if (filled.length > 0) {
                        select(filled[filled.length - 1]);
                    }
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (app.sheetdraw.ObjectMouse.dragged(SheetView.this, e)) {
                    return;
                }
                if (mouseMode == 7) {
                    dragController.setFlags(1);
                    dragController.handleMouse(e, e.getX(), e.getY());
                    dragController.setFlags(~1);
                } else if (mouseMode == 9) {
                    // a drag from the cell picked into a formula picks the block (the input handler's point mode)
                    inputHandler.handleMouseDragEvent(e, e.getX(), e.getY());
                } else {
                    mouseDraggedTo(e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (app.sheetdraw.ObjectMouse.released(SheetView.this, e)) {
                    mouseMode = 0;
                } else if ((mouseMode == 4 || mouseMode == 5) && dragLine != null) {
                    // a click on the border without moving it changes nothing
                    finishResize(e.getX(), e.getY());
                } else if (mouseMode == 9) {
                    mouseMode = 0;
                    inputHandler.handleMouseEvent(e, e.getX(), e.getY());
                    getInputController().setPickingReference(false);
                    inlineEditor.requestFocusInWindow();
                } else if (mouseMode == 7) {
                    mouseMode = 0;
                    dragController.setFlags(1);
                    dragController.handleMouse(e, e.getX(), e.getY());
                    dragController.setFlags(~1);
                    // the block filled (commitDrag selects it in the controller) is the view's selection
                    CellRange[] filled = dragController.getDoors();
                    if (filled.length > 0) {
                        select(filled[filled.length - 1]);
                    }
                    dragController.resetState(e.getPoint());
                } else if (mouseMode == 8 && e.getY() < gridHeight()) {
                    app.sheet.pivot.layout.SheetHitUtil.endFieldMove(getSheet(), activeColumn, activeRow, columnAtX(e.getX()), rowAtY(e.getY()));
                } else if (mouseMode >= 1 && mouseMode <= 3 && app.ss.util.EmbedSSUtil.level > 0 && getWorkbook() != null) {
                    // the format painter is on: the cells just selected take the copied format
                    app.clip.paste.PasteHandler.pasteFromClipboard(getWorkbook());
                }
                mouseMode = 0;
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (inputHandler != null && isAutoScroll()) {
                    // the pointer's distance from where auto-scroll began sets its direction and speed
                    inputHandler.handleMouseEvent(e, e.getX(), e.getY());
                    return;
                }
                if (inputHandler != null && e.getX() >= getHeaderWidth() && e.getY() >= getHeaderHeight()) {
                    // over the cells: the input handler's hover (a link's tip); the view's cursor follows
                    inputHandler.handleMouseEvent(e, e.getX(), e.getY());
                }
                int hit = e.getY() < getHeaderHeight() ? borderColumnAt(e.getX()) : -1;
                int hitRow = e.getX() < getHeaderWidth() ? borderRowAt(e.getY()) : -1;
                int handle = hit < 0 && hitRow < 0 && e.getX() >= getHeaderWidth() && e.getY() >= getHeaderHeight()
                        ? selectionHandleAt(e.getX(), e.getY()) : 0;
                setCursor(java.awt.Cursor.getPredefinedCursor(hit >= 0 ? java.awt.Cursor.E_RESIZE_CURSOR
                        : hitRow >= 0 ? java.awt.Cursor.N_RESIZE_CURSOR : handle == 2 ? java.awt.Cursor.CROSSHAIR_CURSOR
                        : handle == 1 ? java.awt.Cursor.MOVE_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(e -> scrollBy(0, e.getWheelRotation() * 3, 0));
    }

    /** Pixels panned by touch and not yet turned into whole rows ({@code [1]}) or columns ({@code [0]}). */
    private final int[] panRest = new int[2];
    /** The zoom when a pinch began. */
    private float pinchZoom = 1.0f;

    /** The view takes the pan (scroll) and pinch (zoom) gestures of a touch screen. */
    public boolean canProcessGestureEvent(int gesture) {
        return gesture == emo.ebeans.mt.GestureEvent.GESTURE_PAN || gesture == emo.ebeans.mt.GestureEvent.GESTURE_ZOOM;
    }

    /**
     * A pan scrolls the sheet against the finger, by whole rows and columns; a pinch zooms by the
     * ratio of the finger distance to the one at its start (10% to 400%).
     */
    public void processGestureEvent(emo.ebeans.mt.GestureEvent e) {
        switch (e.getID()) {
            case emo.ebeans.mt.GestureEvent.GESTURE_PAN_BEGIN:
                panRest[0] = 0;
                panRest[1] = 0;
                break;
            case emo.ebeans.mt.GestureEvent.GESTURE_PAN: {
                panRest[0] -= e.getPanDistanceX();
                panRest[1] -= e.getPanDistanceY();
                int columns = 0;
                int rows = 0;
                for (int w; (w = Math.max(1, getColumnWidth(leftColumn + columns))) <= panRest[0]; panRest[0] -= w) {
                    columns++;
                }
                for (int w; leftColumn + columns > 0 && (w = Math.max(1, getColumnWidth(leftColumn + columns - 1))) <= -panRest[0]; panRest[0] += w) {
                    columns--;
                }
                for (int h; (h = Math.max(1, getRowHeight(topRow + rows))) <= panRest[1]; panRest[1] -= h) {
                    rows++;
                }
                for (int h; topRow + rows > 0 && (h = Math.max(1, getRowHeight(topRow + rows - 1))) <= -panRest[1]; panRest[1] += h) {
                    rows--;
                }
                if (rows != 0 || columns != 0) {
                    scrollBy(0, rows, columns);
                }
                break;
            }
            case emo.ebeans.mt.GestureEvent.GESTURE_ZOOM_BEGIN:
                pinchZoom = zoom;
                break;
            case emo.ebeans.mt.GestureEvent.GESTURE_ZOOM:
                if (e.getOriginalDistance() > 0) {
                    setZoom(Math.max(0.1f, Math.min(4f, pinchZoom * e.getZoomDistance() / e.getOriginalDistance())));
                }
                break;
            default:
                break;
        }
    }

    /**
     * What a mouse drag does: 0 nothing, 1 extends the cell block, 2 selects columns, 3 rows,
     * 4 resizes column resizeIndex, 5 resizes row resizeIndex, 7 drags the fill handle (the drag
     * controller's), 8 moves a
     * pivot table's field.
     */
    private int mouseMode;
    private int resizeIndex;

    /** The column whose right border is within 3 pixels of x in the header, or -1. */
    int borderColumnAt(int x) {
        if (x < getHeaderWidth() + 3) {
            return -1;
        }
        int c = columnAtX(x + 3);
        int edge = getColumnX(0, c, true);
        return c > 0 && Math.abs(x - edge) <= 3 ? c - 1 : -1;
    }

    /** The row whose bottom border is within 2 pixels of y in the header, or -1. */
    int borderRowAt(int y) {
        if (y < getHeaderHeight() + 2) {
            return -1;
        }
        int r = rowAtY(y + 2);
        int edge = getRowY(0, r, true);
        return r > 0 && Math.abs(y - edge) <= 2 ? r - 1 : -1;
    }

    /**
     * A press in a header: on a border it starts a resize (a double click fits the size to the
     * content); otherwise it selects whole columns or rows, or the whole sheet at the corner.
     */
    private void headerPressed(MouseEvent e, int row, int column) {
        if (row < 0 && column < 0) {
            selectAll();
            return;
        }
        int border = row < 0 ? borderColumnAt(e.getX()) : borderRowAt(e.getY());
        if (border >= 0) {
            if (e.getClickCount() == 2) {
                autofit(row < 0, border);
            } else {
                mouseMode = row < 0 ? 4 : 5;
                resizeIndex = border;
            }
            return;
        }
        if (row < 0) {
            if (e.isControlDown()) {
                addRange(topRow, column);
            } else if (!e.isShiftDown()) {
                setActiveCell(0, topRow, column);
            }
            int first = e.isShiftDown() ? activeColumn : column;
            setBlock(0, Math.min(first, column), MAX_ROW, Math.max(first, column), activeRow, activeColumn);
            mouseMode = 2;
        } else {
            if (e.isControlDown()) {
                addRange(row, leftColumn);
            } else if (!e.isShiftDown()) {
                setActiveCell(0, row, leftColumn);
            }
            int first = e.isShiftDown() ? activeRow : row;
            setBlock(Math.min(first, row), 0, Math.max(first, row), MAX_COLUMN, activeRow, activeColumn);
            mouseMode = 3;
        }
        repaint();
    }

    /** A drag: extends the block, the column or row selection, or moves the resize line. */
    private void mouseDraggedTo(int x, int y) {
        int column = x < getHeaderWidth() ? leftColumn : columnAtX(x);
        int row = y < getHeaderHeight() ? topRow : rowAtY(y);
        switch (mouseMode) {
            case 1:
                extendTo(row, column);
                break;
            case 2:
                setBlock(0, Math.min(activeColumn, column), MAX_ROW, Math.max(activeColumn, column), activeRow, activeColumn);
                repaint();
                break;
            case 3:
                setBlock(Math.min(activeRow, row), 0, Math.max(activeRow, row), MAX_COLUMN, activeRow, activeColumn);
                repaint();
                break;
            case 4: {
                int left = getColumnX(0, resizeIndex, true);
                int at = Math.max(left, x);
                gridPane.showDragLine(0, 0, at, at + 1, gridHeight());
                break;
            }
            case 5: {
                int top = getRowY(0, resizeIndex, true);
                int at = Math.max(top, y);
                gridPane.showDragLine(0, at, 0, getWidth(), at + 1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Where (x, y) lies on the selected block: 2 on its fill handle (the square at the bottom right
     * corner), 1 on its edge (3 pixels out to 2 in), 0 elsewhere or when the selection can't be dragged.
     */
    int selectionHandleAt(int x, int y) {
        if (!moreRanges.isEmpty() || getSelectionKind(true) != 0 || !canDragSelection() || getSheet() == null) {
            return 0;
        }
        int[] b = selectionBounds();
        Rectangle r = getRectangle(b[0], b[1], b[2], b[3]);
        int right = r.x + r.width;
        int bottom = r.y + r.height;
        if (Math.abs(x - right) <= 4 && Math.abs(y - bottom) <= 4) {
            return 2;
        }
        boolean across = x >= r.x - 3 && x <= right + 3;
        boolean down = y >= r.y - 3 && y <= bottom + 3;
        boolean onRow = across && (Math.abs(y - r.y) <= 2 || y < r.y && y >= r.y - 3
                || Math.abs(y - bottom) <= 2 || y > bottom && y <= bottom + 3);
        boolean onColumn = down && (Math.abs(x - r.x) <= 2 || x < r.x && x >= r.x - 3
                || Math.abs(x - right) <= 2 || x > right && x <= right + 3);
        return onRow || onColumn ? 1 : 0;
    }

    /** Ends a header border drag: the column or row takes the size up to the pointer. */
    private void finishResize(int x, int y) {
        gridPane.hideDragLine();
        if (mouseMode == 4) {
            int width = Math.round(Math.max(0, x - getColumnX(0, resizeIndex, true)) / zoom);
            resizeColumns(resizeIndex, width);
        } else {
            int height = Math.round(Math.max(0, y - getRowY(0, resizeIndex, true)) / zoom);
            resizeRows(resizeIndex, height);
        }
    }

    /**
     * Gives column {@code column} the width (pixels before zoom), and every selected whole column
     * with it when it is one of them; the change is one undo step.
     */
    void resizeColumns(int column, int width) {
        int[] b = selectionBounds();
        boolean selected = getSelectionKind(true) == 2 && column >= b[1] && column <= b[3];
        int first = selected ? b[1] : column;
        int last = selected ? b[3] : column;
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        SheetModel sheet = getSheet();
        for (int c = first; c <= last && sheet != null && width > 0; c++) {
            changes.add(sheet.setColumnWidth(c, width, true, 0));
        }
        // as the header drag (LinkCell.resizeRow): a border dragged to 0 hides the
        // columns, which keep their width; a width shows a hidden one again
        Vector columns = new Vector();
        columns.add(new CellRange(0, first, MAX_ROW, last));
        if (sheet != null) {
            changes.add(workbook.setColumnsHidden(new SheetModel[] {sheet}, columns, width == 0, 4));
        }
        postLayoutChange(changes, "Column Width");
    }

    /** As resizeColumns, for rows. */
    void resizeRows(int row, int height) {
        int[] b = selectionBounds();
        boolean selected = getSelectionKind(true) == 1 && row >= b[0] && row <= b[2];
        int first = selected ? b[0] : row;
        int last = selected ? b[2] : row;
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        SheetModel sheet = getSheet();
        for (int r = first; r <= last && sheet != null && height > 0; r++) {
            changes.add(sheet.setRowHeight(r, height, true, 0));
        }
        Vector rows = new Vector();
        rows.add(new CellRange(first, 0, last, MAX_COLUMN));
        if (sheet != null) {
            changes.add(workbook.setRowsHidden(sheet, rows, height == 0));
        }
        postLayoutChange(changes, "Row Height");
    }

    private void postLayoutChange(emo.doors.undo.ChangeList changes, String name) {
        changes.end();
        try {
            app.ss.util.EmbedSSUtil.postWorkbookEdit(changes, workbook, name);
        } catch (RuntimeException ex) {
            // no undo list for this workbook: the size stays changed
        }
        repaint();
    }

    /**
     * Fits a column's width to its widest text, or a row's height to its tallest text (a double
     * click on the header border); an empty one gets the default size.
     */
    void autofit(boolean column, int index) {
        SheetModel sheet = getSheet();
        if (sheet == null) {
            return;
        }
        int[] b = selectionBounds();
        if (getSelectionKind(true) == (column ? 2 : 1) && b[column ? 3 : 2] > b[column ? 1 : 0]
                && index >= b[column ? 1 : 0] && index <= b[column ? 3 : 2]) {
            // a border of several selected columns (rows): each fits its own text, as Format > AutoFit does
            Vector ranges = new Vector();
            ranges.add(new CellRange(b[0], b[1], b[2], b[3]));
            if (column) {
                workbook.fitColumnWidths(ranges);
            } else {
                workbook.fitRowHeights(ranges);
            }
            return;
        }
        Font font = getFont() != null ? getFont().deriveFont(12f) : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        int size = 0;
        int last = column ? Math.min(sheet.getLastRow(), 65535) : Math.min(sheet.getLastColumn(), 16383);
        for (int i = 0; i <= last; i++) {
            int row = column ? i : index;
            int col = column ? index : i;
            String text = cellText(sheet, row, col);
            if (text == null || text.isEmpty()) {
                continue;
            }
            String[] lines = text.split("\n", -1);
            // measured in the cell's own font size and weight, as the cell is painted
            CellStyle style = sheet.getCellStyle(row, col);
            FontMetrics fm = getFontMetrics(style == null ? font : font.deriveFont((style.bold ? Font.BOLD : 0)
                    | (style.italic ? Font.ITALIC : 0), style.fontSize > 0 ? style.fontSize * 12f / 11f : 12f));
            if (column) {
                for (String line : lines) {
                    size = Math.max(size, fm.stringWidth(line) + 8);
                }
            } else {
                size = Math.max(size, lines.length * fm.getHeight() + 4);
            }
        }
        if (size == 0) {
            size = column ? sheet.getDefaultColumnWidth() : sheet.getDefaultRowHeight();
        }
        if (column) {
            resizeColumns(index, size);
        } else {
            resizeRows(index, size);
        }
    }

    /**
     * The outline level buttons of the shown sheet: the rows' beside the row header, the columns'
     * above the column header, each in the strip it widens the header by; remade for another sheet.
     */
    private void layoutPageBars() {
        SheetModel sheet = getSheet();
        emo.doors.CellData state = sheet == null || workbook == null ? null : workbook.getSheetState(sheet.getIndex());
        if (state != outlineState) {
            pageBar = createPageBar(pageBar, true, 0);
            columnBar = createPageBar(columnBar, false, 0);
            outlineState = state;
        }
        pageBar = createPageBar(pageBar, true, -1);
        columnBar = createPageBar(columnBar, false, -1);
        if (pageBar != null) {
            pageBar.setBounds(0, pageBarStrip(columnBar), pageBarStrip(pageBar), Math.round(HEADER_HEIGHT * zoom));
        }
        if (columnBar != null) {
            columnBar.setBounds(pageBarStrip(pageBar), 0, Math.round(HEADER_WIDTH * zoom), pageBarStrip(columnBar));
        }
    }

    /**
     * The bar of the rows' (vertical) or the columns' outline with a button a level of the state
     * (count, or the state's when -1); none for one level.
     */
    private PageButtonBar createPageBar(PageButtonBar bar, boolean vertical, int count) {
        if (count < 0) {
            count = outlineState == null ? 0 : new app.ui.pagenav.PageStateModel(outlineState, vertical).getSlotCount();
        }
        if (bar != null && bar.getButtonCount() != count) {
            remove(bar);
            bar.dispose();
            bar = null;
        }
        if (bar == null && count > 1) {
            bar = new PageButtonBar(this, new app.ui.pagenav.PageStateModel(outlineState, vertical), vertical);
            add(bar);
        }
        return bar;
    }

    /** The room a bar takes beside its header, as PageButtonBar.onOptionsChanged reserves it. */
    private static int pageBarStrip(PageButtonBar bar) {
        return bar == null ? 0 : 15 * bar.getButtonCount() + 6;
    }

    /** The sheet index this view shows. */
    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getCurrentSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int index) {
        // a copy names the sheet it was made on, the one shown (PasteHandler.addClipItem): the view stays as it is
        if (getSheet() == null || getSheet().getIndex() != index) {
            showSheet(index);
        }
    }

    public void setCurrentSheet(int index) {
        showSheet(index);
    }

    public void setActiveSheet(int index) {
        showSheet(index);
    }

    public void activateSheet(int index) {
        showSheet(index);
    }

    public void activateSheet(SheetModel sheet) {
        showSheet(sheet);
    }

    /** Shows a sheet of the workbook given by its model. */
    public void showSheet(SheetModel sheet) {
        if (sheet == null) {
            return;
        }
        if (editingCell) {
            stopCellEdit();
        }
        this.shownSheet = sheet;
        // the book's active sheet is the one its active view area shows
        if (sheet.getWorkbook() instanceof emo.sheet.SheetTable) {
            emo.sheet.SheetTable book = (emo.sheet.SheetTable) sheet.getWorkbook();
            app.office.doc.view.ViewArea area = book.findViewArea(book.getSheetIndex());
            if (area == null) {
                area = book.createViewArea(book.getSheetIndex());
            }
            if (area != null) {
                area.setSheetId(sheet.getSheetId());
                // a sheet shown from outside the selected sheets becomes the only one selected
                int shown = book.indexOf(sheet);
                if (shown >= 0 && java.util.Arrays.stream(area.getIndices()).noneMatch(i -> i == shown)) {
                    book.setSelectedSheets(new int[] {shown});
                }
            }
        }
        this.topRow = 0;
        this.leftColumn = 0;
        this.anchorRow = -1;
        // each sheet keeps its own active cell and selection (setActiveCell hands them to the sheet)
        this.activeRow = sheet.getActiveRow();
        this.activeColumn = sheet.getActiveColumn();
        showKeptSelection(sheet);
        tabBar.rebuild();
        updateScrollBars();
        displayActiveCell();
        // the status bar's statistics are those of the shown sheet's selection
        if (context != null) {
            app.quick.status.calc.StatusCalc.update(context);
        }
    }

    /** Shows sheet {@code index}: cursor, scroll position and tabs follow. */
    public void showSheet(int index) {
        if (editingCell) {
            stopCellEdit();
        }
        this.sheetIndex = index;
        this.shownSheet = null;
        this.topRow = 0;
        this.leftColumn = 0;
        this.anchorRow = -1;
        this.moreRanges.clear();
        // each sheet keeps its own active cell and selection
        SheetModel sheet = getSheet();
        if (sheet != null) {
            this.activeRow = sheet.getActiveRow();
            this.activeColumn = sheet.getActiveColumn();
            showKeptSelection(sheet);
        }
        tabBar.rebuild();
        updateScrollBars();
        displayActiveCell();
    }

    /** The view kind given at creation: 0 for a work sheet, 1 for others. */
    public int getViewType() {
        return kind;
    }

    public Workbook getActiveWorkbook() {
        return workbook;
    }

    /** The sheet shown, looked up in the workbook by this view's index. */
    public SheetModel getSheet() {
        if (shownSheet != null) {
            return follow(shownSheet);
        }
        if (workbook == null) {
            return null;
        }
        // The view is made with the sheet's id (CommandHandler: 4096 | id << 16); getSheet(int) takes a position.
        SheetModel sheet = workbook.getSheetById(sheetIndex);
        return follow(sheet != null ? sheet : workbook.getActiveSheet());
    }

    /** The last sheet the view listens to (see {@link #selectionFollower}). */
    private SheetModel followedSheet;

    /**
     * Moves the cursor where a selection set on the shown sheet by the program (go to, find)
     * puts the sheet's active cell; such a change is fired with kind 32.
     */
    private final java.beans.PropertyChangeListener selectionFollower = e -> {
        if (Long.valueOf(32L).equals(e.getNewValue()) && e.getSource() == followedSheet) {
            showKeptSelection(followedSheet);
        }
    };

    /** Moves the cursor and the selected ranges to those the sheet keeps. */
    private void showKeptSelection(SheetModel s) {
        Vector ranges = s.getSelection();
        Object last = ranges == null || ranges.isEmpty() ? null : ranges.lastElement();
        if (last instanceof CellRange) {
            this.selector.selectRangeWithActive((CellRange) last, s.getActiveRow(), s.getActiveColumn(), true);
            // the ranges before it (go to a reference or name of several areas) as Ctrl adds them
            for (int i = 0; i < ranges.size() - 1; i++) {
                CellRange r = (CellRange) ranges.get(i);
                this.moreRanges.add(new int[] {r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn()});
            }
            if (ranges.size() > 1) {
                syncSelection();
                repaint();
            }
        } else if (s.getActiveRow() != activeRow || s.getActiveColumn() != activeColumn) {
            setActiveCell(0, s.getActiveRow(), s.getActiveColumn());
        }
    }

    private SheetModel follow(SheetModel sheet) {
        if (sheet != followedSheet && sheet instanceof emo.sheet.PivotContainer) {
            ((emo.sheet.PivotContainer) sheet).addListener(selectionFollower);
            followedSheet = sheet;
        }
        return sheet;
    }

    public SheetModel getSheetModel() {
        return getSheet();
    }

    public SheetModel getActiveSheet() {
        return getSheet();
    }

    public SheetModel getCurrentSheet() {
        return getSheet();
    }

    public String getSheetName() {
        SheetModel sheet = getSheet();
        return sheet == null ? null : String.valueOf(sheet.getName());
    }

    /** Kind 23 is the workbook of the view. */
    @Override
    public Object getObject(int kind, Object arg) {
        return kind == 23 ? getWorkbook() : null;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public AppContext getAppContext() {
        return context;
    }

    public AppContext getMainControl() {
        return context;
    }

    public AppContext getContext() {
        return context;
    }

    public AppContext getApplication() {
        return context;
    }

    public InputController getInputController() {
        return inputController;
    }

    public InputController getInput() {
        return inputController;
    }

    public CellInputHandler getMouseHandler() {
        return inputHandler;
    }

    /** The status bar of the view's input controller. */
    public StatusBar getStatusBar() {
        return inputController == null ? null : inputController.statusBar;
    }

    public SelectionOverlay getSelectionOverlay() {
        return selectionOverlay;
    }

    public CellDragController getDragController() {
        return dragController;
    }

    public PageButtonBar getPageBar() {
        return pageBar;
    }

    public SheetTabBar getTabBar() {
        return tabBar;
    }

    public SheetTabBar getSheetTabs() {
        return tabBar;
    }

    public void setViewLink(ViewLink link) {
        this.viewLink = link;
    }

    public ViewLink getViewLink() {
        return viewLink;
    }


    /** Repaints an area of the view; the canvas argument names the layer asking for it. */
    public void repaint(Object canvas, int x, int y, int width, int height, byte flags) {
        repaint(x, y, width, height);
    }

    public int getColumnAt(int pane, int x, boolean inPane) {
        return columnAtX(x);
    }

    private final Selector selector = new Selector();
    private final GridPane gridPane = new GridPane();
    private Rectangle dragLine;

    /** The selection commands of the view. */
    public Selector getSelector() {
        return selector;
    }

    /** The grid area of the view, which shows the drag line while rows or columns are resized. */
    public GridPane getGridPane() {
        return gridPane;
    }

    /** Selects ranges of cells: each command moves the view's cursor and selection. */
    public class Selector {
        /** Selects a range; with {@code keepActive} the active cell is its top-left corner. */
        public void selectRange(CellRange range, boolean keepActive) {
            if (range != null) {
                selectRangeWithActive(range, range.getStartRow(), range.getStartColumn(), keepActive);
            }
        }

        public void selectRangeWithActive(CellRange range, int row, int column, boolean keepActive) {
            moreRanges.clear();
            setBlock(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), row, column);
            ensureVisible(0, row, column);
            repaint();
            displayActiveCell();
        }

        /** The selected ranges: those added with Ctrl first, the block of the active cell last. */
        public CellRange[] getRanges() {
            int[] b = selectionBounds();
            CellRange[] ranges = new CellRange[moreRanges.size() + 1];
            for (int i = 0; i < moreRanges.size(); i++) {
                int[] m = moreRanges.get(i);
                ranges[i] = new CellRange(m[0], m[1], m[2], m[3]);
            }
            ranges[moreRanges.size()] = new CellRange(b[0], b[1], b[2], b[3]);
            return ranges;
        }

        public void setActiveCell(int row, int column) {
            SheetView.this.setActiveCell(0, row, column);
        }

        /** Extends the selection to whole rows. */
        public void selectRows() {
            int[] b = selectionBounds();
            // the ranges added with Ctrl take their whole rows too
            moreRanges.forEach(m -> { m[1] = 0; m[3] = MAX_COLUMN; });
            setBlock(b[0], 0, b[2], MAX_COLUMN, activeRow, activeColumn);
            repaint();
        }

        /** Extends the selection to whole columns. */
        public void selectColumns() {
            int[] b = selectionBounds();
            moreRanges.forEach(m -> { m[0] = 0; m[2] = MAX_ROW; });
            setBlock(0, b[1], MAX_ROW, b[3], activeRow, activeColumn);
            repaint();
        }

        /**
         * Moves the cursor to a corner of the selection: horizontally when {@code horizontal},
         * to the end given by the sign of {@code direction}.
         */
        public void moveToCorner(boolean horizontal, int direction) {
            int[] b = selectionBounds();
            int row = activeRow;
            int column = activeColumn;
            if (horizontal) {
                column = direction < 0 ? b[1] : b[3];
            } else if ((row == b[0]) == (column == b[1]) && b[1] != b[3] || b[0] == b[2]) {
                // Ctrl+.: the next corner of the block, clockwise
                column = column == b[1] ? b[3] : b[1];
            } else {
                row = row == b[0] ? b[2] : b[0];
            }
            if (hasSelection()) {
                setBlock(b[0], b[1], b[2], b[3], row, column);
            }
            activeRow = row;
            activeColumn = column;
            ensureVisible(0, row, column);
            repaint();
        }
    }

    /** The grid area: draws the resize line and holds tip windows. */
    public class GridPane {
        private final List<Object> windows = new ArrayList<>();

        /** Shows a drag line over the cells from (left, top) to (right, bottom) in pixels. */
        public void showDragLine(int flags, int top, int left, int right, int bottom) {
            dragLine = new Rectangle(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
            repaint();
        }

        public void hideDragLine() {
            dragLine = null;
            repaint();
        }

        public GridPane getWindowLayer() {
            return this;
        }

        public void addWindow(Object window) {
            windows.add(window);
        }

        public void removeWindow(Object window) {
            windows.remove(window);
        }
    }

    // ---- cursor and selection

    public int getActiveRow() {
        return activeRow;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    public int getActiveRow(int pane) {
        return activeRow;
    }

    public int getActiveColumn(int pane) {
        return activeColumn;
    }

    public int getActiveCol() {
        return activeColumn;
    }

    public int getCurrentRow() {
        return activeRow;
    }

    public int getCurrentColumn() {
        return activeColumn;
    }

    public int getSelectedRow() {
        return activeRow;
    }

    public int getSelectedColumn() {
        return activeColumn;
    }

    /**
     * Moves the cursor to a cell, clearing the extended selection, and scrolls it into view. The
     * pane comes first, as CellDragController calls it: setActiveCell(pane, row, column).
     */
    public void setActiveCell(int pane, int row, int column) {
        if (mouseMode == 7) {
            // the fill handle is dragged: the controller's cell is scrolled into view, and the
            // block stays the source the fill reads
            ensureVisible(pane, row, column);
            return;
        }
        activeRow = Math.max(0, Math.min(MAX_ROW, row));
        activeColumn = Math.max(0, Math.min(MAX_COLUMN, column));
        CellRange merged = getMergedRange(activeRow, activeColumn);
        if (merged != null) {
            // a merged area is one cell: its first cell is the active one
            activeRow = merged.getStartRow();
            activeColumn = merged.getStartColumn();
        }
        anchorRow = -1;
        anchorColumn = -1;
        moreRanges.clear();
        if (merged != null && (merged.getEndRow() > activeRow || merged.getEndColumn() > activeColumn)) {
            // the merged area is the selected block (the fill handle at its corner)
            anchorRow = merged.getEndRow();
            anchorColumn = merged.getEndColumn();
            block = new int[] {activeRow, activeColumn, anchorRow, anchorColumn};
        }
        SheetModel sheet = getSheet();
        if (sheet != null) {
            sheet.setActiveCell(activeRow, activeColumn);
        }
        syncSelection();
        ensureVisible(pane, activeRow, activeColumn);
        repaint();
        displayActiveCell();
        if (cellPopup != null) {
            // the in-cell list's arrow goes with the cell it was shown for (updateHint shows the new cell's)
            cellPopup.setEnabled(false);
        }
        if (sheet != null && sheet.getValidationRanges() != null && !sheet.getValidationRanges().isEmpty()) {
            // the input message and the list arrow of the data validation at the new cell
            app.sheet.validation.CellValidator.updateHint(this);
        }
    }

    public void selectCell(int pane, int row, int column) {
        setActiveCell(pane, row, column);
    }

    /** Extends the selection from the current anchor to the given cell. */
    void extendTo(int row, int column) {
        // the active cell stays; the block runs from it to the given cell, its moving end
        anchorRow = Math.max(0, Math.min(MAX_ROW, row));
        anchorColumn = Math.max(0, Math.min(MAX_COLUMN, column));
        block = new int[] {Math.min(activeRow, anchorRow), Math.min(activeColumn, anchorColumn),
                Math.max(activeRow, anchorRow), Math.max(activeColumn, anchorColumn)};
        syncSelection();
        ensureVisible(0, anchorRow, anchorColumn);
        repaint();
    }

    /** The moving end of the selected block (the active cell when no block is selected). */
    public int getSelectionEndRow() {
        return anchorRow < 0 ? activeRow : anchorRow;
    }

    public int getSelectionEndColumn() {
        return anchorRow < 0 ? activeColumn : anchorColumn;
    }

    /** Ranges selected before the current block, with Ctrl: {top, left, bottom, right} each. */
    private final List<int[]> moreRanges = new ArrayList<>();

    /**
     * Selects the block top..bottom, left..right with the active cell (row, column) in it; the
     * moving end of the block is the corner across from the active cell.
     */
    void setBlock(int top, int left, int bottom, int right, int row, int column) {
        activeRow = Math.max(0, Math.min(MAX_ROW, row));
        activeColumn = Math.max(0, Math.min(MAX_COLUMN, column));
        anchorRow = activeRow == top ? bottom : top;
        anchorColumn = activeColumn == left ? right : left;
        block = new int[] {top, left, bottom, right};
        if (top == bottom && left == right) {
            anchorRow = -1;
            anchorColumn = -1;
        }
        syncSelection();
    }

    /** The selected block {top, left, bottom, right} while anchorRow is not -1. */
    private int[] block;

    /** Adds a new range to the selection, as Ctrl with a click does: the cell becomes active. */
    public void addRange(int row, int column) {
        int[] b = selectionBounds();
        List<int[]> kept = new ArrayList<>(moreRanges);
        kept.add(b);
        setActiveCell(0, row, column);
        moreRanges.addAll(kept);
        syncSelection();
        repaint();
    }

    /** Tells the sheet which ranges are selected and which cell is active. */
    private void syncSelection() {
        SheetModel sheet = getSheet();
        if (sheet != null) {
            Vector ranges = new Vector();
            for (CellRange r : selector.getRanges()) {
                ranges.add(r);
            }
            sheet.setSelection(ranges, activeRow, activeColumn, false);
        }
        // the status bar's function (SUM, COUNT, ...) follows the selection
        if (context != null && context.inputBar != null && context.inputBar.getFunction() != null) {
            app.quick.status.calc.StatusCalc.update(context);
        } else if (sheet != null && inputController != null) {
            inputController.refreshSelection(getSelectedRanges(), sheet);
        }
    }

    public void setExtendSelection(boolean extend) {
        this.extendSelection = extend;
    }

    public boolean hasSelection() {
        return anchorRow >= 0 && (anchorRow != activeRow || anchorColumn != activeColumn);
    }

    /** Whether one of the ranges holds the row (with column, the column) of the index. */
    private static boolean covers(CellRange[] ranges, int index, boolean column) {
        for (CellRange s : ranges) {
            if (index >= (column ? s.getStartColumn() : s.getStartRow()) && index <= (column ? s.getEndColumn() : s.getEndRow())) {
                return true;
            }
        }
        return false;
    }

    /** The selected block as {top, left, bottom, right}. */
    int[] selectionBounds() {
        if (anchorRow >= 0 && block != null) {
            return block.clone();
        }
        int r0 = anchorRow < 0 ? activeRow : Math.min(anchorRow, activeRow);
        int r1 = anchorRow < 0 ? activeRow : Math.max(anchorRow, activeRow);
        int c0 = anchorRow < 0 ? activeColumn : Math.min(anchorColumn, activeColumn);
        int c1 = anchorRow < 0 ? activeColumn : Math.max(anchorColumn, activeColumn);
        return new int[] {r0, c0, r1, c1};
    }

    public void selectAll() {
        moreRanges.clear();
        setBlock(0, 0, MAX_ROW, MAX_COLUMN, activeRow, activeColumn);
        repaint();
    }

    public void clearSelection() {
        anchorRow = -1;
        anchorColumn = -1;
        repaint();
    }

    public void resetSelection() {
        clearSelection();
    }

    /** Shows the active cell's name and content in the formula bar. */
    public void displayActiveCell() {
        if (context == null) {
            return;
        }
        Object bar = context.formulaBar;
        if (bar instanceof FormulaBar) {
            Object value = arrayText(getCellValue(activeRow, activeColumn), activeRow, activeColumn, true);
            ((FormulaBar) bar).displayCell(activeRow, activeColumn, app.formula.FormulaWriter.valueText(value));
        }
        // the window's handler takes the object at the active cell as the commands' target
        if (context.getCurrentEvent() instanceof CommandHandler && ((CommandHandler) context.getCurrentEvent()).getView() == this) {
            ((CommandHandler) context.getCurrentEvent()).refreshState();
        }
    }

    // ---- geometry

    public float getZoom() {
        return zoom;
    }

    public float getZoomFactor() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom <= 0 ? 1.0f : zoom;
        if (viewState != null) {
            viewState.setScale(this.zoom);
        }
        // a cell being typed into keeps its editor over it, at the zoom
        layoutEditor();
        updateScrollBars();
    }

    /** A column's width in pixels at the zoom: the sheet's width (0 when hidden). */
    public int getColumnWidth(int column) {
        SheetModel sheet = getSheet();
        Integer w = sheet != null ? Integer.valueOf(sheet.getColumnWidth(column)) : columnWidths.get(column);
        return Math.round((w == null ? DEFAULT_COLUMN_WIDTH : w) * zoom);
    }

    /** A row's height in pixels at the zoom: the sheet's height (0 when hidden). */
    public int getRowHeight(int row) {
        SheetModel sheet = getSheet();
        Integer h = sheet != null ? Integer.valueOf(sheet.getRowHeight(row)) : rowHeights.get(row);
        return Math.round((h == null ? DEFAULT_ROW_HEIGHT : h) * zoom);
    }

    /** Sets the pixel width of a column (before zoom). */
    public void setColumnPixels(int column, int width) {
        columnWidths.put(column, Math.max(0, width));
        if (getSheet() != null) {
            getSheet().setColumnWidth(column, Math.max(0, width), true);
        }
        repaint();
    }

    /** Sets the pixel height of a row (before zoom). */
    public void setRowPixels(int row, int height) {
        rowHeights.put(row, Math.max(0, height));
        if (getSheet() != null) {
            getSheet().setRowHeight(row, Math.max(0, height), true);
        }
        repaint();
    }

    /**
     * The text a cell shows: a formula's result, a number in the cell's number format (the
     * numeric patterns: digits, grouping, decimals, percent, exponent, literal text; date and time
     * patterns through the date formatter).
     */
    public static String cellText(SheetModel sheet, int row, int column) {
        String s = markedText(sheet, row, column);
        return s == null ? null : s.replaceAll("\u0001.", "");
    }

    /** The text a cell shows, with a fill code "*x" kept as a mark before x (paintCell repeats x to fill the cell). */
    private static String markedText(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        if (v instanceof Formula && sheet.isShowFormulas()) {
            // Ctrl+` (the key dispatcher's 704): the formulas as typed
            return ((Formula) v).currentText(sheet, row, column);
        }
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        return markedText(sheet, row, column, v);
    }

    /** The text the cell shows for the value (a formula's result, F9's too) in its number format. */
    public static String valueText(SheetModel sheet, int row, int column, Object v) {
        String s = markedText(sheet, row, column, v);
        return s == null ? null : s.replaceAll("\u0001.", "");
    }

    private static String markedText(SheetModel sheet, int row, int column, Object v) {
        if (v == null) {
            return null;
        }
        CellStyle style = sheet.getCellStyle(row, column);
        String pattern = style == null ? null : style.numberFormat;
        Object number = v;
        if (!(number instanceof Number)) {
            try {
                // a text format ("@") shows a text as it is (00123)
                number = pattern == null || pattern.equals("@") ? null : Double.valueOf(v.toString().trim());
            } catch (NumberFormatException e) {
                number = null;
            }
        }
        for (String section : number == null && v instanceof String && pattern != null ? pattern.split(";") : new String[0]) {
            if (section.replaceAll("\"[^\"]*\"", "").contains("@")) {
                // the text section (the one holding @) writes the text where @ stands
                return java.util.regex.Pattern.compile("\"([^\"]*)\"|@").matcher(section).replaceAll(m -> java.util.regex.Matcher
                        .quoteReplacement(m.group(1) != null ? m.group(1) : (String) v));
            }
        }
        if (number instanceof Number && pattern != null && !"General".equalsIgnoreCase(pattern)
                && pattern.split(";")[0].replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|\\\\.", "").matches(".*[dmyhsDMYHS].*")) {
            // a date or time pattern: the serial as the date formatter writes it
            String date = new app.util.format.DateFormatter().format(((Number) number).doubleValue(), pattern);
            if (date != null) {
                return date;
            }
        }
        if (number instanceof Number && pattern != null && !pattern.isEmpty() && !"General".equalsIgnoreCase(pattern)
                && !pattern.replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|\\\\.", "").matches(".*[dmyhsDMYHS].*")) {
            try {
                // "_x" leaves the room of x: a space; the section for the number as TEXT writes it
                String p = pattern.replaceAll("_.", " ").replaceAll("\\*(.)", "\"\u0001$1\"");
                return app.formula.LookupFunctions.number(((Number) number).doubleValue(), p);
            } catch (IllegalArgumentException e) {
                // a pattern java cannot read: the plain value
            }
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !((Double) v).isInfinite()
                && Math.abs((Double) v) < 1e15) {
            return String.valueOf(((Double) v).longValue());
        }
        if (v instanceof app.media.insert.ClipPasteHelper) {
            // a media cell shows the media's name, a picture cell its name under the picture
            return ((app.media.insert.ClipPasteHelper) v).getName();
        }
        if (v instanceof app.cell.ChartValue) {
            return ((app.cell.ChartValue) v).getText();
        }
        return app.formula.FormulaWriter.valueText(v);
    }

    /** The fill colour of a style, or null for none. */
    static Color fillOf(CellStyle style) {
        if (style == null) {
            return null;
        }
        if (style.backgroundColor != null) {
            return style.backgroundColor;
        }
        if (style.filled && style.fillIndex >= 0) {
            return style.fillIndex < app.style.color.ColorPalette.colors.length
                    ? app.style.color.ColorPalette.colors[style.fillIndex] : new Color(style.fillIndex);
        }
        return null;
    }

    /** Draws a cell's fill, text (font, colour, alignment, line breaks) in rectangle r. */
    private void paintCell(Graphics2D g, SheetModel sheet, int row, int column, Rectangle r, int clipRight, Font base) {
        CellStyle style = sheet.getCellStyle(row, column);
        if (getWorkbook() instanceof emo.sheet.SheetTable && getWorkbook().getExtension("LIST") instanceof app.shape.ShapeList
                && ((app.shape.ShapeList) getWorkbook().getExtension("LIST")).getInfoAt(sheet, row, column) != null) {
            // a cell of a table over a range: the table's style under the cell's own
            style = ((emo.sheet.SheetTable) getWorkbook()).getEffectiveStyle(sheet, row, column, false);
        }
        if (app.conditional.ConditionalFormatting.hasRuleAt(sheet, row, column)) {
            // the cell as its conditional formatting rules show it
            style = app.conditional.ConditionalFormatting.getStyle(sheet, row, column);
        }
        Color fill = fillOf(style);
        if (fill != null) {
            g.setColor(fill);
            g.fillRect(r.x, r.y, r.width - 1, r.height - 1);
        }
        if (style != null && style.fillPattern > 1) {
            paintPattern(g, style.fillPattern, r);
        }
        if (app.cell.data.CommentStore.isMarkedCell(sheet, row, column)) {
            // a cell with a comment: a red mark in its top right corner
            g.setColor(Color.RED);
            g.fillPolygon(new int[] {r.x + r.width - 7, r.x + r.width - 1, r.x + r.width - 1}, new int[] {r.y, r.y, r.y + 6}, 3);
        }
        java.awt.Image picture = sheet.getCellValue(row, column) instanceof app.cell.ChartValue
                ? app.sheetdraw.DrawingLayerPainter.image((app.cell.ChartValue) sheet.getCellValue(row, column)) : null;
        if (picture != null) {
            // a picture cell shows its picture in the cell
            g.drawImage(picture, r.x, r.y, r.width - 1, r.height - 1, null);
            return;
        }
        if (sheet.getCellObject(row, column) instanceof app.layout.ChartHolder) {
            // a chart in a cell is painted in the cell by its renderer
            ((app.layout.ChartHolder) sheet.getCellObject(row, column)).getChart().paintAt(g, new Rectangle(r.x, r.y, r.width - 1, r.height - 1));
            return;
        }
        String s = markedText(sheet, row, column);
        if (s == null || s.isEmpty() || r.width <= 0) {
            // a hidden column's text is not shown
            return;
        }
        // a text runs on over the empty cells to its right only
        int spill = r.x + r.width;
        for (int c = column + 1; spill < clipRight && c <= MAX_COLUMN && sheet.getCellValue(row, c) == null; c++) {
            spill += getColumnWidth(c);
        }
        clipRight = Math.min(clipRight, spill);
        Font font = base;
        if (style != null) {
            int f = (style.bold ? Font.BOLD : 0) | (style.italic ? Font.ITALIC : 0);
            font = style.fontName != null ? new Font(style.fontName, f, base.getSize()) : base.deriveFont(f);
            if (style.fontSize > 0) {
                font = font.deriveFont(f, style.fontSize * zoom * 12f / 11f);
            }
        }
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        Object v = sheet.getCellValue(row, column);
        if (v instanceof Formula && !sheet.isShowFormulas()) {
            v = ((Formula) v).getValue();
        }
        int align = style == null ? 0 : style.horizontalAlign;
        boolean number = v instanceof Number;
        int mark = s.indexOf('\u0001');
        if (number && mark < 0 && fm.stringWidth(s) > r.width - 6) {
            // a number wider than its cell: rounded (General) or #### in the painted font
            CellStyle fit = style == null ? new CellStyle() : (CellStyle) style.clone();
            fit.font = font;
            s = app.ss.util.format.CellLookup.format(row, v, fit, app.ss.util.format.CellLookup.getFormatContext(sheet, style), r.width - 6, false).getText();
        }
        if (mark >= 0 && mark + 1 < s.length()) {
            // "*x": x repeated over the room the text leaves in the cell
            String rest = s.substring(0, mark) + s.substring(mark + 2);
            int n = Math.max(0, (r.width - 6 - fm.stringWidth(rest)) / Math.max(1, fm.charWidth(s.charAt(mark + 1))));
            s = s.substring(0, mark) + String.valueOf(s.charAt(mark + 1)).repeat(n) + s.substring(mark + 2);
        }
        String[] lines = s.split("\n", -1);
        if (style != null && style.wrapText) {
            lines = wrapLines(lines, fm, r.width - 6);
        }
        Shape clip = g.getClip();
        g.clipRect(r.x, r.y, (number || align != 0 || lines.length > 1 ? r.width : clipRight - r.x), r.height);
        g.setColor(style != null && style.fontColor != null ? style.fontColor : Color.BLACK);
        if (number && style != null && style.numberFormat != null) {
            // the colour code of the number's section ([Red]) paints its text
            String[] sections = style.numberFormat.split(";");
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("(?i)\\[(black|blue|cyan|green|magenta|red|white|yellow)\\]")
                    .matcher(sections[app.formula.LookupFunctions.section(((Number) v).doubleValue(), sections)]);
            if (code.find()) {
                g.setColor(new Color[] {Color.BLACK, Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE,
                    Color.YELLOW}[java.util.Arrays.asList("black", "blue", "cyan", "green", "magenta", "red", "white", "yellow")
                    .indexOf(code.group(1).toLowerCase())]);
            }
        }
        int lineHeight = fm.getHeight();
        int y0 = lines.length > 1 ? r.y + 2 + fm.getAscent()
                : r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2;
        if (style != null && style.verticalAlignSet) {
            // 0 top, 1 center, 2 bottom (CellFormatActions)
            int textHeight = lines.length * lineHeight;
            y0 = style.verticalAlign == 0 ? r.y + 2 + fm.getAscent()
                    : style.verticalAlign == 1 ? r.y + (r.height - textHeight) / 2 + fm.getAscent()
                    : r.y + r.height - 3 - textHeight + fm.getAscent();
        }
        int indent = style == null ? 0 : style.indent * 9;
        for (int i = 0; i < lines.length; i++) {
            int tw = fm.stringWidth(lines[i]);
            int tx = align == 3 || align == 0 && number ? r.x + r.width - 3 - tw - (align == 3 ? indent : 0)
                    : align == 2 ? r.x + (r.width - tw) / 2 : r.x + 3 + indent;
            int ty = y0 + i * lineHeight;
            g.drawString(lines[i], tx, ty);
            if (style != null && style.underline != 0) {
                g.drawLine(tx, ty + 1, tx + tw, ty + 1);
                if (style.underline == 2) {
                    // double underline
                    g.drawLine(tx, ty + 3, tx + tw, ty + 3);
                }
            }
            if (style != null && style.strike != 0) {
                // strikethrough (Ctrl+5)
                g.drawLine(tx, ty - fm.getAscent() / 3, tx + tw, ty - fm.getAscent() / 3);
            }
        }
        g.setClip(clip);
    }

    /** The fill pattern's lines over the cell: 2 gray dots, 5 horizontal, 6 vertical, 8 diagonal stripes, 9 crosshatch. */
    private static void paintPattern(Graphics2D g, int pattern, Rectangle r) {
        Graphics2D p = (Graphics2D) g.create(r.x, r.y, r.width - 1, r.height - 1);
        p.setColor(Color.DARK_GRAY);
        for (int i = 0; i < r.width + r.height; i += 4) {
            if (pattern == 2) {
                for (int y = (i / 4) % 2 * 2; y < r.height; y += 4) {
                    p.fillRect(i, y, 1, 1);
                }
            }
            if (pattern == 5) {
                p.drawLine(0, i, r.width, i);
            }
            if (pattern == 6) {
                p.drawLine(i, 0, i, r.height);
            }
            if (pattern == 8 || pattern == 9) {
                p.drawLine(i, 0, i - r.height, r.height);
            }
            if (pattern == 9) {
                p.drawLine(i - r.height, 0, i, r.height);
            }
        }
        p.dispose();
    }

    /** The lines broken at spaces (or within a word too long) to fit the width. */
    public static String[] wrapLines(String[] lines, FontMetrics fm, int width) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String line : lines) {
            String rest = line;
            while (fm.stringWidth(rest) > width && rest.length() > 1) {
                int end = rest.length() - 1;
                while (end > 1 && fm.stringWidth(rest.substring(0, end)) > width) {
                    end--;
                }
                int space = rest.lastIndexOf(' ', end);
                int cut = space > 0 ? space : end;
                out.add(rest.substring(0, cut));
                rest = rest.substring(space > 0 ? cut + 1 : cut);
            }
            out.add(rest);
        }
        return out.toArray(new String[0]);
    }

    /**
     * Draws the borders a cell's style gives it: a side set (hasTop ...) with a type of 0 or more
     * (-1 none), its width and colour; the diagonals alike.
     */
    private void paintBorders(Graphics2D g, CellStyle style, Rectangle r) {
        if (style == null) {
            return;
        }
        int x0 = r.x - 1;
        int y0 = r.y - 1;
        int x1 = r.x + r.width - 1;
        int y1 = r.y + r.height - 1;
        if (style.hasTop ? style.topType >= 0 : style.topType > 0) {
            borderLine(g, style.topType, style.topWidth, style.topColor, x0, y0, x1, y0);
        }
        if (style.hasBottom ? style.bottomType >= 0 : style.bottomType > 0) {
            borderLine(g, style.bottomType, style.bottomWidth, style.bottomColor, x0, y1, x1, y1);
        }
        if (style.hasLeft ? style.leftType >= 0 : style.leftType > 0) {
            borderLine(g, style.leftType, style.leftWidth, style.leftColor, x0, y0, x0, y1);
        }
        if (style.hasRight ? style.rightType >= 0 : style.rightType > 0) {
            borderLine(g, style.rightType, style.rightWidth, style.rightColor, x1, y0, x1, y1);
        }
        if (style.hasDiagonalDown && style.diagonalDownType >= 0) {
            borderLine(g, style.diagonalDownType, style.diagonalDownWidth, style.diagonalDownColor, x0, y0, x1, y1);
        }
        if (style.hasDiagonalUp && style.diagonalUpType >= 0) {
            borderLine(g, style.diagonalUpType, style.diagonalUpWidth, style.diagonalUpColor, x0, y1, x1, y0);
        }
    }

    /**
     * One border line: types 2 medium and 5 thick are wider, 3 dashed, 4 dotted, 6 double; a
     * width above one point widens it.
     */
    private static void borderLine(Graphics2D g, int type, float width, Color color, int x0, int y0, int x1, int y1) {
        g.setColor(color != null ? color : Color.BLACK);
        float w = Math.max(width, type == 2 ? 2f : type == 5 ? 3f : 1f);
        float[] dash = type == 3 ? new float[] {4f, 2f} : type == 4 ? new float[] {1f, 2f} : null;
        g.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        if (type == 6) {
            // double: two thin lines beside the edge
            int dx = y0 == y1 ? 0 : 1;
            int dy = y0 == y1 ? 1 : 0;
            g.setStroke(new BasicStroke(1f));
            g.drawLine(x0 - dx, y0 - dy, x1 - dx, y1 - dy);
            g.drawLine(x0 + dx, y0 + dy, x1 + dx, y1 + dy);
        } else {
            g.drawLine(x0, y0, x1, y1);
        }
        g.setStroke(new BasicStroke(1f));
    }

    public int getColumnPixels(int column) {
        return getColumnWidth(column);
    }

    public int getRowPixels(int row) {
        return getRowHeight(row);
    }

    /** Height of the grid area: the view less the tab row. */
    int gridHeight() {
        return Math.max(0, getHeight() - TAB_HEIGHT);
    }

    /** Width of the grid area: the view less the vertical scroll bar. */
    int gridWidth() {
        return Math.max(0, getWidth() - vBar.getPreferredSize().width);
    }

    @Override
    public void doLayout() {
        // the tabs take the left half of the bottom row, the horizontal scroll bar the rest
        tabBar.setBounds(0, gridHeight(), getWidth() / 2, TAB_HEIGHT);
        hBar.setBounds(getWidth() / 2, gridHeight(), getWidth() - getWidth() / 2, TAB_HEIGHT);
        vBar.setBounds(gridWidth(), 0, getWidth() - gridWidth(), gridHeight());
        layoutEditor();
        updateScrollBars();
    }

    public int getHeaderHeight() {
        return (getSheet() != null && !getSheet().isHeadingVisible() ? 0 : Math.round(HEADER_HEIGHT * zoom)) + pageBarStrip(columnBar);
    }

    public int getHeaderWidth() {
        return (getSheet() != null && !getSheet().isHeadingVisible() ? 0 : Math.round(HEADER_WIDTH * zoom)) + pageBarStrip(pageBar);
    }

    public int getOriginX() {
        return getHeaderWidth();
    }

    public int getOriginY() {
        return getHeaderHeight();
    }

    /** X of the left edge of a column in view coordinates (negative when scrolled out). */
    public int getColumnX(int pane, int column, boolean inPane) {
        int x = getHeaderWidth();
        if (column >= leftColumn) {
            for (int c = leftColumn; c < column; c++) {
                x += getColumnWidth(c);
            }
        } else {
            for (int c = column; c < leftColumn; c++) {
                x -= getColumnWidth(c);
            }
        }
        return x;
    }

    /** Y of the top edge of a row in view coordinates (negative when scrolled out). */
    public int getRowY(int pane, int row, boolean inPane) {
        int y = getHeaderHeight();
        if (row >= topRow) {
            for (int r = topRow; r < row; r++) {
                y += getRowHeight(r);
            }
        } else {
            for (int r = row; r < topRow; r++) {
                y -= getRowHeight(r);
            }
        }
        return y;
    }

    public int columnPosition(int pane, int column) {
        return getColumnX(pane, column, true);
    }

    public int rowPosition(int pane, int row) {
        return getRowY(pane, row, true);
    }

    /** The column under x, or -1 over the row header. */
    public int columnAtX(int x) {
        if (x < getHeaderWidth()) {
            return -1;
        }
        int cx = getHeaderWidth();
        int c = leftColumn;
        while (c < MAX_COLUMN && cx + getColumnWidth(c) <= x) {
            cx += getColumnWidth(c);
            c++;
        }
        return c;
    }

    /** The row under y, or -1 over the column header. */
    public int rowAtY(int y) {
        if (y < getHeaderHeight()) {
            return -1;
        }
        int cy = getHeaderHeight();
        int r = topRow;
        while (r < MAX_ROW && cy + getRowHeight(r) <= y) {
            cy += getRowHeight(r);
            r++;
        }
        return r;
    }

    public int columnAtX(int pane, int x, boolean inPane) {
        return columnAtX(x);
    }

    public int rowAtY(int pane, int y, boolean inPane) {
        return rowAtY(y);
    }

    public int columnAt(int pane, int x, boolean inPane) {
        return columnAtX(x);
    }

    public int rowAt(int pane, int y, boolean inPane) {
        return rowAtY(y);
    }

    public int getColumnAt(int x) {
        return columnAtX(x);
    }

    public int getRowAt(int pane, int y, boolean inPane) {
        return rowAtY(y);
    }

    public int getRowAt(int y) {
        return rowAtY(y);
    }

    public int toColumn(int x) {
        return columnAtX(x);
    }

    public int toRow(int y) {
        return rowAtY(y);
    }

    public Rectangle getCellBounds(int row, int column) {
        int x = getColumnX(0, column, true);
        int y = getRowY(0, row, true);
        return new Rectangle(x, y, getColumnWidth(column), getRowHeight(row));
    }

    public Rectangle getCellBounds(int pane, int row, int column, boolean inPane) {
        return getCellBounds(row, column);
    }

    public Rectangle getCellRect(int row, int column) {
        return getCellBounds(row, column);
    }

    public Rectangle getCellRect(int pane, int row, int column, boolean inPane) {
        return getCellBounds(row, column);
    }

    public Rectangle getCellRect(Rectangle rect, int pane, int column, int row, boolean inPane) {
        Rectangle r = getCellBounds(row, column);
        if (rect == null) {
            return r;
        }
        rect.setBounds(r);
        return rect;
    }

    public Rectangle getRectangle(int row1, int column1, int row2, int column2) {
        Rectangle a = getCellBounds(Math.min(row1, row2), Math.min(column1, column2));
        Rectangle b = getCellBounds(Math.max(row1, row2), Math.max(column1, column2));
        return a.union(b);
    }

    public int getTopRow(int pane) {
        return topRow;
    }

    public int getLeftColumn(int pane) {
        return leftColumn;
    }

    public int getFirstRow(int pane) {
        return topRow;
    }

    public int getFirstColumn(int pane) {
        return leftColumn;
    }

    public int getFirstVisibleRow(int pane) {
        return topRow;
    }

    public int getFirstVisibleColumn(int pane) {
        return leftColumn;
    }

    public int firstRowOfPane(int pane) {
        return topRow;
    }

    public int firstColumnOfPane(int pane) {
        return leftColumn;
    }

    /** The last row at least partly visible. */
    public int getBottomRow(int pane) {
        int h = Math.max(gridHeight(), 1);
        int y = getHeaderHeight();
        int r = topRow;
        while (r < MAX_ROW && y + getRowHeight(r) < h) {
            y += getRowHeight(r);
            r++;
        }
        return r;
    }

    /** The last column at least partly visible. */
    public int getRightColumn(int pane) {
        int w = Math.max(gridWidth(), 1);
        int x = getHeaderWidth();
        int c = leftColumn;
        while (c < MAX_COLUMN && x + getColumnWidth(c) < w) {
            x += getColumnWidth(c);
            c++;
        }
        return c;
    }

    public int getLastVisibleRow(int pane) {
        return getBottomRow(pane);
    }

    public int getLastVisibleColumn(int pane) {
        return getRightColumn(pane);
    }

    public int getViewWidth(int pane) {
        return Math.max(0, gridWidth() - getHeaderWidth());
    }

    public int getViewHeight(int pane) {
        return Math.max(0, gridHeight() - getHeaderHeight());
    }

    public int getVisibleWidth(int pane, boolean withHeader) {
        return withHeader ? gridWidth() : getViewWidth(pane);
    }

    public int getVisibleHeight(int pane, boolean withHeader) {
        return withHeader ? gridHeight() : getViewHeight(pane);
    }


    public int getPaneFirstRow(int pane) {
        return topRow;
    }

    public int getPaneFirstColumn(int pane) {
        return leftColumn;
    }

    public int getPaneLastRow(int pane) {
        return getBottomRow(pane);
    }

    public int getPaneLastColumn(int pane) {
        return getRightColumn(pane);
    }

    public int getLastRow(int pane) {
        return getBottomRow(pane);
    }

    public int getLastColumn(int pane) {
        return getRightColumn(pane);
    }

    public int getScrollRow() {
        return topRow;
    }

    public int getScrollColumn() {
        return leftColumn;
    }

    public int xOfColumn(int pane, int column, boolean inPane) {
        return getColumnX(pane, column, inPane);
    }

    public int yOfRow(int pane, int row, boolean inPane) {
        return getRowY(pane, row, inPane);
    }

    /** Width in pixels of the cell area of a pane, with or without the header. */
    public int getAreaWidth(int pane, boolean withHeader) {
        return getVisibleWidth(pane, withHeader);
    }

    public int getAreaHeight(int pane, boolean withHeader) {
        return getVisibleHeight(pane, withHeader);
    }

    /** Puts a cell's bounds into {@code rect} (a new one when null) and returns it. */
    public Rectangle fillCellBounds(Rectangle rect, int pane, int row, int column, boolean inPane) {
        Rectangle r = rect == null ? new Rectangle() : rect;
        r.setBounds(getCellBounds(row, column));
        return r;
    }

    public void select(int row, int column) {
        setActiveCell(0, row, column);
    }

    public void select(CellRange range) {
        selector.selectRange(range, true);
    }

    public void extendSelection(int row, int column) {
        extendTo(row, column);
    }

    public void selectSheet(int index) {
        showSheet(index);
    }

    public void refreshCell(int row, int column, int pane) {
        repaint(getCellBounds(row, column));
    }

    public void repaintRegion(int x, int y, int width, int height) {
        repaint(x, y, width, height);
    }

    public void repaintRegion(int x, int y, int width, int height, int pane, byte flags) {
        repaint(x, y, width, height);
    }

    public void repaintPaneRegion(int pane, int x, int y, int width, int height, byte flags) {
        repaint(x, y, width, height);
    }

    public void beginEdit() {
        startEditing(activeRow, activeColumn, (MouseEvent) null);
    }

    public void finishEditing() {
        stopCellEdit();
    }

    public CellInputHandler getInputHandler() {
        return inputHandler;
    }


    private final ChartSelection chartSelection = new ChartSelection();

    /** The chart selected in the view for editing, if any. */
    public ChartSelection getChartSelection() {
        return chartSelection;
    }

    /** Which chart of the sheet is selected for editing. */
    public class ChartSelection {
        private Object chart;

        public boolean isSelected() {
            return chart != null;
        }

        public Object getChart() {
            return chart;
        }

        public void select(Object chart) {
            this.chart = chart;
            repaint();
        }

        public void stopChartEdit() {
            chart = null;
            repaint();
        }
    }


    /** Horizontal scroll offset in pixels: the width of the columns left of the first shown. */
    public int getScrollX() {
        int x = 0;
        for (int c = 0; c < leftColumn; c++) {
            x += getColumnWidth(c);
        }
        return x;
    }

    /** Vertical scroll offset in pixels: the height of the rows above the first shown. */
    public int getScrollY() {
        int y = 0;
        for (int r = 0; r < topRow; r++) {
            y += getRowHeight(r);
        }
        return y;
    }

    public int getScrollX(int pane) {
        return getScrollX();
    }

    public int getScrollY(int pane) {
        return getScrollY();
    }


    /** The pane that holds the sheet: the view itself. */
    public SheetView getSheetPane() {
        return this;
    }

    /** The size in pixels of a cell. */
    public Dimension getCellSize(int row, int column) {
        return new Dimension(getColumnWidth(column), getRowHeight(row));
    }


    private int stateFlags;
    private int lockFlags;

    /** Sets state bits; a negative argument (~bits) clears the bits it leaves out. */
    public void changeState(int state) {
        if (state < 0) {
            stateFlags &= state;
        } else {
            stateFlags |= state;
        }
    }

    public boolean hasState(int state) {
        return (stateFlags & state) == state;
    }

    public void setStateFlag(int state) {
        changeState(state);
    }

    public boolean hasStateFlag(int state) {
        return hasState(state);
    }

    public void setLockFlag(int flag) {
        if (flag < 0) {
            lockFlags &= flag;
        } else {
            lockFlags |= flag;
        }
    }

    public boolean hasLockFlag(int flag) {
        return (lockFlags & flag) == flag;
    }

    public int rowInPane(int pane, int y, boolean inPane) {
        return rowAtY(y);
    }

    public int columnInPane(int pane, int x, boolean inPane) {
        return columnAtX(x);
    }

    /** Width in pixels of the columns from {@code first} to {@code last}. */
    public int getColumnsWidth(int first, int last) {
        int w = 0;
        for (int c = Math.min(first, last); c <= Math.max(first, last) && c <= MAX_COLUMN; c++) {
            w += getColumnWidth(c);
        }
        return w;
    }

    /** Height in pixels of the rows from {@code first} to {@code last}. */
    public int getRowsHeight(int first, int last) {
        int h = 0;
        for (int r = Math.min(first, last); r <= Math.max(first, last) && r <= MAX_ROW; r++) {
            h += getRowHeight(r);
        }
        return h;
    }

    /** X of a column from the left edge of the cell area. */
    public int getColumnOffset(int column) {
        return getColumnX(0, column, true) - getHeaderWidth();
    }

    public int getRangeStartRow(int index) {
        return selectionBounds()[0];
    }

    public int getRangeStartColumn(int index) {
        return selectionBounds()[1];
    }

    public int getRangeEndRow(int index) {
        return selectionBounds()[2];
    }

    public int getRangeEndColumn(int index) {
        return selectionBounds()[3];
    }

    /** 0 for a block of cells, 1 for whole rows, 2 for whole columns, 3 for the whole sheet. */
    public int getSelectionKind(boolean active) {
        int[] b = selectionBounds();
        boolean rows = b[1] == 0 && b[3] >= MAX_COLUMN;
        boolean columns = b[0] == 0 && b[2] >= MAX_ROW;
        return rows && columns ? 3 : rows ? 1 : columns ? 2 : 0;
    }

    public boolean canDragSelection() {
        return !editingCell;
    }

    public void setSelection(CellRange range) {
        selector.selectRange(range, true);
    }

    /** Selects the ranges of the list (the others as Ctrl adds them, the last one's first cell active). */
    public void setSelection(Vector ranges) {
        if (ranges != null && !ranges.isEmpty() && ranges.get(0) instanceof CellRange) {
            selector.selectRange((CellRange) ranges.get(0), true);
            for (int i = 1; i < ranges.size(); i++) {
                CellRange r = (CellRange) ranges.get(i);
                addRange(r.getStartRow(), r.getStartColumn());
                extendTo(r.getEndRow(), r.getEndColumn());
            }
        }
    }

    public void setSelections(Vector ranges) {
        setSelection(ranges);
    }

    public void updateSelection(Vector ranges) {
        setSelection(ranges);
    }

    public void selectRange(CellRange range) {
        selector.selectRange(range, true);
    }

    public void setRange(CellRange range) {
        selector.selectRange(range, true);
    }

    /** Extends the selection to the cell, row first as setActiveCell (RangeSearch puts the found cell so). */
    public void updateSelectionRange(int pane, int row, int column) {
        extendTo(row, column);
    }

    /** Shows the sheet of the tab at {@code index}. */
    public void activateSheetAt(int index) {
        tabBar.selectSheet(index);
    }

    public void stopChartEdit() {
        chartSelection.stopChartEdit();
    }

    /** Ends the cell edit, keeping what was typed. */
    public void releaseEditing() {
        stopCellEdit();
    }

    public void focusSheet() {
        requestFocusInWindow();
    }

    /** Inserts a new sheet before the given one (at the end when null) and shows it. */
    public void insertSheet(SheetModel sheet) {
        Workbook book = getWorkbook();
        SheetModel added = book == null ? null : book.addSheetAt(sheet == null ? -1 : book.getSheetIndex(sheet));
        tabBar.rebuild();
        if (added != null) {
            tabBar.selectSheet(added);
        }
    }

    public void closeSheet(int index) {
        tabBar.rebuild();
        repaint();
    }

    public void scrollToSheet(int index) {
        tabBar.repaint();
    }

    /** Tells the view that a sheet of its workbook changed: tabs and cells are drawn again. */
    public void notifySheetChanged(int index) {
        tabBar.rebuild();
        repaint();
    }

    public void refreshSelection() {
        repaint();
    }

    public void refreshObjects() {
        repaint();
    }

    public void refreshShapes() {
        repaint();
    }

    public void updateLayout() {
        revalidate();
        repaint();
    }

    public void relayout() {
        updateLayout();
    }

    /**
     * Sets the scroll bars to the top row and left column and to the rows and columns shown; their
     * range is the used area or what is shown, with a page more to scroll on into.
     */
    public void updateScrollBars() {
        SheetModel sheet = getSheet();
        setBar(vBar, topRow, getBottomRow(0) - topRow, sheet == null ? 0 : sheet.getLastRow() + 1, MAX_ROW + 1);
        setBar(hBar, leftColumn, getRightColumn(0) - leftColumn, sheet == null ? 0 : sheet.getLastColumn() + 1, MAX_COLUMN + 1);
        repaint();
    }

    /** A scroll bar moved (dragged or clicked): the view scrolls to it; a drag let go sets the bars' ranges again. */
    private void barMoved(java.awt.event.AdjustmentEvent e) {
        if (e.getSource() == vBar && vBar.getValue() != topRow) {
            scrollTo(0, vBar.getValue(), leftColumn);
        } else if (e.getSource() == hBar && hBar.getValue() != leftColumn) {
            scrollTo(0, topRow, hBar.getValue());
        } else if (!e.getValueIsAdjusting()) {
            updateScrollBars();
        }
    }

    /** One bar: at the first shown, its extent the count shown; the range is kept while its thumb is dragged. */
    private static void setBar(javax.swing.JScrollBar bar, int first, int shown, int used, int limit) {
        shown = Math.max(1, shown);
        if (!bar.getValueIsAdjusting()) {
            bar.setValues(first, shown, 0, Math.min(limit, Math.max(used, first + shown) + shown));
        }
        bar.setBlockIncrement(shown);
    }

    public void repaintEditor() {
        inlineEditor.repaint();
    }

    public void refreshEditor() {
        layoutEditor();
        inlineEditor.repaint();
    }

    public void resetEditor() {
        cancelEditing();
    }

    // ---- scrolling

    /** Scrolls so that the given row and column are the first shown. */
    public void scrollTo(int pane, int row, int column) {
        topRow = Math.max(0, Math.min(MAX_ROW, row));
        leftColumn = Math.max(0, Math.min(MAX_COLUMN, column));
        layoutEditor();
        updateScrollBars();
    }

    public void scroll(int pane, int rows, int columns) {
        scrollBy(pane, rows, columns);
    }

    /** Scrolls by a number of columns and rows; tells whether the position changed. */
    public boolean scrollBy(int pane, int rows, int columns) {
        int oldTop = topRow;
        int oldLeft = leftColumn;
        scrollTo(pane, topRow + rows, leftColumn + columns);
        return oldTop != topRow || oldLeft != leftColumn;
    }

    /** Keeps the point where the middle button turned auto-scroll on (getScrollOrigin). */
    public void setScrollOrigin(int x, int y) {
        scrollOrigin = new Point(x, y);
    }

    /** Scrolls the least needed to show a cell. */
    public void ensureVisible(int pane, int row, int column) {
        // Walks only the shown rows and columns, then back from the cell: a far cell (Ctrl+Down
        // to the last row) costs no more than a near one.
        if (row < topRow) {
            topRow = row;
        } else if (gridHeight() > 0) {
            int y = getHeaderHeight();
            int r = topRow;
            while (r < row && y + getRowHeight(r) <= gridHeight()) {
                y += getRowHeight(r);
                r++;
            }
            if (r == row && y + getRowHeight(row) > gridHeight() || r < row) {
                int used = getRowHeight(row);
                int top = row;
                while (top > topRow && used + getRowHeight(top - 1) <= gridHeight() - getHeaderHeight()) {
                    used += getRowHeight(top - 1);
                    top--;
                }
                topRow = top;
            }
        }
        if (column < leftColumn) {
            leftColumn = column;
        } else if (gridWidth() > 0) {
            int x = getHeaderWidth();
            int c = leftColumn;
            while (c < column && x + getColumnWidth(c) <= gridWidth()) {
                x += getColumnWidth(c);
                c++;
            }
            if (c == column && x + getColumnWidth(column) > gridWidth() || c < column) {
                int used = getColumnWidth(column);
                int left = column;
                while (left > leftColumn && used + getColumnWidth(left - 1) <= gridWidth() - getHeaderWidth()) {
                    used += getColumnWidth(left - 1);
                    left--;
                }
                leftColumn = left;
            }
        }
        layoutEditor();
        updateScrollBars();
    }

    public void scrollToCell(int pane, int row, int column) {
        ensureVisible(pane, row, column);
    }

    // ---- cell content

    /** The value stored in a cell of the shown sheet. */
    public Object getCellValue(int row, int column) {
        SheetModel sheet = getSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getCellValue(row, column);
    }

    public Object getCellObject(int row, int column) {
        return getCellValue(row, column);
    }

    // ---- editing

    public boolean isEditing() {
        return editingCell;
    }

    public boolean isCellEditing() {
        return editingCell;
    }

    public boolean isEditorActive() {
        return editingCell;
    }

    public void setEditing(boolean editing) {
        if (editing && !editingCell) {
            startEditing(activeRow, activeColumn, (MouseEvent) null);
        } else if (!editing && editingCell) {
            cancelEditing();
        }
    }

    public void setCellEditing(boolean editing) {
        setEditing(editing);
    }

    public int getEditRow() {
        return editRow;
    }

    public int getEditColumn() {
        return editColumn;
    }

    public int getEditingRow() {
        return editRow;
    }

    public int getEditingColumn() {
        return editColumn;
    }

    public Object getEditingComponent() {
        return editingCell ? inlineEditor : null;
    }

    /** Opens the in-place editor on a cell, holding the cell's current text; tells it opened. */
    public boolean startEditing(int row, int column, MouseEvent event) {
        if (editingCell) {
            stopCellEdit();
        }
        // A locked cell of a protected sheet is not edited
        SheetModel protectedSheet = getSheet();
        if (protectedSheet != null && protectedSheet.isProtected()
                && app.chart.util.ProtectionUtil.checkEditable(protectedSheet, row, column, true) == null) {
            emo.system.MessageBox.show("w11392");
            return false;
        }
        activeRow = row;
        activeColumn = column;
        editRow = row;
        editColumn = column;
        ensureVisible(0, row, column);
        Object value = arrayText(getCellValue(row, column), row, column, false);
        // a number as the formula bar shows it (10, not 10.0)
        inlineEditor.setText(app.formula.FormulaWriter.valueText(value));
        inlineEditor.setCaretPosition(inlineEditor.getDocument().getLength());
        editingCell = true;
        notifyHeld(row, column);
        if (inputController != null) {
            inputController.setEditing(true);
            // typing starts the Enter mode (the arrows enter the text and move), a double click the Edit mode
            inputController.setMode(event != null ? 1 : 0);
            inputController.setInputting(getSheet(), true);
        }
        layoutEditor();
        inlineEditor.setVisible(true);
        inlineEditor.requestFocusInWindow();
        return true;
    }

    public boolean startEditing(int row, int column, Object event) {
        return startEditing(row, column, event instanceof MouseEvent ? (MouseEvent) event : null);
    }

    /** Makes a cell the active one; tells whether the cursor moved. */
    public boolean activateCell(int row, int column, MouseEvent event) {
        boolean moved = row != activeRow || column != activeColumn;
        setActiveCell(0, row, column);
        return moved;
    }

    private void layoutEditor() {
        if (editingCell) {
            Rectangle r = getCellBounds(editRow, editColumn);
            inlineEditor.setBounds(r.x - 1, r.y - 1, Math.max(r.width + 2, 60), r.height + 2);
            // the typed text at the size the cells are painted in (the zoom)
            inlineEditor.setFont(getFont().deriveFont(12f * zoom));
        }
    }

    /** The text being typed in the cell editor, or null when not editing. */
    public String getEditingText() {
        return editingCell ? inlineEditor.getText() : null;
    }

    /** Sets the text of the cell editor, opening it on the active cell when it is closed. */
    public void setEditingText(String text) {
        if (!editingCell) {
            startEditing(activeRow, activeColumn, (MouseEvent) null);
        }
        inlineEditor.setText(text);
        inlineEditor.setCaretPosition(inlineEditor.getDocument().getLength());
    }

    /** Stores the edited text into the cell and closes the editor. */
    public void stopCellEdit() {
        stopCellEdit(0);
    }

    /**
     * Stores the edited text and closes the editor; mode 2 (Ctrl+Shift+Enter) enters it as an
     * array formula over the selected range (SheetTable.commitInput's mode).
     */
    public void stopCellEdit(int mode) {
        if (!editingCell) {
            return;
        }
        String text = inlineEditor.getText();
        // Data validation checks the entry first: -1 (stop alert, or cancel) drops it, 1 (warning
        // answered No) keeps the editor open on it, 0 lets it through.
        int checked = getSheet() == null ? 0
                : app.sheet.validation.CellValidator.validateInput(this, getSheet(), text, editRow, editColumn);
        if (checked == 1) {
            return;
        }
        closeEditor();
        if (checked == -1) {
            repaint();
            return;
        }
        SheetModel sheet = getSheet();
        // A query range records the edited row for writing back (CellFilters.clearAt); its header
        // row asks first, and a cancel drops the entry.
        if (sheet != null && sheet.getWorkbook() != null
                && !app.datasource.CellFilters.clearAt(sheet.getWorkbook(), sheet, editRow, editColumn, text)) {
            repaint();
            return;
        }
        if (sheet != null && sheet.getWorkbook() instanceof emo.sheet.SheetTable) {
            // The workbook's input path parses a formula (FormulaEvaluator), stores it and
            // recalculates it and the cells that depend on it (RecalcEngine). The door check of
            // the edited cell comes first: on an array range, commitInput refuses a change to part
            // of it (w10203) and Ctrl+Shift+Enter re-enters the whole array.
            app.sheet.edit.DoorManager.checkSheet(sheet.getWorkbook(), editRow, editColumn);
            try {
                ((emo.sheet.SheetTable) sheet.getWorkbook()).commitInput(text, editRow, editColumn, mode, null);
            } catch (app.ss.util.parse.FormulaException refused) {
                // a formula with a mistake the user goes back to (FormulaEvaluator rethrows it
                // after the message): the editor stays open with the text typed
                if (startEditing(editRow, editColumn, (MouseEvent) null)) {
                    inlineEditor.setText(text);
                }
                return;
            }
        } else if (sheet != null) {
            sheet.setCellValue(editRow, editColumn, text);
        }
        repaint();
        displayActiveCell();
    }

    public boolean stopEditing() {
        stopCellEdit();
        return true;
    }

    public void commitEdit() {
        stopCellEdit();
    }

    public void endEditing() {
        stopCellEdit();
    }

    /** Closes the editor without storing; tells whether an edit was open. */
    public boolean cancelEditing() {
        boolean was = editingCell;
        closeEditor();
        if (was) {
            // the formula bar shows the cell again, not the text that was typed
            displayActiveCell();
        }
        return was;
    }

    public void cancelPendingInput() {
        cancelEditing();
    }

    private void closeEditor() {
        editingCell = false;
        notifyHeld(-1, -1);
        if (inputController != null) {
            inputController.setEditing(false);
            inputController.setInputting(getSheet(), false);
        }
        inlineEditor.setVisible(false);
        requestFocusInWindow();
        repaint();
    }

    /**
     * In a shared workbook, tells the other programs the cell this one now edits, which they then
     * refuse to change (RangeHighlighter); a row below 0 frees it.
     */
    private void notifyHeld(int row, int column) {
        SheetModel sheet = getSheet();
        if (sheet != null && sheet.getWorkbook() != null
                && sheet.getWorkbook().getHandler() instanceof app.overlay.RangeHighlighter) {
            Vector held = new Vector();
            if (row >= 0) {
                held.add(new CellRange(row, column, row, column));
            }
            ((app.overlay.RangeHighlighter) sheet.getWorkbook().getHandler())
                    .notifyChanged(new app.sheet.action.select.RangeChangeEvent(held, 0));
        }
    }

    /** Shows the text being typed in the cell in the formula bar too. */
    private void showEditText() {
        if (editingCell && context != null && context.formulaBar instanceof FormulaBar
                && !inlineEditor.getText().equals(context.formulaBar.getText())) {
            context.formulaBar.setText(inlineEditor.getText());
        }
    }

    private void editorKey(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                if (e.isAltDown()) {
                    // Alt+Enter breaks the line inside the cell
                    inlineEditor.replaceSelection("\n");
                    e.consume();
                    break;
                }
                if (e.isControlDown() && e.isShiftDown()) {
                    // Ctrl+Shift+Enter enters an array formula over the selection, which stays
                    stopCellEdit(2);
                    e.consume();
                    break;
                }
                if (e.isControlDown()) {
                    // Ctrl+Enter enters the text into every cell of the selection, which stays
                    stopCellEdit(1);
                    e.consume();
                    break;
                }
                if (inBlock(e) && app.sheet.keys.KeyDispatcher.dispatch(context, e, this)) {
                    break;
                }
                stopCellEdit();
                // an entry sent back (a formula's mistake, a validation warning) keeps its cell
                if (!editingCell) {
                    setActiveCell(0, activeRow + (e.isShiftDown() ? -1 : 1), activeColumn);
                }
                e.consume();
                break;
            case KeyEvent.VK_TAB:
                if (inBlock(e) && app.sheet.keys.KeyDispatcher.dispatch(context, e, this)) {
                    break;
                }
                stopCellEdit();
                if (!editingCell) {
                    setActiveCell(0, activeRow, activeColumn + (e.isShiftDown() ? -1 : 1));
                }
                e.consume();
                break;
            case KeyEvent.VK_ESCAPE:
                cancelEditing();
                e.consume();
                break;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                // in the Enter mode (typing began the edit) an arrow enters the text and moves:
                // the key dispatcher's arrow (FillTask.moveArrow); in the Edit mode (F2) it moves in the text
                if (e.getModifiersEx() == 0 && inputController != null && inputController.getMode() == 0
                        && !inputController.isPickingReference() && app.sheet.keys.KeyDispatcher.dispatch(context, e, this)) {
                    e.consume();
                }
                break;
            case KeyEvent.VK_F4:
                // F4 while typing a formula: the key dispatcher's F4 (4211) on the view moves the
                // last reference on along A1, $A$1, A$1, $A1; the typing goes on in the editor
                if (e.getModifiersEx() == 0 && context != null && app.sheet.keys.KeyDispatcher.dispatch(context, e, this)) {
                    e.consume();
                    inlineEditor.requestFocusInWindow();
                }
                break;
            case KeyEvent.VK_F9:
                // F9 while typing a formula: the key dispatcher's F9 puts its value in the editor
                if (e.getModifiersEx() == 0 && context != null) {
                    app.sheet.keys.KeyDispatcher.dispatch(context, e, this);
                    e.consume();
                }
                break;
            case KeyEvent.VK_SEMICOLON:
                // Ctrl+; and Ctrl+Shift+; while typing add today's date or the time to the text:
                // the key dispatcher's 571 and 827 (FillTask.insertQuickValue), as on the view
                if (e.isControlDown() && !e.isAltDown()) {
                    offerToInputHandler(e);
                    e.consume();
                }
                break;
            case KeyEvent.VK_F3:
                // F3 while typing: the name chosen in Paste Name goes in at the caret (the
                // dialog's paste callback), as CellInputHandler opens the dialog on the sheet
                if (e.getModifiersEx() == 0 && context != null && context.getFlagStore().isEnabled(108)) {
                    e.consume();
                    new app.cellnames.PasteNameDialog(context, context.getFrame(), new app.model.PasteCallback() {
                        @Override
                        public void paste(String name) {
                            inlineEditor.replaceSelection(name);
                            inlineEditor.requestFocusInWindow();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * A cell of an array formula (kind 2) as text: as FormulaWriter draws it, in braces for the
     * formula bar, without them for the editor; another formula as its tokens now read
     * (Formula.currentText: the typed text until its references move); any other value as it is.
     */
    private Object arrayText(Object value, int row, int column, boolean braces) {
        if (value instanceof Formula && ((Formula) value).getKind() != 2 && getSheet() != null) {
            String text = ((Formula) value).currentText(getSheet(), row, column);
            return text != null ? text : value;
        }
        if (!(value instanceof Formula) || ((Formula) value).getKind() != 2 || getSheet() == null) {
            return value;
        }
        String text = app.formula.FormulaWriter.formulaText((Formula) value, getSheet(), row, column);
        return text == null || braces || !text.startsWith("{") ? text : text.substring(1, text.length() - 1);
    }

    /**
     * Whether the key is Enter or Tab (Shift or not) while one block of cells is selected, not a
     * merged area alone: the cursor then moves within the block, the key dispatcher's Enter and Tab
     * (FillTask.handleEnterTab).
     */
    private boolean inBlock(KeyEvent e) {
        int[] b = selectionBounds();
        CellRange merged = getMergedRange(activeRow, activeColumn);
        return (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) && !e.isControlDown() && !e.isAltDown()
                && hasSelection() && moreRanges.isEmpty() && !new CellRange(b[0], b[1], b[2], b[3]).equals(merged);
    }

    /** Handles a key pressed on the view: moving the cursor, editing keys. */
    public void processKey(KeyEvent e) {
        if ((e.isAltDown() && e.getKeyCode() == KeyEvent.VK_DOWN || e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_1
                || e.getKeyCode() == KeyEvent.VK_F3 && e.getModifiersEx() == 0) && inputHandler != null) {
            // Alt+Down opens the drop-down list of the cell, Ctrl+1 the Format Cells dialog, F3 the
            // Paste Name dialog (the input handler's key path)
            inputHandler.handleKeyEvent(e);
            e.consume();
            return;
        }
        if (e.isControlDown() && (e.getKeyCode() >= KeyEvent.VK_LEFT && e.getKeyCode() <= KeyEvent.VK_DOWN
                || e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)) {
            // Ctrl+arrows move to the edge of the data, Ctrl+PgUp/PgDn to the sheet before or after: the key dispatcher's path
            offerToInputHandler(e);
            return;
        }
        if (inBlock(e) && app.sheet.keys.KeyDispatcher.dispatch(context, e, this)) {
            return;
        }
        int dr = 0;
        int dc = 0;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: dr = -1; break;
            case KeyEvent.VK_DOWN: case KeyEvent.VK_ENTER: dr = e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER ? -1 : 1; break;
            case KeyEvent.VK_LEFT: dc = -1; break;
            case KeyEvent.VK_RIGHT: dc = 1; break;
            case KeyEvent.VK_TAB: dc = e.isShiftDown() ? -1 : 1; break;
            case KeyEvent.VK_PAGE_DOWN: dr = Math.max(1, getBottomRow(0) - topRow); break;
            case KeyEvent.VK_PAGE_UP: dr = -Math.max(1, getBottomRow(0) - topRow); break;
            case KeyEvent.VK_HOME:
                if (e.isShiftDown()) {
                    // Shift+Home and Ctrl+Shift+Home extend the selection to the row's first cell or
                    // to A1: the key dispatcher's Home (FillTask.moveHome)
                    app.sheet.keys.KeyDispatcher.dispatch(context, e, this);
                    return;
                }
                // the first column shown (Ctrl: and the first row), passing over hidden ones as the arrows do
                int top = 0;
                int left = 0;
                while (e.isControlDown() && top < MAX_ROW && getRowHeight(top) == 0) {
                    top++;
                }
                while (left < MAX_COLUMN && getColumnWidth(left) == 0) {
                    left++;
                }
                setActiveCell(0, e.isControlDown() ? top : activeRow, left);
                e.consume();
                return;
            case KeyEvent.VK_F2:
                if (e.isShiftDown()) {
                    // Shift+F2: the key dispatcher's comment key (369)
                    offerToInputHandler(e);
                    return;
                }
                // F2 edits in the Edit mode: the arrows move in the text (InputController mode 1)
                if (startEditing(activeRow, activeColumn, (MouseEvent) null) && inputController != null) {
                    inputController.switchMode(getSheet(), 1);
                }
                e.consume();
                return;
            case KeyEvent.VK_BACK_SPACE:
                if (e.isShiftDown() || e.isControlDown()) {
                    // Shift+Backspace leaves the active cell alone selected, Ctrl+Backspace scrolls it
                    // into view: the key dispatcher's (FillTask.selectActiveCell, showActiveCell)
                    app.sheet.keys.KeyDispatcher.dispatch(context, e, this);
                    e.consume();
                    return;
                }
                // Backspace opens the editor on the cell without its text (CellInputHandler: the
                // text is selected, and the key deletes it)
                if (e.getModifiersEx() == 0 && startEditing(activeRow, activeColumn, (MouseEvent) null)) {
                    inlineEditor.setText("");
                    showEditText();
                }
                e.consume();
                return;
            case KeyEvent.VK_DELETE: {
                SheetModel sheet = getSheet();
                int[] b = selectionBounds();
                if (sheet != null && sheet.getWorkbook() instanceof emo.sheet.SheetTable) {
                    // The workbook's clear contents: one undo step, and clearing part of an array
                    // formula's range is refused (w10203) while the whole array clears.
                    ((emo.sheet.SheetTable) sheet.getWorkbook()).clearCellContents();
                } else if (sheet != null && b[2] - b[0] < 10000 && b[3] - b[1] < 1000) {
                    for (int r = b[0]; r <= b[2]; r++) {
                        for (int c = b[1]; c <= b[3]; c++) {
                            sheet.setCellValue(r, c, (String) null);
                        }
                    }
                }
                repaint();
                displayActiveCell();
                e.consume();
                return;
            }
            default:
                offerToInputHandler(e);
                return;
        }
        // F8's extend mode (the status bar's 扩展, InputController.getSelectMode 1) extends as Shift does
        boolean extend = (e.isShiftDown() || inputController != null && inputController.getSelectMode() == 1)
                && e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_TAB || extendSelection;
        int r = (extend ? getSelectionEndRow() : activeRow) + dr;
        int c = (extend ? getSelectionEndColumn() : activeColumn) + dc;
        // the cursor leaves a merged area as one cell
        CellRange here = extend ? null : getMergedRange(activeRow, activeColumn);
        while (here != null && here.contains(r, c)) {
            r += dr;
            c += dc;
        }
        // the cursor, or the block's end, passes over hidden rows and columns (no height or width)
        while (dr != 0 && r > 0 && r < MAX_ROW && getRowHeight(r) == 0) {
            r += Integer.signum(dr);
        }
        while (dc != 0 && c > 0 && c < MAX_COLUMN && getColumnWidth(c) == 0) {
            c += Integer.signum(dc);
        }
        // a hidden row or column at the sheet's edge has none shown past it: the cursor stays
        if (dr != 0 && (r == 0 || r == MAX_ROW) && getRowHeight(r) == 0) {
            r = extend ? getSelectionEndRow() : activeRow;
        }
        if (dc != 0 && (c == 0 || c == MAX_COLUMN) && getColumnWidth(c) == 0) {
            c = extend ? getSelectionEndColumn() : activeColumn;
        }
        if (extend) {
            extendTo(r, c);
        } else {
            setActiveCell(0, r, c);
        }
        e.consume();
    }

    /**
     * Gives a key that the view does not handle itself (shortcuts and the like) to the project's
     * input handler, which passes it on to the key dispatcher. A failure there leaves the key
     * unhandled.
     */
    private void offerToInputHandler(KeyEvent e) {
        int code = e.getKeyCode();
        boolean shortcut = e.isControlDown() || e.isAltDown() || (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12)
                || code == KeyEvent.VK_SPACE && e.isShiftDown() || code == KeyEvent.VK_ESCAPE;
        if (inputHandler == null || !shortcut || code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL
                || code == KeyEvent.VK_ALT) {
            return;
        }
        try {
            if (inputHandler.dispatchKeyEvent(e)) {
                e.consume();
            } else if (!e.isConsumed() && code < 256 && context.getCurrentEvent() instanceof CommandHandler) {
                // the keys the dispatcher takes by their command code (Ctrl+; 571, Ctrl+Shift+; 827):
                // the window's handler passes the code on (queryValue 19)
                ((CommandHandler) context.getCurrentEvent()).queryValue(19 | (code + (e.getModifiers() << 8)) << 16, this);
            }
        } catch (RuntimeException ex) {
            // the dispatcher needs parts of the application that may not be set up
        }
    }

    // ---- painting

    public void updateView() {
        repaint();
    }

    public void updateView(int flags) {
        repaint();
    }

    public void refreshView() {
        repaint();
    }

    public void refresh() {
        repaint();
    }

    public void refresh(boolean all) {
        repaint();
    }

    public void refresh(boolean all, int row, int column) {
        repaint(getCellBounds(row, column));
    }

    public void repaintAll(boolean headers) {
        repaint();
    }

    public void refreshHeaders() {
        repaint(0, 0, getWidth(), getHeaderHeight());
        repaint(0, 0, getHeaderWidth(), getHeight());
    }

    /** Column name as shown in the header: A..Z, AA.. */
    static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        int c = column + 1;
        while (c > 0) {
            int m = (c - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * Page break preview: the pages (the cells in use, split at the page breaks) outlined in blue,
     * what lies outside them greyed, and each page's number over it (PageNumberPainter).
     */
    private void paintPages(Graphics2D g, SheetModel sheet, int hw, int hh, int w, int h) {
        app.print.pagenumber.PageNumberPainter.updateSplitLines(sheet);
        int[] rows = sheet.getHorizontalSplitLines();
        int[] columns = sheet.getVerticalSplitLines();
        Rectangle first = getCellBounds(rows[0], columns[0]);
        Rectangle last = getCellBounds(rows[rows.length - 1], columns[columns.length - 1]);
        java.awt.geom.Area outside = new java.awt.geom.Area(new Rectangle(hw, hh, w - hw, h - hh));
        outside.subtract(new java.awt.geom.Area(new Rectangle(first.x, first.y, last.x - first.x, last.y - first.y)));
        g.setColor(new Color(0x80, 0x80, 0x80, 0x60));
        g.fill(outside);
        Graphics2D lines = (Graphics2D) g.create();
        lines.setColor(Color.BLUE);
        lines.setStroke(new BasicStroke(2f));
        for (int r : rows) {
            int y = getCellBounds(r, columns[0]).y;
            lines.drawLine(first.x, y, last.x, y);
        }
        for (int c : columns) {
            int x = getCellBounds(rows[0], c).x;
            lines.drawLine(x, first.y, x, last.y);
        }
        lines.dispose();
        app.print.pagenumber.PageNumberPainter.paintPageNumbers(this, g, leftColumn, topRow, getRightColumn(0), getBottomRow(0), 0);
    }

    /** The colour of the manual page breaks drawn over the grid. */
    static final Color PAGE_BREAK_COLOR = new Color(0x30, 0x30, 0x30);

    @Override
    protected void paintComponent(Graphics g0) {
        layoutPageBars();
        Graphics2D g = (Graphics2D) g0.create();
        try {
            int w = getWidth();
            int h = gridHeight();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            int hw = getHeaderWidth();
            int hh = getHeaderHeight();
            Object background = getSheet() == null ? null : getSheet().getBackgroundImage();
            if (background instanceof java.awt.Image) {
                // the sheet background (Format, Sheet Background), tiled under the cells
                java.awt.Image tile = (java.awt.Image) background;
                int tw = tile.getWidth(null);
                int th = tile.getHeight(null);
                for (int ty = hh; tw > 0 && th > 0 && ty < h; ty += th) {
                    for (int tx = hw; tx < w; tx += tw) {
                        g.drawImage(tile, tx, ty, null);
                    }
                }
            }
            int bottom = getBottomRow(0);
            int right = getRightColumn(0);
            // the selected ranges (those added with Ctrl too): their rows and columns are shaded in the headers
            CellRange[] sel = selector.getRanges();
            // grid (unless the workbook's or the sheet's gridlines are turned off)
            g.setColor(getWorkbook() instanceof emo.sheet.SheetBase && !((emo.sheet.SheetBase) getWorkbook()).isGridVisible()
                    || getSheet() != null && !getSheet().isGridVisible()
                    ? Color.WHITE : new Color(0xD4, 0xD4, 0xD4));
            int x = hw;
            for (int c = leftColumn; c <= right; c++) {
                x += getColumnWidth(c);
                g.drawLine(x - 1, hh, x - 1, h);
            }
            int y = hh;
            for (int r = topRow; r <= bottom; r++) {
                y += getRowHeight(r);
                g.drawLine(hw, y - 1, w, y - 1);
            }
            // cell contents: merged areas first, as one cell, then the others with their formats
            Font base = getFont() != null ? getFont().deriveFont(12f * zoom) : new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(12 * zoom));
            g.setFont(base);
            FontMetrics fm = g.getFontMetrics();
            SheetModel sheet = getSheet();
            List<CellRange> merges = new ArrayList<>();
            Vector merged = sheet == null ? null : sheet.getMergedRanges();
            for (int i = 0; merged != null && i < merged.size(); i++) {
                if (merged.get(i) instanceof CellRange) {
                    CellRange m = (CellRange) merged.get(i);
                    if (m.getEndRow() >= topRow && m.getStartRow() <= bottom && m.getEndColumn() >= leftColumn && m.getStartColumn() <= right) {
                        merges.add(m);
                    }
                }
            }
            if (sheet != null) {
                y = hh;
                for (int r = topRow; r <= bottom; r++) {
                    int rh = getRowHeight(r);
                    x = hw;
                    for (int c = leftColumn; c <= right; c++) {
                        int cw = getColumnWidth(c);
                        if (inAny(merges, r, c) == null) {
                            paintCell(g, sheet, r, c, new Rectangle(x, y, cw, rh), w, base);
                        }
                        x += cw;
                    }
                    y += rh;
                }
                for (CellRange m : merges) {
                    Rectangle mr = getRectangle(m.getStartRow(), m.getStartColumn(), m.getEndRow(), m.getEndColumn());
                    g.setColor(Color.WHITE);
                    g.fillRect(mr.x, mr.y, mr.width - 1, mr.height - 1);
                    paintCell(g, sheet, m.getStartRow(), m.getStartColumn(), mr, mr.x + mr.width, base);
                }
                y = hh;
                for (int r = topRow; r <= bottom; r++) {
                    int rh = getRowHeight(r);
                    x = hw;
                    for (int c = leftColumn; c <= right; c++) {
                        int cw = getColumnWidth(c);
                        paintBorders(g, sheet.getCellStyle(r, c), new Rectangle(x, y, cw, rh));
                        x += cw;
                    }
                    y += rh;
                }
            }
            // the manual page breaks (Insert, Page Break): dashed lines above a break row and
            // left of a break column
            if (sheet != null) {
                Graphics2D pb = (Graphics2D) g.create();
                pb.setColor(PAGE_BREAK_COLOR);
                pb.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 3f}, 0f));
                Vector rowBreaks = sheet.getRowBreaks();
                for (int i = 0; rowBreaks != null && i < rowBreaks.size(); i++) {
                    int r = ((Number) rowBreaks.get(i)).intValue();
                    if (r > topRow && r <= bottom + 1) {
                        int by = getCellBounds(r - 1, leftColumn).y + getRowHeight(r - 1) - 1;
                        pb.drawLine(hw, by, w, by);
                    }
                }
                Vector columnBreaks = sheet.getColumnBreaks();
                for (int i = 0; columnBreaks != null && i < columnBreaks.size(); i++) {
                    int c = ((Number) columnBreaks.get(i)).intValue();
                    if (c > leftColumn && c <= right + 1) {
                        int bx = getCellBounds(topRow, c - 1).x + getColumnWidth(c - 1) - 1;
                        pb.drawLine(bx, hh, bx, h);
                    }
                }
                pb.dispose();
            }
            if (pageView && sheet != null) {
                paintPages(g, sheet, hw, hh, w, h);
            }
            // the AutoFilter's drop-down arrows on its header row
            getDropdown().paintArrows(g);
            if (cellPopup != null && g.getClipBounds() != null) {
                // the arrow of the active cell's in-cell list (a list validation), beside the cell
                cellPopup.paint(g, this, getActivePane());
            }
            // the selected ranges, shaded over the cells
            g.setColor(new Color(0x21, 0x73, 0xC6, 0x30));
            for (CellRange s : selector.getRanges()) {
                if (s.getStartRow() != s.getEndRow() || s.getStartColumn() != s.getEndColumn() || !moreRanges.isEmpty()) {
                    Rectangle selRect = getRectangle(Math.max(s.getStartRow(), topRow), Math.max(s.getStartColumn(), leftColumn),
                            Math.min(s.getEndRow(), bottom), Math.min(s.getEndColumn(), right));
                    g.fillRect(selRect.x, selRect.y, selRect.width, selRect.height);
                }
            }
            // in a shared workbook, the ranges the other programs hold, outlined (RangeHighlighter)
            if (sheet != null && getWorkbook() != null && getWorkbook().getApplication() != null
                    && getWorkbook().getApplication().getShareMode() != 0
                    && getWorkbook().getHandler() instanceof app.overlay.RangeHighlighter) {
                float scale = sheet.getZoomScale(0);
                Rectangle origin = app.sheet.layout.SheetLayoutUtils.getSelectionBounds(sheet, 0, 0, topRow, leftColumn, scale, scale);
                Rectangle first = getCellBounds(topRow, leftColumn);
                ((app.overlay.RangeHighlighter) getWorkbook().getHandler()).paint(sheet, g, 0, leftColumn, topRow, right, bottom,
                        first.x - origin.x, first.y - origin.y, 0);
            }
            // the tracked changes, boxed in their author's colour while highlighting is on (Tools,
            // Highlight Changes; slot 6 of the revision settings)
            if (sheet != null && getWorkbook() != null
                    && Boolean.TRUE.equals(getWorkbook().getData(600010, 1, 6))) {
                float scale = sheet.getZoomScale(0);
                app.border.render.TableBorderPainter doors = new app.border.render.TableBorderPainter(true);
                doors.setScaleX(scale);
                doors.setScaleY(scale);
                Rectangle origin = app.sheet.layout.SheetLayoutUtils.getSelectionBounds(sheet, topRow, 0, topRow, leftColumn, scale, scale);
                Rectangle first = getCellBounds(topRow, leftColumn);
                doors.paintDoors(sheet, g, 0, topRow, leftColumn, bottom, right, first.x - origin.x + 1, first.y - origin.y + 1, false, 0);
            }
            // the cells that fail their validation, circled in red (Data, Circle Invalid Data)
            int[][] circled = getInvalidCells();
            if (circled != null) {
                g.setColor(Color.RED);
                for (int[] cell : circled) {
                    if (cell != null && cell[0] >= topRow && cell[0] <= bottom && cell[1] >= leftColumn && cell[1] <= right) {
                        Rectangle cr = getCellBounds(cell[0], cell[1]);
                        g.drawOval(cr.x - 2, cr.y - 2, cr.width + 3, cr.height + 3);
                    }
                }
            }
            // the ranges copied or cut (setCopyMarks, setClipRange), outlined dashed while their paste is pending
            if (marquees != null && cursorState != -1 && sheet != null && sheet.getId() == copySheet) {
                Graphics2D dashes = (Graphics2D) g.create();
                dashes.setColor(new Color(0x21, 0x73, 0x46));
                dashes.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 4f}, 0f));
                for (Marquee m : marquees) {
                    CellRange c = m.getRange();
                    if (!m.isCancelled() && c.getEndRow() >= topRow && c.getEndColumn() >= leftColumn && c.getStartRow() <= bottom && c.getStartColumn() <= right) {
                        Rectangle mr = getRectangle(Math.max(c.getStartRow(), topRow), Math.max(c.getStartColumn(), leftColumn),
                                Math.min(c.getEndRow(), bottom), Math.min(c.getEndColumn(), right));
                        dashes.drawRect(mr.x, mr.y, mr.width - 1, mr.height - 1);
                    }
                }
                dashes.dispose();
            }
            // headers (none when the sheet's headings are turned off: painted only within their strips)
            java.awt.Shape cellsClip = g.getClip();
            java.awt.geom.Area headerStrips = new java.awt.geom.Area(new Rectangle(0, 0, w, hh));
            headerStrips.add(new java.awt.geom.Area(new Rectangle(0, 0, hw, h)));
            g.clip(headerStrips);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.round(11 * zoom))));
            fm = g.getFontMetrics();
            g.setColor(new Color(0xF2, 0xF2, 0xF2));
            g.fillRect(0, 0, w, hh);
            g.fillRect(0, 0, hw, h);
            x = hw;
            for (int c = leftColumn; c <= right; c++) {
                int cw = getColumnWidth(c);
                if (covers(sel, c, true)) {
                    g.setColor(new Color(0xD2, 0xD2, 0xD2));
                    g.fillRect(x, 0, cw, hh);
                }
                g.setColor(Color.GRAY);
                g.drawLine(x + cw - 1, 0, x + cw - 1, hh);
                String name = columnName(c);
                // a column of a highlighted tracked change: its header in RevisionTracker's colour
                g.setColor(sheet == null || Color.black.equals(sheet.getColumnHeaderColor(c)) ? Color.DARK_GRAY : sheet.getColumnHeaderColor(c));
                if (cw > 0) {
                    // a hidden column has no header to name
                    g.drawString(name, x + (cw - fm.stringWidth(name)) / 2, (hh + fm.getAscent() - fm.getDescent()) / 2);
                }
                x += cw;
            }
            y = hh;
            for (int r = topRow; r <= bottom; r++) {
                int rh = getRowHeight(r);
                if (covers(sel, r, false)) {
                    g.setColor(new Color(0xD2, 0xD2, 0xD2));
                    g.fillRect(0, y, hw, rh);
                }
                g.setColor(Color.GRAY);
                g.drawLine(0, y + rh - 1, hw, y + rh - 1);
                String name = String.valueOf(r + 1);
                g.setColor(sheet == null || Color.black.equals(sheet.getRowHeaderColor(r)) ? Color.DARK_GRAY : sheet.getRowHeaderColor(r));
                if (rh > 0) {
                    // a hidden row has no header to name
                    g.drawString(name, (hw - fm.stringWidth(name)) / 2, y + (rh + fm.getAscent() - fm.getDescent()) / 2);
                }
                y += rh;
            }
            g.setColor(Color.GRAY);
            g.drawLine(0, hh - 1, w, hh - 1);
            g.drawLine(hw - 1, 0, hw - 1, h);
            // the row outline (Group and Outline, subtotals) in the row header
            app.ui.pagenav.OutlineHelper.paintRowOutline(this, g);
            g.setClip(cellsClip);
            // active cell (the whole merged area it lies in)
            CellRange am = inAny(merges, activeRow, activeColumn);
            Rectangle a = am == null ? getCellBounds(activeRow, activeColumn)
                    : getRectangle(am.getStartRow(), am.getStartColumn(), am.getEndRow(), am.getEndColumn());
            g.setColor(new Color(0x21, 0x73, 0x46));
            g.setStroke(new BasicStroke(2f));
            g.drawRect(a.x, a.y, a.width - 1, a.height - 1);
            if (moreRanges.isEmpty() && getSelectionKind(true) == 0) {
                // the fill handle at the bottom right corner of the selected block
                int[] sb = selectionBounds();
                Rectangle fill = getRectangle(sb[0], sb[1], sb[2], sb[3]);
                g.fillRect(fill.x + fill.width - 3, fill.y + fill.height - 3, 6, 6);
            }
            // the drawing layer's objects (text boxes, shapes, pictures, barcodes) over the cells,
            // plainly (DrawingLayerPainter), within the grid
            Graphics2D layer = (Graphics2D) g.create();
            layer.clipRect(hw, hh, Math.max(0, w - hw), Math.max(0, h - hh));
            // (a sheet opened or moved here with objects waiting for its layer makes the layer now)
            app.sheetdraw.DrawingLayerPainter.paint(layer, shapeMediator == null && app.sheetdraw.SheetDrawingLayers.objectsOf(getSheet()).length == 0
                    ? null : getShapeMediator(), getColumnX(0, 0, true), getRowY(0, 0, true), zoom);
            layer.dispose();
            if (getSheet() != null && getSheet().isChartSheet() && getWorkbook().getChartSheetHolder(getSheet().getId()) instanceof app.layout.ChartHolder) {
                // a chart sheet shows its chart over the grid
                ((app.layout.ChartHolder) getWorkbook().getChartSheetHolder(getSheet().getId())).getChart().paintAt(g, new Rectangle(hw, hh, w - hw, h - hh));
            }
            if (dragLine != null) {
                g.setColor(Color.DARK_GRAY);
                g.drawRect(dragLine.x, dragLine.y, dragLine.width, dragLine.height);
            }
            if (dragController != null) {
                // where a block dragged by its edge would drop (the drag controller's outline and tip)
                dragController.paintHandles(g, getWidth(), false);
            }
            if (selectionOverlay != null) {
                try {
                    selectionOverlay.paintGuides(g);
                } catch (RuntimeException ignored) {
                    // the guides need parts of the sheet state that may not be there yet
                }
            }
        } finally {
            g.dispose();
        }
    }

    private static CellRange inAny(List<CellRange> ranges, int row, int column) {
        for (CellRange m : ranges) {
            if (row >= m.getStartRow() && row <= m.getEndRow() && column >= m.getStartColumn() && column <= m.getEndColumn()) {
                return m;
            }
        }
        return null;
    }

    public void dispose() {
        if (inputHandler != null) {
            inputHandler.dispose();
        }
        if (selectionOverlay != null) {
            selectionOverlay.dispose();
        }
        if (dragController != null) {
            dragController.dispose();
        }
    }

    /** Runs a view command of {@link Document2}; 27 answers the tab bar. */
    public Object execute(int command, int[] argument) {
        return command == 27 ? tabBar : null;
    }

    /**
     * The view's commands as the chart code sends them: 9 and 12 the active pane, 21 the drawing
     * layer's mediator, 22 its view, 30 the pane's area, 31 and 32 its vertical and horizontal
     * scroll offsets, 25 the overlay painted
     * over the cells, 27 the sheet tabs, 40 shows the sheet whose id is the argument, 51 moves the
     * active cell to {pane, row, column}; null for others.
     */
    @Override
    public Object execute(int command, Object argument) {
        switch (command) {
            case 9:
                return Integer.valueOf(getActivePane());
            case 12:
                return Integer.valueOf(getActivePane());
            case 21:
                return getShapeMediator();
            case 22:
                return getShapeView();
            case 30:
                return new java.awt.Rectangle(0, 0, getWidth(), getHeight());
            case 31:
                return Integer.valueOf(getScrollY());
            case 32:
                return Integer.valueOf(getScrollX());
            case 25:
                return new app.doc.model.PaintOverlay() {
                    @Override
                    public void setCell(int row, int col) {
                        repaint();
                    }
                };
            case 27:
                return tabBar;
            case 40:
                if (argument instanceof Integer && workbook != null) {
                    SheetModel s = workbook.getSheetById((Integer) argument);
                    if (s != null && s != getSheet()) {
                        showSheet(s);
                    }
                }
                return null;
            case 51:
                if (argument instanceof int[] && ((int[]) argument).length >= 3) {
                    int[] a = (int[]) argument;
                    setActiveCell(a[0], a[1], a[2]);
                }
                return null;
            default:
                return execute(command, argument instanceof int[] ? (int[]) argument : null);
        }
    }

    /**
     * The row of sheet tabs under the view: one tab per sheet of the workbook, the shown sheet
     * selected.
     */
    public class SheetTabBar extends JComponent {
        private final List<Object> tabs = new ArrayList<>();
        private Object selectedTab;
        private boolean editingName;
        private int dropIndex = -1;
        private int firstShown;

        private static final int TAB_WIDTH = 90;

        /** Index of the tab under x, or -1. */
        int tabAt(int x) {
            int i = firstShown + x / TAB_WIDTH;
            return x >= 0 && i < tabs.size() ? i : -1;
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(new Color(0xF2, 0xF2, 0xF2));
            g.fillRect(0, 0, getWidth(), getHeight());
            FontMetrics fm = g.getFontMetrics();
            Object shown = getSheet();
            for (int i = firstShown; i < tabs.size(); i++) {
                int x = (i - firstShown) * TAB_WIDTH;
                Object t = tabs.get(i);
                if (t == shown || t instanceof SheetModel && workbook != null
                        && java.util.Arrays.stream(workbook.getSelectedSheetIndexes()).anyMatch(j -> j == workbook.indexOf((SheetModel) t))) {
                    g.setColor(Color.WHITE);
                    g.fillRect(x, 0, TAB_WIDTH, getHeight());
                }
                // the sheet's tab colour (Sheet Properties...), a band under its name
                Color tabColor = t instanceof SheetModel ? ((SheetModel) t).getTabColor() : null;
                if (tabColor != null) {
                    g.setColor(tabColor);
                    g.fillRect(x, getHeight() - 5, TAB_WIDTH, 5);
                }
                g.setColor(Color.GRAY);
                g.drawRect(x, 0, TAB_WIDTH, getHeight() - 1);
                String name = t instanceof SheetModel ? String.valueOf(((SheetModel) t).getName()) : String.valueOf(i + 1);
                g.setColor(t == shown ? new Color(0x21, 0x73, 0x46) : Color.DARK_GRAY);
                g.drawString(name, x + (TAB_WIDTH - fm.stringWidth(name)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
            }
        }

        /** Reads the sheets again from the workbook. */
        public void rebuild() {
            tabs.clear();
            if (workbook != null) {
                int n = workbook.getSheetCount();
                for (int i = 0; i < n; i++) {
                    Object s = workbook.getSheetAt(i);
                    if (!(s instanceof SheetModel) || !((SheetModel) s).isHidden()) {
                        tabs.add(s);
                    }
                }
            }
            selectedTab = getSheet();
            // the shown sheet's tab is scrolled onto the bar
            int shown = tabs.indexOf(selectedTab);
            if (getWidth() > 0 && shown >= 0 && shown < firstShown) {
                firstShown = shown;
            } else if (getWidth() > 0 && shown >= firstShown + shownTabs()) {
                firstShown = shown - shownTabs() + 1;
            }
            repaint();
        }

        /** How many whole tabs the bar holds (one at least). */
        private int shownTabs() {
            return Math.max(1, getWidth() / TAB_WIDTH);
        }

        public int getTabCount() {
            return tabs.size();
        }

        public Object getTab(int index) {
            return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
        }

        public void setSelectedTab(Object tab) {
            this.selectedTab = tab;
            repaint();
        }

        public Object getSelectedTab() {
            return selectedTab;
        }

        public void addTab(SheetModel sheet) {
            tabs.add(sheet);
            repaint();
        }

        public void updateTab(SheetModel sheet, boolean select) {
            if (!tabs.contains(sheet)) {
                tabs.add(sheet);
            }
            if (select) {
                selectedTab = sheet;
            }
            repaint();
        }

        public void removeTabs(SheetModel[] sheets) {
            for (SheetModel s : sheets) {
                tabs.remove(s);
            }
            repaint();
        }

        /** Shows the sheet with the given index, name or model. */
        public void selectSheet(Object sheet) {
            int index = -1;
            if (sheet instanceof Number) {
                index = ((Number) sheet).intValue();
            } else if (sheet instanceof SheetModel) {
                index = tabs.indexOf(sheet);
            } else if (sheet != null) {
                for (int i = 0; i < tabs.size(); i++) {
                    Object t = tabs.get(i);
                    if (t instanceof SheetModel && sheet.toString().equals(String.valueOf(((SheetModel) t).getName()))) {
                        index = i;
                    }
                }
            }
            if (index >= 0 && index < tabs.size() && tabs.get(index) instanceof SheetModel) {
                selectedTab = tabs.get(index);
                showSheet((SheetModel) selectedTab);
            }
        }

        public void select(int index) {
            selectSheet(index);
        }

        /**
         * Ctrl+click: adds the sheet of the tab to the workbook's selected sheets (what a format
         * writes to), or takes it out when it is selected and not the one shown.
         */
        public void toggleSelected(int index) {
            if (workbook == null || !(getTab(index) instanceof SheetModel)) {
                return;
            }
            int sheet = workbook.indexOf((SheetModel) getTab(index));
            int[] sel = workbook.getSelectedSheetIndexes();
            if (java.util.Arrays.stream(sel).noneMatch(i -> i == sheet)) {
                sel = java.util.Arrays.copyOf(sel, sel.length + 1);
                sel[sel.length - 1] = sheet;
            } else if (getTab(index) != getSheet()) {
                sel = java.util.Arrays.stream(sel).filter(i -> i != sheet).toArray();
            }
            workbook.setSelectedSheets(sel);
            repaint();
        }

        /** Shift+click: the sheets of the tabs from the shown one through the tab are the selected sheets. */
        public void selectThrough(int index) {
            int shown = getSelectedIndex();
            if (workbook == null || shown < 0) {
                return;
            }
            workbook.setSelectedSheets(java.util.stream.IntStream.rangeClosed(Math.min(shown, index), Math.max(shown, index))
                    .filter(i -> getTab(i) instanceof SheetModel).map(i -> workbook.indexOf((SheetModel) getTab(i))).toArray());
            repaint();
        }

        /** Index of the shown sheet among the tabs. */
        public int getSelectedIndex() {
            return tabs.indexOf(getSheet());
        }

        public void selectNextSheet() {
            selectSheet(Math.min(tabs.size() - 1, getSelectedIndex() + 1));
        }

        public void selectPreviousSheet() {
            selectSheet(Math.max(0, getSelectedIndex() - 1));
        }

        public void scrollToFirst() {
            firstShown = 0;
            repaint();
        }

        public void scrollToLast() {
            firstShown = Math.max(0, tabs.size() - shownTabs());
            repaint();
        }

        public int getFirstShown() {
            return firstShown;
        }

        /** Inserts a new sheet before the shown one and shows it (Insert, Sheet). */
        public void insertSheet() {
            if (workbook == null || structureLocked()) {
                return;
            }
            SheetModel shown = getSheet();
            int at = shown == null ? -1 : workbook.getSheetIndex(shown);
            SheetModel added = workbook.addSheetAt(at);
            rebuild();
            if (added != null) {
                selectSheet(added);
            }
        }

        /** Deletes the shown sheet when another visible one is left (Edit, Delete Sheet). */
        public void deleteSheet() {
            SheetModel shown = getSheet();
            if (workbook == null || shown == null || visibleCount() < 2 || structureLocked()) {
                return;
            }
            int index = getSelectedIndex();
            if (workbook instanceof emo.sheet.SheetTable) {
                // the selected sheets, asking first when one holds data (w20176); a book keeps a sheet (w10149)
                if (workbook.getSelectedSheetIndexes().length == workbook.getSheetCount()) {
                    emo.system.MessageBox.show("w10149");
                    return;
                }
                ((emo.sheet.SheetTable) workbook).deleteSelectedSheets();
            } else {
                workbook.deleteSheet(shown.getId());
            }
            rebuild();
            selectSheet(Math.max(0, Math.min(index, tabs.size() - 1)));
        }

        /** Hides the selected sheets when another visible one is left (Format, Hide Sheet). */
        public void hideSheet() {
            SheetModel shown = getSheet();
            if (!(workbook instanceof emo.sheet.SheetTable) || shown == null
                    || visibleCount() <= workbook.getSelectedSheetIndexes().length || structureLocked()) {
                return;
            }
            int index = getSelectedIndex();
            ((emo.sheet.SheetTable) workbook).setHidden(true);
            rebuild();
            selectSheet(Math.max(0, Math.min(index, tabs.size() - 1)));
        }

        /** A workbook whose structure is protected (Tools > Protect Workbook) keeps its sheets: w11414. */
        private boolean structureLocked() {
            if (workbook != null && workbook.isStructureLocked()) {
                emo.system.MessageBox.show("w11414");
                return true;
            }
            return false;
        }

        private int visibleCount() {
            int n = 0;
            for (Object t : tabs) {
                if (t instanceof SheetModel && !((SheetModel) t).isHidden()) {
                    n++;
                }
            }
            return n;
        }

        /** The name asked for by the next rename, for runs with no one at the screen (tests). */
        public String nextName;

        /** Asks a new name for the shown sheet and gives it (Edit, Rename Sheet). */
        public void renameSheet() {
            SheetModel shown = getSheet();
            if (workbook == null || shown == null || structureLocked()) {
                return;
            }
            editingName = true;
            String name = nextName != null ? nextName
                    : javax.swing.JOptionPane.showInputDialog(SheetView.this, "Sheet name:", shown.getName());
            nextName = null;
            editingName = false;
            if (name != null && !workbook.renameSheet(shown, name.trim())) {
                // a name another sheet has, or no sheet name (w10143, as the chart location dialog)
                emo.system.MessageBox.show("w10143");
            }
            repaint();
        }

        public boolean isEditingName() {
            return editingName;
        }

        /** Ends a tab-name edit; tells whether one was open. */
        public boolean finishEditingName() {
            boolean was = editingName;
            editingName = false;
            return was;
        }

        public int getDropIndex() {
            return dropIndex;
        }

        /** The sheet position a tab dropped at p goes to: before the tab whose left half holds p. */
        public void dragEnterAt(Point p) {
            int tab = p == null ? -1 : Math.max(0, firstShown + (p.x + TAB_WIDTH / 2) / TAB_WIDTH);
            dropIndex = tab < 0 || workbook == null ? -1 : tab < tabs.size() && tabs.get(tab) instanceof SheetModel
                    ? workbook.indexOf((SheetModel) tabs.get(tab)) : workbook.getSheetCount();
        }

        public void dragOverAt(Point p) {
            dragEnterAt(p);
        }

        public void finishDrag(boolean drop) {
            dropIndex = -1;
            if (drop) {
                rebuild();
            }
        }

        public Object handleDragEvent(int id, Object event, Object args) {
            return null;
        }
    }


    private boolean changed;

    /** Marks the view as showing changed content, to be drawn again. */
    public void setChanged(boolean changed) {
        this.changed = changed;
        if (changed) {
            repaint();
        }
    }

    public boolean isChanged() {
        return changed;
    }
}
