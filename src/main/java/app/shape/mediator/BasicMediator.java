package app.shape.mediator;

import emo.interfaces.graphics.IShapeMediator;

/**
 * The program-wide shape mediator, used when no view has its own.
 */
public class BasicMediator extends IShapeMediator {
}
