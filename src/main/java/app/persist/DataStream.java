package app.persist;

import emo.system.AppContext;
import java.io.File;

/**
 * Class data stream used by the sheet program.
 */
public class DataStream {
    long filePointer;
    int encodingMark;
    long position;
    File file;
    String stringValue;
    String stringValue2;
    byte[] bytes;
    AppContext context;
    long length;

    public DataStream() {
    }

    public DataStream(File file, String stringValue) {
        this.file = file;
        this.stringValue = stringValue;
    }

    public DataStream(String stringValue, String stringValue2) {
        this.stringValue = stringValue;
        this.stringValue2 = stringValue2;
    }

    public DataStream(byte[] bytes) {
        this.bytes = bytes;
    }

    public void writeInt(int n) {
    }

    public int readInt() {
        return 0;
    }

    public void close() {
    }

    public void flush() {
    }

    public void writeString(String stringValue) {
    }

    public void setContext(AppContext appContext) {
        this.context = appContext;
    }

    public long getFilePointer() {
        return filePointer;
    }

    public void writeLong(long l) {
    }

    public void writeRecord(CellRecord cellRecord, byte b) {
    }

    public void writeRecord(NameListRecord nameListRecord, byte b) {
    }

    public int read(byte[] bytes, int n, int n2) {
        return 0;
    }

    public void seek(int n) {
    }

    public void seek(long l) {
    }

    public void writeBoolean(boolean flag) {
    }

    public void writeShort(short s) {
    }

    public short readShort() {
        return 0;
    }

    public int readLong() {
        return 0;
    }

    public Object readObject() {
        return null;
    }

    public void setLength(long l) {
        this.length = l;
    }

    public int getEncodingMark() {
        return encodingMark;
    }

    public long length() {
        return 0;
    }

    public long getPosition() {
        return position;
    }
}
