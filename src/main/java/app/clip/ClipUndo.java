package app.clip;

import app.base.layout.cell.Element2;
import app.model.sheet.Workbook;
import app.text.cell.CellNode;
import emo.doors.undo.Change;

/**
 * An undo step of a paste: the table cell whose format a paste changed (kind 3: its validation
 * flag), or a mark in a workbook's undo history at the point where a paste starts.
 */
public class ClipUndo extends Change {

    private final Element2 table;
    private final CellNode cell;
    private final int kind;
    private final Workbook book;

    public ClipUndo(Element2 table, CellNode cell, int kind) {
        this.table = table;
        this.cell = cell;
        this.kind = kind;
        this.book = null;
    }

    private ClipUndo(Workbook book) {
        this.table = null;
        this.cell = null;
        this.kind = 0;
        this.book = book;
    }

    /** A mark for the workbook at the start of a paste. */
    public static ClipUndo create(Workbook book) {
        return new ClipUndo(book);
    }

    public Element2 getTable() {
        return table;
    }

    public CellNode getCell() {
        return cell;
    }

    public int getKind() {
        return kind;
    }

    public Workbook getBook() {
        return book;
    }
}
