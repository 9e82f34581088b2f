package app.text.view;

import app.draw.mediator.MediaAttributes;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

/**
 * Paste of links into a text editor (a cell or shape being edited): the clipboard's text goes in
 * place of the editor's selection, as one undoable edit.
 */
public class TextPasteSupport {

    /** Pastes the clipboard text as a link into the view. */
    public void pasteLink(DocumentView view, MediaAttributes frame) {
        pasteText(view);
    }

    /** Pastes as a link in the form given by how (the pair [1, cmd]); the text is the same. */
    public void pasteLinkAs(DocumentView view, MediaAttributes frame, Vector how) {
        pasteText(view);
    }

    /** Pastes the clipboard text as a hyperlink into the view. */
    public void pasteHyperlink(DocumentView view) {
        pasteText(view);
    }

    private void pasteText(DocumentView view) {
        if (view == null) {
            return;
        }
        String text;
        try {
            text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return;
        }
        if (text == null) {
            return;
        }
        view.beginCompoundEdit();
        view.replace(text, view.getSelectionStart(), view.getSelectionEnd(), view.getAttributes());
        view.endCompoundEdit(text);
    }
}
