/*
 * Undoable exchange of an int between this command and a FilterSource, after which the sheet's
 * filter is updated.
 */
package app.clip.paste;

import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import emo.doors.undo.Command;

/****************************************************************************
 * 交换值的Command
 */
class ValueSwapCommand extends Command {
    private static final long serialVersionUID = 1L;
    int value;
    FilterSource holder;
    SheetModel sheet;

    ValueSwapCommand(SheetModel model, FilterSource box, int v) {
        holder = box;
        value = v;
        sheet = model;
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;
        swapValue();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo())
            return false;
        swapValue();
        return true;
    }

    /**
     * Trades the stored value with the holder's current one, so undo and redo perform the same
     * toggle and two calls restore both sides.
     */
    private void swapValue() {
        int i = value;
        value = holder.getValue();

        holder.setValue(i);
        sheet.updateFilter(holder);
    }
}
