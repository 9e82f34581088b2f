package app.format.style;

import app.api.format.Pattern;
import java.awt.Color;

/**
 * Class pattern info used by the sheet program.
 */
public class PatternInfo {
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

    public void setStyle(int n) {
        this.style = n;
    }

    public void setUnderline(int n) {
        this.underline = n;
    }

    public void setLineColor(Color color) {
        this.lineColor = color;
    }

    public Pattern toPattern() {
        return null;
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

    public void setTextColor(Color color) {
        this.textColor = color;
    }

    public void setTextColorMixed(boolean flag) {
        this.textColorMixed = flag;
    }

    public void setColorIndex(int n) {
        this.colorIndex = n;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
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

    public void setStyleName(String stringValue) {
        this.styleName = stringValue;
    }

    public void setDefaultFontSize(float f) {
        this.defaultFontSize = f;
    }

    public void setDefaultLineStyle(byte b) {
        this.defaultLineStyle = b;
    }

    public void setWrapped(boolean flag) {
        this.wrapped = flag;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public void setShrink(boolean flag) {
        this.shrink = flag;
    }

    public void setAutoFit(boolean flag) {
        this.autoFit = flag;
    }

    public void setNumberFormat(String stringValue) {
        this.numberFormat = stringValue;
    }

    public void setRotation(double d) {
        this.rotation = d;
    }

    public void setAlignment(int n) {
        this.alignment = n;
    }

    public void setLocked(boolean flag) {
        this.locked = flag;
    }

    public void setHidden(boolean flag) {
        this.hidden = flag;
    }

    public void setSpill(boolean flag) {
        this.spill = flag;
    }

    public void setMerged(boolean flag) {
        this.merged = flag;
    }

    public void setBorder(boolean flag) {
        this.border = flag;
    }

    public void setReadOnly(boolean flag) {
        this.readOnly = flag;
    }
}
