package emo.ss1.cell;

import app.model.sheet.Formula;
import emo.doors.value.CellValue;

/**
 * A formula held in a cell, as the calculation chains it: the cell it sits in (sheet, row and
 * column, the column stored as an unsigned short) and its neighbours in the list of cells to
 * calculate. Its tokens, kind and result are those of {@link Formula}.
 */
public class ValueHolder extends Formula {
    /** Next and previous cell in the calculation list. */
    public ValueHolder next;
    public ValueHolder prev;
    /** The sheet of the cell that holds the formula (its row and column are Formula's). */
    public Object sheet;
    private Object parent;

    public ValueHolder() {
    }

    /** A holder of the given formula kind. */
    public ValueHolder(int kind) {
        setKind(kind);
    }

    /** The object that owns the formula (a name, a validation, a chart series), if any. */
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Takes the holder out of the calculation list. */
    public void reset() {
        if (prev != null) {
            prev.next = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        next = null;
        prev = null;
    }

    /** A copy of the tokens that can be changed without touching the shared ones. */
    public CellValue[] getTokensCopy() {
        CellValue[] tokens = getTokens();
        if (tokens == null) {
            return null;
        }
        CellValue[] copy = new CellValue[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            copy[i] = tokens[i] == null ? null : (CellValue) tokens[i].clone();
        }
        return copy;
    }

    /** The value of the cell; the flag (evaluate first) is kept for callers, the value is the last computed one. */
    public Object getValue(boolean evaluate) {
        return getValue();
    }
}
