package app.doc.tools.format;

import app.text.view.DocumentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The paragraph formats (attribute lists) of a view's paragraphs: the format of the paragraphs
 * in a range and the view's default format. Formats set on a view are kept with it.
 */
public class ParagraphFormats {

    private static final Map<DocumentView, List<Object>> DEFAULTS = new WeakHashMap<>();

    /** The formats of the paragraphs in the handle range (the default format for each). */
    public static List getFormat(DocumentView view, long[] range, boolean inherited) {
        return new ArrayList<>(getDefaultFormat(view));
    }

    public static synchronized List getDefaultFormat(DocumentView view) {
        List<Object> d = DEFAULTS.get(view);
        return d == null ? new ArrayList<>() : new ArrayList<>(d);
    }

    public static synchronized void setDefaultFormat(DocumentView view, List<Object> formats) {
        DEFAULTS.put(view, new ArrayList<>(formats));
    }
}
