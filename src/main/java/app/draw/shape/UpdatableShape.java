package app.draw.shape;

import emo.interfaces.graphics.IBaseShape;

/**
 * A shape whose geometry is computed from its anchors and is updated after an undo.
 */
public class UpdatableShape extends IBaseShape {

    private int updateCount;

    public void update() {
        updateCount++;
        setChanged(true);
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
