/*
 * A mediator that stores its shape model and program context twice, in its own fields and in the
 * inherited model and context fields, so code reading the base type sees the same pair.
 */
package app.shape.mediator;

import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext;

/**
 * Class shape mediator used by the sheet program.
 */
public class ShapeMediator extends app.draw.mediator.MediaAttributes {
    ShapeModel shapeModel;
    AppContext appContext;

    public ShapeMediator() {
    }

    public ShapeMediator(ShapeModel shapeModel, AppContext appContext) {
        this.shapeModel = shapeModel;
        this.appContext = appContext;
        this.model = shapeModel;
        this.context = appContext;
    }
}
