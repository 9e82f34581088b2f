package app.datasource;

/**
 * Text query.
 */
public class TextQuery {


}
