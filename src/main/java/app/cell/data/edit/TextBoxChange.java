package app.cell.data.edit;

import app.cell.comment.CellCommentMediator;
import app.doc.text.box.TextBoxData;
import emo.interfaces.graphics.ISolidObject;

/**
 * Text box change.
 */
public class TextBoxChange {

    private ISolidObject iSolidObject;
    private TextBoxData textBoxData;
    private CellCommentMediator cellCommentMediator;

    public TextBoxChange(ISolidObject iSolidObject, TextBoxData textBoxData, CellCommentMediator cellCommentMediator) {
        this.iSolidObject = iSolidObject;
        this.textBoxData = textBoxData;
        this.cellCommentMediator = cellCommentMediator;
    }
}
