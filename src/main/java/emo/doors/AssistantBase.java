package emo.doors;

import app.persist.DataStream;

/**
 * The class type of AssistantBase.
 */
public class AssistantBase {
    private int internalType;

    public int getInternalType() {
        return internalType;
    }

    public long readData(DataStream dataStream, long l, CellData cellData, int n1, int n2) {
        return 0;
    }

    public long writeData(DataStream dataStream, CellData cellData, int n1, int n2) {
        return 0;
    }
}
