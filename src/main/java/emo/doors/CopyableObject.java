package emo.doors;

/**
 * The interface type of CopyableObject.
 */
public interface CopyableObject {
    default Object clone() {
        return null;
    }

    default CellAttribute clone(CellData cellData1, int n1, CellData cellData2, int n2, int n3) {
        return null;
    }
}
