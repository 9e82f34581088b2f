package b.doc.link;

import app.model.sheet.SheetModel;

import emo.doors.DocumentModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Registry of the sheets of each open document that links between documents can point at. It
 * records which sheets are registered and which of them have links waiting to be updated after
 * sheets were copied or moved.
 */
public class LinkUtil {

    private static final Map<DocumentModel, Set<SheetModel>> SHEETS =
            new WeakHashMap<DocumentModel, Set<SheetModel>>();
    private static final Map<DocumentModel, Set<SheetModel>> STALE =
            new WeakHashMap<DocumentModel, Set<SheetModel>>();

    private LinkUtil() {
    }

    private static Set<SheetModel> set(Map<DocumentModel, Set<SheetModel>> map, DocumentModel doc) {
        Set<SheetModel> sheets = map.get(doc);
        if (sheets == null) {
            sheets = new LinkedHashSet<SheetModel>();
            map.put(doc, sheets);
        }
        return sheets;
    }

    /** Registers the SheetModel entries of sheets as link targets of doc. */
    public static synchronized void registerSheets(DocumentModel doc, Vector sheets) {
        if (doc == null || sheets == null) {
            return;
        }
        Set<SheetModel> registered = set(SHEETS, doc);
        for (Object sheet : sheets) {
            if (sheet instanceof SheetModel) {
                registered.add((SheetModel) sheet);
            }
        }
    }

    /** True when doc has registered sheets. */
    public static synchronized boolean isLinked(DocumentModel doc) {
        Set<SheetModel> sheets = SHEETS.get(doc);
        return sheets != null && !sheets.isEmpty();
    }

    /** Registers sheets newly added to doc. */
    public static synchronized void sheetsAdded(DocumentModel doc, SheetModel[] sheets) {
        if (doc == null || sheets == null) {
            return;
        }
        Set<SheetModel> registered = set(SHEETS, doc);
        for (SheetModel sheet : sheets) {
            if (sheet != null) {
                registered.add(sheet);
            }
        }
    }

    /** A renamed sheet: links naming it need an update. */
    public static synchronized void sheetRenamed(DocumentModel doc, SheetModel sheet) {
        if (doc != null && sheet != null) {
            set(SHEETS, doc).add(sheet);
            set(STALE, doc).add(sheet);
        }
    }

    /** Sheets removed from doc: the same as removeLinks. */
    public static void removeSheets(DocumentModel doc, SheetModel[] sheets) {
        removeLinks(doc, sheets);
    }

    /** Drops the given sheets of doc: links can no longer point at them. */
    public static synchronized void removeLinks(DocumentModel doc, SheetModel[] sheets) {
        if (doc == null || sheets == null) {
            return;
        }
        for (Map<DocumentModel, Set<SheetModel>> map : Arrays.asList(SHEETS, STALE)) {
            Set<SheetModel> set = map.get(doc);
            if (set != null) {
                set.removeAll(Arrays.asList(sheets));
            }
        }
    }

    /** Marks the links into the given sheets of doc as needing an update. */
    public static synchronized void updateLinks(DocumentModel doc, SheetModel[] sheets) {
        if (doc == null || sheets == null) {
            return;
        }
        Set<SheetModel> registered = set(SHEETS, doc);
        Set<SheetModel> stale = set(STALE, doc);
        for (SheetModel sheet : sheets) {
            if (sheet != null) {
                registered.add(sheet);
                stale.add(sheet);
            }
        }
    }

    /** Marks the links into every registered sheet of doc as needing an update. */
    public static synchronized void updateAllLinks(DocumentModel doc) {
        Set<SheetModel> registered = SHEETS.get(doc);
        if (registered != null) {
            set(STALE, doc).addAll(registered);
        }
    }

    /** The sheets of doc whose links wait for an update; the marks are cleared. */
    public static synchronized Set<SheetModel> takeStaleSheets(DocumentModel doc) {
        Set<SheetModel> stale = STALE.remove(doc);
        return stale == null ? Collections.<SheetModel>emptySet() : stale;
    }
}
