package emo.doors;

import app.model.sheet.Workbook;

/**
 * An entry of the book registry: an open book with its workbook. Every document is one (see
 * {@link DocumentEntry}), so the registry lists the open documents.
 */
public class BookEntry implements DocumentContainer {
    private Workbook workbook;

    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }
}
