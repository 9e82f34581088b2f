package emo.doors;

import app.persist.DataStream;
import java.io.IOException;

/**
 * Base of the assistants that read and write one kind of block of a document's data stream.
 * A subclass says which internal type it handles and reads or writes its block; the base holds
 * no block, so it reads and writes nothing and leaves the stream position where it is.
 */
public class AssistantBase {
    /** The attribute codes of the block, as key and value pairs. */
    protected short[] attrs;
    private int internalType;

    public int getInternalType() {
        return internalType;
    }

    public short[] getAttrs() {
        return attrs;
    }

    public void setAttrs(short[] attrs) {
        this.attrs = attrs;
    }

    public void setInternalType(int internalType) {
        this.internalType = internalType;
    }

    /** Reads the block that starts at {@code blockStart}; returns the position after it. */
    public long readData(DataStream stream, long blockStart, CellData cellData, int refId, int sheetId)
            throws IOException {
        return blockStart;
    }

    /** Writes the block; returns the number of bytes written. */
    public long writeData(DataStream stream, CellData cellData, int refId, int sheetId) throws IOException {
        return 0;
    }
}
