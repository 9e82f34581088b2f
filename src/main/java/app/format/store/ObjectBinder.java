package app.format.store;

/**
 * Class object binder used by the sheet program.
 */
public class ObjectBinder {
}
