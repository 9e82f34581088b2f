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
    }

    public int getRevisionAction() {
        return revisionAction;
    }

    public void setHighlightRevisions(Object context, boolean b) {
        highlightRevisions = b;
    }

    public boolean isHighlightRevisions() {
        return highlightRevisions;
    }

    public void setListRevisions(Object context, boolean b) {
        listRevisions = b;
    }

    public boolean isListRevisions() {
        return listRevisions;
    }

    public void acceptAll(Object workbook) {
        processRevisions(null, 0);
    }

    public void rejectAll(Object workbook) {
        processRevisions(null, 1);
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

    public int[] getValues() {
        return values.clone();
    }

    public void setValues(int[] values) {
        this.values = values == null ? new int[0] : values.clone();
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
