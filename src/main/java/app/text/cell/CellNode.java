/*
 * A ClipSource whose cell fields (format, rowInfo, end, flags, id, rowIndex, content) are exposed
 * only through getters. Nothing here sets them, so they read zero, false or null unless code in
 * app.text.cell writes the fields.
 */
package app.text.cell;

import app.clip.source.ClipSource;
import b.a2.j.m.q;
import emo.doors.DataBinder;
import emo.sheet.SheetBase;

/**
 * Class cell node used by the sheet program.
 */
public class CellNode extends ClipSource {
    SheetBase format;
    q rowInfo;
    long end;
    boolean editable;
    boolean visible;
    int id;
    int rowIndex;
    boolean empty;
    Object content;

    public SheetBase getFormat() {
        return format;
    }

    public q getRowInfo() {
        return rowInfo;
    }

    public long getEnd() {
        return end;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns null for any binder, so callers must not dereference its result.
     */
    public Object bindTo(DataBinder doc) {
        return null;
    }

    public int getId() {
        return id;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isEmpty() {
        return empty;
    }

    public Object getContent() {
        return content;
    }
}
