/*
 * Carries the parts of a request on a range in package-private fields that classes of app.names
 * set directly. The getters only read them back, with Java's null, zero and false as defaults.
 */
package app.names;

/**
 * Class range request used by the sheet program.
 */
public class RangeRequest {
    int[] source;
    String text;
    app.style.CellStyle options;
    Object target;
    int flags;
    boolean move;

    /**
     * Gives the array itself, so changes made through it show in the request.
     */
    public int[] getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    public app.style.CellStyle getOptions() {
        return options;
    }

    public Object getTarget() {
        return target;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isMove() {
        return move;
    }
}
