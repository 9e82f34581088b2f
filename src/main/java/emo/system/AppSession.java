package emo.system;

import app.core.sheet.ContentOwner;
import app.input.SheetView;

/**
 * The session side of the main control, as the clipboard helpers see it: its documents,
 * clipboard, view settings and state, the panes, the active frame and the cell editor in use
 * ({@link #editor}). {@link AppContext} is the session.
 */
public abstract class AppSession {

    /** A text editor of a cell. */
    public interface Editor {
        void setText(String text);
    }

    /** The active frame: the owner of its content and whether a cell is being edited. */
    public interface Frame {
        ContentOwner getOwner();

        boolean isEditing();
    }

    /** The panes of the session: the sheet views by owner number. */
    public interface Panes {
        SheetView getPane(int owner);
    }

    /** The cell editor in use, or null. */
    public Editor editor;

    public abstract AppContext.Documents getDocuments();

    public abstract AppContext.ClipService getClipboard();

    public abstract ViewSettings getViewSettings();

    public abstract ViewState getDocumentState();

    public abstract Frame getActiveFrame();

    public abstract Panes getPanes();
}
