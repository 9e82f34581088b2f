package app.media.player;

/**
 * Class media player frame used by the sheet program.
 */
public class MediaPlayerFrame {
    public MediaPlayerFrame() {
    }

    public MediaPlayerFrame(String stringValue, byte b, boolean flag) {
    }

    public boolean canPlay() {
        return false;
    }
}
