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
     * Saves a document. The writer of the file format is not part of this project: the document
     * is marked as saved (not modified). Returns false for no document.
     */
    public boolean saveDocument(DocumentModel documentModel, int options) {
        if (documentModel == null) {
            return false;
        }
        documentModel.setModified(false);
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
