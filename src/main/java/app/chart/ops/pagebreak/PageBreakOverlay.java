package app.chart.ops.pagebreak;

import app.model.sheet.Workbook;

/**
 * Page break overlay.
 */
public class PageBreakOverlay {

    private boolean pageBreak;

    public void removeRowBreak() {
    }

    public void removeColumnBreak() {
    }

    public void insertRowBreak() {
    }

    public void insertColumnBreak() {
    }

    public static PageBreakOverlay forWorkbook(Workbook workbook) {
        return null;
    }

    public void reset() {
    }

    public boolean hasPageBreak() {
        return pageBreak;
    }
}
