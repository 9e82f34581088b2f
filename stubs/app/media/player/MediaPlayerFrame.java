package app.media.player;

/**
 * Stand-in for a media player, which this project does not hold: MediaPlayerFrame keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class MediaPlayerFrame {
    String path;

    public MediaPlayerFrame() {
    }

    public MediaPlayerFrame(String path, byte b, boolean flag) {
        this.path = path;
    }

    /** The stand-in plays any file that is there. */
    public boolean canPlay() {
        return path != null && new java.io.File(path).isFile();
    }
}
