package app.control;

/**
 * The status handler that keeps the copy/cut state shown on the sheet.
 */
public class ClipStateHandler {

    private Object owner;
    private int state;

    /** Clears the clip state of the owner: the marquee of a copied range goes away. */
    public void clear(Object owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    public Object getOwner() {
        return owner;
    }

    public int getState() {
        return state;
    }
}
