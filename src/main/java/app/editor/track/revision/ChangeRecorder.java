/*
 * Records positions and ranges over a document view: recordPosition returns 0, recordRange keeps
 * nothing, and the static isRecording returns false for every type.
 */
package app.editor.track.revision;

import app.clip.source.ClipSource;
import app.text.view.DocumentView;

/**
 * Class change recorder used by the sheet program.
 */
public class ChangeRecorder {
    public long recordPosition(String stringValue, DocumentView view, long l) {
        return 0;
    }

    public void recordRange(String stringValue, DocumentView view, ClipSource copied) {
    }

    public static boolean isRecording(int type) {
        return false;
    }
}
