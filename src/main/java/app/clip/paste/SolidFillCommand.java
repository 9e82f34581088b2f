/*
 * Undoable step that, on both undo and redo, refreshes a MediaObjectData canvas and then reapplies
 * an ISolidObject to a CellCommentMediator selection through PrintSettings.applySolid.
 */
package app.clip.paste;

import app.cell.comment.CellCommentMediator;
import app.model.media.data.MediaObjectData;
import emo.file.print.PrintSettings;
import emo.doors.undo.Command;
import emo.interfaces.graphics.ISolidObject;

/**
 * A Command that refreshes a MediaObjectData canvas and re-applies a solid
 * object (ISolidObject) on undo and redo.
 */
public class SolidFillCommand
        extends Command {

    private CellCommentMediator selection;
    private ISolidObject solid;
    private MediaObjectData canvas;

    /**
     * All three arguments are stored as given and used by both undo and redo.
     */
    public SolidFillCommand(ISolidObject solid,
            MediaObjectData canvas,
            CellCommentMediator selection) {
        this.solid = solid;
        this.canvas = canvas;
        this.selection = selection;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Undo and redo run the same two calls in the same order, refreshing the canvas before
        // applying the solid.
        this.canvas.refresh();
        PrintSettings.applySolid(this.solid, this.selection);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.canvas.refresh();
        PrintSettings.applySolid(this.solid, this.selection);
        return true;
    }

    @Override
    public void dispose() {
        // Clears the solid and selection references; canvas stays set.
        super.dispose();
        this.solid = null;
        this.selection = null;
    }
}
