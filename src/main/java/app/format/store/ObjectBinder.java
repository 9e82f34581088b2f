package app.format.store;

/**
 * Class object binder used by the sheet program.
 */
public class ObjectBinder {
    public void justSave(Object storage, Object owner, int index, int offset, boolean compress, int flags) {
    }
}
