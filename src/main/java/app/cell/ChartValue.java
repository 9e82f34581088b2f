package app.cell;

import emo.doors.CellData;
import emo.doors.DataModel;
import emo.doors.SheetContent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ImageIcon;

/**
 * A picture held in a cell or in a floating object: the image file it shows, its display name in
 * each sheet content it is bound to, and its size. The size is read from the image file, or set
 * by {@link #setSize}.
 */
public class ChartValue implements Cloneable, SolidContentInterface {

    private AppContext context;
    private String path;
    private String source;
    private String title;
    private int width = -1;
    private int height = -1;
    private Map<Object, String> names = new HashMap<>();
    private Object sheet;
    private ISolidObject solidObject;
    private CellData sheetData;
    private DataModel sourceData;
    private boolean released;

    public ChartValue(AppContext context, String path) {
        this.context = context;
        setPath(path);
    }

    /** Text shown for a picture value in tips: its title or file name. */
    public static String toText(ChartValue value) {
        return value == null ? "" : value.getText();
    }

    public AppContext getContext() {
        return context;
    }

    private int styleIndex = -1;
    private int styleKind;

    /** Gives the picture the cell style (index style, of the kind given; id is the style's id). */
    public void applyStyle(int style, int kind, int id) {
        this.styleIndex = id >= 0 ? id : style;
        this.styleKind = kind;
    }

    /** The cell style given by applyStyle, or -1. */
    public int getStyleIndex() {
        return styleIndex;
    }

    public int getStyleKind() {
        return styleKind;
    }

    public void setPath(String path) {
        this.path = path;
        this.source = path != null && new File(path).exists() ? path : null;
        this.title = path == null ? null : new File(path).getName();
        reset();
    }

    public String getPath() {
        return path;
    }

    /** The image file the picture was loaded from, or null when it has none on disk. */
    public String getSource() {
        return source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return title != null ? title : (path != null ? path : "");
    }

    public String getStringValue() {
        return getText();
    }

    /** The formula bar shows the picture's name, as the tips do. */
    @Override
    public String toString() {
        return getText();
    }

    /** Forgets the size so that it is read again from the image. */
    public void reset() {
        width = -1;
        height = -1;
    }

    public void refresh() {
        reset();
        loadSize();
    }

    public void refresh(CellData target) {
        bindSheet(target);
        refresh();
    }

    private void loadSize() {
        if (width >= 0 && height >= 0) {
            return;
        }
        width = 0;
        height = 0;
        if (source != null) {
            Image image = new ImageIcon(Toolkit.getDefaultToolkit().getImage(source)).getImage();
            width = Math.max(0, image.getWidth(null));
            height = Math.max(0, image.getHeight(null));
        }
    }

    public int getWidth() {
        loadSize();
        return width;
    }

    public int getHeight() {
        loadSize();
        return height;
    }

    public void setSize(float x, float y, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Rectangle getBounds() {
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    public String getNameFor(Object content) {
        return names.get(content);
    }

    public void setNameFor(Object content, String name) {
        names.put(content, name);
    }

    public String getCellRef(CellData target) {
        return getNameFor(target);
    }

    public void setCellRef(CellData target, String name) {
        setNameFor(target, name);
    }

    public void bindSheet(Object content) {
        this.sheet = content;
        if (content instanceof CellData) {
            this.sheetData = (CellData) content;
        }
    }

    public Object getSheet() {
        return sheet;
    }

    public CellData getSheetData() {
        return sheetData;
    }

    public DataModel getSourceData() {
        return sourceData;
    }

    public void setSourceData(DataModel sourceData) {
        this.sourceData = sourceData;
    }

    public void linkSolidObject(ISolidObject object) {
        this.solidObject = object;
    }

    public void attachTo(ISolidObject object) {
        this.solidObject = object;
        object.setDataByPointer(this);
    }

    public ISolidObject getSolidObject() {
        return solidObject;
    }

    /** Copies the picture for another sheet content; the names are kept. */
    public Object clone(Object from, int fromRow, Object to, int toRow, int toCol) {
        ChartValue copy = (ChartValue) clone();
        if (to != null) {
            copy.bindSheet(to);
            String name = names.get(from);
            if (name != null && copy.getNameFor(to) == null) {
                copy.setNameFor(to, name);
            }
        }
        return copy;
    }

    @Override
    public Object clone() {
        try {
            ChartValue copy = (ChartValue) super.clone();
            copy.names = new HashMap<>(names);
            copy.released = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the value released from the calc chain that held it. */
    public void release(Object chain, int kind, Object version) {
        released = true;
    }

    public void update(Object owner, int kind, Object id) {
        bindSheet(owner);
    }

    public void applyTo(Object sheet, int kind, Object id) {
        bindSheet(sheet);
    }

    public boolean isReleased() {
        return released;
    }

    public void setCellData(CellData data) {
        bindSheet(data);
    }

    /** Binds the picture to the main control it is shown in. */
    public void bindApp(AppContext context) {
        this.context = context;
    }
}
