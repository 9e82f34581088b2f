package app.print.action;

import app.input.SheetView;

/**
 * Provides a do/undo support class for toggling view states.
 *
 */
public class ViewToggleAction extends emo.doors.undo.UndoableEdit {
    SheetView view;
    int[]     savedState;
    int       state;
    /**
     * Creates an undoable job class for the input view.
     *
     * @param sheetView The input view.
     * @param state The specified state.
     */
    public ViewToggleAction(SheetView sheetView, int state) {
        super();
        view = sheetView;
        // With a null view nothing is applied, savedState stays null and state stays 0.
        if (sheetView != null) {
            savedState = view.applyViewMode(view.getViewState(), state);
            this.state = state;
        }
    }

    /** Adjust state */
    @Override
    public boolean undo() {
        if (super.undo()) {
            toggle();
            return true;
        }
        return false;
    }
    /** Adjust state */
    @Override
    public boolean redo() {
        if (super.redo()) {
            toggle();
            return true;
        }
        return false;
    }

    /** Runs twice, state returns to its origin */
    private void toggle() {
        if (view == null) {
            return;
        }
        // 1 - state maps 0 to 1 and 1 to 0. The savedState array from construction is reused on
        // every toggle, and the view bar selects index 0 only for state 0.
        state = 1 - state;
        view.applyViewMode(savedState, state);
        view.getControl()
            .getViewBar()
            .select(state == 0
                    ? 0
                    : 1);
    }
}
