package office.doc.model.shape;

/**
 * A rectangle in layout coordinates. Boxes used for a moment come from obtain and go back with
 * recycle, so layout code does not create one per call.
 */
public class RectBox {

    private static final int POOL_SIZE = 16;
    private static final RectBox[] POOL = new RectBox[POOL_SIZE];
    private static int pooled;

    public float x;
    public float y;
    public float width;
    public float height;

    public RectBox() {
    }

    public RectBox(float x, float y, float width, float height) {
        setBounds(x, y, width, height);
    }

    /** A box from the pool, or a new one; its bounds are zero. */
    public static synchronized RectBox obtain() {
        if (pooled == 0) {
            return new RectBox();
        }
        RectBox box = POOL[--pooled];
        POOL[pooled] = null;
        return box;
    }

    /** Returns this box to the pool; it must not be used afterwards. */
    public void recycle() {
        setBounds(0, 0, 0, 0);
        synchronized (RectBox.class) {
            if (pooled < POOL_SIZE) {
                POOL[pooled++] = this;
            }
        }
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
