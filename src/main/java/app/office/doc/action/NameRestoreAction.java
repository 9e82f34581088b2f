package app.office.doc.action;

import emo.doors.undo.Change;
import emo.sheet.SheetTable;
import java.util.Vector;

/**
 * Undo of a change of sheet names: puts back the names the sheets had.
 */
public class NameRestoreAction extends Change {

    private final SheetTable book;
    private final Vector names;
    private final int kind;
    private Vector after;

    public NameRestoreAction(SheetTable book, Vector names, int kind) {
        this.book = book;
        this.names = names;
        this.kind = kind;
    }

    private Vector current() {
        Vector v = new Vector();
        for (int i = 0; i < book.getCount(); i++) {
            v.add(book.getItemAt(i).getName());
        }
        return v;
    }

    private void apply(Vector v) {
        for (int i = 0; v != null && i < v.size() && i < book.getCount(); i++) {
            book.getItemAt(i).setName((String) v.get(i));
        }
    }

    /** Puts back the sheet names held before the change. */
    public boolean undo() {
        after = current();
        apply(names);
        return super.undo();
    }

    public boolean redo() {
        apply(after);
        return super.redo();
    }

    public int getKind() {
        return kind;
    }
}
