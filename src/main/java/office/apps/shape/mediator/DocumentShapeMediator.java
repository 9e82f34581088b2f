package office.apps.shape.mediator;

import emo.interfaces.graphics.IShapeMediator;

/**
 * Shape mediator of a text document. Its view depends on the document view it is shown in, so
 * callers pass that view to getView.
 */
public class DocumentShapeMediator extends IShapeMediator {
}
