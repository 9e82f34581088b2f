package app.editor.track.revision;

import app.clip.source.ClipSource;
import app.text.view.DocumentView;

/**
 * Class change recorder used by the sheet program.
 */
public class ChangeRecorder {
    public long recordPosition(String stringValue, DocumentView documentView, long l) {
        return 0;
    }

    public void recordRange(String stringValue, DocumentView documentView, ClipSource clipSource) {
    }

    public static boolean isRecording(int n) {
        return false;
    }
}
