package app.sheetdraw;

import app.doc.edit.TextEditor;
import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import java.awt.event.KeyEvent;

/**
 * The keys of a sheet view while the text of a drawing object is edited: an object whose text is
 * kept in a {@link TextBoxData} (a text box, type 15, or a comment, type 10) enters edit mode when
 * the code calls {@code getView().beginEdit(object)} on the sheet's mediator (the Text Box
 * command does so after inserting the box, Edit Comment on a comment). Typed characters go into
 * the object's text at the caret; Backspace, Delete, Enter and the caret keys edit it; Esc or a
 * click in the grid ends the edit. The text change of an edit session (from its first key to its
 * end) is one undo step of the workbook.
 */
public final class ObjectTextKeys {

    private ObjectTextKeys() {
    }

    /** The editor of the text of the object being edited in the view, or null when none is. */
    public static TextEditor editedText(SheetView view) {
        IShapeMediator mediator = view.getShapeMediator();
        ShapeView shapes = mediator == null ? null : mediator.getView();
        ISolidObject object = shapes == null || !shapes.isEditing() ? null : shapes.getEditObject();
        return object != null && object.getDataByPointer() instanceof TextBoxData
                ? ((TextBoxData) object.getDataByPointer()).getEditor() : null;
    }

    /** The editor of the edit session whose text change is not yet an undo step, its mediator and its text at the start. */
    private static TextEditor session;
    private static IShapeMediator sessionMediator;
    private static String before;

    /** Starts the session of the text's edit before its first change (ending the one before). */
    private static void startSession(SheetView view, TextEditor text) {
        if (session != text) {
            endSession();
            session = text;
            sessionMediator = view.getShapeMediator();
            before = content(text);
        }
    }

    /** Ends the edit session: a change of its text becomes one undo step. */
    private static void endSession() {
        TextEditor text = session;
        session = null;
        if (text != null && !content(text).equals(before)) {
            sessionMediator.fireUndoableEditUpdate(new TextChange(text, before), null);
        }
    }

    /** The text before the document's closing paragraph mark. */
    private static String content(TextEditor text) {
        return text.getDocument().getText().substring(0, (int) lastOffset(text));
    }

    /** The undo step of an edit session: undo puts the text of its start back, redo the edited text. */
    private static final class TextChange extends Change {
        private final TextEditor text;
        private String other;

        TextChange(TextEditor text, String other) {
            this.text = text;
            this.other = other;
        }

        @Override
        public boolean undo() {
            return super.undo() && swap();
        }

        @Override
        public boolean redo() {
            return super.redo() && swap();
        }

        private boolean swap() {
            String now = content(text);
            text.getDocument().remove(0, lastOffset(text));
            text.getDocument().insertString(0, other, null);
            text.getCaret().setPosition(other.length());
            other = now;
            return true;
        }
    }

    /** A typed character goes into the edited object's text; true when it did. */
    public static boolean typed(SheetView view, KeyEvent e) {
        TextEditor text = editedText(view);
        char ch = e.getKeyChar();
        if (text == null || e.isControlDown() || e.isAltDown() || ch < ' ' || ch == KeyEvent.CHAR_UNDEFINED || ch == 127) {
            return false;
        }
        startSession(view, text);
        insert(text, String.valueOf(ch));
        view.repaint();
        e.consume();
        return true;
    }

    /** An editing key (Backspace, Delete, Enter, caret keys, Esc) works on the edited text; true when it did. */
    public static boolean pressed(SheetView view, KeyEvent e) {
        TextEditor text = editedText(view);
        if (text == null) {
            return false;
        }
        startSession(view, text);
        long caret = Math.max(0, Math.min(text.getCaret().getPosition(), lastOffset(text)));
        switch (e.getKeyCode()) {
            case KeyEvent.VK_BACK_SPACE:
                if (caret > 0) {
                    text.getDocument().remove(caret - 1, 1);
                    text.getCaret().setPosition(caret - 1);
                }
                break;
            case KeyEvent.VK_DELETE:
                text.getDocument().remove(caret, 1);
                break;
            case KeyEvent.VK_ENTER:
                insert(text, "\n");
                break;
            case KeyEvent.VK_LEFT:
                text.getCaret().setPosition(Math.max(0, caret - 1));
                break;
            case KeyEvent.VK_RIGHT:
                text.getCaret().setPosition(Math.min(lastOffset(text), caret + 1));
                break;
            case KeyEvent.VK_HOME:
                text.getCaret().setPosition(0);
                break;
            case KeyEvent.VK_END:
                text.getCaret().setPosition(lastOffset(text));
                break;
            case KeyEvent.VK_ESCAPE:
                view.getShapeMediator().getView().processEscAction();
                endSession();
                break;
            default:
                return false;
        }
        view.repaint();
        e.consume();
        return true;
    }

    /** Ends the text edit of an object in the view (a click in the grid); the text stays. */
    public static void endEdit(SheetView view) {
        if (editedText(view) != null) {
            view.getShapeMediator().getView().processEscAction();
            endSession();
            view.repaint();
        }
    }

    private static void insert(TextEditor text, String s) {
        long caret = Math.max(0, Math.min(text.getCaret().getPosition(), lastOffset(text)));
        text.getDocument().insertString(caret, s, null);
        text.getCaret().setPosition(caret + s.length());
    }

    /** The offset before the document's closing paragraph mark: the end of its text. */
    private static long lastOffset(TextEditor text) {
        return Math.max(0, text.getDocument().getLength() - 1);
    }
}
