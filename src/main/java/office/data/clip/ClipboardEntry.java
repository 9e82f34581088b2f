package office.data.clip;

/**
 * One item of the clip collection shown as an object on a sheet.
 */
public class ClipboardEntry {

    private final Object data;
    private final int width;
    private final int height;

    public ClipboardEntry(Object data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public Object getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
