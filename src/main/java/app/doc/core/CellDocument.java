package app.doc.core;

import emo.doors.CellData;

/**
 * Cell document.
 */
public class CellDocument {

    private CellData cellData;

    private Object modelData;
    private Object layout;

    public CellDocument(CellData cellData) {
        this.cellData = cellData;
    }

    public Object getModelData() {
        return modelData;
    }

    public void endEdit() {
    }

    public void beginEdit() {
    }

    public Object getLayout() {
        return layout;
    }

    public void removeStyle(String text) {
    }
}
