/*
 * Gives a linkable object eleven int display properties (fill and line color, line style and
 * width, transparency, width, height, rotation, horizontal and vertical scale, placement) and a
 * displayable flag. Each one has a default: getters return 0 or false and setters do nothing, so
 * an implementer overrides only the properties it keeps.
 */
package app.model.sheet;

/**
 * The Linkable of the spreadsheet model.
 */
public interface Linkable {

    default int getFillColor() {
        return 0;
    }

    default int getLineColor() {
        return 0;
    }

    default int getLineStyle() {
        return 0;
    }

    default int getLineWidth() {
        return 0;
    }

    default int getTransparency() {
        return 0;
    }

    default int getWidth() {
        return 0;
    }

    default int getHeight() {
        return 0;
    }

    default int getRotation() {
        return 0;
    }

    default int getHorizontalScale() {
        return 0;
    }

    default int getVerticalScale() {
        return 0;
    }

    default int getPlacement() {
        return 0;
    }

    default boolean isDisplayable() {
        return false;
    }

    /**
     * The setters' defaults discard their argument. A value set on an implementer that overrides
     * only the setter still reads back as 0 unless the matching getter is overridden too.
     */
    default void setFillColor(int fillColor) {
    }

    default void setLineColor(int lineColor) {
    }

    default void setLineStyle(int lineStyle) {
    }

    default void setLineWidth(int lineWidth) {
    }

    default void setTransparency(int transparency) {
    }

    default void setWidth(int width) {
    }

    default void setHeight(int height) {
    }

    default void setRotation(int rotation) {
    }

    default void setHorizontalScale(int horizontalScale) {
    }

    default void setVerticalScale(int verticalScale) {
    }

    default void setPlacement(int placement) {
    }
}
