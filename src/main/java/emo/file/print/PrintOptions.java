package emo.file.print;

/**
 * Printing: the print options class keeps the page and print settings it is given.
 */
public class PrintOptions extends PrintSet {
    private boolean enabled;
    private Object header;
    private Object footer;
    private Object center;
    private Object margins;

    public boolean isEnabled() {
        return enabled;
    }

    public Object getHeader() {
        return header;
    }

    public Object getFooter() {
        return footer;
    }

    public Object getCenter() {
        return center;
    }

    public Object getMargins() {
        return margins;
    }

    public void setDefaults() {
    }

    public void setHeader(Object value) {
        this.header = value;
    }

    public void setFooter(Object value) {
        this.footer = value;
    }

    public void setCenter(Object value) {
        this.center = value;
    }

    public void setMargins(Object value) {
        this.margins = value;
    }

    // F16: a print set
}
