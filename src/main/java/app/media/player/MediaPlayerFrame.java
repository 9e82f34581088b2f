package app.media.player;

/**
 * Class media player frame used by the sheet program.
 */
public class MediaPlayerFrame {
    String stringValue;

    public MediaPlayerFrame() {
    }

    public MediaPlayerFrame(String stringValue, byte b, boolean flag) {
        this.stringValue = stringValue;
    }

    public boolean canPlay() {
        return false;
    }
}
