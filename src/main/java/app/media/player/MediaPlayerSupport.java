package app.media.player;

import app.media.insert.ClipPasteHelper;
import java.awt.Frame;

/**
 * Class media player support used by the sheet program.
 */
public class MediaPlayerSupport {
    public MediaPlayerSupport() {
    }

    public MediaPlayerSupport(Frame frame, boolean flag, ClipPasteHelper clipPasteHelper, Object objectValue, byte b) {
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
