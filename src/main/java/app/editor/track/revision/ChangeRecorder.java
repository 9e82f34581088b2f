package app.editor.track.revision;

import app.clip.source.ClipSource;
import app.text.view.DocumentView;

/**
 * Class change recorder used by the sheet program.
 */
public class ChangeRecorder {
    public void recordPosition(String stringValue, DocumentView documentView, long l) {
    }

    public void recordRange(String stringValue, DocumentView documentView, ClipSource clipSource) {
    }
}
