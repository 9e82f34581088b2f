package app.text.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the edit actions of the word processor's text view (a host that this project
 * doesn't hold): paragraph formats and pastes are recorded in order with their arguments, for
 * the document model to apply.
 */
public class TextActionHandler {

    private final List<Object[]> applied = new ArrayList<>();

    /** Applies a paragraph format (tab table and settings in {@code format}) to the paragraphs between the handles. */
    public void applyParagraphFormat(DocumentView view, Vector format, long[] handles) {
        applied.add(new Object[] {"paragraphFormat", view, format, handles});
    }

    /** Pastes clip {@code index} at the caret. */
    public void pasteClip(DocumentView view, int index) {
        applied.add(new Object[] {"pasteClip", view, index});
        insertClipText(view);
    }

    /** Pastes clip {@code index} at the caret with the flags of the paste. */
    public void pasteClip(DocumentView view, int index, int flags) {
        pasteClip(view, index);
    }

    /** Pastes clip {@code clipIndex} at the caret in mode {@code mode}. */
    public void paste(DocumentView view, int mode, int clipIndex) {
        applied.add(new Object[] {"paste", view, mode, clipIndex});
        insertClipText(view);
    }

    /** Pastes clip {@code clipIndex} (the text on the clipboard) over the selection of the view. */
    public void paste(DocumentView view, int clipIndex) {
        paste(view, 0, clipIndex);
    }

    /** Copies the selected text of the view to the clipboard. */
    public void copy(DocumentView view) {
        applied.add(new Object[] {"copy", view});
        String text = selectedText(view);
        if (text != null && !text.isEmpty()) {
            app.clip.paste.PasteCommand.writeSystemText(text);
        }
    }

    /** The selected text of the view, or "" when nothing is selected. */
    public static String selectedText(DocumentView view) {
        String t = view == null ? null : view.getText();
        if (t == null) {
            return "";
        }
        int s = (int) Math.max(0, Math.min(t.length(), view.getSelectionStart()));
        int e = (int) Math.max(s, Math.min(t.length(), view.getSelectionEnd()));
        return t.substring(s, e);
    }

    private static void insertClipText(DocumentView view) {
        String text = app.clip.paste.PasteCommand.readSystemText();
        if (view != null && text != null) {
            view.replace(text, view.getSelectionStart(), view.getSelectionEnd(), null);
            view.repaint();
        }
    }

    /** The actions recorded, oldest first: {name, view, arguments...}. */
    public List<Object[]> getApplied() {
        return applied;
    }
}
