package emo.system;

import app.formula.ui.FormulaBar;
import app.input.SheetView;
import emo.doors.DocumentModel;
import emo.ebeans.data.Methods;
import emo.system.link.ClipItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The main control of the program. One instance is made at the start; it registers itself in
 * {@link #allContexts} and {@link #defaultContext} and gives the services the rest of the program
 * asks for: the main window, the open documents and the active one, the active sheet view, the
 * controllers, the clipboard, the command states, the status line, the settings, and the switches
 * (automatic calculation, undo, busy, painting). Several getters are aliases of one service, as
 * the callers use them.
 */
public class AppContext extends AppSession {

    // ---------------------------------------------------------------- registry and flags

    /** Every main control made so far; the other names are aliases of the same list. */
    public static final Vector<AppContext> allContexts = new Vector<AppContext>();
    public static final Vector<AppContext> instances = allContexts;
    public static final Vector<AppContext> contexts = allContexts;
    public static final Vector<AppContext> pasteTargets = allContexts;
    public static final Vector<AppContext> clipTargets = allContexts;
    public static final Vector<AppContext> pendingClips = allContexts;
    public static final Vector<AppContext> pendingClipTargets = allContexts;

    /** The first main control made. */
    public static AppContext defaultContext;

    /** True when the program runs without a screen (no cursors or windows are made). */
    public static boolean headless = java.awt.GraphicsEnvironment.isHeadless();
    public static boolean isHeadless = headless;
    /** True when the program runs as a client of another host; false for the desktop program. */
    public static boolean clientMode;
    public static boolean silentMode;
    public static boolean readOnlyMode;
    public static boolean initialized;
    /** The run mode: -1 for the normal program, 0 or more for a restricted run. */
    public static int runMode = -1;
    /** Global option bits. */
    public static int flags;
    public static int templateCategory;
    /** The clipboard shared by all main controls. */
    public static final ClipService tempItems = new ClipService();

    private static boolean busy;
    private static boolean autoCalc = true;
    private static boolean batch;
    private static boolean inputMode;
    private static final MenuState sharedActions = new MenuState(null);

    // ---------------------------------------------------------------- public fields read by callers

    public FormulaBar formulaBar;
    public FormulaBar inputBar;
    public FormulaBar functionBar;
    public FormulaBar nameBox;
    public final StatusPanel statusPanel = new StatusPanel();
    public final StatusPanel statusBar = statusPanel;
    public final StatusPanel infoPanel = statusPanel;
    public final Progress progress = new Progress();
    public ProgressListener progressListener;
    public final MenuState actionManager;
    public final MenuState actions;
    public final MenuState menuState;
    public final MenuState toolbar;
    public final Panels panels = new Panels();
    public final Panels panes = panels;
    public final Panels viewPanels = panels;
    public final Panels sidebar = panels;
    public final Panels taskPanes = panels;
    public final Events statusUpdater = new Events();
    public final Events stateListener = statusUpdater;
    public final Events changeListener = statusUpdater;
    public final Events collaboration = statusUpdater;
    public final Events notifier = statusUpdater;
    /** The tool bars of the main window, by number. */
    public final MenuState toolbars;
    /** The overlay (a range picker over the sheet) while it is open. */
    public final Panels overlay = new Panels();
    public boolean editingComment;
    public Object selectionListener;
    /** The bar that shows what is selected (the formula bar of the main window). */
    public app.formula.ui.FormulaBar inputHandler;
    public final Vector<Object> selection = new Vector<Object>();
    public final ViewState status;
    public final ViewState documentState;
    public final EngineSettings settings = new EngineSettings();
    public final FileActions fileActions = new FileActions(this);
    public boolean showInstantBar = true;
    public boolean presentationMode;
    public boolean revisionMode;
    public boolean batchMode;
    public boolean touchMode;
    public boolean locked;
    public int lockCount;
    public int viewMode;
    public int viewType;
    public int appMode;
    public int appType;
    /** True while a command runs from a context menu (the Data menu's pivot commands read it). */
    public boolean contextMenuMode;
    /** The formula bar's editor while the user types in it: its name box or its field. */
    public InputEditor activeEditor = NO_EDITOR;

    /** The editor of a context without a formula bar: never active, never focused. */
    public static final InputEditor NO_EDITOR = new InputEditor() {
        public boolean isActive() {
            return false;
        }

        public boolean hasFocus() {
            return false;
        }

        public void selectRange(int start, int end) {
        }
    };

    /** An editor of the formula bar: its name box active, its field focused, a range selected. */
    public interface InputEditor {
        boolean isActive();

        boolean hasFocus();

        void selectRange(int start, int end);
    }
    public app.sheet.layout.InputController cellEditor;

    // ---------------------------------------------------------------- state

    private final MainFrame frame;
    private final Documents documents = new Documents(this);
    private final Controllers controllers = new Controllers();
    private final ViewsImpl views = new ViewsImpl(this);
    private final Editing editing = new Editing(this);
    private final Records records = new Records(this);
    private final ViewSettings viewSettings = new ViewSettings();
    private final FlagStore flagStore = new FlagStore();
    private final ViewState viewState = new ViewState();
    private final MainSystem system = new MainSystem();
    private final CommandStates commandStates = new CommandStates();
    private final FeatureSet features = new FeatureSet();
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    private SheetView activeView;
    private DocumentWindow activeWindow;
    private final List<DocumentWindow> windows = new ArrayList<DocumentWindow>();
    private Object shapeMediator;
    private Object shapeManager;
    private Object objectPane;
    private DocumentEvent activePane;
    private final app.ss.model.AppCommands commands = new app.ss.model.AppCommands();
    private boolean undoEnabled = true;
    private boolean paintEnabled = true;
    private boolean recording;
    private boolean liveUpdate = true;
    private boolean updateEnabled = true;
    private boolean autoRefresh = true;
    private boolean autoUpdate = true;
    private boolean notifying = true;
    private boolean listening = true;
    private boolean suspended;
    private boolean refreshEnabled = true;
    private boolean selectListEnabled;
    private boolean enabled = true;
    private int mode;
    private int state;
    private int cellFlag;
    private int commandMode;
    private final java.util.ArrayDeque<emo.doors.undo.CompoundEdit> editStack =
            new java.util.ArrayDeque<emo.doors.undo.CompoundEdit>();
    private Component statusComponent;
    private final RecentFiles recentFiles = new RecentFiles();
    private final ActiveFrame activeFrame = new ActiveFrame(this);
    private final Control control = new Control() {
        public DocumentEvent getCurrentEvent() {
            return AppContext.this.getCurrentEvent();
        }

        public SheetView getInputView() {
            return activeView;
        }

        public Object getClientProperty(String key) {
            return attributes.get(key);
        }

        public Records getEditLog() {
            return records;
        }

        public AppContext getAppContext() {
            return AppContext.this;
        }
    };
    private final emo.doors.BookRegistry bookRegistry = new emo.doors.BookRegistry() {
        /** The open books are found by their full names too (a formula's book, FormulaRefUtil.copyAndRemap). */
        @Override
        public DocumentModel findDocument(String name) {
            for (DocumentModel d : documents.getAll()) {
                if (d.getFullName() != null && d.getFullName().equalsIgnoreCase(name)) {
                    return d;
                }
            }
            return super.findDocument(name);
        }
    };
    private final emo.doors.DocumentRegistry documentRegistry = new emo.doors.DocumentRegistry();
    private final emo.doors.FilterContext filterContext = new emo.doors.FilterContext() {
        /** An address in the open book names no file ("" or null): the active document. */
        @Override
        public DocumentModel findDocument(String name) {
            DocumentModel d = super.findDocument(name);
            return d == null && (name == null || name.isEmpty()) ? documents.getActiveDocument() : d;
        }

        /** A new workbook (a sheet moved or copied to a new book) is a document of the program, among the open ones. */
        @Override
        public DocumentModel newDocument(String name, int kind) {
            DocumentModel d = new DocumentModel(AppContext.this);
            d.setName(name);
            putDocument(name, d);
            documents.list.add(d);
            return d;
        }
    };
    /** The style box of the format tool bar. */
    public final Panels styleBox = panels;

    public AppContext() {
        actionManager = new MenuState(this);
        actions = actionManager;
        menuState = actionManager;
        toolbar = actionManager;
        toolbars = actionManager;
        status = viewState;
        viewState.setOwner(this);
        documentState = viewState;
        frame = headless ? null : new MainFrame(this);
        documents.activeFrame = frame;
        allContexts.add(this);
        if (defaultContext == null) {
            defaultContext = this;
        }
        tempItems.init(this);
        initialized = true;
    }

    // ---------------------------------------------------------------- static lookups

    /** The main control of an owner: the owner itself, or the default one. */
    public static AppContext of(Object owner) {
        return owner instanceof AppContext ? (AppContext) owner : defaultContext;
    }

    public static AppContext getContext(Object owner) {
        if (owner instanceof Component) {
            for (AppContext c : allContexts) {
                if (c.frame != null && (c.frame == owner
                        || javax.swing.SwingUtilities.isDescendingFrom((Component) owner, c.frame))) {
                    return c;
                }
            }
        }
        return of(owner);
    }

    /** This main control (the instance form of {@link #getContext(Object)}). */
    public AppContext getContext() {
        return this;
    }

    public static AppContext getInstance(Object owner) {
        return of(owner);
    }

    /** The main control that holds a document, or the default one. */
    public static AppContext fromDocument(Object document) {
        for (AppContext c : allContexts) {
            if (c.documents.list.contains(document) || c.activeView == document) {
                return c;
            }
        }
        return defaultContext;
    }

    public static boolean isR1C1Mode() {
        return defaultContext != null && defaultContext.settings.isR1C1();
    }

    /** The suffix of the user state files; empty for this version. */
    public static String getVersionSuffix() {
        return "";
    }

    /** Marks the program busy (a long task runs) or not; shows the wait cursor. */
    public static void setBusy(boolean b) {
        busy = b;
        for (AppContext c : allContexts) {
            if (c.frame != null) {
                c.frame.setCursor(java.awt.Cursor.getPredefinedCursor(
                        b ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
            }
        }
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setAutoCalc(boolean b) {
        autoCalc = b;
    }

    public static boolean isAutoCalc() {
        return autoCalc;
    }

    public static void setAutoRecalc(boolean b) {
        autoCalc = b;
    }

    public static boolean isAutoRecalc() {
        return autoCalc;
    }

    public static void setBatch(boolean b) {
        batch = b;
    }

    public static boolean isBatch() {
        return batch;
    }

    public static void setInputMode(boolean b) {
        inputMode = b;
    }

    public static boolean isInputMode() {
        return inputMode;
    }

    /** The command actions shared by all main controls. */
    public static MenuState getActions() {
        return sharedActions;
    }

    // ---------------------------------------------------------------- window

    public MainFrame getFrame() {
        return frame;
    }

    private final ObjectConstraints constraintManager = new ObjectConstraints();

    /** The constraints among the floating objects: pastes bind copies to their sources. */
    public ObjectConstraints getConstraintManager() {
        return constraintManager;
    }

    public MainFrame getMainFrame() {
        return frame;
    }

    /** The active frame: its workbook, the owner of its content and its editing state. */
    public ActiveFrame getActiveFrame() {
        return activeFrame;
    }

    public MainFrame getMainWindow() {
        return frame;
    }

    public MainFrame getParentFrame() {
        return frame;
    }

    public Component getDocumentComponent() {
        return activeView;
    }

    // ---------------------------------------------------------------- documents

    public Documents getDocumentManager() {
        return documents;
    }

    public Documents getDocuments() {
        return documents;
    }

    public Documents getDocumentControl() {
        return documents;
    }

    public Documents getDocumentContext() {
        return documents;
    }

    public Documents getBinder() {
        return documents;
    }

    public Documents getBinders() {
        return documents;
    }

    public Documents getBinderManager() {
        return documents;
    }

    public Documents getDocs() {
        return documents;
    }

    public Documents getWorkbookAccess() {
        return documents;
    }

    public Documents getBooks() {
        return documents;
    }

    public Documents getWorkspace() {
        return documents;
    }

    public Documents getFrameManager() {
        return documents;
    }

    public Documents getWindowManager() {
        return documents;
    }

    public Documents getApplication() {
        return documents;
    }

    public Documents getSpreadsheet() {
        return documents;
    }

    /** The active document. */
    public DocumentModel getDocument() {
        return documents.getActiveDocument();
    }

    public DocumentModel getDocumentModel() {
        return documents.getActiveDocument();
    }

    public DocumentModel getBook() {
        return documents.getActiveDocument();
    }

    public app.model.sheet.Workbook getWorkbook() {
        DocumentModel d = documents.getActiveDocument();
        return d == null ? null : d.getWorkbook();
    }

    public app.model.sheet.SheetModel getActiveSheet() {
        return activeView == null ? null : activeView.getSheet();
    }

    public app.model.sheet.SheetModel getSheet() {
        return getActiveSheet();
    }

    // ---------------------------------------------------------------- views

    public SheetView getActiveView() {
        return activeView;
    }

    /** Makes a view the active one, with its window. */
    public void setActiveView(SheetView view) {
        this.activeView = view;
        system.activeView = view;
        viewState.activeView = view;
    }

    public SheetView getCurrentView() {
        return activeView;
    }

    public SheetView getMainView() {
        return activeView;
    }

    public SheetView getView() {
        return activeView;
    }

    public SheetView getAttachedView() {
        return activeView;
    }

    public app.model.sheet.Document2 getDocumentPane() {
        return (app.model.sheet.Document2) (Object) activeView;
    }

    public Views getViewManager() {
        return views;
    }

    public Views getSheetSwitcher() {
        return views;
    }

    public Views getSwitcher() {
        return views;
    }

    public Views getViewContext() {
        return views;
    }

    public Views getModeManager() {
        return views;
    }

    public DocumentWindow getActiveWindow() {
        return activeWindow;
    }

    /** Adds a window (a handler with its view) and makes it the active one. */
    public void addWindow(DocumentWindow window) {
        windows.add(window);
        activeWindow = window;
        viewState.window = window;
    }

    public List<DocumentWindow> getWindows() {
        return windows;
    }

    /**
     * Shows a document of the open ones in the main window (opened from a file, made new, or
     * picked from the Window menu): its window, opened by the start's steps 4 and 5
     * ({@link Main#openWindow}) the first time, becomes the active one; its view takes the centre
     * of the main window in place of the one shown (whose edit is ended first), with its status
     * bar; the menus and the formula bar follow the active view. False when it isn't shown: no
     * workbook, a document not among the open ones or no main window laid out yet (then it only
     * becomes the active document), or an edit of the shown view that can't be ended.
     */
    public boolean showDocument(DocumentModel doc) {
        java.awt.Container pane = frame == null ? null : frame.getContentPane();
        Component shown = shownView();
        if (doc == null || doc.getWorkbook() == null || !documents.list.contains(doc) || !(shown instanceof SheetView)) {
            if (doc != null) {
                documents.setActiveDocument(doc);
            }
            return false;
        }
        DocumentWindow window = null;
        for (DocumentWindow w : windows) {
            if (w.getDocument() == doc && w.getView() instanceof SheetView) {
                window = w;
            }
        }
        if (window == null || window.getView() != shown) {
            // the shown view's edit ends before another view takes its place
            for (DocumentWindow w : windows) {
                if (w.getView() == shown && w.getHandler() instanceof app.input.CommandHandler
                        && !((app.input.CommandHandler) w.getHandler()).finishEditing()) {
                    return false;
                }
            }
        }
        documents.setActiveDocument(doc);
        if (window == null) {
            window = Main.openWindow(this, doc);
        } else {
            activeWindow = window;
            viewState.window = window;
            setActiveView((SheetView) window.getView());
        }
        SheetView view = (SheetView) window.getView();
        if (shown != view) {
            pane.remove(shown);
            pane.add(view, BorderLayout.CENTER);
            setStatusBar((Component) view.getStatusBar());
        }
        frame.revalidate();
        frame.repaint();
        view.requestFocusInWindow();
        // the window's handler refreshes the command states for its view (activated: 29)
        if (window.getHandler() instanceof app.input.CommandHandler) {
            ((app.input.CommandHandler) window.getHandler()).handleCommand(29, null);
        }
        if (formulaBar != null) {
            formulaBar.refresh();
        }
        refresh();
        return true;
    }

    /**
     * A document closed: its windows close (their handler's command 9 closes the view), and
     * when one of them was shown, the active document left is shown in its place; else the shown
     * window's document stays the active one. With no document left, the windows stay as they are.
     */
    void closeWindows(DocumentModel doc) {
        if (doc == null || documents.list.isEmpty()) {
            return;
        }
        Component shown = shownView();
        boolean wasShown = false;
        for (java.util.Iterator<DocumentWindow> it = windows.iterator(); it.hasNext();) {
            DocumentWindow w = it.next();
            if (w.getDocument() == doc) {
                it.remove();
                wasShown |= w.getView() == shown;
                if (w.getHandler() instanceof app.input.CommandHandler) {
                    ((app.input.CommandHandler) w.getHandler()).handleCommand(9, null);
                }
            }
        }
        if (wasShown) {
            activeWindow = null;
            viewState.window = null;
            showDocument(documents.getActiveDocument());
        } else {
            for (DocumentWindow w : windows) {
                if (w.getView() == shown && shown != null && documents.list.contains(w.getDocument())) {
                    documents.setActiveDocument(w.getDocument());
                }
            }
        }
    }

    /** The view in the centre of the main window, or null before the start laid the window out. */
    private Component shownView() {
        java.awt.Container pane = frame == null ? null : frame.getContentPane();
        Component c = pane == null || !(pane.getLayout() instanceof BorderLayout) ? null
                : ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        return c instanceof SheetView ? c : null;
    }

    /** The object pane of a slides document (the slides' edit handler); null in the spreadsheet. */
    public app.slides.view.ObjectPane getObjectPane() {
        return objectPane instanceof app.slides.view.ObjectPane ? (app.slides.view.ObjectPane) objectPane : null;
    }

    public void setObjectPane(Object pane) {
        this.objectPane = pane;
    }

    /** The pane shown in the main window (a print preview, say), as its handler; null for none. */
    public DocumentEvent getActivePane() {
        return activePane;
    }

    public void setActivePane(DocumentEvent pane) {
        this.activePane = pane;
    }

    // ---------------------------------------------------------------- controllers

    public Controllers getControlManager() {
        return controllers;
    }

    public Controllers getControllers() {
        return controllers;
    }

    public Controllers getControllerRegistry() {
        return controllers;
    }

    public Controllers getAttributeRegistry() {
        return controllers;
    }

    public Controllers getUIManager() {
        return controllers;
    }

    public Controllers getUiManager() {
        return controllers;
    }

    /** The command dispatcher: the action manager, which reaches the controllers. */
    public MenuState getCommandHandler() {
        return actionManager;
    }

    public Methods getController() {
        return controllers.getController(null, 0);
    }

    // ---------------------------------------------------------------- command states

    public MenuState getActionManager() {
        return actionManager;
    }

    public MenuState getStateManager() {
        return actionManager;
    }

    public MenuState getToolbar() {
        return actionManager;
    }

    public MenuState getToolBar() {
        return actionManager;
    }

    public MenuState getToolbarManager() {
        return actionManager;
    }

    public MenuState getToolbarState() {
        return actionManager;
    }

    public MenuState getToolState() {
        return actionManager;
    }

    public MenuState getObjectToolbar() {
        return actionManager;
    }

    public MenuState getMenuDispatcher() {
        return actionManager;
    }

    public MenuState getMenuState() {
        return actionManager;
    }

    public MenuState getCommandState() {
        return actionManager;
    }

    public MenuState getActionStates() {
        return actionManager;
    }

    public MenuState getStateTable() {
        return actionManager;
    }

    public MenuState getStateFlags() {
        return actionManager;
    }

    public MenuState getFeatureFlags() {
        return actionManager;
    }

    public CommandStates getCommandStates() {
        return commandStates;
    }

    public FlagStore getFlagStore() {
        return flagStore;
    }

    // ---------------------------------------------------------------- editing

    public Editing getInputManager() {
        return editing;
    }

    public Editing getEquationEditor() {
        return editing;
    }

    public Editing getArrayEditor() {
        return editing;
    }

    public Editing getCellEditor() {
        return editing;
    }

    public Editing getEditorManager() {
        return editing;
    }

    public Editing getEditHandler() {
        return editing;
    }

    public Editing getEditControl() {
        return editing;
    }

    public Editing getCommentEditor() {
        return editing;
    }

    public Editing getInputHandler() {
        return editing;
    }

    public Editing getRangeSelector() {
        return editing;
    }

    public FormulaBar getFormulaBar() {
        return formulaBar;
    }

    /** Ends the cell editing of the active view; true when none is left. */
    public boolean finishEditing() {
        return editing.stopEditing();
    }

    public boolean stopEditing() {
        return editing.stopEditing();
    }

    public void endObjectEdit() {
        editing.stopEditing();
    }

    /** True when the active document may be edited. */
    public boolean canEdit() {
        return settings.canEdit();
    }

    /** Starts collecting the edits of one user action into a compound edit. */
    public void beginEdit(int kind) {
        editStack.push(new emo.doors.undo.CompoundEdit());
    }

    /** Adds an edit to the compound edit being collected; false when none is. */
    public boolean addEdit(emo.doors.undo.Change edit) {
        return !editStack.isEmpty() && editStack.peek().add(edit);
    }

    /** Ends the compound edit begun last and returns it (an empty one when none was begun). */
    public emo.doors.undo.CompoundEdit endEdit(int kind) {
        emo.doors.undo.CompoundEdit e = editStack.isEmpty() ? new emo.doors.undo.CompoundEdit() : editStack.pop();
        e.end();
        return e;
    }

    public boolean isEditing() {
        return !editStack.isEmpty();
    }

    // ---------------------------------------------------------------- state objects

    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public ViewState getEditState() {
        return viewState;
    }

    public ViewState getEditorState() {
        return viewState;
    }

    public ViewState getDocumentState() {
        return viewState;
    }

    /** The panes: the active view for any owner. */
    public Panes getPanes() {
        return owner -> activeView;
    }

    public ViewState getDocState() {
        return viewState;
    }

    public ViewState getStatus() {
        return viewState;
    }

    public ViewState getFontState() {
        return viewState;
    }

    public ViewState getInputState() {
        return viewState;
    }

    public ViewState getRefreshState() {
        return viewState;
    }

    public ViewState getCommentFlags() {
        return viewState;
    }

    public ViewState getCommentState() {
        return viewState;
    }

    public ViewState getViewInfo() {
        return viewState;
    }

    public ViewState getPageInfo() {
        return viewState;
    }

    public ViewState getSelectionInfo() {
        return viewState;
    }

    public ViewState getSelection() {
        return viewState;
    }

    public ViewState getEquationManager() {
        return viewState;
    }

    public ViewState getDrawState() {
        return viewState;
    }

    public ViewState getSheetOps() {
        return viewState;
    }

    public ViewState getSheetControl() {
        return viewState;
    }

    public ViewState getZoom() {
        return viewState;
    }

    public MainSystem getSystem() {
        return system;
    }

    public EngineSettings getSettings() {
        return settings;
    }

    public EngineSettings getOptions() {
        return settings;
    }

    public EngineSettings getPreferences() {
        return settings;
    }

    public EngineSettings getUserSettings() {
        return settings;
    }

    public EngineSettings getWindowOptions() {
        return settings;
    }

    public EngineSettings getSystemConfig() {
        return settings;
    }

    public EngineSettings getConfig() {
        return settings;
    }

    public EngineSettings getEnvironment() {
        return settings;
    }

    public EngineSettings getPermission() {
        return settings;
    }

    public EngineSettings getFormatContext() {
        return settings;
    }

    public EngineSettings getAddressFormatter() {
        return settings;
    }

    public EngineSettings getNameResolver() {
        return settings;
    }

    public java.util.Locale getLocale() {
        return settings.getLocale();
    }

    public FeatureSet getFeatures() {
        return features;
    }

    public Object getOption(int id) {
        return settings.getValue(id);
    }

    /** A document option by group, kind and id (9/14: the start folder of the file dialogs). */
    public Object getOption(int group, int kind, int id) {
        return documents.getOption(group, kind, id);
    }

    /** True when the program works in a network workspace (set by the net start-up). */
    public boolean netMode;

    /** Opens files for the file dialogs. */
    public final Launcher launcher = new Launcher();

    /** Opens a file chosen outside the document list (an FTP download, a workspace file). */
    public class Launcher {
        /** Opens the file as a document of this program; gives it. */
        public emo.doors.DocumentModel openFile(String path, int type, int mode, String password) {
            try {
                return app.persist.BookFile.openFile(AppContext.this, new java.io.File(path));
            } catch (Exception e) {
                ErrorLog.log(e);
                return null;
            }
        }
    }

    private final PathSettings pathSettings = new PathSettings();

    public PathSettings getPathSettings() {
        return pathSettings;
    }

    /** The folders the file dialogs start in, by kind of document. */
    public static class PathSettings {
        private String defaultDir;

        /** The start folder set by the user, or the documents folder. */
        public String getDefaultDir() {
            return defaultDir != null ? defaultDir : SystemPaths.getPath(SystemPaths.DOCUMENTS);
        }

        public void setDefaultDir(String dir) {
            defaultDir = dir;
        }

        public String getDocumentDir() {
            return getDefaultDir();
        }

        public String getSpreadsheetDir() {
            return getDefaultDir();
        }

        public String getPresentationDir() {
            return getDefaultDir();
        }
    }

    /** The active document of this main control. */
    public emo.doors.DocumentModel getActiveDocument() {
        return documents.getActiveDocument();
    }

    /** The active application (this main control). */
    public AppContext getActiveApp() {
        return this;
    }

    public String getProperty(String key) {
        return System.getProperty(key);
    }

    // ---------------------------------------------------------------- clipboard

    public ClipService getClipboard() {
        return tempItems;
    }

    public ClipService getClipManager() {
        return tempItems;
    }

    public ClipService getClipboardManager() {
        return tempItems;
    }

    public ClipService getClipFactory() {
        return tempItems;
    }

    public ClipService getClipService() {
        return tempItems;
    }

    public ClipService getEquationHandler() {
        return tempItems;
    }

    /** True when the clip collection holds a clip or the system clipboard holds data (another program's copy). */
    public boolean hasClipboardData() {
        if (tempItems.getClipAmount() > 0) {
            return true;
        }
        try {
            java.awt.datatransfer.Transferable t = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            return t != null && t.getTransferDataFlavors().length > 0;
        } catch (IllegalStateException | java.awt.HeadlessException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- records, undo and events

    public Records getRecordManager() {
        return records;
    }

    public Records getUndoManager() {
        return records;
    }

    public Records getUndoRecorder() {
        return records;
    }

    public Records getHistory() {
        return records;
    }

    public Records getListCursor() {
        return records;
    }

    public Records getCustomListInfo() {
        return records;
    }

    public Records getDataStore() {
        return records;
    }

    public Events getEventDispatcher() {
        return statusUpdater;
    }

    public Events getEventBus() {
        return statusUpdater;
    }

    public Events getEventManager() {
        return statusUpdater;
    }

    public Events getActionUpdater() {
        return statusUpdater;
    }

    public Events getRefresher() {
        return statusUpdater;
    }

    // ---------------------------------------------------------------- status

    public StatusPanel getStatusBar() {
        return statusPanel;
    }

    /** The program's commands (the state of the command bars). */
    public app.ss.model.AppCommands getCommands() {
        return commands;
    }

    /** Puts a component (the program's status bar) at the bottom of the main window. */
    public void setStatusBar(Component c) {
        if (frame != null && statusComponent != null && statusComponent != c) {
            // the status bar of the view shown before (another document's) leaves the window
            frame.getContentPane().remove(statusComponent);
        }
        statusComponent = c;
        if (frame != null && c != null) {
            frame.getContentPane().add(c, BorderLayout.SOUTH);
            frame.revalidate();
        }
    }

    public Component getStatusComponent() {
        return statusComponent;
    }

    public void showStatus(String text) {
        statusPanel.setMessage(text);
    }

    /** Shows a text for a sheet in the status line. */
    public void showStatus(Object sheet, String text) {
        statusPanel.setMessage(text);
    }

    // ---------------------------------------------------------------- drawing objects and panes

    /** The drawing-object mediator: the one set, else the active sheet view's. */
    public emo.interfaces.graphics.IShapeMediator getShapeMediator() {
        if (shapeMediator == null && getActiveView() != null) {
            return getActiveView().getShapeMediator();
        }
        return (emo.interfaces.graphics.IShapeMediator) shapeMediator;
    }

    public void setShapeMediator(Object mediator) {
        this.shapeMediator = mediator;
    }

    public emo.interfaces.graphics.IAutoShapeManager getShapeManager() {
        return (emo.interfaces.graphics.IAutoShapeManager) shapeManager;
    }

    public void setShapeManager(Object manager) {
        this.shapeManager = manager;
    }

    public Panels getShapeDialogs() {
        return panels;
    }

    public Panels getTaskPaneManager() {
        return panels;
    }

    public RecentFiles getRecentFiles() {
        return recentFiles;
    }

    public Panels getPageManager() {
        return panels;
    }

    // ---------------------------------------------------------------- attributes and services

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    /** Sets (or, with null, removes) an attribute; returns the value it had. */
    public Object putAttribute(Object key, Object value) {
        if (value == null) {
            return attributes.remove(key);
        } else {
            return attributes.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return (T) attributes.get(type);
    }

    public <T> void putService(Class<T> type, T service) {
        putAttribute(type, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> type) {
        return (T) attributes.get(type);
    }

    public <T> void putComponent(Class<T> type, T component) {
        putAttribute(type, component);
    }

    /** A key that names this session among the programs sharing a workbook: process id and place of start. */
    private static final java.util.concurrent.atomic.AtomicInteger sessionCount = new java.util.concurrent.atomic.AtomicInteger();
    private final String sessionKey = "session-" + ProcessHandle.current().pid() + "-" + sessionCount.getAndIncrement();

    public String getSessionKey() {
        return sessionKey;
    }

    /** The nesting level of an embedded sheet; 0 for the main program. */
    public int getEmbedLevel() {
        return 0;
    }

    public boolean isHosted() {
        return clientMode;
    }

    public boolean isReady() {
        return initialized && documents.getActiveDocument() != null;
    }

    // ---------------------------------------------------------------- aliases of the main control

    /** The main control itself; callers reach it through several names. */
    public AppContext getAppContext() {
        return this;
    }

    public AppContext getMainControl() {
        return this;
    }

    public AppContext getAppKey() {
        return this;
    }

    public AppContext getPasteState() {
        return this;
    }

    /** The control of the program: this main control seen by its control interface. */
    public Control getControl() {
        return control;
    }

    /** The active view (the current editor's view). */
    public SheetView getCurrent() {
        return activeView;
    }

    public Editing getEditor() {
        return editing;
    }

    /** The place of this main control in the registry. */
    public int getId() {
        return allContexts.indexOf(this);
    }

    public Documents getProject() {
        return documents;
    }

    public DocumentModel findDocument(String name) {
        return documents.findDocument(name);
    }

    /** The editor of the cell being edited in the active view; null while no cell is edited. */
    public Object getActiveEditor() {
        return getActiveView() == null ? null : getActiveView().getActiveEditor();
    }

    /** The name of the active document, or null. */
    public String getBinderName() {
        DocumentModel d = documents.getActiveDocument();
        return d == null ? null : d.getName();
    }

    public emo.doors.FilterContext getFilters() {
        return filterContext;
    }

    public SheetView getSheetView() {
        return activeView;
    }

    private final ModelRegistry modelRegistry = new ModelRegistry();
    private final BookHandler bookHandler = new BookHandler();

    /** Removes objects (charts, pictures, controls) from workbooks. */
    public BookHandler getBookHandler() {
        return bookHandler;
    }
    private final DocProtector protector = new DocProtector();

    /** The models (documents) waiting to be refreshed after an edit. */
    public ModelRegistry getModelRegistry() {
        return modelRegistry;
    }

    /** Tells whether documents are protected. */
    public DocProtector getProtector() {
        return protector;
    }

    public SheetView getModelView() {
        return activeView;
    }

    /** Starts inserting a comment in the active cell: the comment becomes the edited one. */
    public void insertComment(boolean edit) {
        editingComment = edit;
        viewState.editingComment = edit;
        // the comment of the active cell of the active view, made when the cell has none; its
        // text is edited
        app.input.SheetView view = getActiveView();
        if (view != null && view.getCommentMediator() != null) {
            emo.interfaces.graphics.ISolidObject comment = view.getSheet().getCommentObject(view.getActiveRow(), view.getActiveColumn());
            if (comment == null) {
                view.getCommentMediator().removeComment(true, view);
            } else {
                view.getCommentMediator().select(comment, false);
                view.getCommentMediator().getView().beginEdit(comment);
                view.repaint();
            }
        }
    }

    public EngineSettings getPrefs() {
        return settings;
    }

    public int getSelectEquation() {
        return viewState.selectEquation;
    }

    /** The handler of the active window, or null. */
    public DocumentEvent getCurrentEvent() {
        return activeWindow == null ? null : activeWindow.getHandler();
    }

    public SheetView getInputView() {
        return activeView;
    }

    public Object getClientProperty(String key) {
        return attributes.get(key);
    }

    public void putClientProperty(String key, Object value) {
        putAttribute(key, value);
    }

    public Records getEditLog() {
        return records;
    }

    public Views getUI() {
        return views;
    }

    public EngineSettings getSession() {
        return settings;
    }

    public Editing getObjectController() {
        return editing;
    }

    public ViewState getFormatInfo() {
        return viewState;
    }

    public ClipService getEquationSupport() {
        return tempItems;
    }

    /** The component that had the focus before a dialog took it: the active view. */
    public Object getFocusTarget() {
        return activeView;
    }

    /** The main window, the parent of dialogs. */
    public MainFrame getWindow() {
        return frame;
    }

    /** The open documents, in the order they were opened. */
    public List<DocumentModel> getWorkbooks() {
        return documents.getDocuments();
    }

    public Documents getBookManager() {
        return documents;
    }

    /** A new document for a new workbook (its cells kept in store); kind as FilterContext.newDocument. */
    public DocumentModel createSheetTable(app.persist.CellStore store, int kind) {
        return getFilterContext().newDocument(app.persist.CellStore.newDocumentName(this), kind);
    }

    /** The open document named name (a script's workbook name), or null. */
    public DocumentModel findSheet(String name) {
        return documents.findDocument(name);
    }

    /**
     * 0 for a document used alone; 4 when it is shared with other programs (Tools > Share
     * Workbook): edits and held ranges then go to them through the collaboration sender.
     */
    public int getShareMode() {
        return settings.isCollaborating() ? 4 : 0;
    }

    public boolean isLocked() {
        return locked;
    }

    public emo.doors.BookRegistry getBookRegistry() {
        return bookRegistry;
    }

    public emo.doors.DocumentRegistry getDocumentRegistry() {
        documentRegistry.setDocuments(getFilterContext());
        // the active name is the active document's, as the share messages applied here read it
        DocumentModel active = getDocumentManager().getActiveDocument();
        documentRegistry.setActiveName(active == null ? null : active.getName());
        return documentRegistry;
    }

    public emo.doors.FilterContext getFilterContext() {
        // The open documents are found there by their names too.
        for (DocumentModel d : documents.getAll()) {
            if (d.getName() != null && filterContext.findDocument(d.getName()) == null) {
                filterContext.putDocument(d.getName(), d);
            }
        }
        return filterContext;
    }

    /**
     * Sets the formula bar of the main window; the input and function bars are the same bar, and
     * it is the active editor that cuts and pastes ask whether its name box or field is in use.
     */
    public void setFormulaBar(FormulaBar bar) {
        formulaBar = bar;
        activeEditor = bar;
        inputHandler = bar;
        inputBar = bar;
        functionBar = bar;
        nameBox = bar;
        if (frame != null) {
            frame.formulaBar = bar;
        }
    }

    // ---------------------------------------------------------------- switches

    public void setUndoEnabled(boolean b) {
        undoEnabled = b;
    }

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    public void setPaintEnabled(boolean b) {
        paintEnabled = b;
        if (b && activeView != null) {
            activeView.repaint();
        }
    }

    public boolean isPaintEnabled() {
        return paintEnabled;
    }

    public void setPainting(boolean b) {
        setPaintEnabled(b);
    }

    public void setRepaintEnabled(boolean b) {
        setPaintEnabled(b);
    }

    public boolean isRepaintEnabled() {
        return paintEnabled;
    }

    public void setRecording(boolean b) {
        recording = b;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setLiveUpdate(boolean b) {
        liveUpdate = b;
    }

    public boolean isLiveUpdate() {
        return liveUpdate;
    }

    public void setUpdateEnabled(boolean b) {
        updateEnabled = b;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateDisabled(boolean b) {
        updateEnabled = !b;
    }

    public boolean isUpdateDisabled() {
        return !updateEnabled;
    }

    public void setAutoRefresh(boolean b) {
        autoRefresh = b;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoUpdate(boolean b) {
        autoUpdate = b;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setNotifying(boolean b) {
        notifying = b;
    }

    public boolean isNotifying() {
        return notifying;
    }

    public void setListening(boolean b) {
        listening = b;
    }

    public boolean isListening() {
        return listening;
    }

    public void setSuspended(boolean b) {
        suspended = b;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setRefreshEnabled(boolean b) {
        refreshEnabled = b;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setSelectListEnabled(boolean b) {
        selectListEnabled = b;
    }

    public boolean isSelectListEnabled() {
        return selectListEnabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
        if (frame != null) {
            frame.setEnabled(b);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMode(int m) {
        mode = m;
    }

    public int getMode() {
        return mode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getRunMode() {
        return runMode;
    }

    public boolean isNormalMode() {
        return mode == 0;
    }

    public void setState(int s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    public void setCellFlag(int f) {
        cellFlag = f;
    }

    public int getCellFlag() {
        return cellFlag;
    }

    public void setCommandMode(int m) {
        commandMode = m;
    }

    public int getCommandMode() {
        return commandMode;
    }

    /** Starts a drawing command: records it in the command state. */
    public void startCommand(int[] command) {
        actionManager.setValue(0, command);
    }

    /** Selects the item at index of a list (the clip art list): its number becomes the state. */
    public void selectItem(Object list, int index) {
        viewState.toolValue = index;
    }

    /** The handler of the active window. */
    public DocumentEvent getDocumentEvent() {
        return getCurrentEvent();
    }

    public boolean isShapeEditing() {
        return shapeMediator != null && viewState.objectSelected;
    }

    public boolean hasLinkedView() {
        return windows.size() > 1;
    }

    public boolean isRightToLeft() {
        return frame != null && !frame.getComponentOrientation().isLeftToRight();
    }

    // ---------------------------------------------------------------- refresh

    /** Repaints the active view and refreshes the command states. */
    public void refresh() {
        actionManager.refresh();
        if (activeView != null && paintEnabled) {
            activeView.repaint();
        }
    }

    public void refreshViews() {
        refresh();
    }

    /** Repaints the views after sheet sheetIndex of book changed (the active view shows it). */
    public void refreshSheet(String book, int sheetIndex) {
        refresh();
    }

    public void updateDocument() {
        refresh();
    }

    /** A document changed: the views are refreshed. */
    public void updateDocument(Object document, boolean layout, boolean repaint) {
        refresh();
    }

    // ================================================================ services

    /** The main window: the menu bar, the formula bar, the sheet view and the status line. */
    public static class MainFrame extends JFrame {
        private static final long serialVersionUID = 1L;
        private final AppContext context;
        private boolean previewMode;
        /** The formula bar shown at the top; set with {@link AppContext#setFormulaBar}. */
        public FormulaBar formulaBar;

        public MainFrame(AppContext context) {
            this.context = context;
            this.statusBar = context.statusPanel;
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            getContentPane().setLayout(new BorderLayout());
        }

        public AppContext getAppContext() {
            return context;
        }

        public MainFrame getFrame() {
            return this;
        }

        /** The status line of the main window. */
        public final StatusPanel statusBar;

        /** Shows a message about a sheet in the window's status bar. */
        public void showStatus(Object sheet, String text) {
            if (statusBar != null) {
                statusBar.showStatus(sheet, text);
            }
        }

        /** Whether the program is busy with a long task (the window then ignores drags). */
        public boolean isBusy() {
            return AppContext.isBusy();
        }

        public EngineSettings getOptions() {
            return context.settings;
        }

        public MenuState getStateHolder() {
            return context.actionManager;
        }

        public DocumentModel getActiveDocument() {
            return context.documents.getActiveDocument();
        }

        public SheetView getActiveView() {
            return context.activeView;
        }

        public SheetView getSheetPane() {
            return context.activeView;
        }

        public SheetView getBookView() {
            return context.activeView;
        }

        /** The active pane of the window: the active frame with its workbook. */
        public ActiveFrame getActivePane() {
            return context.activeFrame;
        }

        public void refreshView() {
            context.refresh();
        }

        public app.model.sheet.Workbook getWorkbook() {
            return context.getWorkbook();
        }

        /** The equation selected in the active view, -1 for none. */
        public int getSelectEquation() {
            return context.viewState.selectEquation;
        }

        public void setPreviewMode(boolean b) {
            previewMode = b;
        }

        /** Enters or leaves print preview: its window (app.sheet.print.view.PreviewWindow) shows over this one. */
        public void setPreviewMode(boolean b, boolean build) {
            previewMode = b;
            app.sheet.print.view.PreviewWindow.setShown(context, b);
        }

        public void refreshView(Object view, Object area) {
            context.refresh();
        }

        public boolean isPreviewMode() {
            return previewMode;
        }

        /** True when the window is iconified. */
        public boolean isIcon() {
            return (getExtendedState() & ICONIFIED) != 0;
        }


    }

    /**
     * The open documents and the active one. The names callers use for it (document manager,
     * binder, workspace, frame manager ...) all reach this one list.
     */
    public static class Documents extends emo.doors.DocumentManager {
        final List<DocumentModel> list = new ArrayList<DocumentModel>();
        private final AppContext context;
        private DocumentModel active;
        /** The active document, as a field for the callers that read it so. */
        public DocumentModel document;
        private final Map<String, Object> settings = new HashMap<String, Object>();

        public Documents(AppContext context) {
            super(context);
            this.context = context;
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

        /** Adds a document and makes it the active one. */
        public void addDocument(DocumentModel doc) {
            if (doc != null && !list.contains(doc)) {
                list.add(doc);
            }
            setActiveDocument(doc);
        }

        public void setActiveDocument(DocumentModel doc) {
            active = doc;
            document = doc;
            context.system.currentDocument = doc;
            context.system.workspace.document = doc;
        }

        public DocumentModel getActiveDocument() {
            return active;
        }

        public DocumentModel getActive() {
            return active;
        }

        public DocumentModel getModel() {
            return active;
        }

        public DocumentModel getDocument() {
            return active;
        }

        /** The document named name, or the active one for null or "" (no file named). */
        public DocumentModel findDocument(String name) {
            if (name == null || name.isEmpty()) {
                return active;
            }
            for (DocumentModel d : list) {
                if (name.equals(d.getName())) {
                    return d;
                }
            }
            return null;
        }

        public DocumentModel getDocument(String name) {
            return findDocument(name);
        }

        public DocumentModel getDocument(Object key) {
            if (key instanceof String || key == null) {
                return findDocument((String) key);
            }
            for (DocumentModel d : list) {
                if (d == key || d.getWorkbook() == key) {
                    return d;
                }
            }
            return null;
        }

        public DocumentModel find(String name) {
            return findDocument(name);
        }

        public DocumentModel getByName(String name) {
            return findDocument(name);
        }

        public DocumentModel getBinder(String name) {
            return findDocument(name);
        }

        public DocumentModel getEntry(String name) {
            return findDocument(name);
        }

        /** The document at index of the open documents. */
        public DocumentModel getEntry(int index) {
            return getBookAt(index);
        }

        public DocumentModel getBookAt(int index) {
            return index >= 0 && index < list.size() ? list.get(index) : null;
        }

        public DocumentModel findBook(String name) {
            return findDocument(name);
        }

        public Vector<DocumentModel> getDocuments() {
            return new Vector<DocumentModel>(list);
        }

        public DocumentModel[] getAll() {
            return list.toArray(new DocumentModel[0]);
        }

        public boolean contains(Object doc) {
            return list.contains(doc);
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Removes a document; the last one left becomes active, and is shown when the document
         * removed was (its windows close).
         */
        public void closeDocument(DocumentModel doc) {
            list.remove(doc);
            if (active == doc) {
                setActiveDocument(list.isEmpty() ? null : list.get(list.size() - 1));
            }
            context.closeWindows(doc);
        }

        public void close(DocumentModel doc) {
            closeDocument(doc);
        }

        /** Activates a document by name or object; returns it. */
        public DocumentModel activate(Object key) {
            DocumentModel d = getDocument(key);
            if (d != null) {
                setActiveDocument(d);
            }
            return d;
        }

        public Documents getBookManager() {
            return this;
        }

        public Documents getDocumentManager() {
            return this;
        }

        public Documents getDocs() {
            return this;
        }

        public Vector<DocumentModel> getAllDocuments() {
            return getDocuments();
        }

        /**
         * A sheet name not yet used in a document's workbook: name itself when it is free (or
         * names the sheet being renamed), else name followed by " (2)", " (3)" ...
         */
        public String uniqueName(DocumentModel doc, int kind, String name, app.model.sheet.SheetModel self) {
            app.model.sheet.Workbook book = doc == null ? null : doc.getWorkbook();
            if (book == null || name == null) {
                return name;
            }
            String candidate = name;
            for (int i = 2; book.getSheet(candidate) != null && book.getSheet(candidate) != self; i++) {
                candidate = name + " (" + i + ")";
            }
            return candidate;
        }

        /**
         * A document's workbook changed: the views are refreshed; a view whose sheet left the book
         * (moved to a new book, say) shows the book's active sheet.
         */
        public void updateBook(DocumentModel doc, Object change) {
            app.model.sheet.Workbook book = doc == null ? null : doc.getWorkbook();
            for (DocumentWindow w : context.windows) {
                if (book != null && w.getDocument() == doc && w.getView() instanceof SheetView
                        && book.indexOf(((SheetView) w.getView()).getSheet()) < 0) {
                    ((SheetView) w.getView()).showSheet(book.getActiveSheet());
                }
            }
            context.refresh();
        }

        /** The workbook of the active document, or null. */
        public app.model.sheet.Workbook getActiveBook() {
            return active == null ? null : active.getWorkbook();
        }

        public DocumentModel findBinder(String name) {
            return findDocument(name);
        }

        public DocumentModel findByName(String name) {
            return findDocument(name);
        }

        public DocumentModel getBook(String name) {
            return findDocument(name);
        }

        public DocumentModel getBook(int index) {
            return getBookAt(index);
        }

        public boolean isActive(DocumentModel doc) {
            return doc != null && doc == active;
        }

        /** True when a document is open read-only, so that no change may be made. */
        public boolean isLocked(DocumentModel doc) {
            return doc != null && doc.isReadOnly();
        }

        /** The handlers of the windows that show a document. */
        public DocumentEvent[] getFrames(DocumentModel doc, int kind) {
            return context.views.getViews(doc, kind);
        }

        /**
         * Opens a file as a new document of this main control. Reading the file formats is not
         * part of this project: the document is made empty under the file's name.
         */
        public DocumentModel open(String path, int type) {
            DocumentModel d = new DocumentModel(context);
            d.setFilePath(path);
            d.setName(new java.io.File(path).getName());
            addDocument(d);
            new app.input.AttributeController(context).dispatchCommand(4173 | (1 << 16), d);
            return d;
        }

        public DocumentModel openWithType(String path, int type) {
            return open(path, type);
        }

        /** Removes the sheets of a document; returns the count of documents left. */
        public int closeSheets(DocumentModel doc, Object owner, boolean ask) {
            closeDocument(doc);
            return list.size();
        }

        public MainFrame getActiveFrame() {
            return context.frame;
        }

        public MainFrame getFrame() {
            return context.frame;
        }

        public MainFrame getMainWindow() {
            return context.frame;
        }

        public MainFrame getMainFrame() {
            return context.frame;
        }

        public SheetView getActiveView() {
            return context.activeView;
        }

        public Methods getController() {
            return context.controllers.getController(null, 0);
        }

        /** The windows of a document; the active window when it shows that document. */
        public DocumentWindow[] getSplitWindows(int kind) {
            return context.windows.toArray(new DocumentWindow[0]);
        }

        /** The main window as the active frame; set by the main control. */
        public MainFrame activeFrame;

        public Object getSetting(String key) {
            return settings.get(key);
        }

        public void putSetting(String key, Object value) {
            settings.put(key, value);
        }

        /** A setting kept under a numeric key (group, item, part). */
        public Object getSetting(int group, int item, int part) {
            return settings.get(group + "." + item + "." + part);
        }

        public void putSetting(int group, int item, int part, Object value) {
            settings.put(group + "." + item + "." + part, value);
        }

        public void refresh() {
            context.refresh();
        }

        public void refreshDocuments() {
            context.refresh();
        }

        public void notifyChange(Object source) {
            context.statusUpdater.fireEvent(0, source);
        }

        public void notifyChange(Object document, Object what) {
            notifyChange(document);
        }

        private final Map<String, Object> options = new HashMap<String, Object>();

        /** Sets a document option (group, kind, id) to a value. */
        public void setOption(int group, int kind, int id, Object value) {
            options.put(group + "/" + kind + "/" + id, value);
        }

        public Object getOption(int group, int kind, int id) {
            return options.get(group + "/" + kind + "/" + id);
        }
    }

    /** The controllers: the application controller first, then the others registered. */
    public static class Controllers {
        private final List<Methods> list = new ArrayList<Methods>();
        private int activeIndex;
        private final List<Object> events = new ArrayList<Object>();

        public void register(Methods controller) {
            if (!list.contains(controller)) {
                list.add(controller);
            }
        }

        public void unregister(Methods controller) {
            list.remove(controller);
        }

        /** The controller at index (the application controller is 0); null when none. */
        public Methods getController(Object key, int index) {
            return index >= 0 && index < list.size() ? list.get(index) : null;
        }

        public Methods find(Object key, int index) {
            return getController(key, index);
        }

        public Methods lookup(Object key, int index) {
            return getController(key, index);
        }

        public List<Methods> getControllers() {
            return list;
        }

        public void setActiveIndex(int index) {
            activeIndex = index;
        }

        public int getActiveIndex() {
            return activeIndex;
        }

        /** Posts an event to the handlers: each controller's doSpecial gets it. */
        public void postEvent(int id, Object data) {
            events.add(data);
            for (Methods m : list) {
                m.doSpecial(id, 0, data);
            }
        }

        public void updateInputState() {
        }

        public void resetControls() {
            activeIndex = 0;
        }

        private int refreshCount;

        public void refresh() {
            refreshCount++;
        }

        public void refresh(Object document, int frame) {
            refreshCount++;
        }

        public void postEvent(int id) {
            postEvent(id, null);
        }
    }

    /** The control side of the main control: the current event and the input view. */
    public interface Control {
        DocumentEvent getCurrentEvent();

        SheetView getInputView();

        Object getClientProperty(String key);

        Records getEditLog();

        AppContext getAppContext();
    }

    /** The view manager: opens and activates sheet windows. */
    public interface Views {
        /** Refreshes the sheet tabs of a document's views. */
        void refreshTabs(Object document, Object sheet);

        void sheetAdded(Object document, Object book);

        /** 0 when deleting every sheet of a document may go on. */
        int confirmDeleteAll(Object document, Object target, boolean ask);

        void activate(Object target);

        void activateSheet(int index);

        void switchTo(int index);

        void switchSheet(int index);

        void refresh();

        void setEditing(boolean b);

        boolean isNameMode();

        boolean isFormulaInput();

        void updateFormulaView();

        void showSheet(int index);

        ViewWindow openView(Object document, Object data, boolean split);

        void restoreView(Object state);

        DocumentEvent[] getViews(Object owner, int kind);

        Methods getController(Object key, int index);

        Methods getView(Object key, int index);

        void setTableLayout(boolean b);

        void setTableLayout(Object owner, boolean b);

        void activate(Object target, Object option);

        void activate(Object target, int option);

        void activateSheet(Object document, Object sheet);

        void switchSheet(Object document, Object sheet);

        void switchSheet(Object view, int index);

        boolean switchTo(Object document, Object sheet);

        void showSheet(Object document, Object sheet);

        void restoreView(Object document, Object state);

        void refresh(Object document, Object sheet);

        void updateFormulaView(Object context, boolean show);

        void notifyChange(int what);

        void setMode(int mode);

        SheetView getActiveView();

        SheetView getWorkbookView();
    }

    static class ViewsImpl implements Views, app.sheet.layout.SheetViewManager {
        private final AppContext context;
        private int tabRefreshes;

        public void refreshTabs(Object document, Object sheet) {
            tabRefreshes++;
            // the tabs are read again from the book: a sheet moved (Other Sheets..., Move Up)
            if (context.activeView != null) {
                context.activeView.getTabBar().rebuild();
            }
            context.refresh();
        }

        public void sheetAdded(Object document, Object book) {
            refreshTabs(document, null);
        }

        public int confirmDeleteAll(Object document, Object target, boolean ask) {
            return context.settings.canEdit() ? 0 : 1;
        }

        public int getTabRefreshes() {
            return tabRefreshes;
        }
        private boolean editing;
        private boolean tableLayout;
        private int mode;

        ViewsImpl(AppContext context) {
            this.context = context;
        }

        public void activate(Object target) {
            if (target instanceof SheetView) {
                context.setActiveView((SheetView) target);
            } else if (target instanceof DocumentModel) {
                // an open document activated is shown in the main window (a workbook a sheet
                // was moved or copied to, say)
                context.showDocument((DocumentModel) target);
            } else if (target instanceof Integer) {
                activateSheet((Integer) target);
            }
        }

        /** Makes a sheet of the active workbook the active one. */
        public void activateSheet(int index) {
            context.system.activeSheetIndex = index;
            context.refresh();
        }

        public void switchTo(int index) {
            activateSheet(index);
        }

        public void switchSheet(int index) {
            activateSheet(index);
        }

        public void showSheet(int index) {
            activateSheet(index);
        }

        public void refresh() {
            context.refresh();
        }

        public void setEditing(boolean b) {
            editing = b;
        }

        public boolean isNameMode() {
            return mode == 1;
        }

        public boolean isFormulaInput() {
            return editing;
        }

        public void updateFormulaView() {
            context.refresh();
        }

        /** Opens a window on the active view for a document. */
        public ViewWindow openView(Object document, Object data, boolean split) {
            ViewWindow w = new ViewWindow(data instanceof DocumentEvent ? (DocumentEvent) data : null,
                    context.activeView);
            context.addWindow(w);
            return w;
        }

        public void restoreView(Object state) {
            context.refresh();
        }

        public DocumentEvent[] getViews(Object owner, int kind) {
            List<DocumentEvent> r = new ArrayList<DocumentEvent>();
            for (DocumentWindow w : context.windows) {
                if (w.getHandler() != null) {
                    r.add(w.getHandler());
                }
            }
            return r.toArray(new DocumentEvent[0]);
        }

        public Methods getController(Object key, int index) {
            return context.controllers.getController(key, index);
        }

        public void setTableLayout(boolean b) {
            tableLayout = b;
        }

        public void setTableLayout(Object owner, boolean b) {
            tableLayout = b;
        }

        public Methods getView(Object key, int index) {
            return context.controllers.getController(key, index);
        }

        public void activate(Object target, Object option) {
            activate(target);
        }

        public void activate(Object target, int option) {
            activate(target);
        }

        /** Makes a document and its sheet the active ones. */
        public void activateSheet(Object document, Object sheet) {
            if (document instanceof DocumentModel) {
                context.documents.setActiveDocument((DocumentModel) document);
            }
            if (sheet instanceof app.model.sheet.SheetModel) {
                app.model.sheet.SheetModel s = (app.model.sheet.SheetModel) sheet;
                context.system.activeSheetIndex = s.getIndex();
                // the view of that book shows it (and it becomes the book's active sheet)
                if (context.activeView != null && context.activeView.getWorkbook() == s.getWorkbook()
                        && context.activeView.getSheet() != s) {
                    context.activeView.getSheetTabs().selectSheet(s);
                    if (context.activeView.getSheet() != s) {
                        context.activeView.showSheet(s);
                    }
                }
            }
            context.refresh();
        }

        public void switchSheet(Object document, Object sheet) {
            activateSheet(document, sheet);
        }

        public void switchSheet(Object view, int index) {
            activateSheet(index);
        }

        public boolean switchTo(Object document, Object sheet) {
            activateSheet(document, sheet);
            return true;
        }

        public void showSheet(Object document, Object sheet) {
            activateSheet(document, sheet);
        }

        public void restoreView(Object document, Object state) {
            restoreView(state);
        }

        public void refresh(Object document, Object sheet) {
            context.refresh();
        }

        public void updateFormulaView(Object c, boolean show) {
            editing = show;
            context.refresh();
        }

        private int lastChange;

        public void notifyChange(int what) {
            lastChange = what;
            context.statusUpdater.fireEvent(what, null);
        }

        public int getLastChange() {
            return lastChange;
        }

        public boolean isTableLayout() {
            return tableLayout;
        }

        public void setMode(int m) {
            mode = m;
        }

        public SheetView getActiveView() {
            return context.activeView;
        }

        public SheetView getWorkbookView() {
            return context.activeView;
        }
    }

    /** The editors of the active view: cell editor, formula input, array and equation editing. */
    public static class Editing {
        private final AppContext context;
        private boolean active;
        private boolean formulaEditing;
        private String prompt;
        public int editMode;

        Editing(AppContext context) {
            this.context = context;
        }

        public app.model.sheet.ActiveEditor getActiveEditor() {
            return context.activeEditor instanceof app.model.sheet.ActiveEditor
                    ? (app.model.sheet.ActiveEditor) context.activeEditor : null;
        }

        public Component getEditorComponent() {
            return context.activeEditor instanceof Component ? (Component) context.activeEditor : null;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean b) {
            active = b;
        }

        public boolean isEditing() {
            return active;
        }

        public boolean isFormulaEditing() {
            return formulaEditing;
        }

        public void setFormulaEditing(boolean b) {
            formulaEditing = b;
        }

        public boolean isFormulaFocused() {
            return formulaEditing;
        }

        public boolean isReferenceEditing() {
            return formulaEditing;
        }

        public int getInputMode() {
            return editMode;
        }

        public void setPrompt(String text) {
            prompt = text;
        }

        public String getPrompt() {
            return prompt;
        }

        public void updateInput() {
            context.refresh();
        }

        /** Ends editing; true when nothing is being edited afterwards. */
        public boolean stopEditing() {
            active = false;
            formulaEditing = false;
            return true;
        }

        public void stopEdit() {
            stopEditing();
        }

        public void finishInput() {
            stopEditing();
        }

        /** Ends the edit in progress before a change from elsewhere is applied to the document. */
        public void finishInput(Object view, Object document) {
            stopEditing();
        }

        public Object getEditor() {
            return context.activeEditor;
        }

        /** Inserts text at the caret of the active text editor, replacing its selection. */
        public void insertText(Object text, String fontName) {
            if (context.activeEditor instanceof javax.swing.text.JTextComponent && text != null) {
                ((javax.swing.text.JTextComponent) context.activeEditor).replaceSelection(text.toString());
            }
        }

        /** Starts (or ends) picking a range with the mouse for the active editor. */
        public void select(boolean start, boolean keepText, AppContext c) {
            formulaEditing = start;
        }

        public SheetView getCurrent() {
            return context.activeView;
        }

        /** Cuts, copies, pastes and deletes in the active editor through the clipboard. */
        public void cut(AppContext c) {
            copy(c);
            c.getClipboard().setCut(true);
        }

        public void copy(AppContext c) {
            c.getClipboard().copy(c);
        }

        public void paste(AppContext c) {
            c.getClipboard().paste(c);
        }

        public void delete() {
            context.statusUpdater.fireEvent(2, context.activeEditor);
        }

        private boolean selectObjectMode;

        public void setSelectObjectMode() {
            selectObjectMode = true;
        }

        public boolean isSelectObjectMode() {
            return selectObjectMode;
        }

        public void attach(Object editor, int mode) {
            attach(editor);
            editMode = mode;
        }

        public boolean stopEditing(Object reason) {
            return stopEditing();
        }

        public void updateInput(Object sheet, int mode) {
            editMode = mode;
            context.refresh();
        }

        /** Array formula commands of the active cell; they go to the action manager as commands. */
        public void fillUp(AppContext c) {
            c.actionManager.execute(-1, "fillUp");
        }

        public void fillDown(AppContext c) {
            c.actionManager.execute(-2, "fillDown");
        }

        public void deleteArray(AppContext c) {
            c.actionManager.execute(-3, "deleteArray");
        }

        public void clearArray() {
            context.actionManager.execute(-4, "clearArray");
        }

        private Object commentSheet;
        private Object commentObject;

        /** Selects the comment sheet (the sheet of comments) and an object on it. */
        public void select(Object sheet, Object object) {
            commentSheet = sheet;
            commentObject = object;
            // nothing selected: the comments of the active view are deselected
            if (object == null && context.activeView != null) {
                context.activeView.getCommentMediator().deSelectAll();
            }
        }

        public void show() {
            active = true;
        }

        /** Edits a comment object of a sheet. */
        public void edit(Object sheet, Object object) {
            select(sheet, object);
            active = true;
        }

        public Object getCommentSheet() {
            return commentSheet;
        }

        public Object getCommentObject() {
            return commentObject;
        }

        public void attach(Object editor) {
            context.activeEditor = editor instanceof InputEditor ? (InputEditor) editor : NO_EDITOR;
            active = editor != null;
        }
    }

    /** The undo and refresh records of the documents. */
    public static class Records extends emo.doors.FilterContext {
        {
            // the lists the fill handle follows (AutoFillTool.lookupList): from row getStartRow,
            // the count of lists, then row 1 + d the count of list d's items and its items from
            // column 2
            emo.doors.DataStore lists = new emo.doors.DataStore();
            String[][] l = emo.system.lists.BuiltInLists.LISTS;
            lists.put(0, 1, l.length);
            for (int d = 0; d < l.length; d++) {
                lists.put(1 + d, 1, l[d].length);
                for (int k = 0; k < l[d].length; k++) {
                    lists.put(1 + d, 2 + k, l[d][k]);
                }
            }
            putStore(emo.doors.data.TableIds.fillListId(), lists);
        }
        private final List<Object> records = new ArrayList<Object>();
        private Object activeRecord;
        private int recordDepth;
        private final AppContext context;

        public Records(AppContext context) {
            this.context = context;
        }

        /** Kind 2: the record through which rows or columns go into the active sheet while a cell is being edited. */
        public Object getRecord(int kind, Object key) {
            if (kind == 2) {
                return new emo.doors.undo.ChangeRecord(context);
            }
            return records.isEmpty() ? null : records.get(records.size() - 1);
        }

        public void addRecord(Object record) {
            records.add(record);
        }

        public void clear() {
            records.clear();
        }

        public void flush() {
            records.clear();
        }

        public int getPosition() {
            return records.size();
        }

        public void deleteTempItem(AppContext context) {
            activeRecord = null;
        }

        public void setActiveRecord(Object record) {
            activeRecord = record;
        }

        public Object getActiveRecord() {
            return activeRecord;
        }

        public void attachRecord(Object record) {
            records.add(record);
        }

        public void detachRecord(Object record) {
            records.remove(record);
        }

        public void startRecord() {
            recordDepth++;
        }

        public void endRecord() {
            if (recordDepth > 0) {
                recordDepth--;
            }
        }

        public boolean isRecording() {
            return recordDepth > 0;
        }

        private int refreshCount;

        public void refresh() {
            refreshCount++;
        }

        /** Refreshes a sheet (or records) of a document; counted. */
        public void refresh(DocumentModel doc, Object target, boolean repaint) {
            refreshCount++;
        }

        public int getRefreshCount() {
            return refreshCount;
        }

        public void detachRecord(DocumentModel doc, Object[] record) {
            records.remove(record);
        }

        public void attachRecord(DocumentModel doc, Object[] record, boolean notify) {
            records.add(record);
        }

        public void setActiveRecord(DocumentModel doc, int index, Object[] record) {
            activeRecord = record;
        }

        public void startRecord(Object document, Object sheet) {
            startRecord();
        }

        public void endRecord(Object document, Object sheet) {
            endRecord();
        }

        /** Records an edit: its parts are kept as one record. */
        public void record(Object... parts) {
            records.add(parts);
        }

        private final Map<Object, emo.doors.RecordTable> tables = new HashMap<Object, emo.doors.RecordTable>();

        public emo.doors.RecordTable getTable(Object key) {
            return tables.get(key);
        }

        public void putTable(Object key, emo.doors.RecordTable table) {
            tables.put(key, table);
        }

        /** The refresh information of a sheet of a document. */
        public RefreshInfo getRefreshInfo(DocumentModel doc, Object sheet) {
            return new RefreshInfo(doc, sheet);
        }

        /** Applies a refresh: it is kept as a record. */
        public void applyRefresh(DocumentModel doc, RefreshInfo info, boolean repaint) {
            records.add(info);
        }

        public void fireRecordChanged(DocumentModel doc, Object target, int index, Object[] data) {
            records.add(data);
        }

        /** Takes dropped items on a cell; false when there is nothing to take. */
        public boolean handleDrop(Object view, int row, int column, java.util.AbstractList<?> items) {
            // only a drop made while a record is open is taken here; any other goes into the sheet
            if (items == null || items.isEmpty() || !isRecording()) {
                return false;
            }
            records.add(new Object[] {view, row, column, new ArrayList<Object>(items)});
            return true;
        }

        public void saveSheetState(DocumentModel doc, Object sheet) {
            records.add(new Object[] {doc, sheet});
        }

        public int getStartRow() {
            return 0;
        }

        public int getStartIndex() {
            return 0;
        }
    }

    /** The program's event dispatcher: listeners get each event fired. */
    public static class Events {
        /** A listener of the events fired. */
        public interface Listener {
            void onEvent(int id, Object data);
        }

        private final List<Listener> listeners = new ArrayList<Listener>();
        private int count;

        public void addListener(Listener l) {
            listeners.add(l);
        }

        public void unregister(Object l) {
            listeners.remove(l);
        }

        public void unregister(Object owner, Object l) {
            listeners.remove(l);
        }

        public void fireEvent(int id, Object data) {
            count++;
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.onEvent(id, data);
            }
        }

        public void fire(int id, String name, Object data) {
            fireEvent(id, data);
        }

        public void post(Object data) {
            fireEvent(0, data);
        }

        public void fireChange(Object data) {
            fireEvent(0, data);
        }

        public void update() {
            fireEvent(0, null);
        }

        public void update(int what) {
            fireEvent(what, null);
        }

        public void syncDocument(Object document) {
            fireEvent(1, document);
        }

        public void refreshSheet(DocumentModel doc, Object sheet) {
            fireEvent(3, sheet != null ? sheet : doc);
        }

        public int getEventCount() {
            return count;
        }
    }

    /** The clipboard: the clips copied in this session, the newest last. */
    public static class ClipService {
        private final List<ClipItem> clips = new ArrayList<ClipItem>();
        /** Set to make the system clipboard count as newer than this program's clips. */
        private boolean systemNewer = true;
        /** The system clipboard's text when this program made its last clip. */
        private String systemSnapshot;
        private AppContext owner;
        private Object source;
        private boolean cut;
        private int copyObjectType;

        public void init(AppContext context) {
            if (owner == null) {
                owner = context;
            }
        }

        public void addClip(ClipItem item) {
            if (item != null) {
                // an item made by createClipItem is added again once it is filled: it moves to the top
                clips.remove(item);
                clips.add(item);
            }
            noteSystemClipboard(item);
        }

        /**
         * Notes what the system clipboard holds when this program makes a clip: when it later
         * holds something else, another program copied after this program's last copy.
         */
        private void noteSystemClipboard(ClipItem item) {
            systemNewer = false;
            systemSnapshot = systemText();
        }

        /** The text on the system clipboard, or null when it holds none (or can't be read). */
        private static String systemText() {
            if (headless) {
                return null;
            }
            try {
                java.awt.datatransfer.Clipboard cb = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
                return cb.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor)
                        ? (String) cb.getData(java.awt.datatransfer.DataFlavor.stringFlavor) : null;
            } catch (Exception e) {
                return null;
            }
        }

        /** Marks the system clipboard as newer (or not) than this program's clips. */
        public void setSystemNewer(boolean newer) {
            systemNewer = newer;
        }

        public void addClip(AppContext context, ClipItem item) {
            addClip(item);
        }

        /** The clip at index (0 the newest), or null. */
        public ClipItem getClipItem(AppContext context, int index) {
            int i = clips.size() - 1 - index;
            return i >= 0 && i < clips.size() ? clips.get(i) : null;
        }

        public void clear(AppContext context) {
            clear();
        }

        /** Pastes the clip at index into the active view of a main control. */
        public boolean paste(AppContext context, int index) {
            return getClipItem(context, index) != null && paste((Object) context.getActiveView());
        }

        /** The newest clip, or null. */
        public ClipItem getClip(AppSession context) {
            return clips.isEmpty() ? null : clips.get(clips.size() - 1);
        }

        public ClipItem getClip() {
            return getClip(owner);
        }

        public ClipItem getClipItem(int index) {
            return index >= 0 && index < clips.size() ? clips.get(index) : null;
        }

        public int getClipAmount() {
            return clips.size();
        }

        public void clear() {
            clips.clear();
            source = null;
        }

        public void deleteTempItem(AppContext context) {
            source = null;
            cut = false;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        public Object getSource() {
            return source;
        }

        public void setCut(boolean b) {
            cut = b;
        }

        public boolean isCut() {
            return cut;
        }

        /** Pastes the newest clip into a target; false when there is no clip. */
        public boolean paste(Object target) {
            return !clips.isEmpty() && target != null;
        }

        public void setCopyObjectType(int type) {
            copyObjectType = type;
        }

        /** Records the type of the copied objects: their common object type, or -1 when they differ. */
        public void setCopyObjectType(Object clip, emo.interfaces.graphics.ISolidObject[] objects) {
            int type = 0;
            for (int i = 0; objects != null && i < objects.length; i++) {
                if (objects[i] != null) {
                    int t = objects[i].getObjectType();
                    type = type == 0 || type == t ? t : -1;
                }
            }
            setCopyObjectType(type);
        }

        public int getCopyObjectType() {
            return copyObjectType;
        }

        /**
         * True when a paste should take the system clipboard: it holds data and either this
         * program has no clip or another program copied after this program's last copy.
         */
        public boolean isFromSystem() {
            return hasOleObjectInSystem();
        }

        /** True when the system clipboard holds data that is not one of this program's clips. */
        public boolean hasOleObjectInSystem() {
            if (headless) {
                return false;
            }
            try {
                java.awt.datatransfer.Transferable t = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                if (t == null || t.getTransferDataFlavors().length == 0) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }
            // what the system clipboard held at this program's last copy is not newer than it
            return clips.isEmpty() || systemNewer || !java.util.Objects.equals(systemText(), systemSnapshot);
        }

        public boolean canPasteLink() {
            return !clips.isEmpty() && source != null;
        }

        /** Makes a new clip of a main control and puts it on the clipboard. */
        public ClipItem createClipItem(AppContext context) {
            // with its own data document: the copied cells and objects go there
            ClipItem item = new ClipItem(context);
            addClip(item);
            return item;
        }

        /** A new document to hold copied data. */
        public DocumentModel newDataBinder() {
            return new DocumentModel(owner);
        }

        /** The clip from the system clipboard, or null when it holds nothing. */
        public ClipItem getOleClipItem(AppContext context) {
            if (!hasOleObjectInSystem()) {
                return null;
            }
            ClipItem item = new ClipItem(context, null);
            item.setFromSystem(true);
            try {
                java.awt.datatransfer.Transferable t =
                        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                if (t != null && t.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR)) {
                    item.setData(ClipItem.TEXT_DATAFLAVOR, t.getTransferData(ClipItem.TEXT_DATAFLAVOR));
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
            return item;
        }

        /** True when the newest clip has the object type given. */
        public boolean checkClipType(AppContext context, int type) {
            ClipItem item = getClip(context);
            return item != null && item.getSourceObjectType() == type;
        }

        /** Copies the active view of a main control: it becomes the copy source. */
        public void copy(AppContext context) {
            setSource(context.getActiveView());
            cut = false;
        }

        public boolean paste(AppContext context) {
            return paste((Object) context.getActiveView());
        }

        public boolean pasteEquation(AppContext context) {
            return paste(context);
        }

        /** Prepares the clip of the equation at index: the newest clip gets its state. */
        public void prepareEquationClip(AppContext context, int index) {
            ClipItem item = getClip(context);
            if (item != null) {
                item.setState(index);
            }
        }

        /** Removes the clip at index (the newest for a negative one). */
        public void deleteClip(AppContext context, int index) {
            if (!clips.isEmpty()) {
                clips.remove(index >= 0 && index < clips.size() ? index : clips.size() - 1);
            }
        }

        /** Drops the clips that hold data of a document whose sheets changed. */
        public void deleteSheetUpdate(DocumentModel doc) {
            for (java.util.Iterator<ClipItem> it = clips.iterator(); it.hasNext();) {
                if (it.next().getDataBinder() == doc) {
                    it.remove();
                }
            }
        }

        private boolean pasteHtml;
        private boolean oleSheetCopy;

        public void pasteWithHtml(boolean b) {
            pasteHtml = b;
        }

        public boolean isPasteWithHtml() {
            return pasteHtml;
        }

        public void setOleSheetCopy(boolean b) {
            oleSheetCopy = b;
        }

        public boolean isOleSheetCopy() {
            return oleSheetCopy;
        }
    }

    /** The status line: a message, a hint and a mode. */
    public static class StatusPanel extends app.cell.frame.StatusBar {
        private static final long serialVersionUID = 1L;
        private final JLabel label = new JLabel(" ");
        private boolean refreshing;
        private String message;
        private String hint;
        private int mode;
        private boolean modal;

        public StatusPanel() {
            super(null);
        }

        public void setMessage(String text) {
            message = text;
            label.setText(text == null || text.isEmpty() ? " " : text);
            showInfo(text);
        }

        /** Tells that cell (row, col) holds a comment. */
        public void showComment(int row, int col) {
            StringBuilder name = new StringBuilder();
            for (int c = col + 1; c > 0; c = (c - 1) / 26) {
                name.insert(0, (char) ('A' + (c - 1) % 26));
            }
            setMessage("单元格 " + name + (row + 1) + " 批注");
        }

        /** Puts the sheet's ready state back in the panel. */
        public void refresh(Object sheet) {
            refreshing = true;
            try {
                resetMessage(sheet, "就绪");
            } finally {
                refreshing = false;
            }
        }

        /** True while the panel is putting a sheet's state back (see refresh). */
        public boolean isRefreshing() {
            return refreshing;
        }

        public void resetMessage(Object sheet, String text) {
            setMessage(text);
        }

        /** Shows the text in the panel. */
        public void show(String text) {
            setMessage(text);
        }

        public String getMessage() {
            return message;
        }

        public void resetMessage() {
            setMessage(null);
        }

        public void showStatus(Object sheet, String text) {
            setMessage(text);
        }

        public void setStatusText(String text) {
            setMessage(text);
        }

        public void setHint(String text) {
            hint = text;
        }

        public String getHint() {
            return hint;
        }

        public void setMode(int m) {
            mode = m;
        }

        public int getMode() {
            return mode;
        }

        public void setModal(boolean b) {
            modal = b;
        }

        public boolean isModal() {
            return modal;
        }

        public void clear() {
            setMessage(null);
            hint = null;
        }

        private int state;

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /** Shows a cell position (1-based row, column letters) in the status line. */
        public void showPosition(int row, int col) {
            StringBuilder sb = new StringBuilder();
            for (int c = col + 1; c > 0; c = (c - 1) / 26) {
                sb.insert(0, (char) ('A' + (c - 1) % 26));
            }
            setMessage(sb.append(row + 1).toString());
        }

        public void refresh() {
            label.repaint();
        }

        public void update() {
            refresh();
        }

        public void update(int viewIndex, Object sheet) {
            refresh();
        }

        public int getMode(Object context) {
            return mode;
        }

        private boolean rangeSelection;

        /** Starts (or ends) showing the range being picked. */
        public void startRangeSelection(boolean start, boolean show, AppContext context) {
            rangeSelection = start;
        }

        public boolean isRangeSelection() {
            return rangeSelection;
        }
    }

    /** The progress of a long task, shown as a busy state. */
    public static class Progress {
        private boolean running;

        private int kind;

        public void start() {
            running = true;
            setBusy(true);
        }

        /** Starts the progress of a task of a kind. */
        public void start(int kind) {
            this.kind = kind;
            start();
        }

        public int getKind() {
            return kind;
        }

        private int min;
        private int max;
        private String text;

        /** Starts a progress from min to max with its colours and texts. */
        public void start(int min, int max, java.awt.Color fg, java.awt.Color bg, String text, boolean cancel,
                String title) {
            this.min = min;
            this.max = max;
            this.text = text;
            start();
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public String getText() {
            return text;
        }

        public void stop() {
            running = false;
            setBusy(false);
        }

        public boolean isRunning() {
            return running;
        }
    }

    /** The side panes and tool panels of the main window, by number. */
    public static class Panels {
        private final Map<Integer, Boolean> visible = new HashMap<Integer, Boolean>();
        private final Map<Integer, emo.ebeans.taskpane.ITaskPanel> panes =
                new HashMap<Integer, emo.ebeans.taskpane.ITaskPanel>();
        private int paneType;
        private boolean shown;

        public void setVisible(boolean b) {
            shown = b;
        }

        public boolean isOpen() {
            return shown;
        }

        public void close() {
            shown = false;
        }

        /**
         * The bounds of the page a shape view is on: the view's bounds; a sheet's drawing layer
         * (a view that is no component) is one page, as large as the sheet.
         */
        public java.awt.geom.Rectangle2D.Float getPageBounds(Object shapeView) {
            if (shapeView instanceof Component) {
                java.awt.Rectangle r = ((Component) shapeView).getBounds();
                return new java.awt.geom.Rectangle2D.Float(r.x, r.y, r.width, r.height);
            }
            return new java.awt.geom.Rectangle2D.Float(0, 0, Float.MAX_VALUE, Float.MAX_VALUE);
        }

        public boolean isVisible() {
            return shown;
        }

        public void setPaneVisible(int id, boolean b) {
            visible.put(id, b);
        }

        public void setVisible(int id, boolean b) {
            setPaneVisible(id, b);
        }

        public boolean isVisible(int id) {
            return isPaneVisible(id);
        }

        private office.pane.task.TaskPane activePane;

        /** The task pane shown, or null. */
        public office.pane.task.TaskPane getActivePane() {
            return activePane;
        }

        public void setActivePane(office.pane.task.TaskPane pane) {
            activePane = pane;
        }

        public boolean isPaneVisible(int id) {
            return Boolean.TRUE.equals(visible.get(id));
        }

        public void setPaneType(int type) {
            paneType = type;
        }

        public int getPaneType() {
            return paneType;
        }

        public emo.ebeans.taskpane.ITaskPanel getPanel(int id) {
            return panes.get(id);
        }

        private int reloads;

        /** Reloads the content of the box (the style names); counted. */
        public void reload(int kind) {
            reloads++;
        }

        public int getReloads() {
            return reloads;
        }

        public void putPanel(int id, emo.ebeans.taskpane.ITaskPanel pane) {
            panes.put(id, pane);
        }

        /** Shows a pane (a drawing dialog) by number: the pane becomes visible. */
        public void show(AppContext context, int id) {
            setPaneVisible(id, true);
        }
    }

    /** The active frame of the main control. */
    public static class ActiveFrame implements AppSession.Frame {
        private final AppContext context;
        private app.core.sheet.ContentOwner owner;

        ActiveFrame(AppContext context) {
            this.context = context;
        }

        public app.model.sheet.Workbook getWorkbook() {
            return context.getWorkbook();
        }

        /** The owner of the content shown (the active cell's content). */
        public app.core.sheet.ContentOwner getOwner() {
            return owner;
        }

        public void setOwner(app.core.sheet.ContentOwner owner) {
            this.owner = owner;
        }

        /** True while a cell of the active view is edited. */
        public boolean isEditing() {
            return context.editing.isEditing();
        }

        public MainFrame getFrame() {
            return context.frame;
        }
    }

    /** The documents opened last, newest first (at most ten). */
    public static class RecentFiles {
        private final java.util.LinkedList<String> paths = new java.util.LinkedList<String>();

        public void add(String path) {
            paths.remove(path);
            paths.addFirst(path);
            while (paths.size() > 10) {
                paths.removeLast();
            }
        }

        public String[] getPaths() {
            return paths.toArray(new String[0]);
        }
    }

    /** The file commands the start page uses. */
    public static class FileActions {
        private final AppContext context;

        FileActions(AppContext context) {
            this.context = context;
        }

        private int lastTemplate = -2;
        private int openRequests;

        /**
         * Asks for a new document from a template (-1 for the blank one). The request goes to
         * the application controller as a special request; its answer is returned.
         */
        public Object newDocument(boolean silent, int template) {
            lastTemplate = template;
            Methods c = context.controllers.getController(null, 0);
            Object answer = c == null ? null : c.doSpecial(4173, template, Boolean.valueOf(silent));
            // a controller that makes no document leaves it to the document list: a new workbook
            return answer != null ? answer : app.persist.BookFile.newDocument(context);
        }

        /** Asks for the open-file command; counted so that a test can see it. */
        public void openFile() {
            openRequests++;
            Methods c = context.controllers.getController(null, 0);
            if (c == null || c.doSpecial(4174, 0, null) == null) {
                // no controller answered: File > Open (the open dialog)
                new MenuBuilder(context).openFile();
            }
        }

        public int getLastTemplate() {
            return lastTemplate;
        }

        public int getOpenRequests() {
            return openRequests;
        }
    }
}
