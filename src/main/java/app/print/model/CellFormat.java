/*
 * Declares a cell format abstraction with a native handle: format text and type, font flags, size
 * and name, alignment, indent, rotation, wrapping, border style, and the font as a TextRunModel.
 */
package app.print.model;

public interface CellFormat {
    Object getNative();

    void setFormat(String format, int type);

    String getLabel();

    String getNumberFormat();

    void reset();

    void setFontBold(boolean bold);

    boolean isFontBold();

    void setOutline(boolean outline);

    boolean isOutline();

    void setShadow(boolean shadow);

    boolean isShadow();

    void setShrink(boolean shrink);

    boolean isShrink();

    void setStrike(boolean strike);

    boolean isStrike();

    void setUnderlined(boolean underlined);

    boolean isUnderlined();

    /**
     * Read-only in this interface: isMerged, getLabel, getNumberFormat, getFontName and
     * getBorderStyle have no matching setter.
     */
    boolean isMerged();

    void setFontSize(int size);

    int getFontSizeValue();

    void setHorizontal(int alignment);

    int getHorizontal();

    void setIndent(int indent);

    int getIndent();

    String getFontName();

    void setRotation(int angle);

    int getRotationAngle();

    TextRunModel getFont();

    void setVertical(int alignment);

    int getVertical();

    void setWrapText(boolean wrap);

    boolean isWrapText();

    String getBorderStyle();
}
