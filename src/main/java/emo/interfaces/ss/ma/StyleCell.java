package emo.interfaces.ss.ma;

/**
 * The style cell class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class StyleCell {
    private String name;
    private Object formatValue;
    private Object border;
    private Object pattern;
    private int style;
    private boolean includeNumber;
    private boolean includeAlignment;
    private boolean includeBorder;
    private boolean includeFont;
    private boolean includePattern;

    public String getName() {
        return name;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public Object getBorder() {
        return border;
    }

    public Object getPattern() {
        return pattern;
    }

    public int getStyle() {
        return style;
    }

    public boolean isIncludeNumber() {
        return includeNumber;
    }

    public boolean isIncludeAlignment() {
        return includeAlignment;
    }

    public boolean isIncludeBorder() {
        return includeBorder;
    }

    public boolean isIncludeFont() {
        return includeFont;
    }

    public boolean isIncludePattern() {
        return includePattern;
    }
}
