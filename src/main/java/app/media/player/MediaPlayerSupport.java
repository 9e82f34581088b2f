package app.media.player;

import app.media.insert.ClipPasteHelper;
import java.awt.Frame;

/**
 * Stand-in for a media player, which this project does not hold: MediaPlayerSupport keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class MediaPlayerSupport {
    Frame frame;
    ClipPasteHelper clip;

    public MediaPlayerSupport() {
    }

    public MediaPlayerSupport(Frame frame, boolean flag, ClipPasteHelper clip, Object objectValue, byte b) {
        this.frame = frame;
        this.clip = clip;
    }

    public static boolean isPlaying(Object temp) {
        return false;
    }

    public static boolean isPlaying(ClipPasteHelper clip) {
        return false;
    }

    public static void closePlayer() {
    }

    public void open(String path) {
    }

    public static void stopAll() {
    }
}
