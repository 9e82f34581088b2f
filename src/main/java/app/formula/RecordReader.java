package app.formula;

import emo.doors.DocumentModel;

/**
 * Static big-endian reads over a formula's token bytes (the layout FormulaRefUtil.writeTokens
 * writes: a 2-byte type and its payload per token).
 */
final class RecordReader {
    private RecordReader() {
    }

    static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] << 8) | (data[offset + 1] & 255));
    }

    static int readUnsignedShort(byte[] data, int offset) {
        return readShort(data, offset) & 0xFFFF;
    }

    static int readUnsignedByte(byte[] data, int offset) {
        return data[offset] & 255;
    }

    static long readLong(byte[] data, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[offset + i] & 255);
        }
        return value;
    }

    static double readDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(readLong(data, offset));
    }

    /** A 2-byte length then that many bytes in the document's charset. */
    static String readString(DocumentModel document, byte[] data, int offset) {
        int length = readUnsignedShort(data, offset);
        return EvalEngine.decodeString(StringCodec.encodingOf(document), data, offset + 2, length);
    }

    /** Bytes taken by the token (or matrix element) starting at offset, type included. */
    static int readSize(byte[] data, int offset, int wideRefFlag) {
        short type = readShort(data, offset);
        switch (type) {
            case 0:
            case 1:
            case 2:
                return 10;
            case 3:
            case 4:
            case 17:
            case 18:
                // A reference: its own encoding, 2 more bytes per field when wide.
                return wideRefFlag == 0 ? 12 : 16;
            case 15:
                return 8;
            case 107:
                return 4;
            case 109:
                return 4 + readUnsignedShort(data, offset + 2);
            case 110:
                return 5 + readUnsignedShort(data, offset + 2);
            default:
                return type >= 300 && type <= 1023 ? 3 : 2;
        }
    }

    static int readRecordLength(byte[] data, int offset) {
        return readSize(data, offset, 1);
    }
}
