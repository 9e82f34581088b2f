package app.persist;

/**
 * Codecs that write single values to a data stream and read them back, shared by the stored
 * records of the cache.
 */
class ObjectCodecs {

    /** Tags written before each value. */
    static final int NULL = 0;
    static final int STRING = 1;
    static final int INTEGER = 2;
    static final int DOUBLE = 3;
    static final int BOOLEAN = 4;

    /**
     * Writes and reads a cell value: null, a String, an Integer, a Double or a Boolean. Any other
     * value is written as its text and read back as a String. Everything is written as ints: a
     * tag, then the value (a string as its length and chars, a double as two halves).
     */
    static class ValueCodec {

        void write(Object value, DataStream out, CacheEntry owner) {
            if (value == null) {
                out.writeInt(NULL);
            } else if (value instanceof Integer) {
                out.writeInt(INTEGER);
                out.writeInt(((Integer) value).intValue());
            } else if (value instanceof Double) {
                long bits = Double.doubleToLongBits(((Double) value).doubleValue());
                out.writeInt(DOUBLE);
                out.writeInt((int) (bits >>> 32));
                out.writeInt((int) bits);
            } else if (value instanceof Boolean) {
                out.writeInt(BOOLEAN);
                out.writeInt(((Boolean) value).booleanValue() ? 1 : 0);
            } else {
                String text = value.toString();
                out.writeInt(STRING);
                out.writeInt(text.length());
                for (int i = 0; i < text.length(); i++) {
                    out.writeInt(text.charAt(i));
                }
            }
        }

        Object read(DataStream in, CacheEntry owner) {
            switch (in.readInt()) {
                case INTEGER:
                    return Integer.valueOf(in.readInt());
                case DOUBLE: {
                    long high = in.readInt();
                    long low = in.readInt() & 0xFFFFFFFFL;
                    return Double.valueOf(Double.longBitsToDouble((high << 32) | low));
                }
                case BOOLEAN:
                    return Boolean.valueOf(in.readInt() != 0);
                case STRING: {
                    int length = in.readInt();
                    StringBuilder text = new StringBuilder(length);
                    for (int i = 0; i < length; i++) {
                        text.append((char) in.readInt());
                    }
                    return text.toString();
                }
                default:
                    return null;
            }
        }
    }

    static final ValueCodec valueCodec = new ValueCodec();

    private ObjectCodecs() {
    }
}
