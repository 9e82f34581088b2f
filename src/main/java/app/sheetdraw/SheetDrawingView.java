package app.sheetdraw;

/**
 * Class sheet drawing view used by the sheet program.
 */
public class SheetDrawingView extends app.draw.DrawingView {
}
