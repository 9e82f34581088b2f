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

    public TextImportWizard(AppContext context, Object frame, boolean flag, TextImportSettings txtSetting, TextImportModel model, boolean option) {
        this.context = context;
        this.txtSetting = txtSetting;
        this.model = model;
    }

    /**
     * Imports the model's records into its sheet from the active cell, as the wizard's finish
     * does; its steps are not asked (the fields are split as the model found them). A field that
     * reads as a number becomes a number, any other stays text. Gives the sheet written, or null
     * when there is nothing to import.
     */
    public Object show() {
        app.model.sheet.SheetModel sheet = model == null ? null : model.getSheet();
        Object[][] records = model == null ? null : model.getRecords();
        if (sheet == null || records == null) {
            return null;
        }
        int top = sheet.getActiveRow();
        int left = sheet.getActiveColumn();
        for (int r = 0; r < records.length; r++) {
            for (int c = 0; c < records[r].length; c++) {
                String text = records[r][c] == null ? "" : records[r][c].toString().trim();
                if (!text.isEmpty()) {
                    sheet.setCellValue(top + r, left + c,
                            text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ? (Object) Double.valueOf(text) : text);
                }
            }
        }
        if (context != null && context.getActiveView() != null) {
            context.getActiveView().repaint();
        }
        return sheet;
    }
}
