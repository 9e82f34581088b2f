package app.api.text;

/**
 * Bookmark.
 */
public class Bookmark {

    private String name;
    private int type;
    private boolean autoUpdate;
    private String nextStyle;
    private Object font;
    private Object paragraph;
    private Object border;
    private Object shading;
    private TabStop[] tabStops;
    private int baseStyle;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public String getNextStyle() {
        return nextStyle;
    }

    public Object getFont() {
        return font;
    }

    public Object getParagraph() {
        return paragraph;
    }

    public Object getBorder() {
        return border;
    }

    public Object getShading() {
        return shading;
    }

    public TabStop[] getTabStops() {
        return tabStops;
    }

    public int getBaseStyle() {
        return baseStyle;
    }
}
