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

    /** The text removed by each view's last delete, for undo. */
    private static final java.util.Map<app.text.view.DocumentView, String> BEFORE = new java.util.WeakHashMap<>();
    /** Where each view's last delete removed its text. */
    private static final java.util.Map<app.text.view.DocumentView, Long> DELETED_AT = new java.util.WeakHashMap<>();
    /** The attributes picked by the format painter. */
    private static Object pickedFormat;

    /** Selects the whole text of the view. */
    public void selectAll(app.text.view.DocumentView view) {
        String t = view.getText();
        view.select(0L, (long) (t == null ? 0 : t.length()));
    }

    /** Deletes the selected text of the view (undo puts it back). */
    public void delete(app.text.view.DocumentView view) {
        String all = view.getText();
        int len = all == null ? 0 : all.length();
        long a = view.getSelectionStart();
        long b = view.getSelectionEnd();
        int s = (int) Math.max(0, Math.min(Math.min(a, b), len));
        int e = (int) Math.max(s, Math.min(Math.max(a, b), len));
        BEFORE.put(view, all == null ? "" : all.substring(s, e));
        DELETED_AT.put(view, (long) s);
        view.replace("", view.getSelectionStart(), view.getSelectionEnd(), null);
    }

    /** Undoes the last delete of the view; false when there is none. */
    public boolean undo(app.text.view.DocumentView view) {
        String before = BEFORE.remove(view);
        Long at = DELETED_AT.remove(view);
        if (before == null || at == null) {
            return false;
        }
        String t = view.getText();
        long pos = Math.min(at, (long) (t == null ? 0 : t.length()));
        view.replace(before, pos, pos, null);
        return true;
    }

    /** Picks the format of the view's text for the format painter. */
    public void copyFormat(app.text.view.DocumentView view) {
        pickedFormat = view.getAttributes();
    }

    public static Object getPickedFormat() {
        return pickedFormat;
    }

    public void startEdit(app.text.view.DocumentView view) {
        view.startEdit();
    }

    public void endEdit(app.text.view.DocumentView view) {
        view.stopEdit();
    }

    /** Pastes the system clipboard's text over the selected text of the view. */
    public void pasteSpecial(app.text.view.DocumentView view, Object mediator, Object invocation) {
        try {
            Object text = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
                    .getData(java.awt.datatransfer.DataFlavor.stringFlavor);
            view.replace(String.valueOf(text), view.getSelectionStart(), view.getSelectionEnd(), null);
        } catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException | IllegalStateException e) {
            emo.system.ErrorLog.log(e);
        }
    }
}
