package app.model.sheet;

import emo.system.AppContext;

/**
 * The configuration of a workbook that reference parsing reads: the calculation options
 * (R1C1 or A1 references, from the program settings) and the calculation context, whose
 * properties 14 and 15 give the row and column of the active cell, the base of relative R1C1
 * references.
 */
public class BookConfig {
    private final Workbook book;

    public BookConfig(Workbook book) {
        this.book = book;
    }

    public BookConfig getCalc() {
        return this;
    }

    public BookConfig getOptions() {
        return this;
    }

    public boolean isR1C1Enabled() {
        AppContext app = book == null || book.getModel() == null ? null : book.getModel().getAppContext();
        return app != null && app.getSettings() != null && app.getSettings().isR1C1();
    }

    public CalcContext getContext() {
        return new CalcContext() {
            @Override
            public Integer getProperty(int key, Object at) {
                SheetModel sheet = book == null ? null : book.getActiveSheet();
                if (key == 14) {
                    return sheet == null ? 0 : sheet.getActiveRow();
                }
                if (key == 15) {
                    return sheet == null ? 0 : sheet.getActiveColumn();
                }
                return super.getProperty(key, at);
            }
        };
    }
}
