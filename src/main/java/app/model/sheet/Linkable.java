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
}
