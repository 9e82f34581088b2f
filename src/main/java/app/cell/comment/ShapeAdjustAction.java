/*
 * Undoable edit that stores an amount from before and after a change and writes one of them back
 * into a FillTask. Undo writes startValue and redo writes endValue, each through applyValue, which
 * calls setAmount and then applyAmount with the same value.
 */
package app.cell.comment;

import emo.doors.edit.BaseEdit;

class ShapeAdjustAction extends BaseEdit {

    private float startValue;
  
    private float endValue;

    private FillTask target;
  
    final ShapeHelper owner;
  
    ShapeAdjustAction(ShapeHelper owner, float startValue, float endValue, FillTask target) {
        this.owner = owner;
        this.startValue = startValue;
        this.endValue = endValue;
        this.target = target;
    }

    @Override
    public boolean undo() {
        // If the base edit refuses the step, the target is not touched and false is returned.
        if (!super.undo()) {
            return false;
        }
        applyValue(startValue);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyValue(endValue);
        return true;
    }

    @Override
    public void die() {
        // Once the target is released, any later undo or redo still passes the base checks but
        // writes nothing.
        this.target = null;
    }

    private void applyValue(float w) {
        if (target == null) {
            return;
        }
        target.setAmount(w);
        target.applyAmount(w);
    }
}
