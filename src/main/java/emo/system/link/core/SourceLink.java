package emo.system.link.core;

import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.system.link.source.LinkSource;

/**
 * The source side of a link: the part of a document (a range, a shape) whose data the client
 * links show. A subclass gives the content, the display text and the changes that add or remove
 * the source.
 */
public abstract class SourceLink extends LinkSource {

    /** The linked range; null for a source that is not a range. */
    public CellRange getRange() {
        return null;
    }

    /** The key of the sheet's cell data: the sheet index. */
    public int getSheetKey() {
        return getSheetIndex();
    }

    /** The linked content; null when the source has none. */
    public Object getContent() {
        return null;
    }

    /** True when this source covers what a client link shows. */
    public boolean coversLink(ClientLink link) {
        return link != null && link.getSourceLink() == this;
    }

    /** True when link names the same source. */
    public boolean isSameLink(SourceLink link) {
        return link != null && link.getBinderName() != null && link.getBinderName().equals(getBinderName())
                && link.getSheetIndex() == getSheetIndex();
    }

    /** Shows the source in its document; a source without a view shows nothing. */
    public void highlight() {
    }

    /** The change that adds the source; null when adding needs none. */
    public Change createAction() {
        return null;
    }

    /** The change that removes the source; null when removing needs none. */
    public Change createDeleteAction() {
        return null;
    }

    /** The text shown for the link: the document name and the sheet. */
    public String getDisplayText() {
        return getBinderName() + "!" + (getSheetIndex() + 1);
    }
}
