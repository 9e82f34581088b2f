package app.ss.util;

import app.model.sheet.Workbook;

import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.doors.undo.Change;
import emo.doors.undo.CompoundChange;
import emo.system.AppContext;
import emo.system.DocumentEvent;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * Static state and helpers for recording sheet edits in the undo manager of the current context.
 */
public class EmbedSSUtil {
    public static boolean embedEditEnabled = AppContext.defaultContext.getOptions().isEmbedEditOption();
    public static boolean cancelPending;
    /** Embedding state of the program: 0 off, 1 embedded editing, 2 embedded view. */
    public static int state;
    /** Whether embedded editing is supported by the open workbook. */
    public static boolean supported;
    /** Set when an edit was not put on the undo list. */
    public static boolean undoSkipped;
    public static int currentMode;
    public static boolean inserting;
    public static boolean editing;
    /** Format brush level: 0 off, 1 for one paste, 2 kept until turned off. */
    public static byte level;
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "bmp", "png", "gif", "tif", "tiff", "wmf", "emf", "dib", "fpx", "pgm", "ppm"};
    public static boolean sourceActive;
    public static boolean targetActive;
    /** Set while a revision dialog applies changes, so they are not recorded again. */
    public static boolean locked;
    public static boolean autoRefresh = true;

    public EmbedSSUtil() {
        super();
    }

    /** Posts an edit of embedded objects over the selected sheets; the selection is the cells it covers. */
    public static void insertEmbedded(AppContext app, Change change, String name, java.util.Vector selection, int[] sheetCodes, boolean insert, boolean removeContents, boolean embedded) {
        EmbedSSUtil.postEdit(app, change, name, "", sheetCodes, insert, removeContents, embedded);
    }

    /**
     * Moves the embedded contents tied to the source block to the target block. Stand-in: the
     * host that embeds sheets in other documents is absent here, so there is nothing to move.
     */
    public static void moveEmbedded(AppContext app, app.model.sheet.Assistant source, app.model.sheet.Assistant target, boolean copy, boolean notify) {
    }

    public static void postEdit(AppContext app, Change change, String name, String sheetName, int[] codes, boolean insert, boolean removeContents, boolean embedded) {
        EmbedSSUtil.postEditWithExtra(app, change, name, null, sheetName, null, codes, insert, removeContents, embedded);
    }

    /**
     * Records change under name with one target per sheet code: the mark, the code as a char, then
     * sheetName. With code 65 and sheet "S1" a target is the mark followed by "AS1".
     */
    public static void postEditWithExtra(AppContext app, Change change, String name, String extraName, String sheetName, int[] extraCodes, int[] codes, boolean insert, boolean removeContents, boolean embedded) {
        String ms;
        StringBuilder sb;
        // A pending cancel consumes exactly one post: the last recorded edit and this change are
        // both dropped and the flag is cleared.
        if(EmbedSSUtil.cancelPending) {
            EmbedSSUtil.getActiveUndoManager(app).discardLast();
            if(change != null) {
                change.discard();
            }

            EmbedSSUtil.cancelPending = false;
            return;
        }

        if(change != null && (!(change.isDiscarded()))) {
            DocumentModel model = app.getDocumentManager().getDocument(sheetName);
            // Edits are recorded only when the sheet is absent or its lock state is 0.
            if(model == null || model.getLockState() == 0) {
                if(insert) {
                    // Insertions are wrapped in a compound change before being named and recorded.
                    change = EmbedSSUtil.wrapEdit(change, model == null ? null : model.getWorkbook(), name, removeContents);
                }

                change.setName(name);
                // The edit is added before its targets are set.
                EmbedSSUtil.getActiveUndoManager(app).addEdit(change);
                String[] array = null;
                if(extraName != null && extraName.length() > 0) {
                    // Extra codes add slots only when extraName is non-empty; a null extraCodes
                    // adds none.
                    array = new String[codes.length + (extraCodes == null ? 0 : extraCodes.length)];
                }
                else {
                    array = new String[codes.length];
                }

                // Embedded edits use EMBED_MARK instead of CELL_MARK as the first character of
                // every target.
                char c = MediaLocator.CELL_MARK;
                if(embedded) {
                    c = MediaLocator.EMBED_MARK;
                }

                if(extraName == null || extraName.length() <= 0) {
                    int len = array.length;
                    int i = 0;
                    while(i < len) {
                        // The cast keeps only the low 16 bits of each code.
                        ms = new String(new char[]{((char)codes[i])});
                        sb = new StringBuilder(String.valueOf(c));
                        array[i] = sb.append(ms.concat(sheetName)).toString();
                        ++i;
                    }
                }
                else {
                    int extraIndex = 0;
                    for(int i = 0; i < codes.length; ++i) {
                        ms = new String(new char[]{((char)codes[i])});
                        sb = new StringBuilder(String.valueOf(c));
                        array[i] = sb.append(ms.concat(sheetName)).toString();
                    }

                    // the extra names follow the sheet's own names
                    for(int i = 0; i < array.length - codes.length; ++i) {
                        // extraIndex runs in step with i from 0, so extra targets start right
                        // after the last sheet target.
                        String extraCode = new String(new char[]{((char)extraCodes[extraIndex])});
                        StringBuilder sb1 = new StringBuilder(String.valueOf(c));
                        array[i + (codes.length)] = sb1.append(extraCode.concat(extraName)).toString();
                        ++extraIndex;
                    }
                }

                change.setTargets(array);
                app.getActionUpdater().update();
            }
        }
    }

    /**
     * Created lazily and stored under the same key getActiveUndoManager uses for embedded
     * contexts.
     */
    public static MediaLocator getEmbedUndoManager(AppContext app) {
        MediaLocator manager = (MediaLocator)app.getAttribute("EmbedSSUndoManager");
        if(manager == null) {
            manager = new MediaLocator(app, -1);
            app.putAttribute("EmbedSSUndoManager", manager);
        }

        return manager;
    }

    /**
     * Created lazily and registered as the service getActiveUndoManager uses outside embedded
     * contexts.
     */
    public static MediaLocator getUndoManager(AppContext app) {
        MediaLocator manager = app.getService(MediaLocator.class);
        if(manager == null) {
            manager = new MediaLocator(app, -1);
            app.putService(MediaLocator.class, manager);
        }

        return manager;
    }

    /** The active workbook of the main control that owns the frame, or null. */
    public static app.model.sheet.Workbook getContext(java.awt.Frame frame) {
        AppContext app = AppContext.getContext(frame);
        emo.doors.DocumentModel doc = app == null ? null : app.getDocumentManager().getActiveDocument();
        return doc == null ? null : doc.getWorkbook();
    }

    // Embedded contexts keep their own undo manager under a fixed key.
    public static MediaLocator getActiveUndoManager(AppContext app) {
        // An embed level above zero selects the attribute-stored manager; otherwise the
        // service-registered one.
        if(app.getEmbedLevel() > 0) {
            MediaLocator manager = (MediaLocator)app.getAttribute("EmbedSSUndoManager");
            if(manager == null) {
                manager = new MediaLocator(app, -1);
                app.putAttribute("EmbedSSUndoManager", manager);
            }

            return manager;
        }

        MediaLocator manager = app.getService(MediaLocator.class);
        if(manager == null) {
            manager = new MediaLocator(app, -1);
            app.putService(MediaLocator.class, manager);
        }

        return manager;
    }

    /** 1 while the format brush is picked up in the main control, else 0. */
    public static int getBrushState() {
        return AppContext.defaultContext != null && AppContext.defaultContext.getStatus().brushActive ? 1 : 0;
    }

    /** Whether references are written in R1C1 style (the option of the main control). */
    public static boolean isSupported() {
        return AppContext.defaultContext != null && AppContext.defaultContext.getOptions().isR1C1();
    }

    public static boolean isEmbedEditEnabled() {
        return EmbedSSUtil.embedEditEnabled;
    }

    public static int getStoredInt(AppContext app) {
        Object value = app.getDocumentManager().getSetting(0, 17, 1);
        // Any non-Integer setting, null included, reads as 35.
        return (value instanceof Integer) ? (value == null ? 35 : ((Integer)value).intValue()) : 35;
    }

    public static void setStoredInt(AppContext app, int num) {
        app.getDocumentManager().putSetting(0, 17, 1, num);
    }

    /**
     * Repaint is suspended for the switch and restored in finally, also on the early return when a
     * workbook declines.
     */
    public static void setEmbedEditEnabled(Workbook book, boolean enabled) {
        boolean repaintEnabled = true;
        if(book != null) {
            repaintEnabled = book.isRepaintEnabled();
            book.setRepaintEnabled(false);
        }

        Vector contexts = AppContext.contexts;
        try {
            // Only disabling needs confirmation: each workbook still embed editing flushes its
            // edits first, and one refusal returns before the global flag or any option changes.
            // Workbooks visited before the refusal stay flushed.
            int index = contexts.size();
            while(true) {
                if(index-- <= 0) {
                    break;
                }
                Vector documents = ((AppContext)contexts.get(index)).getDocumentManager().getDocuments();
                int count = documents.size();
                for(int i = 0; i < count; ++i) {
                    Workbook other = ((DocumentModel)documents.get(i)).getWorkbook();
                    if(other != null && (!enabled) && other.isEmbedEditing() != enabled) {
                        other.flushEdits();
                        if(!other.confirmEmbedEditing(enabled)) {
                            return;
                        }
                    }
                }
            }

            // From here on every context's option and every open workbook are switched, then book
            // applies the change.
            EmbedSSUtil.embedEditEnabled = enabled;
            index = contexts.size();
            while(true) {
                if(index-- <= 0) {
                    break;
                }
                AppContext context = (AppContext)contexts.get(index);
                Vector documents = context.getDocumentManager().getDocuments();
                int count = documents.size();
                context.getOptions().setEmbedEditOption(enabled);
                for(int i = 0; i < count; ++i) {
                    Workbook other = ((FrameContext)documents.get(i)).getWorkbook();
                    if(other != null) {
                        other.setEmbedEditing(enabled);
                    }
                }
            }

            if(book == null) {
                return;
            }

            book.applyEmbedEditing(enabled);
            return;
        }
        finally {
            if(book != null) {
                book.setRepaintEnabled(repaintEnabled);
            }
        }
    }

    /** The protection a workbook has when none was stored with it. */
    public static boolean defaultProtection;

    /** The drawable of the embedded sheets of each program window. */
    private static final java.util.Map<AppContext, SheetDrawable> drawables = new java.util.HashMap<>();

    /** The drawable of the window's embedded sheets, made on first use. */
    public static synchronized SheetDrawable getInstance(AppContext app) {
        return drawables.computeIfAbsent(app, k -> new SheetDrawable());
    }

    /** The name other callers use for {@link #getInstance}. */
    public static SheetDrawable getShared(AppContext app) {
        return getInstance(app);
    }

    /** The drawable of the window's embedded sheets, or null when it has none yet. */
    public static synchronized SheetDrawable getDrawable(AppContext app) {
        return drawables.get(app);
    }

    public static SheetDrawable getRangeIndex(AppContext app) {
        return getDrawable(app);
    }

    /** True while the print preview is shown (PrintPreview sets it). */
    public static boolean previewing;

    public static boolean isPreviewing() {
        return previewing;
    }

    /** Posts an edit already done (a view switch, say) to the undo manager as one step named name. */
    public static void runUndoable(Change edit, Object panel, String name) {
        if (edit == null) {
            return;
        }
        edit.setName(name);
        getActiveUndoManager(AppContext.getContext(panel)).addEdit(edit);
    }

    /** True when names typed as cell references get absolute ($) references. */
    public static boolean absoluteStyle;
    /** True when a name that could be read as a reference is refused even where it resolves to none. */
    public static boolean strictNames;

    public static boolean isAbsoluteStyle() {
        return absoluteStyle;
    }

    public static boolean isStrictNames() {
        return strictNames;
    }

    public static int getCurrentMode() {
        return EmbedSSUtil.currentMode;
    }

    /** The name most callers use for {@link #postWorkbookEdit}: posts a workbook edit named name. */
    public static void embedCell(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    /** The names other callers use for {@link #postWorkbookEdit}: post a workbook edit named name. */
    public static void postEdit(Change change, Workbook book, Object name) {
        postWorkbookEdit(change, book, name == null ? null : name.toString());
    }

    public static void fireUndoableEdit(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void addUndo(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void addUndoEdit(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    /** The state flag as a getter. */
    public static int getState() {
        return EmbedSSUtil.state;
    }

    /** Repaints every view of the context (the name some callers use for {@link #repaintViews}). */
    public static void repaintAll(AppContext app) {
        repaintViews(app);
    }

    public static void postWorkbookEdit(Change change, Workbook book, String name) {
        EmbedSSUtil.postBookEdit(book.getView().getContext(), change, name, book, true);
    }

    private static void postBookEdit(AppContext app, Change change, String name, Workbook book, boolean insert) {
        if(book != null) {
            EmbedSSUtil.postCellEdit(app, change, name, book.getName(), book.getSelectedSheetIds(), insert, false);
        }
    }

    /**
     * One target per character of text, always with CELL_MARK, and the change is always wrapped
     * with removeContents false. Null or empty text records nothing.
     */
    public static void postTextEdit(AppContext app, Change change, String name, String sheetName, String text) {
        if(EmbedSSUtil.cancelPending) {
            EmbedSSUtil.getActiveUndoManager(app).discardLast();
            if(change != null) {
                change.discard();
            }

            EmbedSSUtil.cancelPending = false;
            return;
        }

        if(text != null && !text.equals("") && change != null && !change.isDiscarded()) {
            DocumentModel model = app.getDocumentManager().getDocument(sheetName);
            if(model != null && model.getLockState() != 0) {
                return;
            }

            Change wrapped = EmbedSSUtil.wrapEdit(change, model == null ? null : model.getWorkbook(), name, false);
            wrapped.setName(name);
            EmbedSSUtil.getActiveUndoManager(app).addEdit(wrapped);
            int length = text.length();
            String[] array = new String[length];
            for(int i = 0; i < length; ++i) {
                array[i] = new StringBuilder(String.valueOf(MediaLocator.CELL_MARK)).append(new String(new char[]{text.charAt(i)}).concat(sheetName)).toString();
            }

            wrapped.setTargets(array);
            app.getActionUpdater().update();
        }
    }

    public static void postCellEdit(AppContext app, Change change, String name, String sheetName, int[] codes, boolean insert, boolean removeContents) {
        EmbedSSUtil.postEdit(app, change, name, sheetName, codes, insert, removeContents, false);
    }

    public static Change wrapEdit(Change change, Workbook book, String name, boolean removeContents) {
        // Names are compared by reference, so only the same interned literals match; a string
        // equal in content but built elsewhere falls to the default branch. 源删除 and a null book
        // return the change unwrapped.
        if(name != "源删除" && book != null) {
            // Cell editing is stopped before the compound is built around the change.
            book.stopEditing();
            CompoundChange compound;
            if(name == "插入文本框" || name == "插入公式" || name == "插入素材") {
                // The compound type is created by name, and each branch passes a different
                // argument list to it.
                compound = (CompoundChange)ClassLoaderUtil.createInstance("b.a2.j.ac.a0", false, book, false, removeContents, true);
            }
            else if(name == "删除" || name == "剪切") {
                compound = (CompoundChange)ClassLoaderUtil.createInstance("b.a2.j.ac.a0", true, book, removeContents);
            }
            else if(name == "插入自选图形" || name == "插入连接线" || name == "插入自由曲线" || name == "插入任意多边形"
                    || name == "插入曲线" || name == "插入箭头" || name == "插入直线" || name == "插入文本框"
                    || name == "插入对象" || name == "合并计算" || name == "浮于工作表上方" || name == "插入图片") {
                compound = (CompoundChange)ClassLoaderUtil.createInstance("b.a2.j.ac.a0", book, removeContents);
            }
            else if(name == "自动填充" || name == "拖放") {
                compound = (CompoundChange)ClassLoaderUtil.createInstance("b.a2.j.ac.a0", true, book, removeContents);
            }
            else if(name == "嵌入单元格") {
                compound = (CompoundChange)ClassLoaderUtil.createInstance("b.a2.j.ac.a0", false, book, true);
            }
            else {
                compound = (CompoundChange)ClassLoaderUtil.createInstance("b.a2.j.ac.a0", true, book, removeContents);
            }

            // The compound holds only this change and is ended before it is returned.
            compound.add(change);
            compound.end();
            return compound;
        }

        return change;
    }

    public static void repaintViews(AppContext app) {
        DocumentEvent[] views = app.getViewManager().getViews(app, 0);
        if(views == null) {
            return;
        }

        // Null views are skipped; each view's property 3 is repainted as a Swing component.
        for(int i = 0; i < views.length; ++i) {
            if(views[i] != null) {
                ((JComponent)views[i].getProperty(3, null)).repaint();
            }
        }
    }

    public static byte getLevel() {
        return EmbedSSUtil.level;
    }

    public static void setLevel(byte b) {
        EmbedSSUtil.level = b;
    }

    public static boolean isSourceActive() {
        return EmbedSSUtil.sourceActive;
    }

    public static boolean isTargetActive() {
        return EmbedSSUtil.targetActive;
    }

    public static boolean isActive() {
        return (EmbedSSUtil.sourceActive) || (EmbedSSUtil.targetActive) ? true : false;
    }

    public static void setLocked(boolean z) {
        EmbedSSUtil.locked = z;
    }

    public static boolean isLocked() {
        return EmbedSSUtil.locked;
    }

    public static boolean isAutoRefresh() {
        return EmbedSSUtil.autoRefresh;
    }

    /** Whether the pivot field list is shown (setting 543). */
    public static boolean allowed;
    /** Set from the print settings while a print layout collects its ranges first. */
    private static boolean suspended;

    public static boolean isSuspended() {
        return suspended;
    }

    public static void setSuspended(boolean b) {
        suspended = b;
    }

    /** The name some callers use for {@link #postEditWithExtra}. */
    public static void applyEmbed(AppContext app, Change change, String name, String extraName, String sheetName, int[] extraCodes, int[] codes, boolean insert, boolean removeContents, boolean embedded) {
        postEditWithExtra(app, change, name, extraName, sheetName, extraCodes, codes, insert, removeContents, embedded);
    }

    /** The name some callers use for {@link #postCellEdit}. */
    public static void embedCellWith(AppContext app, Change change, String name, String sheetName, int[] codes, boolean insert, boolean removeContents) {
        postCellEdit(app, change, name, sheetName, codes, insert, removeContents);
    }

    /** Names other callers use for {@link #postWorkbookEdit}. */
    public static void commitUndo(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void recordUndo(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void recordAction(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void postUndoEdit(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void postUndo(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    public static void commitInsert(Change change, Workbook book, String name) {
        postWorkbookEdit(change, book, name);
    }

    /** Names other callers use for {@link #isSupported}: references in R1C1 style, columns numbered. */
    public static boolean isR1C1Style() {
        return isSupported();
    }

    public static boolean useR1C1Style() {
        return isSupported();
    }

    public static boolean useNumberedColumns() {
        return isSupported();
    }

    public static boolean useNumericColumns() {
        return isSupported();
    }

    /** 1 for R1C1 references, else 0. */
    public static int getRefStyle() {
        return isSupported() ? 1 : 0;
    }

    /** 0 when formulas recalculate automatically, 1 when by hand. */
    public static int getCalcMode() {
        return AppContext.defaultContext != null ? AppContext.defaultContext.getSettings().getCalcMode(null) : 0;
    }
}
