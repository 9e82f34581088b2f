package app.graphics.text;

/**
 * The mediator of a text box shape: a shape mediator whose view edits the box's text.
 */
public class TextBoxMediator extends emo.interfaces.graphics.IShapeMediator {
}
