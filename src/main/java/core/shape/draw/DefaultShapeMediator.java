/*
 * Hands a shape model and its program context to the cell comment mediator and adds no behaviour
 * of its own.
 */
package core.shape.draw;

import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext;

/**
 * The shape mediator of a chart.
 */
public class DefaultShapeMediator extends CellCommentMediator {

    public DefaultShapeMediator(ShapeModel model, AppContext context) {
        super(model, context);
    }
}
