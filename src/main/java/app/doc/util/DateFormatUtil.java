package app.doc.util;

import app.core.text.model.TextDocument;
import app.core.text.model.TextElement;
import app.doc.edit.TextEditor;
import emo.interfaces.graphics.ISolidObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Helpers of the text code: formatting serial dates, the data blocks of attribute arrays, the
 * data definitions a document uses, and the caret and selection of a text editor.
 */
public class DateFormatUtil {

    /** The selection of the object a text editor belongs to. */
    public static final class Selection {
        private final ISolidObject[] objects;

        Selection(ISolidObject[] objects) {
            this.objects = objects;
        }

        /** The selected objects, or null when none is selected. */
        public ISolidObject[] getSelectedObjects() {
            return objects;
        }
    }

    private static final Map<TextDocument, Set<Integer>> DATA_DEFS = new WeakHashMap<>();

    /** A spreadsheet serial date (days since 1899-12-30, fraction for the time) in the pattern. */
    public static String format(double serial, String pattern) {
        long millis = Math.round((serial - 25569.0) * 86400000.0);
        SimpleDateFormat f = new SimpleDateFormat(pattern.trim());
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return pattern.substring(0, pattern.indexOf(pattern.trim())) + f.format(new Date(millis));
    }

    /** The data block of the attribute pairs: the pairs with negative keys. */
    public static short[] extractData(short[] attrs) {
        if (attrs == null) {
            return null;
        }
        int n = 0;
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            if (attrs[i] < 0) {
                n += 2;
            }
        }
        short[] out = new short[n];
        int k = 0;
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            if (attrs[i] < 0) {
                out[k++] = attrs[i];
                out[k++] = attrs[i + 1];
            }
        }
        return out;
    }

    public static short[] copyAttrs(short[] attrs) {
        return attrs == null ? null : attrs.clone();
    }

    /** Adds the id to the list unless it is there already. */
    @SuppressWarnings("unchecked")
    public static void addUnique(ArrayList list, int id) {
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    /** Records that the document uses the data definition. */
    public static synchronized void registerDataDef(TextDocument doc, int id) {
        DATA_DEFS.computeIfAbsent(doc, k -> new LinkedHashSet<>()).add(id);
    }

    public static synchronized boolean usesDataDef(TextDocument doc, int id) {
        Set<Integer> ids = DATA_DEFS.get(doc);
        return ids != null && ids.contains(id);
    }

    /** The elements inside the element (none: elements are not nested here). */
    public static TextElement[] getChildren(TextElement element, TextDocument doc) {
        return new TextElement[0];
    }

    public static long getCaretPosition(TextEditor editor) {
        return editor.getCaret().getPosition();
    }

    /** Deletes the paragraph the caret is in. */
    public static void deleteParagraph(TextEditor editor) {
        TextDocument doc = editor.getDocument();
        long caret = editor.getCaret().getPosition();
        long start = doc.getParagraphStart(caret);
        long end = doc.getParagraphEnd(caret);
        doc.remove(start, end - start);
    }

    /** The selection of the editor's owner: the owner itself when it is a drawing object. */
    public static Selection getSelection(Object owner) {
        return new Selection(owner instanceof ISolidObject ? new ISolidObject[] {(ISolidObject) owner} : null);
    }
}
