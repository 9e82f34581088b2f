package app.doc.text.action;

import app.doc.edit.TextEditor;
import emo.doors.undo.Change;

/**
 * Edit actions on the text of an editor. A range is given as {kind, flags, start, end}.
 */
public class TextActions {

    /** The undo step of deleting text: it puts the deleted text back. */
    static final class DeleteChange extends Change {
        private final TextEditor editor;
        private final long start;
        private final String text;

        DeleteChange(TextEditor editor, long start, String text) {
            this.editor = editor;
            this.start = start;
            this.text = text;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            editor.getDocument().insertString(start, text, null);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            editor.getDocument().remove(start, text.length());
            return true;
        }
    }

    /** Deletes the text start..end of the range; gives the change that undoes it. */
    public Change deleteRange(TextEditor editor, long[] range, boolean select) {
        long start = range[2];
        long end = range[3];
        String all = editor.getDocument().getText();
        int s = (int) Math.max(0, Math.min(start, all.length()));
        int e = (int) Math.max(s, Math.min(end, all.length()));
        String removed = all.substring(s, e);
        editor.getDocument().remove(s, e - s);
        return new DeleteChange(editor, s, removed);
    }
}
