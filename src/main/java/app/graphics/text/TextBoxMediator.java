package app.graphics.text;

/**
 * Class text box mediator used by the sheet program.
 */
public class TextBoxMediator {
}
