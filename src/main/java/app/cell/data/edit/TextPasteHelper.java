package app.cell.data.edit;

import app.doc.node.ContentNode;
import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * Pastes copied text into a text box or comment: the copied node's text is put into the box's
 * document; the change removes it again.
 */
public class TextPasteHelper {

    public static Change pasteText(TextBoxData box, ContentNode node, ISolidObject object, boolean asShape,
            SheetView view) {
        TextBoxChange change = new TextBoxChange(object, box, view);
        if (box != null && node != null) {
            box.getEditor().getDocument().insertString(box.getEditor().getCaret().getPosition(),
                    String.valueOf(node.getText()), null);
        }
        return change;
    }
}
