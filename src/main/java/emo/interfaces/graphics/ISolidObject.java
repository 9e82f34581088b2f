/*
 * Holds the state of one drawing object on a sheet: its position and size, cell anchors,
 * attribute-library rows and indexes, locks and flags. It also holds shape, line and fill parts
 * that are created lazily. Most members only store and return what they are given. Bounds are
 * derived from the start point x, y, the size width, height and the end point x2, y2. Two tables
 * keyed by one-element lists answer getAnimationPath and getObjectKind from entries stored by the
 * matching put methods. clone makes a copy for another document that gets its own shape, line,
 * fill and tables while sharing every other reference.
 */
package emo.interfaces.graphics;

import app.base.edit.TextObject;
import app.ss.util.mark.LineBreakMark;
import emo.doors.ShareAttLib;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The i solid object class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class ISolidObject implements Cloneable {
    /**
     * Filled only through setDataByPointer, which keeps the value just when it is a
     * SolidContentInterface and stores null for anything else.
     */
    private SolidContentInterface dataByPointer;

    /**
     * A copy of the object for another document (from {@code source} to {@code target}): the
     * same kind, data and bounds, with a shape, line, fill and paths of its own.
     */
    public Object clone(Object source, Object target, int flags, boolean deep) {
        try {
            // Object.clone is a shallow copy, so at this point every field, including the arrays
            // objects, currentObjects and animationPathByPointer, rectBounds and cellObjectSheet,
            // is shared with the original until replaced below.
            ISolidObject copy = (ISolidObject) super.clone();
            // A null part stays null in the copy rather than being created here, so the copy's
            // lazy getters make a fresh one on first use instead of sharing the original's.
            copy.shapeByPointer = shapeByPointer == null ? null : shapeByPointer.copy();
            copy.lineInfo = lineInfo == null ? null : lineInfo.copy();
            // ShapeAttrInfo.copy is itself a shallow clone, so the copied info keeps the same
            // Color instance and applied flag but later withColor or applyAttributes calls on one
            // do not reach the other.
            copy.fillInfo = fillInfo == null ? null : fillInfo.copy();
            // New maps keep later put calls on the copy from changing the original's tables; the
            // ISolidObject and Integer values inside are still shared.
            copy.animationPathByKey = new HashMap<>(animationPathByKey);
            copy.objectKindByKey = new HashMap<>(objectKindByKey);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; the checked
            // exception is only wrapped to satisfy the compiler.
            throw new IllegalStateException(e);
        }
    }
    private int objectType;
    private int width;
    private int y;
    private int x;
    private ShareAttLib shareAttLib;
    /**
     * Created on demand by getShapeByPointer and kept, so it is null only until first asked for.
     */
    private IBaseShape shapeByPointer;
    private boolean selected;
    private int height;
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;
    private int commentColumn;
    private int commentRow;
    private int columnNumber;
    private int objectID;
    private emo.doors.CellData cellObjectSheet;
    private ISolidObject[] objects;
    private boolean group;
    private int dataPointer;
    private int textAttRow;
    private Object textAttLib;
    private boolean composite;
    private int cellPosition;
    private int commentVisible;
    private String name;
    private int fillAttRow;
    private int hide;
    /**
     * The end point is written only by the two setStartEnd methods; getConnectorBounds falls back
     * on it when width or height is not positive.
     */
    private int y2;
    private int x2;
    private int fillAttLib;
    private int lineOtherLib;
    private float startCellHorScale;
    private int startCellVerScale;
    private float endCellHorScale;
    private float endCellVerScale;
    private boolean isDefaultName;
    private int shapePointer;
    private int shadowAttRow;
    private int shadowAttLib;
    private int reflectAttRow;
    private int reflectAttLib;
    private int shineAttRow;
    private int shineAttLib;
    /**
     * Created on demand by getLineInfo; fillInfo below works the same way through getFillInfo.
     */
    private ShapeAttrInfo lineInfo;
    private int applicationType;
    private boolean pGFreeTable;
    private ShapeAttrInfo fillInfo;
    /**
     * When non-null, getRectBounds(boolean) returns this rectangle itself instead of computing
     * bounds from position and size.
     */
    private Rectangle2D.Float rectBounds;
    private Object parentObject;
    private boolean canSelectInProtect;
    private int linkRow;
    private boolean horizontalFlip;
    private boolean verticalFlip;
    private boolean visible;
    private int lineAttRow;
    private int lineAttLib;
    private boolean chartType;
    private boolean nullType;
    private int hyperLinkPointer;
    private int[] animationPathByPointer;
    private Object rotateAngle;
    private Object viewRotateAngle;
    private int plugID;
    private int nodeType;
    private int shapeType;
    private boolean editing;
    private int linkCol;
    private SolidContentInterface linkData;
    private ISolidObject[] currentObjects;
    private LineBreakMark hyperLinkByPointer;
    private boolean masterHolder;
    private boolean organization;
    private Enumeration connector;
    private boolean changeContent;
    private boolean sSRC;
    private int placeHolderType;
    private Object textSize;
    private boolean commentPointChange;
    private boolean paintBorder;
    private boolean showBoundsChanged;
    private boolean isMasterHolder;
    private byte layoutType;
    private int positionLock;
    private int sizeLock;
    private int contentLock;
    /**
     * Keys are one-element lists from Arrays.asList, so a lookup matches by list equality, which
     * compares the boxed Integer by value.
     */
    private Map<Object, ISolidObject> animationPathByKey = new HashMap<>();
    /**
     * Same keying as the animation table, with TextObject equality deciding whether a stored kind
     * is found.
     */
    private Map<Object, Integer> objectKindByKey = new HashMap<>();

    public SolidContentInterface getDataByPointer() {
        return dataByPointer;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setCommentRow(int n) {
        this.commentRow = n;
    }

    public void setCommentColumn(int n) {
        this.commentColumn = n;
    }

    public int getWidth() {
        return width;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    public ShareAttLib getShareAttLib() {
        return shareAttLib;
    }

    /** The object's shape (its book, sheet and view binding); made when first asked for. */
    public IBaseShape getShapeByPointer() {
        // The first call creates the shape and stores it, so every later call returns that same
        // instance and changes made through it stay on this object.
        if (shapeByPointer == null) {
            shapeByPointer = new IBaseShape();
        }
        return shapeByPointer;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getHeight() {
        return height;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public int getCommentColumn() {
        return commentColumn;
    }

    public int getCommentRow() {
        return commentRow;
    }

    public void setColumnNumber(int n) {
        this.columnNumber = n;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public int getObjectID() {
        return objectID;
    }

    /** The cell table of the sheet that holds the object. */
    public emo.doors.CellData getCellObjectSheet() {
        return cellObjectSheet;
    }

    public void setCellObjectSheet(emo.doors.CellData cellObjectSheet) {
        this.cellObjectSheet = cellObjectSheet;
    }

    public void setBounds(Object x, Object y, Object width, Object height) {
        // Each argument must be a Number: a null gives NullPointerException and any other type
        // ClassCastException. Fractions truncate toward zero, e.g. 12.9 becomes 12. x2 and y2 are
        // left as they were.
        this.x = ((Number) x).intValue();
        this.y = ((Number) y).intValue();
        this.width = ((Number) width).intValue();
        this.height = ((Number) height).intValue();
    }

    public void setCommentVisible(int n) {
        this.commentVisible = n;
    }

    public ISolidObject[] getObjects() {
        return objects;
    }

    public void setCellPosition(int n) {
        this.cellPosition = n;
    }

    public boolean isGroup() {
        return group;
    }

    public int getDataPointer() {
        return dataPointer;
    }

    public int getTextAttRow() {
        return textAttRow;
    }

    public Object getTextAttLib() {
        return textAttLib;
    }

    public boolean isComposite() {
        return composite;
    }

    public int getCellPosition() {
        return cellPosition;
    }

    public void setSize(Object width, Object height) {
        // Same conversion as setBounds; the position and end point are not touched.
        this.width = ((Number) width).intValue();
        this.height = ((Number) height).intValue();
    }

    public int getCommentVisible() {
        return commentVisible;
    }

    public String getName() {
        return name;
    }

    public void setChangeContent(boolean flag) {
        this.changeContent = flag;
    }

    public void setSelected(ShapeView shapeView, boolean flag) {
        this.selected = flag;
    }

    public int getFillAttRow() {
        return fillAttRow;
    }

    public void setHide(int n) {
        this.hide = n;
    }

    public int getHide() {
        return hide;
    }

    public int getY2() {
        return y2;
    }

    public int getX2() {
        return x2;
    }

    public void setApplicationType(int n) {
        this.applicationType = n;
    }

    public void setSSRC(boolean flag) {
        this.sSRC = flag;
    }

    public void setObjectID(int n) {
        this.objectID = n;
    }

    public int getFillAttLib() {
        return fillAttLib;
    }

    public int getLineOtherLib() {
        return lineOtherLib;
    }

    public void setFillAttLib(int fillAttLib) {
        this.fillAttLib = fillAttLib;
    }

    public void setLineOtherLib(int lineOtherLib) {
        this.lineOtherLib = lineOtherLib;
    }

    public void setDataByPointer(Object value) {
        // Passing null or any other type clears the stored data instead of failing.
        this.dataByPointer = value instanceof SolidContentInterface ? (SolidContentInterface) value : null;
    }

    public float getStartCellHorScale() {
        return startCellHorScale;
    }

    public int getStartCellVerScale() {
        return startCellVerScale;
    }

    public float getEndCellHorScale() {
        return endCellHorScale;
    }

    public float getEndCellVerScale() {
        return endCellVerScale;
    }

    public boolean getIsDefaultName() {
        return isDefaultName;
    }

    public int getShapePointer() {
        return shapePointer;
    }

    public int getShadowAttRow() {
        return shadowAttRow;
    }

    public int getShadowAttLib() {
        return shadowAttLib;
    }

    public int getReflectAttRow() {
        return reflectAttRow;
    }

    public int getReflectAttLib() {
        return reflectAttLib;
    }

    public int getShineAttRow() {
        return shineAttRow;
    }

    public int getShineAttLib() {
        return shineAttLib;
    }

    public void setHyperLinkPointer(int n) {
        this.hyperLinkPointer = n;
    }

    /** The object's line (made when first asked for). */
    public ShapeAttrInfo getLineInfo() {
        // Lazy creation means getLineInfo never returns null; the same holds for getFillInfo.
        if (lineInfo == null) {
            lineInfo = new ShapeAttrInfo();
        }
        return lineInfo;
    }

    public int getApplicationType() {
        return applicationType;
    }

    public void setPlaceHolderType(int n) {
        this.placeHolderType = n;
    }

    public boolean isPGFreeTable() {
        return pGFreeTable;
    }

    public void setTextSize(Object value) {
        this.textSize = value;
    }

    public void setStartEnd(float startX, float startY, float endX, float endY, boolean flag) {
        // The float casts truncate toward zero. Width and height are end minus start and go
        // negative when the end lies left of or above the start. For example, start (10.7, 5) and
        // end (4, 20) give x 10, x2 4, width -6 and height 15.
        this.x = (int) startX;
        this.y = (int) startY;
        this.x2 = (int) endX;
        this.y2 = (int) endY;
        this.width = this.x2 - this.x;
        this.height = this.y2 - this.y;
    }

    /** The object's fill (made when first asked for). */
    public ShapeAttrInfo getFillInfo() {
        if (fillInfo == null) {
            fillInfo = new ShapeAttrInfo();
        }
        return fillInfo;
    }

    public Rectangle2D.Float getRectBounds() {
        return rectBounds;
    }

    public Object getParentObject() {
        return parentObject;
    }

    public boolean isCanSelectInProtect() {
        return canSelectInProtect;
    }

    public void setIsDefaultName(boolean flag) {
        this.isDefaultName = flag;
    }

    public int getLinkRow() {
        return linkRow;
    }

    public void setStartEnd(float startX, float startY, float endX, float endY) {
        // Stores exactly what the five-argument overload stores; either can be used to place a
        // line-like object by its two end points.
        this.x = (int) startX;
        this.y = (int) startY;
        this.x2 = (int) endX;
        this.y2 = (int) endY;
        this.width = this.x2 - this.x;
        this.height = this.y2 - this.y;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public void dispose() {
    }

    public void setCommentPointChange(boolean flag) {
        this.commentPointChange = flag;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getLineAttRow() {
        return lineAttRow;
    }

    public int getLineAttLib() {
        return lineAttLib;
    }

    public boolean isChartType() {
        return chartType;
    }

    public boolean isNullType() {
        return nullType;
    }

    public int getHyperLinkPointer() {
        return hyperLinkPointer;
    }

    public void setHyperLinkByPointer(Object value) {
    }

    public void setPaintBorder(boolean flag) {
        this.paintBorder = flag;
    }

    public int[] getAnimationPathByPointer() {
        return animationPathByPointer;
    }

    public ISolidObject getAnimationPath(int n) {
        // The int is boxed and wrapped in a one-element list so it equals the key built by
        // putAnimationPath for the same number; null when nothing was recorded.
        return animationPathByKey.get(Arrays.asList((Object) n));
    }

    public void setXY(Object x, Object y) {
        this.x = ((Number) x).intValue();
        this.y = ((Number) y).intValue();
    }

    public Object getRotateAngle() {
        return rotateAngle;
    }

    public void setShowBoundsChanged(boolean flag) {
        this.showBoundsChanged = flag;
    }

    /** The object's bounds: those set for it, else its position and size. */
    public Rectangle2D.Float getRectBounds(boolean flag) {
        // The stored rectangle is returned itself, not a copy, so a caller that changes it changes
        // this object's bounds.
        if (rectBounds != null) {
            return rectBounds;
        }
        // Without set bounds, the double-precision connector bounds are narrowed to float.
        Rectangle2D b = getConnectorBounds();
        return new Rectangle2D.Float((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
    }

    public Object getViewRotateAngle() {
        return viewRotateAngle;
    }

    public int getPlugID() {
        return plugID;
    }

    public int getNodeType() {
        return nodeType;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void clearLocationPoint() {
    }

    public boolean isEditing() {
        return editing;
    }

    public int getLinkCol() {
        return linkCol;
    }

    public void setLinkRow(int n) {
        this.linkRow = n;
    }

    public SolidContentInterface getLinkData() {
        return linkData;
    }

    public void setObjectType(int n) {
        this.objectType = n;
    }

    public void setLinkData(SolidContentInterface solidContentInterface) {
        this.linkData = solidContentInterface;
    }

    public Object getGroup() {
        return null;
    }

    public void setName(String text) {
        this.name = text;
    }

    public ISolidObject[] getCurrentObjects() {
        return currentObjects;
    }

    public LineBreakMark getHyperLinkByPointer() {
        return hyperLinkByPointer;
    }

    /** The object's bounds in model units. */
    public Rectangle2D getConnectorBounds() {
        // A positive width wins; otherwise the end point decides. For example, setStartEnd(10, 0,
        // 30, 40) sets width 20, and a later setSize(0, 40) sets width 0, so w here becomes x2 - x
        // = 20. A negative width from setStartEnd also fails the test and gives the same negative
        // x2 - x.
        double w = width > 0 ? width : x2 - x;
        double h = height > 0 ? height : y2 - y;
        return new Rectangle2D.Double(x, y, w, h);
    }

    public void removeAllConnector() {
    }

    public void setStartRow(int n) {
        this.startRow = n;
    }

    public void setStartColumn(int n) {
        this.startColumn = n;
    }

    public void setEndRow(int n) {
        this.endRow = n;
    }

    public void setEndColumn(int n) {
        this.endColumn = n;
    }

    /** The bounds the object shows at: its position and size. */
    public Rectangle2D getShowBounds(int n) {
        // Gives the connector bounds whatever n is, so the shown bounds always follow position,
        // size and end point.
        return getConnectorBounds();
    }

    public void moveByValue(Object value1, Object value2, Object value3, Object value4, int n) {
    }

    public void clearOrganizeInfo() {
    }

    public boolean isMasterHolder() {
        return isMasterHolder;
    }

    public void setIsMasterHolder(boolean flag) {
        this.isMasterHolder = flag;
    }

    public void setLayoutType(byte b) {
        this.layoutType = b;
    }

    public boolean isOrganization() {
        return organization;
    }

    public void setPositionLock(int n) {
        this.positionLock = n;
    }

    public void setSizeLock(int n) {
        this.sizeLock = n;
    }

    public void setContentLock(int n) {
        this.contentLock = n;
    }

    public Enumeration getConnector() {
        return connector;
    }

    public void justSave(Object storage, Object owner, int index, int offset, boolean compress, int flags) {
    }

    public int getObjectKind(TextObject textObject) {
        // Unboxes the recorded kind; a text object that was never recorded gives 0.
        Integer found = objectKindByKey.get(Arrays.asList((Object) textObject));
        return found == null ? 0 : found;
    }

    public void setTextAttLib(Object value) {
        this.textAttLib = value;
    }

    /** Records the answer {@link #getAnimationPath} gives for these arguments. */
    public void putAnimationPath(int n, ISolidObject iSolidObject) {
        // A later call with the same n replaces the earlier object.
        animationPathByKey.put(Arrays.asList((Object) n), iSolidObject);
    }

    /** Records the answer {@link #getObjectKind} gives for these arguments. */
    public void putObjectKind(TextObject textObject, int n) {
        // A later call for an equal text object replaces the earlier kind.
        objectKindByKey.put(Arrays.asList((Object) textObject), n);
    }
}
