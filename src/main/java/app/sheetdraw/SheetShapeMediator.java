package app.sheetdraw;

/**
 * Class sheet shape mediator used by the sheet program.
 */
public class SheetShapeMediator extends app.draw.mediator.MediaAttributes {
}
