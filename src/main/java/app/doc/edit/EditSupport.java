package app.doc.edit;

import app.core.text.container.TextContainer;
import app.core.text.model.TextDocument;
import app.model.sheet.Workbook;
import app.office.view.ObjectSelection;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Shared support of the text editors: the object whose text is being edited, the factory of
 * editors over a text store, and small helpers for pasted text objects.
 * <p>
 * Stand-in for the word processor: the editors are plain {@link TextEditor}s over a
 * {@link TextDocument} per store.
 */
public class EditSupport {

    /** Creates (or reuses) the editor of a store's text. */
    public static class EditorFactory {
        private final Map<Object, TextEditor> editors = new IdentityHashMap<>();

        public synchronized TextEditor createEditor(Object store, int kind) {
            return editors.computeIfAbsent(store, s -> new TextEditor(new TextDocument(), s));
        }
    }

    private static final EditSupport INSTANCE = new EditSupport();
    private static final EditorFactory FACTORY = new EditorFactory();
    private static int inputMode;

    private ISolidObject currentObject;

    public static EditSupport getInstance() {
        return INSTANCE;
    }

    public static EditorFactory getEditorFactory() {
        return FACTORY;
    }

    /** 1 while a text is typed into an object, 0 otherwise. */
    public static int getInputMode() {
        return inputMode;
    }

    public static void setInputMode(int mode) {
        inputMode = mode;
    }

    public ISolidObject getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(ISolidObject object) {
        this.currentObject = object;
    }

    /** True when the paragraph start..end holds only its new-line (or blanks). */
    public boolean isBlankParagraph(TextDocument doc, long start, long end) {
        String text = doc.getText();
        int s = (int) Math.max(0, start);
        int e = (int) Math.min(text.length(), end);
        return e <= s || text.substring(s, e).trim().isEmpty();
    }

    /** Puts a pasted table object into the current selection. */
    public static void attachTable(ISolidObject object, ObjectSelection selection) {
        INSTANCE.setCurrentObject(object);
    }

    public static void refreshContainer(TextContainer container) {
        container.relayout();
    }

    /** Ends the change list as one undo step of the workbook under the given label. */
    public static void postEdit(ChangeList changes, Workbook book, String label) {
        if (changes != null) {
            changes.end();
            app.common.UndoSupport.postEdit(changes, book, label);
        }
    }

    /** The attributes of a pasted query element merged with the document's (own attributes win). */
    public short[] mergeQueryAttrs(TextDocument doc, Object query, int index, short[] attrs,
            java.util.ArrayList merged, java.util.ArrayList names) {
        return attrs == null ? new short[0] : attrs.clone();
    }

    /** Pastes the clip item's text at the editor's caret. */
    public void paste(TextEditor editor, emo.system.link.ClipItem item, Object options) {
        if (editor != null && item != null) {
            editor.getDocument().paste(editor.getCaret().getPosition(), item);
        }
    }
}
