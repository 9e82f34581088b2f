package app.text.cursor;

/**
 * Class cursor manager used by the sheet program: keeps the caret position that pastes and
 * clip actions set.
 */
public class CursorManager {
    public static CursorManager instance = new CursorManager();

    private long position;

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
