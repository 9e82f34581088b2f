package app.api.text;

/**
 * Tab stop format.
 */
public interface TabStopFormat {


}
