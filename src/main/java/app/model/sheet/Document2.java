package app.model.sheet;

/**
 * The Document2 of the spreadsheet model.
 */
public interface Document2 {

    default void execute(int a0, Object a1) {
    }

    default int getObject(int a0, Object a1) {
        return 0;
    }

    default Object execute(int a0, int[] a1) {
        return null;
    }
}
