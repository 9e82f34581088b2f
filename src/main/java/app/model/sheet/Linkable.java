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

    default void setFillColor(int a0) {
    }

    default void setLineColor(int a0) {
    }

    default void setLineStyle(int a0) {
    }

    default void setLineWidth(int a0) {
    }

    default void setTransparency(int a0) {
    }

    default void setWidth(int a0) {
    }

    default void setHeight(int a0) {
    }

    default void setRotation(int a0) {
    }

    default void setHorizontalScale(int a0) {
    }

    default void setVerticalScale(int a0) {
    }

    default void setPlacement(int a0) {
    }
}
