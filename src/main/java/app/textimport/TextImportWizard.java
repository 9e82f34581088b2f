package app.textimport;

import emo.system.AppContext;

/**
 * Class text import wizard used by the sheet program.
 */
public class TextImportWizard {
    AppContext appContext;
    TextImportSettings textImportSettings;
    TextImportModel textImportModel;

    public TextImportWizard() {
    }

    public TextImportWizard(AppContext appContext, Object objectValue, boolean flag, TextImportSettings textImportSettings, TextImportModel textImportModel, boolean flag2) {
        this.appContext = appContext;
        this.textImportSettings = textImportSettings;
        this.textImportModel = textImportModel;
    }
}
