package app.style;


/**
 * The choice a format dialog hands its listener: the style (the style table's index) picked.
 */
public class FormatBuilder {
    int value;
    int index;

    public int getValue() {
        return value;
    }

    public void setValue(int n) {
        this.value = n;
    }

    public void setIndex(int formatIndex) {
        this.index = formatIndex;
    }

    public int getIndex() {
        return index;
    }
}
