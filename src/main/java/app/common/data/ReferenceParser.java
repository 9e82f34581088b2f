package app.common.data;

import app.editor.model.text.DocumentModel;

/**
 * Reference parser.
 */
public class ReferenceParser {

    private short[] shorts;

    private short[] data;

    public ReferenceParser(short[] shorts) {
        this.shorts = shorts;
    }

    public short[] getData(Object value) {
        return null;
    }

    public void setData(short[] shorts) {
        this.data = shorts;
    }

    public Object getAttributes(DocumentModel documentModel) {
        return null;
    }
}
