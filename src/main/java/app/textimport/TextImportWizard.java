package app.textimport;

import emo.system.AppContext;

/**
 * Class text import wizard used by the sheet program.
 */
public class TextImportWizard {
    AppContext context;
    TextImportSettings txtSetting;
    TextImportModel model;

    public TextImportWizard() {
    }

    public TextImportWizard(AppContext context, Object frame, boolean flag, TextImportSettings txtSetting, TextImportModel model, boolean flag2) {
        this.context = context;
        this.txtSetting = txtSetting;
        this.model = model;
    }

    public Object show() {
        return null;
    }
}
