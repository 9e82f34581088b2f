/*
 * Declares a border abstraction with a native handle, clear, and get/set pairs for pattern, width,
 * style and color.
 */
package app.print.model;

public interface BorderModel {
    Object getNative();

    void clear();

    void setPattern(String pattern);

    String getPattern();

    void setWidth(int width);

    int getWidth();

    void setStyle(String style);

    String getStyle();

    void setColor(String color);

    String getColor();
}
