package emo.system.clipart;

import emo.doors.DocumentModel;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;

/**
 * Base of the file and print menu handler: the document closing and saving steps and the menu
 * action hook.
 */
public class MenuHandlerBase extends Methods {

    /** Called before a document closes; true lets it close. */
    public boolean onDocumentClosing(DocumentModel documentModel) {
        return true;
    }

    /** Called before a document is saved; saves it with the default options. */
    public boolean onDocumentSaving(DocumentModel documentModel) {
        return saveDocument(documentModel, 0);
    }

    /**
     * Saves a document to its file, by the file's type (app.persist.BookFile: CSV, text, xlsx or
     * the program's own format); a document without a file asks for one first. The document
     * counts as unmodified afterwards. Returns false for no document, a cancelled file choice or
     * a file that could not be written (its own file's, said in a message).
     */
    public boolean saveDocument(DocumentModel documentModel, int options) {
        if (documentModel == null) {
            return false;
        }
        if (documentModel.getFilePath() == null || documentModel.isReadOnly()) {
            // as File > Save As... asks (its file types)
            return emo.system.MenuBuilder.saveAs(mainControl, documentModel);
        }
        if (!app.persist.BookFile.saveDocument(documentModel)) {
            // said as Save As says it (its folder gone, say): the user is not left thinking it was saved
            javax.swing.JOptionPane.showMessageDialog(mainControl == null ? null : mainControl.getFrame(), "The file could not be written.");
            return false;
        }
        return true;
    }

    /** Cleans up after a command: ends any busy state. */
    protected void onCleanup() {
        if (mainControl != null) {
            mainControl.setBusy(false);
        }
    }

    /** Hook for a menu action with an option and a state. */
    public void performMenuAction(int option, int state, EMenuItem item) {
    }
}
