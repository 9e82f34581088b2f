package app.view.model;

import emo.doors.DocumentModel;

/**
 * Class workbook model used by the sheet program.
 */
public class WorkbookModel {
    String path;
    DocumentModel document;
    Object settings;

    public String getPath() {
        return path;
    }

    public DocumentModel getDocument() {
        return document;
    }

    public Object getSettings() {
        return settings;
    }
}
