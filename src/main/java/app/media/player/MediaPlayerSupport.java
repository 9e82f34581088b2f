package app.media.player;

import app.media.insert.ClipPasteHelper;
import java.awt.Frame;

/**
 * Class media player support used by the sheet program.
 */
public class MediaPlayerSupport {
    Frame frame;
    ClipPasteHelper clipPasteHelper;

    public MediaPlayerSupport() {
    }

    public MediaPlayerSupport(Frame frame, boolean flag, ClipPasteHelper clipPasteHelper, Object objectValue, byte b) {
        this.frame = frame;
        this.clipPasteHelper = clipPasteHelper;
    }

    public static boolean isPlaying(Object objectValue) {
        return false;
    }

    public static boolean isPlaying(ClipPasteHelper clipPasteHelper) {
        return false;
    }

    public static void closePlayer() {
    }

    public void open(String stringValue) {
    }

    public static void stopAll() {
    }
}
