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

    public boolean needsConfirm() {
        return false;
    }

    public long[] getFeatureMask() {
        return featureMask;
    }
}
