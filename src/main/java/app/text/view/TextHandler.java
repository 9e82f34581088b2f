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

    /** The font sizes that growing and shrinking step through. */
    static final int[] FONT_SIZES = {5, 6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    private final Map<DocumentView, Integer> formatPainters = new WeakHashMap<>();
    private final Map<DocumentView, Integer> characterScales = new WeakHashMap<>();

    /** Picks up the format of the view's text for the format painter (0 switches it off). */
    public void applyFormatPainter(DocumentView view, int style) {
        if (style == 0) {
            formatPainters.remove(view);
        } else {
            formatPainters.put(view, style);
        }
    }

    public int getFormatPainter(DocumentView view) {
        return formatPainters.getOrDefault(view, 0);
    }

    /** Sets the view's font to the next larger (or smaller) size of the list. */
    public void changeFontSize(DocumentView view, boolean grow) {
        float size = view.getStyle().getFontSize();
        float next = size;
        if (grow) {
            for (int s : FONT_SIZES) {
                if (s > size) {
                    next = s;
                    break;
                }
            }
            if (next == size) {
                next = size + 10;
            }
        } else {
            for (int i = FONT_SIZES.length - 1; i >= 0; i--) {
                if (FONT_SIZES[i] < size) {
                    next = FONT_SIZES[i];
                    break;
                }
            }
        }
        setFontSize(view, (int) next);
    }

    /** Scales the width of the view's characters to the percentage. */
    public void scaleCharacters(DocumentView view, int percent) {
        characterScales.put(view, percent);
        view.repaint();
    }

    public int getCharacterScale(DocumentView view) {
        return characterScales.getOrDefault(view, 100);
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
