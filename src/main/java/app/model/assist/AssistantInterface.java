package app.model.assist;

/**
 * The AssistantInterface of the spreadsheet model.
 */
public interface AssistantInterface {

    default boolean supports(int a0) {
        return false;
    }

    /** The answer of the assistant to a query of the given type, or null when it has none. */
    default Object query(int type, Object... params) {
        return null;
    }
}
