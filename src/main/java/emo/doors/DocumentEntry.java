package emo.doors;

import app.model.sheet.Workbook;

/**
 * An entry of the document list: a document as the list sees it, with the workbook it holds.
 * {@link DataBinder}, {@link FrameContext} and the document itself build on it.
 */
public class DocumentEntry {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }
}
