package app.sheetdraw;

/**
 * Class sheet shape mediator used by the sheet program.
 */
public class SheetShapeMediator extends app.draw.mediator.MediaAttributes {

    public SheetShapeMediator() {
    }

    /** The mediator of a sheet view's drawing objects, with the model that records their edits. */
    public SheetShapeMediator(emo.interfaces.graphics.ShapeModel model, emo.system.AppContext context) {
        this.model = model;
        this.context = context;
    }
}
