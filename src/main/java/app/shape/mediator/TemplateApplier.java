package app.shape.mediator;

import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class template applier used by the sheet program.
 */
public class TemplateApplier {
    public static void apply(CellCommentMediator cellCommentMediator, ISolidObject[] iSolidObjects, Object defaultStyle) {
    }
}
