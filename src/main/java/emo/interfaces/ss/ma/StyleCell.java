/*
 * Holds a named cell style for the macro layer: its name, number format value, border, pattern,
 * the style object, and one flag per attribute group saying whether the style includes that group.
 * The fields are protected and only read here, so subclasses or package code fill them.
 */
package emo.interfaces.ss.ma;

/**
 * The style cell class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class StyleCell {
    protected String name;
    protected Object formatValue;
    protected Object border;
    protected Object pattern;
    protected app.style.CellStyle style;
    /**
     * Unset flags stay false, so such a style includes no group.
     */
    protected boolean includeNumber;
    protected boolean includeAlignment;
    protected boolean includeBorder;
    protected boolean includeFont;
    protected boolean includePattern;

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

    public app.style.CellStyle getStyle() {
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
