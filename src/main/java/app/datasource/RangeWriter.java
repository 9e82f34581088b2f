package app.datasource;

/**
 * The dialog that owns a driver editor: it knows the names of the drivers already set up.
 */
public interface RangeWriter {

    /** True when a driver with this name is set up already. */
    boolean hasDriverNamed(String name);
}
