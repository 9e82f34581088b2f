package app.model.assist;

/**
 * The AssistantInterface of the spreadsheet model.
 */
public interface AssistantInterface {

    default boolean supports(int a0) {
        return false;
    }
}
