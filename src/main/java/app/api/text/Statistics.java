package app.api.text;

/**
 * Statistics.
 */
public interface Statistics {


}
