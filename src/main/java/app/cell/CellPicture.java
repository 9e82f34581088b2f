package app.cell;

/**
 * A picture placed in a cell (a picture cell value): the image file and the size it is shown at.
 */
public class CellPicture {

    private final String path;
    private int width;
    private int height;

    public CellPicture(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
