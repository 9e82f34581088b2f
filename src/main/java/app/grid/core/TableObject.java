package app.grid.core;

import app.clip.view.BinderChart;
import emo.interfaces.graphics.ISolidObject;

/**
 * A table held in a binder, pasted as an image.
 */
public class TableObject extends BinderChart {

    public TableObject(ISolidObject ownerObject, int index, int width, int height) {
        super(ownerObject, index, width, height);
    }
}
