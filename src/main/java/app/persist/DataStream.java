package app.persist;

import emo.system.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A random-access stream of bytes over a file or a byte array, like a RandomAccessFile: numbers
 * are written big-endian, strings as UTF-8 with a length, and records as a type byte followed by
 * the serialized record. Reading past the end throws an UncheckedIOException. A stream opened on a file with mode "rw" writes its bytes back on
 * {@link #flush()} and {@link #close()}.
 */
public class DataStream {
    private byte[] data = new byte[0];
    private int length;
    private int pointer;
    private File file;
    private boolean writable;
    private AppContext context;

    public DataStream() {
        this.writable = true;
    }

    /** Opens a file; mode "r" reads it, "rw" reads and writes it, making it if missing. */
    public DataStream(File file, String mode) throws IOException {
        this.file = file;
        this.writable = mode != null && mode.contains("w");
        if (file.exists()) {
            data = Files.readAllBytes(file.toPath());
            length = data.length;
        } else if (!writable) {
            throw new FileNotFoundException(file.getPath());
        }
    }

    public DataStream(String path, String mode) throws IOException {
        this(new File(path), mode);
    }

    /** Reads the given bytes. */
    public DataStream(byte[] bytes) {
        this.data = bytes == null ? new byte[0] : bytes;
        this.length = this.data.length;
    }

    public void setContext(AppContext context) {
        this.context = context;
    }

    public AppContext getContext() {
        return context;
    }

    private void ensure(int n) {
        if (pointer + n > data.length) {
            data = Arrays.copyOf(data, Math.max(pointer + n, data.length * 2 + 16));
        }
    }

    private void put(int b) {
        if (!writable) {
            throw new IllegalStateException("read-only stream");
        }
        ensure(1);
        data[pointer++] = (byte) b;
        length = Math.max(length, pointer);
    }

    private int get() {
        if (pointer >= length) {
            throw new java.io.UncheckedIOException(new java.io.EOFException());
        }
        return data[pointer++] & 0xFF;
    }

    public void writeBoolean(boolean value) {
        put(value ? 1 : 0);
    }

    public void writeShort(short value) {
        put(value >> 8);
        put(value);
    }

    public void writeInt(int value) {
        put(value >>> 24);
        put(value >>> 16);
        put(value >>> 8);
        put(value);
    }

    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    /** Writes a string as its UTF-8 length and bytes. */
    public void writeString(String value) {
        byte[] b = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        for (byte x : b) {
            put(x);
        }
    }

    public short readShort() {
        return (short) ((get() << 8) | get());
    }

    public int readInt() {
        return (get() << 24) | (get() << 16) | (get() << 8) | get();
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public String readString() {
        int n = readInt();
        if (n < 0 || n > length - pointer) {
            throw new java.io.UncheckedIOException(new IOException("bad string length " + n));
        }
        String s = new String(data, pointer, n, StandardCharsets.UTF_8);
        pointer += n;
        return s;
    }

    /** Reads up to {@code count} bytes into {@code buffer}; -1 at the end. */
    public int read(byte[] buffer, int offset, int count) {
        if (pointer >= length) {
            return -1;
        }
        int n = Math.min(count, length - pointer);
        System.arraycopy(data, pointer, buffer, offset, n);
        pointer += n;
        return n;
    }

    /** Writes a record: its type byte, then the serialized record with its length. */
    public void writeRecord(CellRecord record, byte type) throws IOException {
        writeObject(record, type);
    }

    public void writeRecord(NameListRecord record, byte type) throws IOException {
        writeObject(record, type);
    }

    private void writeObject(Object record, byte type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(record);
        }
        put(type);
        byte[] b = bytes.toByteArray();
        writeInt(b.length);
        for (byte x : b) {
            put(x);
        }
    }

    /** Reads a record written by writeRecord. */
    public Object readObject() throws IOException {
        get();
        int n = readInt();
        if (n < 0 || n > length - pointer) {
            throw new IOException("bad record length " + n);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, pointer, n)) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isRecordClass(desc.getName())) {
                    throw new java.io.InvalidClassException(desc.getName(), "not allowed in a record");
                }
                return super.resolveClass(desc);
            }
        }) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            pointer += n;
        }
    }

    private static boolean isRecordClass(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        int dot = n.lastIndexOf('.');
        String pkg = dot < 0 ? "" : n.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math") || n.startsWith("app.");
    }

    /**
     * Skips a UTF-8 byte order mark at the start: returns -2 when there is one (the pointer is then
     * after it), 0 otherwise.
     */
    public int getEncodingMark() {
        if (length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            pointer = 3;
            return -2;
        }
        return 0;
    }

    public long getFilePointer() {
        return pointer;
    }

    public long getPosition() {
        return pointer;
    }

    public void seek(long position) {
        pointer = (int) Math.max(0, Math.min(position, Integer.MAX_VALUE - 8));
    }

    public void seek(int position) {
        seek((long) position);
    }

    public long length() {
        return length;
    }

    public void setLength(long newLength) {
        int n = (int) Math.max(0, newLength);
        if (n > data.length) {
            data = Arrays.copyOf(data, n);
        }
        length = n;
        pointer = Math.min(pointer, length);
    }

    /** Writes the bytes back to the file of a writable stream. */
    public void flush() {
        if (file != null && writable) {
            try {
                Files.write(file.toPath(), Arrays.copyOf(data, length));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    public void close() throws IOException {
        if (file != null && writable) {
            Files.write(file.toPath(), Arrays.copyOf(data, length));
        }
    }
}
