package app.api.text;

/**
 * Tab stop.
 */
public class TabStop {

    private int position;
    private Object alignment;
    private Object leader;

    public int getPosition() {
        return position;
    }

    public Object getAlignment() {
        return alignment;
    }

    public Object getLeader() {
        return leader;
    }
}
