package app.format.store;

/**
 * Class object binder used by the sheet program.
 */
public class ObjectBinder {
    public void justSave(Object objectValue, Object objectValue2, int n, int n2, boolean flag, int n3) {
    }
}
