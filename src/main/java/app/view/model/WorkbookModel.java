package app.view.model;

import emo.doors.DocumentModel;
import emo.system.EngineSettings;

/**
 * Class workbook model used by the sheet program.
 */
public class WorkbookModel {
    String path;
    DocumentModel document;
    EngineSettings settings;

    public String getPath() {
        return path;
    }

    public DocumentModel getDocument() {
        return document;
    }

    public EngineSettings getSettings() {
        return settings;
    }
}
