/*
 * Measures a picture once, at construction, by loading the file through Swing's ImageIcon. It
 * keeps the path, that pixel size and a component the caller attaches later.
 */
package core.fmt;

import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;
import javax.swing.ImageIcon;

/**
 * A picture file and its size in pixels.
 */
public class ImageContent implements SolidContentInterface {

    private final AppContext context;
    private final String path;
    /**
     * Both sizes stay -1 when path is null; ImageIcon also reports -1 when the file cannot be
     * loaded.
     */
    private int width = -1;
    private int height = -1;

    public ImageContent(AppContext context, String path) {
        this.context = context;
        this.path = path;
        if (path != null) {
            ImageIcon icon = new ImageIcon(path);
            width = icon.getIconWidth();
            height = icon.getIconHeight();
        }
    }

    /**
     * Null until attach is called.
     */
    private Object component;

    /** Shows the picture in the component (a chart pane). */
    public void attach(Object component) {
        this.component = component;
    }

    public Object getComponent() {
        return component;
    }

    public String getPath() {
        return path;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }
}
