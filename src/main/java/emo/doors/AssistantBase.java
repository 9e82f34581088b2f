package emo.doors;

import app.persist.DataStream;

/**
 * The assistant base of the spreadsheet: it keeps the values it is given and hands them back.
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
