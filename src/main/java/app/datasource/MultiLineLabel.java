package app.datasource;

import emo.ebeans.EPanel;

/**
 * Multi line label.
 */
public class MultiLineLabel {

    private String text;
    private EPanel ePanel;
    private int n2;
    private int n3;
    private int n4;

    private boolean opaque;

    public MultiLineLabel(String text, EPanel ePanel, int n, int n2, int n3, int n4) {
        this.text = text;
        this.ePanel = ePanel;
        this.n2 = n2;
        this.n3 = n3;
        this.n4 = n4;
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
    }
}
