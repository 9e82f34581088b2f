package app.model.assist;

/**
 * The AssistantInterface of the spreadsheet model.
 */
public interface AssistantInterface {

    default boolean supports(int type) {
        return false;
    }

    /** The answer of the assistant to a query of the given type, or null when it has none. */
    default Object query(int type, Object... params) {
        return null;
    }

    /** The entry of the given type: the answer to that query with no arguments. */
    default Object getEntry(int type) {
        return query(type);
    }

    /** Whether the assistant answers the query of the given type with true. */
    default boolean hasFlag(int type) {
        return Boolean.TRUE.equals(query(type));
    }

    /** The attribute of the given type: the answer to that query with no arguments. */
    default Object getAttribute(int type) {
        return query(type);
    }

    /** The value of the given type for the argument: the answer to that query. */
    default Object getValue(int type, short arg) {
        return query(type, arg);
    }

    /** The value of the given type at an index: the answer to that query. */
    default Object getValueAt(int type, int index) {
        return query(type, index);
    }
}
