package emo.doors;

/**
 * The interface type of CellAttribute.
 */
public interface CellAttribute {
    default Object clone() {
        return null;
    }

    default byte getKind() {
        return (byte) 0;
    }

    default int getType() {
        return 0;
    }

    default byte[] getBytes(CellData cellData, int n) {
        return null;
    }
}
