package emo.commonkit.image;

/**
 * Images: the image naming class keeps the image values it is given.
 */
public class ImageNaming {
    /** The names given so far. */
    private static final java.util.Set<String> given = new java.util.HashSet<>();

    /**
     * A new path, in the temporary folder, for an image named after the value (a path or a name):
     * one that no file has and that was not given before. An image value is written there.
     */
    public static synchronized String uniqueName(Object value) {
        String base = value == null || value instanceof java.awt.Image ? "image" : new java.io.File(String.valueOf(value)).getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        java.io.File dir = new java.io.File(System.getProperty("java.io.tmpdir"));
        java.io.File f;
        int n = 1;
        do {
            f = new java.io.File(dir, base + n++ + ".png");
        } while (f.exists() || given.contains(f.getPath()));
        given.add(f.getPath());
        if (value instanceof java.awt.Image) {
            app.ss.util.ImageUtil.saveImage((java.awt.Image) value, f.getPath());
        }
        return f.getPath();
    }
}
