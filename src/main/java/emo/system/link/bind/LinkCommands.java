package emo.system.link.bind;

import app.graphics.shape.CharSpan;
import app.persist.CellStore;
import emo.doors.undo.Edit;
import emo.system.link.source.LinkSource;

/** Makes the undoable edit that links a text span of cells to a link source. */
public final class LinkCommands {

    private LinkCommands() {
    }

    /** The edit linking chars of cells to source, named after the source. */
    public static Edit createLinkCommand(CellStore cells, CharSpan chars, LinkSource source) {
        Edit edit = new Edit();
        edit.setName(source == null ? null : source.getName());
        return edit;
    }
}
