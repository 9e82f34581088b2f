package app.common;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import emo.system.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The undo history of a main control: each finished edit is posted with its label and can be
 * undone and redone in order. Posting a new edit drops the edits that were undone.
 */
public class UndoSupport {

    private static final Map<Object, UndoSupport> INSTANCES = new WeakHashMap<>();
    private static final UndoSupport SHARED = new UndoSupport();

    /**
     * The main control whose history this is; its edits go to the program's undo manager (the
     * one the Undo and Redo menu items use), so there is one history. Null for the shared one.
     * Held weakly so that its entry in the map can be collected.
     */
    private WeakReference<AppContext> contextRef;
    private final Map<Change, String> managedLabels = new WeakHashMap<>();

    private final List<Change> edits = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private int position;
    private Workbook preparedBook;
    private int preparedKind;

    /** The history of the main control (one shared history when there is none). */
    public static synchronized UndoSupport getInstance(AppContext context) {
        return context == null ? SHARED : INSTANCES.computeIfAbsent(context, k -> {
            UndoSupport history = new UndoSupport();
            history.contextRef = new WeakReference<>((AppContext) k);
            return history;
        });
    }

    public static UndoSupport getUndoManager(AppContext context) {
        return getInstance(context);
    }

    private static AppContext contextOf(Workbook book) {
        return book == null ? null : book.getAppContext();
    }

    /** Posts a finished edit of the workbook under the label. */
    public static void postEdit(Change changes, Workbook book, String label) {
        getInstance(contextOf(book)).add(changes, label);
    }

    /** Posts an edit of some sheets of a document. */
    public static void postSheetEdit(AppContext context, Change changes, String label, Object documentId,
            int[] sheetIds) {
        getInstance(context).add(changes, label);
    }

    /** Posts an edit of some sheets; sheetIds holds one char per sheet id. */
    public static void postSheetEdit(AppContext context, Change changes, String label, Object documentId,
            String sheetIds) {
        int[] ids = new int[sheetIds == null ? 0 : sheetIds.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = sheetIds.charAt(i);
        }
        postSheetEdit(context, changes, label, documentId, ids);
    }

    /** Posts an edit made through an embedded (or pasted) document. */
    public static void applyEmbed(AppContext context, Change changes, String label, Object sourceName,
            Object bookName, Object fromId, Object toId, boolean post, boolean silent, boolean merge) {
        getInstance(context).add(changes, label);
    }

    /** Notes that an edit of the given kind is about to start on the book. */
    public void prepare(Workbook book, int kind) {
        this.preparedBook = book;
        this.preparedKind = kind;
    }

    public Workbook getPreparedBook() {
        return preparedBook;
    }

    public int getPreparedKind() {
        return preparedKind;
    }

    /** The program's undo manager this history posts to, or null for the shared history. */
    private app.ss.util.MediaLocator manager() {
        AppContext owner = contextRef == null ? null : contextRef.get();
        return owner == null ? null : app.ss.util.EmbedSSUtil.getActiveUndoManager(owner);
    }

    private synchronized void add(Change change, String label) {
        if (change == null) {
            return;
        }
        if (manager() != null) {
            managedLabels.put(change, label);
            manager().addEdit(change);
            return;
        }
        while (edits.size() > position) {
            edits.remove(edits.size() - 1);
            labels.remove(labels.size() - 1);
        }
        edits.add(change);
        labels.add(label);
        position = edits.size();
    }

    /** The edit that undo would take back, or null. */
    public synchronized Change getLastEdit() {
        if (manager() != null) {
            return manager().getLastEdit();
        }
        return position > 0 ? edits.get(position - 1) : null;
    }

    public synchronized String getUndoLabel() {
        if (manager() != null) {
            Change last = manager().getLastEdit();
            return last == null ? null : managedLabels.get(last);
        }
        return position > 0 ? labels.get(position - 1) : null;
    }

    public synchronized boolean canUndo() {
        if (manager() != null) {
            return manager().canUndo();
        }
        return position > 0;
    }

    public synchronized boolean canRedo() {
        if (manager() != null) {
            return manager().canRedo();
        }
        return position < edits.size();
    }

    public synchronized boolean undo() {
        if (manager() != null) {
            return manager().undo();
        }
        if (!canUndo()) {
            return false;
        }
        return edits.get(--position).undo();
    }

    public synchronized boolean redo() {
        if (manager() != null) {
            return manager().redo();
        }
        if (!canRedo()) {
            return false;
        }
        return edits.get(position++).redo();
    }

    public synchronized void clear() {
        edits.clear();
        labels.clear();
        position = 0;
    }
}
