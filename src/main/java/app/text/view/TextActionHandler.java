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
    }

    /** Pastes clip {@code clipIndex} at the caret in mode {@code mode}. */
    public void paste(DocumentView view, int mode, int clipIndex) {
        applied.add(new Object[] {"paste", view, mode, clipIndex});
    }

    /** The actions recorded, oldest first: {name, view, arguments...}. */
    public List<Object[]> getApplied() {
        return applied;
    }
}
