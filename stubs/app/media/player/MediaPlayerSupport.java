package app.media.player;

import app.media.insert.ClipPasteHelper;
import java.awt.Frame;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for a media player, a host program this project does not hold: opening a clip records
 * it as playing until the player is closed; no sound or picture is made.
 */
public class MediaPlayerSupport {
    /** The clips the stand-in player "plays". */
    private static final Set<ClipPasteHelper> playing = new LinkedHashSet<>();

    Frame frame;
    ClipPasteHelper clip;

    public MediaPlayerSupport() {
    }

    public MediaPlayerSupport(Frame frame, boolean flag, ClipPasteHelper clip, Object objectValue, byte b) {
        this.frame = frame;
        this.clip = clip;
    }

    public static synchronized boolean isPlaying(Object temp) {
        return temp instanceof ClipPasteHelper && playing.contains(temp);
    }

    public static synchronized boolean isPlaying(ClipPasteHelper clip) {
        return playing.contains(clip);
    }

    /** Closes the player: nothing plays any more. */
    public static synchronized void closePlayer() {
        playing.clear();
    }

    /** Plays the file of this player's clip (when the file is there). */
    public synchronized void open(String path) {
        if (clip != null && path != null && new File(path).isFile()) {
            playing.add(clip);
        }
    }

    public static synchronized void stopAll() {
        playing.clear();
    }
}
