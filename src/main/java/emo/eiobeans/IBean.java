package emo.eiobeans;

/**
 * The interface type of IBean.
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
