package app.ui.pagenav;

/**
 * Interface fill task used by the sheet program.
 */
public interface FillTask {
    default int getLevel() {
        return 0;
    }

    default int getEnd() {
        return 0;
    }

    default int getStart() {
        return 0;
    }

    default boolean isVisible() {
        return false;
    }

    default int[] toArray() {
        return null;
    }

    default boolean matches(int n, int n2, boolean flag) {
        return false;
    }

    default boolean isAdjacent(FillTask fillTask) {
        return false;
    }

    default boolean overlaps(int n, int n2) {
        return false;
    }

    default boolean encloses(FillTask fillTask) {
        return false;
    }
}
