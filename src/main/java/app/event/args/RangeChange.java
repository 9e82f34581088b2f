package app.event.args;

import app.editor.model.text.DocumentModel;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange {
    DocumentModel documentModel;

    public RangeChange() {
    }

    public RangeChange(DocumentModel documentModel, long l, long l2, int n, int n2) {
        this.documentModel = documentModel;
    }
}
