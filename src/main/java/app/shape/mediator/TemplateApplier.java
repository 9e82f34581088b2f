package app.shape.mediator;

/**
 * Class template applier used by the sheet program.
 */
public class TemplateApplier {
}
