package app.model.assist;

/**
 * The AssistantInterface of the spreadsheet model.
 */
public interface AssistantInterface {

}
