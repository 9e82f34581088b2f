package emo.doors.typeregistry;

/**
 * The type key written ahead of a stored cell attribute: made from the attribute class's name, so
 * the same class always gets the same key.
 */
final class KeyCodec {

    private final Class<?> type;

    private KeyCodec(Class<?> type) {
        this.type = type;
    }

    static KeyCodec forClass(Class<?> type) {
        return new KeyCodec(type);
    }

    /** The key: bit 29 set (a cell attribute) and 28 bits from the class name. */
    long typeKey() {
        return 0x20000000L | (type.getName().hashCode() & 0x0FFFFFFFL);
    }
}
