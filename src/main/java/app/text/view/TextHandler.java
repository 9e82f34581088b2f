package app.text.view;

import app.common.link.Hyperlink;
import app.ss.link.BrowserUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Carries out the edit commands on the text of a document view (the text of a shape or text box):
 * font size and format, its hyperlink, pictures, bookmarks and comment.
 */
public class TextHandler {

    private final Map<DocumentView, Object> hyperlinks = new WeakHashMap<>();
    private final Map<DocumentView, List<Object>> pictures = new WeakHashMap<>();
    private final Map<DocumentView, List<Object>> bookmarks = new WeakHashMap<>();
    private final Map<DocumentView, Object> comments = new WeakHashMap<>();

    public void setFontSize(DocumentView view, int size) {
        view.getStyle().setFontSize(size);
        view.repaint();
    }

    /** Applies a named number or text format to the view's text. */
    public void applyFormat(DocumentView view, String typeName) {
        view.textStyle = typeName;
        view.repaint();
    }

    /**
     * Puts text (a function or symbol, in the given font when one is named) in place of the
     * view's selection and leaves the caret after it.
     */
    public void insertFunction(DocumentView view, String fontName, String text, boolean keepSelection) {
        String old = view.text == null ? "" : view.text;
        int start = (int) Math.max(0, Math.min(old.length(), Math.min(view.selectionStart, view.selectionEnd)));
        int end = (int) Math.max(start, Math.min(old.length(), Math.max(view.selectionStart, view.selectionEnd)));
        view.text = old.substring(0, start) + text + old.substring(end);
        view.selectionStart = keepSelection ? start : start + text.length();
        view.selectionEnd = start + text.length();
        view.repaint();
    }

    public void setHyperlink(DocumentView view, Object link) {
        hyperlinks.put(view, link);
    }

    public void removeHyperlink(DocumentView view) {
        hyperlinks.remove(view);
    }

    public Object getHyperlink(DocumentView view) {
        return hyperlinks.get(view);
    }

    /** Opens the view's hyperlink in the browser and marks it visited. */
    public void openHyperlink(DocumentView view) {
        Object link = hyperlinks.get(view);
        if (link instanceof Hyperlink) {
            BrowserUtil.open((Hyperlink) link);
            ((Hyperlink) link).setVisited(true);
        }
    }

    public void insertPicture(DocumentView view, Object picture) {
        pictures.computeIfAbsent(view, v -> new ArrayList<>()).add(picture);
        view.repaint();
    }

    public List<Object> getPictures(DocumentView view) {
        return pictures.getOrDefault(view, new ArrayList<>());
    }

    public void insertBookmark(DocumentView view, Object bookmark) {
        bookmarks.computeIfAbsent(view, v -> new ArrayList<>()).add(bookmark);
    }

    public List<Object> getBookmarks(DocumentView view) {
        return bookmarks.getOrDefault(view, new ArrayList<>());
    }

    public void updateComment(DocumentView view, Object comment) {
        comments.put(view, comment);
    }

    public void deleteComment(DocumentView view, Object comment) {
        comments.remove(view);
    }

    public Object getComment(DocumentView view) {
        return comments.get(view);
    }
}
