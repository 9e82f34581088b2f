/*
 * A text document view, built on ProtectedView, that holds its text as one string, a selection
 * range, a caret position, an active flag and helpers for editing, pasting, printing and names.
 * Edits go through replace, which splices the string and collapses the selection after the
 * inserted text, and through commitEdit, which swaps the whole string. TextController in this
 * package also writes the text and selection fields directly. startEdit, beginEdit, setActive and
 * both activate overloads set the active flag, and stopEdit clears it. Several getters return the
 * view itself or the one shared actionHandler, so callers asking under different names share that
 * state.
 */
package app.text.view;

import app.cell.comment.CellCommentMediator;
import app.chart.menu.ChartMenuActions;
import app.chart.menu.SheetActions;
import app.chart.menu.ToolsMenuHandler;
import app.core.model.EditContext;
import app.core.object.view.ViewComponent;
import app.doc.text.action.TextActions;
import app.doors.obj.FormatConditions;
import app.editor.context.EditorContext;
import app.editor.model.text.DocumentModel;
import app.editor.view.ProtectedView;
import app.format.style.PatternInfo;
import app.hyperlink.LinkUtil;
import app.model.media.data.MediaObjectData;
import app.model.sheet.SheetModel;
import app.model.text.attr.TextAttributes;
import app.names.CellEntry;
import app.names.NameEntry;
import emo.file.print.PrintJob;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.SheetBase;
import emo.system.AppContext;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

/**
 * Class document view used by the sheet program.
 */
public class DocumentView extends ProtectedView implements app.print.preview.PrintLayout {
    public Object inputBar;
    /**
     * One controller per view, made together with the view and returned by getController.
     */
    TextController controller = new TextController();
    /**
     * Only documentModel is set by a constructor; document is a separate field, so getDocument and
     * getDocumentModel can return different values.
     */
    DocumentModel documentModel;
    EditContext caret;
    DocumentModel document;
    TextActions actions;
    String text;
    /**
     * Lower end of the selection: select keeps it at or below selectionEnd, and replace and
     * clearSelection collapse both ends onto one offset.
     */
    long selectionStart;
    /**
     * The same object comes back from getHandler and from getDocumentHandler.
     */
    TextHandler handler = new TextHandler();
    /**
     * Upper end of the selection; it equals selectionStart when nothing is selected.
     */
    long selectionEnd;
    /**
     * Set by activate(int, ISolidObject) to the sheet index of the object being edited.
     */
    int documentIndex;
    DocumentView textEditor;
    AppContext mainControl;
    Object refresher;
    PrintSettings documentHandler;
    PrintJob printContext;
    TextAreas areas;
    TextPasteSupport pasteSupport = new TextPasteSupport();
    int type;
    SheetModel model;
    EditContext editContext;
    PatternInfo pattern;
    Vector selection;
    TextSelectionModel selectionModel = new TextSelectionModel();
    TextAttributes attributes;
    Object manager;
    /**
     * Static, so every view shares one input mode, and getInputMode reads it without an instance.
     */
    static int inputMode;
    final app.writer.merge.data.MergeHandler mergeHandler = new app.writer.merge.data.MergeHandler();
    final ViewModules modules = new ViewModules();
    int caretX;
    int caretY;
    AppContext context;
    Object textStyle;
    ViewStyle style = new ViewStyle();
    IShapeMediator shapeMediator;
    /**
     * ViewNames receives this view during field initialisation, before any constructor body runs,
     * so at that moment mainControl, documentModel, text and context are still null.
     */
    final ViewNames names = new ViewNames(this);
    Object editActions;
    Object textComponent;
    boolean selected;
    /**
     * Null until activate(int, ISolidObject) puts a one-element array here.
     */
    ISolidObject[] selectedObjects;
    int viewMode;
    /**
     * Shared by getEditActions, getActionHandler and getDocumentController.
     */
    final TextActionHandler actionHandler = new TextActionHandler();
    Object documentController;
    Object editor;
    int caretLine;
    /**
     * Filled from the three-argument constructor, and returned by both getCaretX and
     * getCaretColumn.
     */
    int caretColumn;
    Object caretRow;
    CellCommentMediator mediator;
    EditorContext editorContext;
    ViewComponent viewComponent;
    MediaObjectData currentObject;
    /**
     * True while the view is being edited; setActive can set it either way.
     */
    boolean active;

    /**
     * Leaves text, documentModel and both contexts null; replace and getText(long, int) treat a
     * null text as empty.
     */
    public DocumentView() {
    }

    /** The view of a text document with its text in the program (the word processor's document view). */
    public DocumentView(AppContext mainControl, DocumentModel documentModel, String text) {
        // Only mainControl is set, so getMainControl returns the given context while getAppContext
        // and getContext return null for a view built this way.
        this.mainControl = mainControl;
        this.documentModel = documentModel;
        this.text = text;
    }

    /**
     * Here n becomes caretColumn, and appContext fills context rather than mainControl, so
     * getMainControl stays null.
     */
    public DocumentView(EditorContext editorContext, int n, AppContext appContext) {
        this.editorContext = editorContext;
        this.caretColumn = n;
        this.context = appContext;
    }

    public TextController getController() {
        return controller;
    }

    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    public EditContext getCaret() {
        return caret;
    }

    public DocumentModel getDocument() {
        return document;
    }

    public TextActions getActions() {
        return actions;
    }

    public String getText() {
        return text;
    }

    public long getSelectionStart() {
        return selectionStart;
    }

    public TextHandler getHandler() {
        return handler;
    }

    public long getSelectionEnd() {
        return selectionEnd;
    }

    public int getDocumentIndex() {
        return documentIndex;
    }

    public DocumentView getTextEditor() {
        return textEditor;
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    /**
     * Orders the two ends so either argument order works; select(9, 4) gives start 4 and end 9.
     * Ends are not clamped to the text length.
     */
    public void select(long position, long l) {
        this.selectionStart = Math.min(position, l);
        this.selectionEnd = Math.max(position, l);
    }

    public void select(int selectionStart, int selectionEnd) {
        this.selectionStart = Math.min(selectionStart, selectionEnd);
        this.selectionEnd = Math.max(selectionStart, selectionEnd);
    }

    /** The view as the refresher of its editors. */
    public DocumentView getRefresher() {
        return this;
    }

    /** Draws the editor's text anew. */
    public void refreshEditor(DocumentView view) {
        // A null view is skipped; otherwise the call goes to that view's own repaint override.
        if (view != null) {
            view.repaint();
        }
    }

    public TextHandler getDocumentHandler() {
        return handler;
    }

    public void refreshEditor() {
    }

    /**
     * Same effect as beginEdit and activate(): only the active flag changes, and the text and
     * selection stay as they are.
     */
    public void startEdit() {
        this.active = true;
    }

    public PrintJob getPrintContext() {
        return printContext;
    }

    /**
     * The whole text is replaced and the selection is left as it was, so it may point past the new
     * end; replace and getText(long, int) clamp offsets before using them.
     */
    public void commitEdit(String stringValue) {
        this.text = stringValue;
    }

    public TextAreas getAreas() {
        return areas;
    }

    public TextPasteSupport getPasteSupport() {
        return pasteSupport;
    }

    public int getType() {
        return type;
    }

    /** Whether a paste has ended here and its paste-options button is still to be shown. */
    private boolean pastePending;
    /**
     * Made on demand by findPasteOptionsPopup or given through setPasteOptionsPopup;
     * getPasteOptionsPopup only reads it.
     */
    private app.paste.PasteOptionsPopup pasteOptionsPopup;
    /**
     * Starts at 1, meaning 100%; setZoom stores any value it is given.
     */
    private float zoom = 1f;

    public boolean isPastePending() {
        return pastePending;
    }

    public void setPastePending(boolean pending) {
        this.pastePending = pending;
    }

    public AppContext getAppContext() {
        return context;
    }

    /** The kind of editor: a text editor (PrintSettings.isTextEditor) for every document view. */
    public int getEditorType() {
        return emo.file.print.PrintSettings.TEXT_EDITOR;
    }

    /** The paste-options button of this view, made on the first paste that shows it. */
    public app.paste.PasteOptionsPopup findPasteOptionsPopup(AppContext c) {
        // A popup is made only when none exists and c is non-null, so a null c before the first
        // popup gives null; once made, the same popup comes back for any later c.
        if (pasteOptionsPopup == null && c != null) {
            pasteOptionsPopup = new app.paste.PasteOptionsPopup(c);
        }
        return pasteOptionsPopup;
    }

    /** The paste-options button shown in this view, or null when no paste has shown one. */
    public app.paste.PasteOptionsPopup getPasteOptionsPopup(AppContext c) {
        // The argument c is not used, and no popup is created here.
        return pasteOptionsPopup;
    }

    public void setPasteOptionsPopup(app.paste.PasteOptionsPopup popup) {
        this.pasteOptionsPopup = popup;
    }

    /** The zoom of the view, 1 at 100%. */
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** The core that maps text positions to view boxes: the edit context. */
    public EditContext getEditCore() {
        // The same object as getEditContext, and null until editContext is assigned.
        return getEditContext();
    }

    public SheetModel getModel() {
        return model;
    }

    public EditContext getEditContext() {
        return editContext;
    }

    public PatternInfo getPattern() {
        return pattern;
    }

    public void beginCompoundEdit() {
    }

    public void endCompoundEdit(String stringValue) {
    }

    public void setViewComponent(ViewComponent viewComponent) {
        this.viewComponent = viewComponent;
    }

    public Vector getSelection() {
        return selection;
    }

    public TextSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public TextAttributes getAttributes() {
        return attributes;
    }

    /**
     * Splices stringValue over the range from position to end and puts the caret right after it;
     * for text "abcdef", replace("XY", 2, 4) removes "cd", leaves "abXYef" and sets both selection
     * ends to 4.
     */
    public void replace(String stringValue, long position, long end, TextAttributes oldAttr) {
        String t = text == null ? "" : text;
        // Offsets are clamped to the range 0 to length before the int cast, so a position past the
        // end appends.
        int s = (int) Math.max(0, Math.min(t.length(), position));
        // An end below position is raised to it, so nothing is removed and the call is a plain
        // insert; a null stringValue turns the call into a plain delete.
        int e = (int) Math.max(s, Math.min(t.length(), end));
        text = t.substring(0, s) + (stringValue == null ? "" : stringValue) + t.substring(e);
        // The selection collapses to the end of the inserted text; with a null stringValue that is
        // the start of the removed range.
        selectionStart = selectionEnd = s + (stringValue == null ? 0 : stringValue.length());
    }

    public void stopEdit() {
        this.active = false;
    }

    public void addUndoEdit(String stringValue) {
    }

    public void updateView() {
    }

    public void activate() {
        this.active = true;
    }

    /** Activates the object of the sheet for editing in place: it becomes the selected object. */
    public void activate(int sheetIndex, ISolidObject object) {
        // The previous documentIndex and selected objects are replaced, not added to.
        this.documentIndex = sheetIndex;
        // A null object still gives a one-element array that holds null.
        this.selectedObjects = new ISolidObject[] {object};
        activate();
    }

    public void dispose() {
    }

    public void prepareRefresh() {
    }

    public void refreshView() {
    }

    /** The registry that manages (and closes) the view: the one it was given, else the application's view registry. */
    public emo.doors.CellData getManager() {
        // instanceof is false for null, so an unset manager also falls back to the registry.
        return manager instanceof emo.doors.CellData ? (emo.doors.CellData) manager : ViewManager.getViewRegistry();
    }

    public static int getInputMode() {
        return inputMode;
    }

    public app.writer.merge.data.MergeHandler getMergeHandler() {
        return mergeHandler;
    }

    public ViewModules getModules() {
        return modules;
    }

    /**
     * Returns up to index characters from key: for text "hello", getText(1, 3) is "ell",
     * getText(3, 10) is "lo", and a negative index gives an empty string.
     */
    public String getText(long key, int index) {
        String t = text == null ? "" : text;
        // key is clamped to the range 0 to length before the int cast, so a key past the end
        // yields an empty string.
        int s = (int) Math.max(0, Math.min(t.length(), key));
        return t.substring(s, Math.min(t.length(), s + Math.max(0, index)));
    }

    public int getCaretX() {
        // Returns caretColumn, so the value always equals getCaretColumn.
        return caretColumn;
    }

    public int getCaretY() {
        // Returns caretLine, the same value as getCaretLine.
        return caretLine;
    }

    public AppContext getContext() {
        return context;
    }

    /** The view as the style of its text: turning it inactive ends the editing look. */
    public DocumentView getTextStyle() {
        return this;
    }

    public void refresh() {
    }

    /** Repaints the part of the document that shows {@code cell}; {@code kind} 4 is a cell's content. */
    public void refresh(Object cell, int kind) {
        // cell and kind are not read; every call goes to the no-argument refresh.
        refresh();
    }

    public ViewStyle getStyle() {
        return style;
    }

    public IShapeMediator getShapeMediator() {
        return shapeMediator;
    }

    public ViewNames getNames() {
        return names;
    }

    public void setCurrentObject(MediaObjectData data) {
        this.currentObject = data;
    }

    public void applyList(List param) {
    }

    public boolean requestFocusInWindow() {
        return super.requestFocusInWindow();
    }

    /** The edit actions (copy, paste) of the view's text. */
    public TextActionHandler getEditActions() {
        // The same actionHandler instance as getActionHandler and getDocumentController return.
        return actionHandler;
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }

    public Object getTextComponent() {
        return textComponent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void requestFocus() {
    }

    public void showCellEditor(AppContext mainControl, SheetActions sheetActions) {
    }

    public void fillFormula(AppContext mainControl, SheetActions sheetActions, int n) {
    }

    public void applyNumberFormat(AppContext mainControl, SheetActions sheetActions) {
    }

    public void applyDateFormat(AppContext mainControl, SheetActions sheetActions) {
    }

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void dispatchEvent(KeyEvent ke) {
    }

    public void endScroll() {
    }

    public void clearSelection() {
        // Collapses the selection onto its start; the text is not changed.
        selectionEnd = selectionStart;
    }

    public TextActionHandler getActionHandler() {
        return actionHandler;
    }

    public void beginEdit() {
        this.active = true;
    }

    /** The actions on the view's document (pastes of clips). */
    public TextActionHandler getDocumentController() {
        return actionHandler;
    }

    public Object getEditor() {
        return editor;
    }

    public int getCaretLine() {
        return caretLine;
    }

    public int getCaretColumn() {
        return caretColumn;
    }

    public void repaint() {
    }

    public Object getCaretRow() {
        return caretRow;
    }

    public void showFormatDialog(Object mainControl, ChartMenuActions chartMenuActions, ISolidObject iSolidObject) {
    }

    public CellCommentMediator getMediator() {
        return mediator;
    }

    public void checkSpelling(DocumentView documentView) {
    }

    public void convertChinese(DocumentView documentView, int n) {
    }

    public void convertChineseRange(DocumentView documentView, int n, long[] longs) {
    }

    public void applyFormat(DocumentView documentView, int index) {
    }

    public void runAction(Object mainControl, ToolsMenuHandler toolsMenuHandler) {
    }

    public void applySpecial(DocumentView documentView, int n, Object param) {
    }

    /** Whether the view is locked against editing: a protected view is. */
    public boolean isLocked() {
        // isProtected comes from ProtectedView, so locking follows that class's protection state.
        return isProtected();
    }
}
