/*
 * Holds watermark settings with no checks: each getter returns what its setter stored. Values
 * start as black colour, a default font name and text, angle 0, and visibility, mirroring and
 * stamping off. getWashColor and getScale always return 0, and setScale, setWashColor and
 * setTexture store nothing.
 */
package app.doc.extras;

import app.api.draw.Watermark;

import java.awt.Color;
import java.util.Vector;

public class WatermarkSettings implements Watermark {

    private Color color = Color.BLACK;
    private String fontName = "示例宋体";
    private String imagePath;
    private int angle;
    private String text = "水印";
    /**
     * Starts at 0 and accepts any int, since setTransparency stores its argument unchanged.
     */
    private int transparency;
    private boolean visible;
    private boolean mirrored;
    private boolean stamped;
    /**
     * Created in the constructor with a single Boolean false at index 0; no method here exposes
     * it.
     */
    private Vector colorValue;

    public WatermarkSettings() {
        colorValue = new Vector();
        colorValue.add(0, Boolean.valueOf(false));
    }

    public Color getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getAngle() {
        return angle;
    }

    public String getText() {
        return text;
    }

    public int getTransparency() {
        return transparency;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isStamped() {
        return stamped;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setMirrored(boolean b) {
        mirrored = b;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setStamped(boolean b) {
        stamped = b;
    }

    public void setAngle(int a) {
        angle = a;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    @Override
    public int getWashColor() {
        return 0;
    }

    @Override
    public float getScale() {
        return 0f;
    }

    @Override
    public void setScale(float scaleY) {

    }

    @Override
    public void setWashColor(int color) {

    }

    @Override
    public void setTexture(boolean texture) {

    }
}
