package emo.doors;

import app.persist.CellStore;
import emo.system.AppContext;
import emo.system.link.core.LinkManager;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The context a document frame shares with the code that works on its workbook: the main
 * control it belongs to, its workbook and cell store, the span and door records of its sheets,
 * the state tracked for undo, and its read-only, protection and marked flags. The document
 * ({@link DocumentModel}) is one; {@link #of(Object)} finds the context a dialog works for.
 * The workbook is kept by {@link DocumentEntry}.
 */
public class FrameContext extends WorkbookContext {
    private static final Map<Object, FrameContext> OWNERS = new WeakHashMap<>();
    private static final FrameContext DETACHED = new FrameContext();

    /** Span records: each entry holds an int array {.., .., .., sheet id, row, column}. */
    public Object[][] spanRecords;
    /** State kept for undo while a fill or sort runs; null when nothing is tracked. */
    public Object trackedState;
    /** Door (merged block) records of the sheets. */
    public Object[][] doorTable;
    public boolean marked;
    public boolean readOnly;

    private AppContext context;
    private CellStore store;
    private LinkManager linkManager;
    private Object viewManager;
    private int protectState;
    private boolean autoExtend = true;
    private int changeCount;
    private final Map<Integer, CellData> sheetData = new HashMap<>();

    public FrameContext() {
    }

    public FrameContext(AppContext context) {
        this.context = context;
    }

    /** The context registered for an owner (a dialog), or a detached one when none is. */
    public static FrameContext of(Object owner) {
        synchronized (OWNERS) {
            FrameContext context = OWNERS.get(owner);
            return context != null ? context : DETACHED;
        }
    }

    public static void register(Object owner, FrameContext context) {
        synchronized (OWNERS) {
            if (context == null) {
                OWNERS.remove(owner);
            } else {
                OWNERS.put(owner, context);
            }
        }
    }

    /** The index of the active sheet of the document's workbook, or -1. */
    public int getActiveSheetIndex() {
        DocumentModel doc = getDocument();
        return doc == null || doc.getWorkbook() == null || doc.getWorkbook().getActiveSheet() == null ? -1
                : doc.getWorkbook().getActiveSheet().getIndex();
    }

    public AppContext getAppContext() {
        return context;
    }

    public AppContext getContext() {
        return context;
    }

    public AppContext getApp() {
        return context;
    }

    /** The main control, under the name the reference code uses. */
    public AppContext getProject() {
        return context;
    }

    /** The main control, under the name the undo code uses to find its undo manager. */
    public AppContext getEditor() {
        return context;
    }

    public void setAppContext(AppContext context) {
        this.context = context;
    }

    public DocumentModel getDocument() {
        return this instanceof DocumentModel ? (DocumentModel) this : null;
    }

    public CellStore getStore() {
        return store;
    }

    public void setStore(CellStore store) {
        this.store = store;
    }

    public CellData getSheetData(int id) {
        return sheetData.get(id);
    }

    public void putSheetData(int id, CellData data) {
        sheetData.put(id, data);
    }

    /** The ids of the sheet data held, in ascending order. */
    public int[] getSheetIds() {
        return sheetData.keySet().stream().sorted().mapToInt(Integer::intValue).toArray();
    }

    public LinkManager getLinkManager() {
        return linkManager;
    }

    public void setLinkManager(LinkManager linkManager) {
        this.linkManager = linkManager;
    }

    /** The manager of the views of this frame: the one set, else its application's view manager. */
    public app.sheet.layout.SheetViewManager getViewManager() {
        if (viewManager instanceof app.sheet.layout.SheetViewManager) {
            return (app.sheet.layout.SheetViewManager) viewManager;
        }
        AppContext c = getAppContext();
        Object views = c == null ? null : c.getViewManager();
        return views instanceof app.sheet.layout.SheetViewManager ? (app.sheet.layout.SheetViewManager) views : null;
    }

    public void setViewManager(Object viewManager) {
        this.viewManager = viewManager;
    }

    public int getProtectState() {
        return protectState;
    }

    public void setProtectState(int protectState) {
        this.protectState = protectState;
    }

    public boolean isAutoExtend() {
        return autoExtend;
    }

    public void setAutoExtend(boolean autoExtend) {
        this.autoExtend = autoExtend;
    }

    /** Notes that the frame's contents changed: the frame counts as marked. */
    public void fireChanged() {
        changeCount++;
        marked = true;
    }

    public int getChangeCount() {
        return changeCount;
    }
}
