package emo.eiobeans;

/**
 * The class type of IBean.
 */
public class IBean {
    private String linkedCell;
    private String listFillRange;
    private int width;
    private int height;

    public void setLinkedCell(String text) {
        this.linkedCell = text;
    }

    public void setListFillRange(String text) {
        this.listFillRange = text;
    }

    public void setWidth(int n) {
        this.width = n;
    }

    public void setHeight(int n) {
        this.height = n;
    }
}
