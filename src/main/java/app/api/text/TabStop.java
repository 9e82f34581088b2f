package app.api.text;

/**
 * A tab stop of a paragraph: its position, its alignment and the leader character that fills
 * the space before it.
 */
public class TabStop {

    private int position;
    private Object alignment;
    private Object leader;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getAlignment() {
        return alignment;
    }

    public void setAlignment(Object alignment) {
        this.alignment = alignment;
    }

    public Object getLeader() {
        return leader;
    }

    public void setLeader(Object leader) {
        this.leader = leader;
    }
}
