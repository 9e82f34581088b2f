package app.event.args;

import app.editor.model.text.DocumentModel;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange {
    DocumentModel model;

    public RangeChange() {
    }

    public RangeChange(DocumentModel model, long start, long length, int kind, int mode) {
        this.model = model;
    }
}
