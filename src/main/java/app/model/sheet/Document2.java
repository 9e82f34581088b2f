package app.model.sheet;

/**
 * The Document2 of the spreadsheet model.
 */
public interface Document2 extends ModelView {

    default Object execute(int a0, Object a1) {
        return null;
    }

    default int getObject(int a0, Object a1) {
        return 0;
    }
}
