package app.filter.common;

/**
 * Gives the file name of an image that a shape's fill refers to: a built-in texture by its type
 * number (encode(int, ...)), a picture by its id string (encode(String, ...)).
 */
public class NumberEncoder {
    String encoded;

    public NumberEncoder() {
    }

    public NumberEncoder(Object objectValue) {
    }

    public void encode(int type, byte mode, int n, boolean flag) {
        encoded = "texture" + type + ".png";
    }

    public void encode(String id, byte mode, int n, boolean flag) {
        encoded = id == null ? null : "image" + id + ".png";
    }

    public String getEncoded() {
        return encoded;
    }
}
