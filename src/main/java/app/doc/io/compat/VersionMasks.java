package app.doc.io.compat;

/**
 * The file-format versions this program reads and writes, as bit masks of features (one mask per
 * version, newest last).
 */
public class VersionMasks {

    /** Feature masks of the supported versions. */
    public static final long[] SUPPORTED = {0x1L, 0x3L, 0x7L};
}
