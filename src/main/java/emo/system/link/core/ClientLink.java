package emo.system.link.core;

import emo.doors.CellData;
import emo.doors.undo.Change;
import emo.system.AppContext;
import emo.system.link.model.LinkBase;

/**
 * The client side of a link: the place in a document that shows the data of a source link. It
 * knows its source and can take the source's data (applyClip), open and disconnect its ranges,
 * and store and restore itself with the document.
 */
public abstract class ClientLink extends LinkBase {

    private SourceLink sourceLink;
    private boolean connected = true;

    public SourceLink getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(SourceLink link) {
        sourceLink = link;
    }

    /** Takes the data of a source; true when the source is this link's own. */
    public boolean applyClip(SourceLink link) {
        if (link == null) {
            return false;
        }
        sourceLink = link;
        return true;
    }

    /** The change that links this client; null when linking needs none. */
    public Change createLinkAction(Object ext) {
        return null;
    }

    /** The change that detaches this client; null when detaching needs none. */
    public Change getDetachAction() {
        return null;
    }

    /** Opens the linked range at index (shows the source); nothing to open by default. */
    public void openRange(int index) {
    }

    /** Disconnects the range at index from the source. */
    public void disconnect(int index) {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The count of linked ranges. */
    public int rangeCount() {
        return sourceLink == null ? 0 : 1;
    }

    /** Prepares the link for use in a main control. */
    public void prepare(AppContext c) {
        if (context == null) {
            context = c;
        }
    }

    /** Hook before the document is saved with the link at row, col. */
    public void beforeSave(CellData cd, int row, int col) {
    }

    /** Hook after the document with the link at row, col was opened. */
    public void adjustAfterOpen(CellData cd, int row, int col) {
    }

    /** Drops the link's source. */
    public void dispose() {
        sourceLink = null;
    }
}
