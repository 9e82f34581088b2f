package app.api.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookmark (named text style) of a document in the text API: its name and type, whether it
 * updates itself from use, the styles it is based on and followed by, and its font, paragraph,
 * border, shading and tab-stop settings.
 */
public class Bookmark {

    private String name;
    private int type;
    private boolean autoUpdate;
    private String baseStyle;
    private String nextStyle;
    private Object font;
    private Object paragraph;
    private Object border;
    private Object shading;
    protected final List<TabStop> tabStops = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public String getBaseStyle() {
        return baseStyle;
    }

    public void setBaseStyle(String baseStyle) {
        this.baseStyle = baseStyle;
    }

    public String getNextStyle() {
        return nextStyle;
    }

    public void setNextStyle(String nextStyle) {
        this.nextStyle = nextStyle;
    }

    public Object getFont() {
        return font;
    }

    public void setFont(Object font) {
        this.font = font;
    }

    public Object getParagraph() {
        return paragraph;
    }

    public void setParagraph(Object paragraph) {
        this.paragraph = paragraph;
    }

    public Object getBorder() {
        return border;
    }

    public void setBorder(Object border) {
        this.border = border;
    }

    public Object getShading() {
        return shading;
    }

    public void setShading(Object shading) {
        this.shading = shading;
    }

    public TabStop[] getTabStops() {
        return tabStops.toArray(new TabStop[0]);
    }
}
