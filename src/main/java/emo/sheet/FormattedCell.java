package emo.sheet;

/**
 * The class type of FormattedCell.
 */
public class FormattedCell {
    private Object obj;
    private int format;
    public FormattedCell(Object a0, int a1) {
        this.obj = a0;
        this.format = a1;
    }
}
