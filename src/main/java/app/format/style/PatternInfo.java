/*
 * Holds text, border and cell formatting values (font name, family and size, colours, the states
 * of bold, italic, underline, strike and each border edge, wrapping, rotation, number format,
 * protection flags and more), set one by one through its setters, and turns them into a Pattern
 * with toPattern. The setters store their argument unchanged, with no checks or conversions, so a
 * caller can set any subset in any order. Values never set keep Java's defaults (0, false, null)
 * and are passed on as such.
 */
package app.format.style;

import app.api.format.Pattern;
import java.awt.Color;

/**
 * Class pattern info used by the sheet program.
 */
public class PatternInfo {
    /**
     * Static, so one value is shared by every instance; toPattern skips it, so it is never carried
     * into a Pattern.
     */
    public static Object currentSizeUnit;
    int style;
    int underline;
    Color lineColor;
    Object fontName;
    Object fontFamily;
    byte lineStyle;
    float fontSize;
    Color textColor;
    boolean textColorMixed;
    int colorIndex;
    Color backgroundColor;
    boolean backgroundColorMixed;
    byte boldState;
    byte italicState;
    byte underlineState;
    byte strikeState;
    byte topBorderState;
    byte bottomBorderState;
    byte leftBorderState;
    byte rightBorderState;
    byte diagonalDownState;
    byte diagonalUpState;
    String styleName;
    /**
     * Defaults kept apart from fontSize and lineStyle: setDefaultFontSize and setDefaultLineStyle
     * write only these two, never the current values.
     */
    float defaultFontSize;
    byte defaultLineStyle;
    boolean wrapped;
    Color color;
    boolean visible;
    boolean shrink;
    boolean autoFit;
    String numberFormat;
    double rotation;
    int alignment;
    boolean locked;
    boolean hidden;
    boolean spill;
    boolean merged;
    boolean border;
    boolean readOnly;

    public int getStyle() {
        return style;
    }

    public void setStyle(int updated) {
        this.style = updated;
    }

    public void setUnderline(int n) {
        this.underline = n;
    }

    public void setLineColor(Color color) {
        this.lineColor = color;
    }

    /** A pattern holding a copy of each of this info's values. */
    public Pattern toPattern() {
        // The copy is made field by field through reflection, so a field added to this class is
        // carried over without changing this method.
        Pattern pattern = new Pattern();
        for (java.lang.reflect.Field field : PatternInfo.class.getDeclaredFields()) {
            // Leaves out static fields such as currentSizeUnit, which belong to the class and not
            // to this info.
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    // Copies the reference, not the object: a Color or font name object is then
                    // shared by this info and the pattern, while ints, floats, bytes and booleans
                    // are copied by value (get boxes them, set unboxes them).
                    field.set(pattern, field.get(this));
                } catch (IllegalAccessException e) {
                    // Turns the checked access failure into an unchecked one, so toPattern
                    // declares no exception and a failure throws instead of returning a partly
                    // filled pattern.
                    throw new IllegalStateException(e);
                }
            }
        }
        return pattern;
    }

    public void setFontName(Object objectValue) {
        this.fontName = objectValue;
    }

    public void setFontFamily(Object objectValue) {
        this.fontFamily = objectValue;
    }

    public void setLineStyle(byte b) {
        this.lineStyle = b;
    }

    public void setFontSize(float f) {
        this.fontSize = f;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public void setTextColorMixed(boolean flag) {
        this.textColorMixed = flag;
    }

    public void setColorIndex(int n) {
        this.colorIndex = n;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundColorMixed(boolean flag) {
        this.backgroundColorMixed = flag;
    }

    public void setBoldState(byte b) {
        this.boldState = b;
    }

    public void setItalicState(byte b) {
        this.italicState = b;
    }

    public void setUnderlineState(byte b) {
        this.underlineState = b;
    }

    public void setStrikeState(byte b) {
        this.strikeState = b;
    }

    public void setTopBorderState(byte b) {
        this.topBorderState = b;
    }

    public void setBottomBorderState(byte b) {
        this.bottomBorderState = b;
    }

    public void setLeftBorderState(byte b) {
        this.leftBorderState = b;
    }

    public void setRightBorderState(byte b) {
        this.rightBorderState = b;
    }

    public void setDiagonalDownState(byte b) {
        this.diagonalDownState = b;
    }

    public void setDiagonalUpState(byte b) {
        this.diagonalUpState = b;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setDefaultFontSize(float fontSize) {
        this.defaultFontSize = fontSize;
    }

    public void setDefaultLineStyle(byte lineStyle) {
        this.defaultLineStyle = lineStyle;
    }

    public void setWrapped(boolean enabled) {
        this.wrapped = enabled;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setVisible(boolean enabled) {
        this.visible = enabled;
    }

    public void setShrink(boolean enabled) {
        this.shrink = enabled;
    }

    public void setAutoFit(boolean enabled) {
        this.autoFit = enabled;
    }

    public void setNumberFormat(String format) {
        this.numberFormat = format;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setLocked(boolean enabled) {
        this.locked = enabled;
    }

    public void setHidden(boolean enabled) {
        this.hidden = enabled;
    }

    public void setSpill(boolean enabled) {
        this.spill = enabled;
    }

    public void setMerged(boolean enabled) {
        this.merged = enabled;
    }

    public void setBorder(boolean enabled) {
        this.border = enabled;
    }

    public void setReadOnly(boolean enabled) {
        this.readOnly = enabled;
    }
}
