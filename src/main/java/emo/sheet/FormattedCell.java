package emo.sheet;

/**
 * The class type of FormattedCell.
 */
public class FormattedCell {
    public FormattedCell(Object a0, int a1) {
    }
}
