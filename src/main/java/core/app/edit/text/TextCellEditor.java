package core.app.edit.text;

import app.model.sheet.ActiveEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for the text of one cell. Text is inserted at the caret; text inserted with a font name
 * is kept as a run in that font.
 */
public class TextCellEditor extends ActiveEditor {

    /** A piece of the text shown in its own font. */
    public static class StyledRun {
        public final int start;
        public final int length;
        public final String fontName;

        StyledRun(int start, int length, String fontName) {
            this.start = start;
            this.length = length;
            this.fontName = fontName;
        }
    }

    private final StringBuilder text = new StringBuilder();
    private final List<StyledRun> runs = new ArrayList<StyledRun>();
    private int caret;

    public String getEditText() {
        return text.toString();
    }

    public void setEditText(String value) {
        text.setLength(0);
        text.append(value == null ? "" : value);
        runs.clear();
        caret = text.length();
    }

    public int getCaret() {
        return caret;
    }

    public void setCaret(int position) {
        caret = Math.max(0, Math.min(position, text.length()));
    }

    /** Inserts plain text at the caret and moves the caret after it. */
    public void insertText(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        text.insert(caret, value);
        for (int i = 0; i < runs.size(); i++) {
            StyledRun run = runs.get(i);
            if (run.start >= caret) {
                runs.set(i, new StyledRun(run.start + value.length(), run.length, run.fontName));
            } else if (run.start + run.length > caret) {
                runs.set(i, new StyledRun(run.start, caret - run.start, run.fontName));
                runs.add(i + 1, new StyledRun(caret + value.length(),
                        run.start + run.length - caret, run.fontName));
                i++;
            }
        }
        caret += value.length();
    }

    /** Inserts text at the caret in the given font. */
    public void insertStyledText(String value, String fontName) {
        int start = caret;
        insertText(value);
        if (value != null && !value.isEmpty()) {
            runs.add(new StyledRun(start, value.length(), fontName));
        }
    }

    public List<StyledRun> getStyledRuns() {
        return new ArrayList<StyledRun>(runs);
    }
}
