package app.persist;

/**
 * Class item info used by the sheet program.
 */
public class ItemInfo {
    long version;
    long compatType;
    long[] keys;
    byte[] masks;
    int[] ids;
    long[] featureMask;

    public ItemInfo() {
    }

    /** What a file says of itself: its kind of compatibility check and the version that wrote it. */
    public ItemInfo(long compatType, long version) {
        this.compatType = compatType;
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public long getCompatType() {
        return compatType;
    }

    public long[] getKeys() {
        return keys;
    }

    public byte[] getMasks() {
        return masks;
    }

    public int[] getIds() {
        return ids;
    }

    /** A file written by a newer version than this program's (0x2006) is opened only when the user agrees. */
    public boolean needsConfirm() {
        return version > BookFile.VERSION;
    }

    public long[] getFeatureMask() {
        return featureMask;
    }
}
