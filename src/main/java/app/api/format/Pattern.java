package app.api.format;

/**
 * Pattern.
 */
public class Pattern {

    private int underline;

    public void setUnderline(int i) {
        this.underline = i;
    }
}
