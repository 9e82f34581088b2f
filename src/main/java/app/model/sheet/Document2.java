package app.model.sheet;

/**
 * The Document2 of the spreadsheet model.
 */
public interface Document2 extends ModelView {

    default Object execute(int context, Object argument) {
        return null;
    }

    /** An object of the document by kind (23: its workbook); null when it has none of that kind. */
    default Object getObject(int kind, Object key) {
        return null;
    }
}
