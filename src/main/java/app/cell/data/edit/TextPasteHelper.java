package app.cell.data.edit;

import app.core.text.model.TextDocument;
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
            TextDocument doc = box.getEditor().getDocument();
            int length = doc.getLength();
            long at = Math.max(0, Math.min(box.getEditor().getCaret().getPosition(), length - 1));
            String text = String.valueOf(node.getText());
            doc.insertString(at, text, null);
            int added = doc.getLength() - length;
            // the box is edited in place: undo takes the pasted text out of it, redo puts it back
            change = new TextBoxChange(object, box, view) {
                @Override
                public boolean undo() {
                    if (!super.undo()) {
                        return false;
                    }
                    doc.remove(at, added);
                    return true;
                }

                @Override
                public boolean redo() {
                    if (!super.redo()) {
                        return false;
                    }
                    doc.insertString(at, text, null);
                    return true;
                }
            };
        }
        return change;
    }
}
