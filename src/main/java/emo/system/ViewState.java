package emo.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the active view as the menus and tool bars see it: protection and edit modes,
 * comment and drawing-object selection, copy and format-painter state, font state and the
 * selection counts. The fields are set by the controllers and read by the handlers.
 */
public class ViewState {

    public int protectMode;

    /** True when the sheet's protection forbids changes (of the given object, or of the sheet). */
    public boolean isProtected(Object target) {
        return protectMode != 0;
    }
    public boolean showComments;
    public boolean layerEnabled;
    public boolean commentSelected;
    public boolean commentFound;
    public boolean commentsVisible;
    public boolean hasComments;
    public boolean editingComment;
    public int editMode;
    public boolean hasPivot;
    public int markMode;
    public int toolValue;
    /** Told of changes to the workbook's names (kind 2 when the list changed). */
    public NameListener listener;

    public interface NameListener {
        void notify(int kind);
    }

    public boolean objectSelected;
    public boolean statusBarVisible = true;
    public boolean reviewMode;
    public boolean inListRange;
    public int mode;
    public boolean copyActive;
    public boolean brushActive;
    public boolean pasteActive;
    public boolean webQueryEnabled;
    public int groupCount;
    public boolean backgroundSet;
    public boolean underline;
    public float fontSize;
    public boolean bold;
    public boolean italic;
    public boolean pending;
    /** Whether the main window is the active one (selection handles are painted strong then). */
    private boolean active = true;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    public Object pendingLink;
    public int selectSize;
    public int selectEquation = -1;
    public boolean selectButton;
    public int viewMode;
    public int pageType = -1;
    public int lastAlignment;
    public app.model.sheet.ActiveEditor activeEditor;
    public Object activeView;
    public int activeSheet;
    public Object popup;
    public int selectComment = -1;
    public Object objectInfo;
    /** The active window, set by the main control. */
    public DocumentWindow window;
    private int[] values = new int[0];
    private Object dialogData;
    private Object handler;
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    private final MenuState menuBar = new MenuState();
    private final EngineSettings settings = new EngineSettings();
    private boolean modified;
    private boolean readOnly;
    private int commentCount;
    private int pendingCount;
    private int errorCount;
    private int autoShape;

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int m) {
        editMode = m;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isReadOnly(Object document) {
        return readOnly;
    }

    private AppContext owner;

    void setOwner(AppContext owner) {
        this.owner = owner;
    }

    /** The controller registered under index (the application controller for 0). */
    public Object getAttribute(Object key, int index) {
        return owner == null ? null : owner.getControlManager().getController(key, index);
    }

    /** Sets the edit mode of a window's handler on or off. */
    public void setEditMode(Object handler, int mode, boolean on) {
        editMode = on ? mode : 0;
    }

    private boolean formulaBarShown = true;
    private int commentMode;
    private boolean highlightRevisions;
    private boolean listRevisions;
    private int revisionAction = -1;

    public void setFormulaBarShown(boolean b) {
        formulaBarShown = b;
    }

    public boolean isFormulaBarShown() {
        return formulaBarShown;
    }

    public void setCommentMode(int mode) {
        commentMode = mode;
    }

    public int getCommentMode() {
        return commentMode;
    }

    /** Revisions: accept (0), reject (1) or review (2) them; the action is kept. */
    public void processRevisions(Object context, int action) {
        revisionAction = action;
        reviewMode = action == 2;
        // From the menu (Review Changes): the accept-or-reject dialog steps through the changes
        // of the log not yet decided, from the first; up to the log's end (its count), past the
        // empty slots before a change redone after the log was emptied.
        app.model.sheet.Workbook book = context instanceof AppContext ? activeBook(context) : null;
        app.model.sheet.CellAttributes first = null;
        for (int i = 1; book != null && first == null && i < book.getDataTable(0).getCount(20); i++) {
            app.model.sheet.CellAttributes ca = (app.model.sheet.CellAttributes) book.getDataTable(0).get(20, i);
            first = ca == null || ca.isHandled() ? null : ca;
        }
        if (first != null) {
            AppContext app = (AppContext) context;
            app.revision.RevisionDecisionDialog dialog = new app.revision.RevisionDecisionDialog(app, app.getFrame(), first, true, 0);
            dialog.setSelection(book.getActiveSheet().getIndex(), action == 1 ? 1 : 0, 0, null);
            dialog.collectMatches(first);
            dialog.show();
            // the review's mark of the change it showed gives way to the highlight's marks
            book.applyHighlight();
        }
    }

    public int getRevisionAction() {
        return revisionAction;
    }

    /** Turns the on-screen highlight of the tracked changes on or off and repaints the sheet. */
    public void setHighlightRevisions(Object context, boolean b) {
        highlightRevisions = b;
        app.model.sheet.Workbook book = activeBook(context);
        if (book != null) {
            // the highlight options' "highlight changes on screen" (slot 6), which the painter reads
            book.setData(600010, 1, 6, Boolean.valueOf(b));
            book.applyHighlight();
            AppContext app = context instanceof AppContext ? (AppContext) context : owner;
            if (app != null && app.getActiveView() != null) {
                app.getActiveView().repaint();
            }
        }
    }

    public boolean isHighlightRevisions() {
        return highlightRevisions;
    }

    /** Turning listing on lists the change log on a new sheet of the active workbook. */
    public void setListRevisions(Object context, boolean b) {
        listRevisions = b;
        app.model.sheet.Workbook book = activeBook(context);
        if (book != null) {
            // the highlight options' "list on a new sheet" (slot 5), which the listing reads
            book.setData(600010, 1, 5, Boolean.valueOf(b));
            if (b) {
                book.listRevisions();
            }
        }
    }

    private app.model.sheet.Workbook activeBook(Object context) {
        AppContext app = context instanceof AppContext ? (AppContext) context : owner;
        return app == null || app.getDocumentManager().getActiveDocument() == null ? null
                : app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /**
     * Decides every change of the log not yet handled, the last first: accepted ones keep their
     * new values, rejected ones put the old value back in their cell. The log is emptied then.
     */
    private void decideAll(Object workbook, boolean accept) {
        if (!(workbook instanceof app.model.sheet.Workbook)) {
            return;
        }
        app.model.sheet.Workbook book = (app.model.sheet.Workbook) workbook;
        emo.doors.CellData log = book.getDataTable(0);
        for (int i = log.getCount(20) - 1; i >= 1; i--) {
            Object o = log.get(20, i);
            if (o instanceof app.model.sheet.CellAttributes && !((app.model.sheet.CellAttributes) o).isHandled()) {
                app.model.sheet.CellAttributes ca = (app.model.sheet.CellAttributes) o;
                boolean done = accept;
                if (!accept && "\u4fee\u8ba2\u5355\u5143\u683c".equals(ca.getAction())) {
                    app.ss.util.EmbedSSUtil.locked = true;
                    done = book.rejectCellRevision(ca);
                    app.ss.util.EmbedSSUtil.locked = false;
                } else if (!accept && "\u79fb\u52a8\u8303\u56f4".equals(ca.getAction())) {
                    // a range moved (cut and pasted) goes back where it was
                    app.ss.util.EmbedSSUtil.locked = true;
                    done = book.rejectRangeMove(ca);
                    app.ss.util.EmbedSSUtil.locked = false;
                }
                ca.setHandled(done);
                ca.setAccepted(accept && done);
                ca.setRejected(!accept && done);
            }
        }
        book.clearRevisionLog();
        // the highlights of the decided changes go from the view
        if (owner != null && owner.getActiveView() != null) {
            owner.getActiveView().repaint();
        }
    }

    public boolean isListRevisions() {
        return listRevisions;
    }

    public void acceptAll(Object workbook) {
        processRevisions(null, 0);
        decideAll(workbook, true);
    }

    public void rejectAll(Object workbook) {
        processRevisions(null, 1);
        decideAll(workbook, false);
    }

    public void setReadOnly(boolean b) {
        readOnly = b;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void putAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public MenuState getMenuBar() {
        return menuBar;
    }

    public EngineSettings getSettings() {
        return settings;
    }

    public void setModified(boolean b) {
        modified = b;
    }

    public boolean isModified() {
        return modified;
    }

    public int getSelectSize() {
        return selectSize;
    }

    public int getSelectEquation() {
        return selectEquation;
    }

    public boolean isChartEdit() {
        return mode == 2;
    }

    public boolean isChartEditing(Object context) {
        return isChartEdit();
    }

    public boolean isReviewing(Object context) {
        return reviewMode;
    }

    /** Sets the selection of a slides document: the kinds selected and the target they were selected in. */
    public void setSelectedObject(int[] kinds, app.objects.drawing.SelectionTarget target) {
        setSelectedObject(kinds);
    }

    public void setSelectedObject(Object o) {
        objectSelected = o != null;
        objectInfo = o;
    }

    public void setAutoShape(int type) {
        autoShape = type;
    }

    public int getAutoShape() {
        return autoShape;
    }

    public void setCommentCount(int n) {
        commentCount = n;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setPendingCount(int n) {
        pendingCount = n;
    }

    public int getPendingCount(Object context) {
        return pendingCount;
    }

    public void setErrorCount(int n) {
        errorCount = n;
    }

    public int getErrorCount(Object context) {
        return errorCount;
    }

    public void setEditState(int m) {
        editMode = m;
    }

    public boolean hasFlag(int bits) {
        return has(bits);
    }

    public boolean has(int bits) {
        return (mode & bits) != 0;
    }

    public boolean isSet(int bits) {
        return has(bits);
    }

    public DocumentWindow getWindow() {
        return window;
    }

    /** The count of windows that show a document: the active window when it shows it. */
    public int countViews(Object document, int kind, Object except) {
        return window != null && window.getDocument() == document && window != except ? 1 : 0;
    }

    /** The handler registered for the state: a clipboard state handler unless another was set. */
    public Object getHandler(Object key, int kind) {
        if (handler == null) {
            handler = new app.control.ClipStateHandler();
        }
        return handler;
    }

    public void setHandler(Object handler) {
        this.handler = handler;
    }

    /** The zoom values (AppContext.getZoom): the active sheet view's zoom in percent, as custom views keep it. */
    public int[] getValues() {
        if (activeView instanceof app.input.SheetView) {
            return new int[] {Math.round(((app.input.SheetView) activeView).getZoom() * 100)};
        }
        return values.clone();
    }

    /** Sets the zoom values: the active sheet view takes the zoom in percent (the first value). */
    public void setValues(int[] values) {
        this.values = values == null ? new int[0] : values.clone();
        if (activeView instanceof app.input.SheetView && this.values.length > 0 && this.values[0] > 0) {
            ((app.input.SheetView) activeView).setZoom(this.values[0] / 100f);
        }
    }

    public Object getDialogData() {
        return dialogData;
    }

    public void setDialogData(Object data) {
        dialogData = data;
    }

    /** Resets the transient copy and painter states. */
    public void reset() {
        copyActive = false;
        brushActive = false;
        pasteActive = false;
    }

    public void refresh() {
        reset();
    }
}
