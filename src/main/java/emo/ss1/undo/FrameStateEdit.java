package emo.ss1.undo;

import app.model.sheet.Workbook;
import emo.doors.FrameContext;
import emo.doors.undo.Change;

/**
 * Undo record for the tracked state of a workbook's frame context. It is made before the state
 * changes and keeps it; undo keeps the state as it is then and puts the old one back, redo puts
 * the kept one back.
 */
public class FrameStateEdit extends Change {
    private Workbook workbook;
    private Object kept;

    public FrameStateEdit(Workbook workbook, Object trackedState) {
        this.workbook = workbook;
        this.kept = trackedState;
    }

    private boolean swap() {
        Object frame = workbook == null ? null : workbook.getFrame();
        if (!(frame instanceof FrameContext)) {
            return false;
        }
        FrameContext context = (FrameContext) frame;
        Object now = context.trackedState;
        context.trackedState = kept;
        kept = now;
        return true;
    }

    @Override
    public boolean undo() {
        return super.undo() && swap();
    }

    @Override
    public boolean redo() {
        return super.redo() && swap();
    }

    @Override
    public void dispose() {
        super.dispose();
        workbook = null;
        kept = null;
    }
}
