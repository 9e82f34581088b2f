package app.common.link;

/**
 * A hyperlink of a cell or object: the address it opens (a file, a web address or a place in the
 * book), the text shown and the tip, and whether it was followed already.
 */
public class Hyperlink implements Cloneable {

    private String address;
    private String subAddress;
    private String text;
    private String tip;
    private boolean visited;

    public Hyperlink() {
    }

    public Hyperlink(String address, String subAddress, String text, String tip) {
        this.address = address;
        this.subAddress = subAddress;
        this.text = text;
        this.tip = tip;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The place in the book (a sheet and cell reference), or null. */
    public String getSubAddress() {
        return subAddress;
    }

    public void setSubAddress(String subAddress) {
        this.subAddress = subAddress;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /** A copy of the link for another store (the stores keep the links by index). */
    public Object clone(Object from, int fromKind, Object to, int toKind, int flags) {
        return clone();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
