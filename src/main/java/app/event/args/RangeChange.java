package app.event.args;

import app.editor.model.text.DocumentModel;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange {
    DocumentModel model;

    public RangeChange() {
    }

    public RangeChange(DocumentModel model, long start, long l, int n, int n2) {
        this.model = model;
    }
}
