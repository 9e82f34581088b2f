package emo.eiobeans;

/**
 * The i bean of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface IBean {
    default void setLinkedCell(String text) {
    }

    default void setListFillRange(String text) {
    }

    default void setWidth(int n) {
    }

    default void setHeight(int n) {
    }
}
