package emo.system;

import emo.doors.DocumentModel;

/**
 * The document model waiting to be refreshed after an edit of a program window.
 */
public class ModelRegistry {

    private DocumentModel pending;

    public DocumentModel getPendingModel() {
        return pending;
    }

    public void setPendingModel(DocumentModel model) {
        this.pending = model;
    }

    public void clearPending() {
        pending = null;
    }
}
