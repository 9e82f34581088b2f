package app.datasource;

/**
 * Range writer.
 */
public class RangeWriter {


}
