package app.editor.cursor;

import app.doc.text.view.TextView;
import app.model.media.data.MediaObjectData;

/**
 * Class text cursor used by the sheet program.
 */
public class TextCursor {
    long startOffset;
    MediaObjectData mediaObject;
    TextView host;

    public long getStartOffset() {
        return startOffset;
    }

    public MediaObjectData getMediaObject() {
        return mediaObject;
    }

    public TextView getHost() {
        return host;
    }
}
