/*
 * Embeds a rectangular cell range from one sheet of a workbook as an object inside another cell,
 * and measures and paints that range as a picture. The workbook is found by document name through
 * the context's document manager, either in the constructors, lazily in getSheetModel and paint,
 * or in adjustAfterOpen; resolving it is normally followed by addLink, and dispose, relink and
 * onTargetChanged call removeLink on the workbook being left. Display options such as borders,
 * spacing ratios, alignment and three flag bits live in a packed attribute array read and written
 * through ValueUtil under numeric keys. Sizes are built from the range's column widths and row
 * heights plus paddings, wrap and frozen-pane additions, and cached per zoom until clearCaches
 * resets the markers whenever a layout input changes. saveName, restoreName and adjustAfterOpen
 * swap the stored name with an empty string when the link points at its own document.
 */
package app.doors.obj;

import app.persist.DataStream;
import app.model.sheet.AttrEvent;
import app.model.sheet.AttrListener;
import emo.sheet.Cell;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.Linkable;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.core.text.model.TextDocument;
import app.formula.FormulaWriter;
import app.sheet.layout.CellUtil;
import app.sheet.layout.SheetLayoutUtils;
import app.sheet.link.RowUtil;
import emo.system.link.core.SourceLink;
import app.sheet.paint.CellPainter;
import app.border.PrintPreview;
import app.formula2.ReferenceInput;
import app.input.SheetView;
import app.ss.util.ValueUtil;
import app.ss.util.format.CellLookup;

import app.query.data.attr.AttrArrays;
import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import app.graphics.group.EmbeddedObject;
import emo.doors.FontConstants;
import emo.doors.OpenAdjustable;
import emo.doors.address.CellAddress;
import emo.doors.typeregistry.ByteCodec;
import emo.doors.io.ByteCollector;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;
import emo.system.link.source.LinkSaver;
import emo.system.link.source.LinkSource;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * 单元格区域链接对象。
 * 单元格区域链接对象是嵌入单元格中的数据对象；它引用当前文档中或其它文档中的一个单元格区域，
 * 将所引用区域显示在电子表格中。
 */
public class LinkCell implements CellAttribute, EmbeddedObject, Linkable, OpenAdjustable,
                                        Disposable, SolidContentInterface, AttrListener, ChartCellContent {
    // The text and look of the link as the HYPERLINK function sets them.
    private String displayText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    private String screenTip;

    public String getScreenTip() {
        return screenTip;
    }

    public void setScreenTip(String screenTip) {
        this.screenTip = screenTip;
    }

    private String fontName;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    private float fontSize;

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    private java.awt.Color fontColor;

    public java.awt.Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(java.awt.Color fontColor) {
        this.fontColor = fontColor;
    }

    private boolean bold;

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    private boolean italic;

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    private int underline;

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    private boolean strikeout;

    public boolean getStrikeout() {
        return strikeout;
    }

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    private int horizontalAlignment;

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    private int verticalAlignment;

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }


    /**
     * 存放单元格区域链接对象的各种属性。
     */
    private short[] attributes;

    /**
     * 对象正在被引用的文件名。
     * 对象所在的文档是通过此名称找到的。
     */
    private String   linkName;

    /**
     * 对象所引用的sheet索引。
     */
    private int      sheetIndex   = -1;
    /**
     * 对象正在引用的单元格区域，开始行。
     */
    private int      startRow     = -1;
    /**
     * 对象正在引用的单元格区域，开始列。
     */
    private int      startCol     = -1;
    /**
     * 对象正在引用的单元格区域，结束行。
     */
    private int      endRow       = -1;
    /**
     * 对象正在引用的单元格区域，结束列。
     */
    private int      endCol       = -1;

    /**
     * When true, relink removes the object from its old workbook's link list and adds it to the
     * new one; the constructor taking only a sheet index, and initFrom, switch it off, so relink
     * then only replaces the workbook reference.
     */
    private transient boolean   autoLink    = true;
    /**
     * Turned on by the same two paths that switch autoLink off; the shown code only reads it back
     * through isLocked.
     */
    private transient boolean   locked;
    /**
     * Resolved workbook holding the referenced range; null until it is found by linkName.
     * getSheetModel then picks the sheet inside it by sheetIndex.
     */
    private transient Workbook sheet;
    /**
     * 上下文。
     */
    private transient AppContext context;

    /**
     * 顺序号。
     */
    private transient int       order;
    /**
     * 是否为简单模式。
     */
    private transient boolean   simpleMode;
    /**
     * 数据。
     * 区域的数据，二维数组。
     */
    private transient char[][]  content;
    /**
     * 冻结起始行。
     */
    private transient int frozenStart = -1;
    /**
     * 冻结结束行。
     */
    private transient int frozenEnd = -1;
    /**
     * 冻结起始列。
     */
    private transient int secondStart = -1;
    /**
     * 冻结结束列。
     */
    private transient int secondEnd = -1;
    /**
     * 是否自动换行。
     */
    private transient boolean   wrapText;
    /**
     * 是否为打印比例而设置的。
     */
    private transient boolean printing;

    /**
     * 缓存的宽度。
     */
    private transient int cachedWidth = 10;
    /**
     * 缓存的高度。
     */
    private transient int cachedHeight = 10;
    /**
     * 缩放时，计算得到的宽度。
     */
    private transient float zoomedWidth = 10;
    /**
     * 缩放时，计算得到的高度。
     */
    private transient float zoomedHeight = 10;
    /**
     * 100%缩放比例时，计算得到的宽度。
     */
    private transient float baseWidth = 10;
    /**
     * 100%缩放比例时，计算得到的高度。
     */
    private transient float baseHeight = 10;
    /**
     * 高度或宽度的缩放比例。
     */
    private transient float heightZoom = 0, widthZoom = 0;
    /**
     * 用来标识设置尺寸时的缩放比例。
     */
    private transient float heightBaseFlag = 0, widthBaseFlag = 0;
    /**
     * 界面坐标中的上移值。
     */
    private transient int cachedOffsetA = -1;
    /**
     * 界面坐标中的左移值。
     */
    private transient int cachedOffsetB = -1;
    /**
     * 行方向的缓存键。
     */
    private transient int cachedRowKey = -1;
    /**
     * 列方向的缓存键。
     */
    private transient int cachedColKey = -1;
    /**
     * 缓存的首行。
     */
    private transient int cachedFirstRow = -1;
    /**
     * 缓存的末行。
     */
    private transient int cachedLastRow = -1;
    /**
     * 缓存的首列。
     */
    private transient int cachedFirstCol = -1;
    /**
     * 缓存的末列。
     */
    private transient int cachedLastCol = -1;
    /**
     * LinkCell的缓存顺序号。
     */
    private transient int cachedOrder = -1;
    
    /**
     * 数据源链接。
     */
    private transient SourceLink sourceLink;
    
	/**
	 * 是否正在批量设置属性；为真时不清除缓存。
	 */
	private transient boolean updating;

    /**
     * 对应的图形对象。
     */
    private transient ISolidObject solidObject;

    /**
     * 默认构造函数。
     */
    public LinkCell() {}

    /**
     * 构造函数
     *@param context : 上下文。
     *@param linkName : 目标文档名。
     *@param sheetIndex : 目标sheet索引。
     *@param startRow : 区域开始行。
     *@param startCol : 区域开始列。
     *@param endRow : 区域结束行。
     *@param endCol : 区域结束列。
     */
    public LinkCell(AppContext context, String linkName, int sheetIndex, int startRow, int startCol,
            int endRow, int endCol) {
        // The range is stored before the lookup so the object is complete when addLink hands it to
        // the workbook; if no open document has this name, sheet stays null and getSheetModel or
        // paint retries the lookup later.
        this.linkName = linkName;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.context = context;
        DocumentModel doc = context.getDocumentManager().findDocument(linkName);
        if (doc != null) {
            sheet = doc.getWorkbook();
        }
        if (sheet != null) {
            sheet.addLink(this);
        }
    }

    /**
     * 另一个构造函数
     *@param context : 上下文。
     *@param sheetIndex : 目标sheet索引。
     *@param startRow : 区域开始行。
     *@param startCol : 区域开始列。
     *@param endRow : 区域结束行。
     *@param endCol : 区域结束列。
     */
    public LinkCell(AppContext context, int sheetIndex, int startRow, int startCol, int endRow, int endCol ) {
        // Builds a link with no document name and no workbook, marked locked and movable; with
        // autoLink off, a later relink only swaps the workbook reference, as initFrom relies on.
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        
		setLocked(true);
		setMovable(true);
		autoLink = false;
        
        this.context = context;
    }

    /**
     * 仅接收一个上下文作参数的构造函数。
     *@param context : 上下文。
     */
    public LinkCell(AppContext context) {
        // Every range field stays at -1 and no workbook is attached; copyFor starts from this and
        // fills the fields directly.
        this.context = context;
    }
    
    /**
     * 构造函数。
     * @param context : 上下文。
     * @param addr : 链接单元格区域的地址。
     */
    public LinkCell(AppContext context, CellAddress addr) {
    	// Delegates with no borders, not resizable, movable, all spacing ratios 1 (stored as 100),
    	// alignment 0 and selectable.
    	this(context, addr, 0, 0, 0, 0, false, true, 1, 1, 1, 0, true);
    }
    
    /**
     * 含参数的构造函数。
     * @param context : 上下文。
     * @param addr : 链接单元格区域的地址。
     * @param leftBorder : 左边界。
     * @param rightBorder : 右边界。
     * @param topBorder : 上边界。
     * @param bottomBorder : 下边界。
     * @param resizable : 是否可改变大小。
     * @param movable : 是否可移动位置。
     * @param topSpacing : 上间距比例。
     * @param leftSpacing : 左间距比例。
     * @param rightSpacing : 右间距比例。
     * @param alignment : 对齐模式。
     * @param selectable : 是否可选中。
     */
    public LinkCell(AppContext context, CellAddress addr, int leftBorder, int rightBorder,
    		int topBorder, int bottomBorder, boolean resizable, boolean movable, float topSpacing, 
    		float leftSpacing, float rightSpacing, int alignment, boolean selectable) {
		// The path and file name are joined with no separator added, so any separator has to come
		// from the path itself; without a path the bare file name is the link name.
		if ( addr.getPath() != null ) {
			linkName = addr.getPath().concat( addr.getFileName() );
		} else {
			linkName = addr.getFileName();
		}

		this.context = context;
		// The document lookup runs before the range fields are copied, but addLink only runs once
		// all of them are set.
		DocumentModel doc = context.getDocumentManager().findDocument(linkName);
		if (doc != null) {
			sheet = doc.getWorkbook();
		}
		sheetIndex = addr.getSheetIndex(context);
		startRow = addr.getStartRow();
		startCol = addr.getStartCol();
		endRow = addr.getEndRow();
		endCol = addr.getEndCol();

		if (sheet != null) {
			sheet.addLink(this);
		}
		// Each setter clamps or encodes its value into the attribute array and clears the size
		// caches; the spacing floats are stored as whole hundredths.
		setLeftBorder(leftBorder);
		setRightBorder(rightBorder);
		setTopBorder(topBorder);
		setBottomBorder(bottomBorder);
		setResizable(resizable);
		setMovable(movable);
		setTopSpacing(topSpacing);
		setLeftSpacing(leftSpacing);
		setRightSpacing(rightSpacing);
		setAlignment(alignment);
		setSelectable(selectable);
    }

    /**
     * Shallow copy through Object.clone: the copy's size caches are reset so it recomputes, the
     * attribute array is duplicated so later edits are not shared, and the copy registers with the
     * same workbook as a separate link. Any exception, including CloneNotSupportedException, makes
     * this return null.
     */
    @Override
    public Object clone() {
        try {
            LinkCell link = (LinkCell)super.clone();
            link.clearCaches();
            link.attributes = attributes == null ? null : attributes.clone();
            if (link.sheet != null) {
                link.sheet.addLink(link);
            }
            return link;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copy used when cell data moves between CellData stores: the attributes go through
     * AttrArrays.copy with the source and target data and target column, and the copy registers
     * only when the workbook is still attached to a book. Any exception returns null.
     */
    public CellAttribute clone(CellData src, int srcRow, CellData targ, int targRow, int targCol) {
        try {
            LinkCell link = (LinkCell)super.clone();
            link.attributes = AttrArrays.copy(attributes, src, targ, targCol);
            link.clearCaches();
            if (link.sheet != null && link.sheet.getBook() != null) {
                link.sheet.addLink(link);
            }
            return link;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always null; the range is held in the separate sheet index and row and column fields
     * instead.
     */
    public CellAddress getAddress() {
    	return null;
    }
    
    /**
     * Border getters read the packed attribute and fall back to 0 whenever ValueUtil.isValid
     * rejects the stored value.
     */
    public int getLeftBorder() {
        int value = getAttribute(0x3F7D);
        return ValueUtil.isValid(value) ? value : 0; // 缺省无边界
    }

    public int getRightBorder() {
        int value = getAttribute(0x3F7C);
        return ValueUtil.isValid(value) ? value : 0; // 缺省无边界
    }

    public int getTopBorder() {
        int value = getAttribute(0x3F7E);
        return ValueUtil.isValid(value) ? value : 0; // 缺省无边界
    }

    public int getBottomBorder() {
        int value = getAttribute(0x3F7F);
        return ValueUtil.isValid(value) ? value : 0; // 缺省无边界
    }

    /**
     * Spacing is stored as an int in hundredths, so a stored 150 reads back as 1.5; a value
     * rejected by ValueUtil.isValid gives the ratio 1.
     */
    public float getLeftSpacing() {
        int value = getAttribute(0x3F81);
        return ValueUtil.isValid(value) ? value / 100f : 1; // 缺省为1
    }

    public float getRightSpacing() {
        int value = getAttribute(0x3F82);
        return ValueUtil.isValid(value) ? value / 100f : 1; // 缺省为1
    }

    /**
     * 取得是否为简单模式。
     */
    public boolean isSimpleMode() {
        return simpleMode;
    }

    /**
     * 取得内容数据。
     */
    public char[][] getContent() {
        return content;
    }

    public float getTopSpacing() {
        int value = getAttribute(0x3F83);
        return ValueUtil.isValid(value) ? value / 100f : 1; // 缺省为1
    }

    /**
     * Alignments 1 and 3 make calcWidth, calcHeight and their pixel versions take the range-size
     * branch instead of the other one.
     */
    public int getAlignment() {
        int value = getAttribute(0x3F80);
        return ValueUtil.isValid(value) ? value : 0; // 缺省为0
    }

    /**
     * Left and right borders are clamped to 0..2, so 5 is stored as 2 and -1 as 0.
     */
    public void setLeftBorder(int value) {
        if (value < 0) {
            value = 0; // 缺省无边界
        } else if (value > 2) {
            value = 2;
        }
        setAttribute(0x3F7D, value);
        clearCaches();
    }

    public void setRightBorder(int value) {
        if (value < 0) {
            value = 0; // 缺省无边界
        } else if (value > 2) {
            value = 2;
        }
        setAttribute(0x3F7C, value);
        clearCaches();
    }

    /**
     * Top and bottom borders are only floored at 0; unlike left and right there is no upper bound.
     */
    public void setTopBorder(int value) {
        if (value < 0) {
            value = 0;
        }
        setAttribute(0x3F7E, value);
        clearCaches();
    }

    public void setBottomBorder(int value) {
        if (value < 0) {
            value = 0;
        }
        setAttribute(0x3F7F, value);
        clearCaches();
    }

    /**
     * The flags attribute packs three bits: 0x4 resizable, 0x2 movable, 0x1 selectable. When the
     * attribute is rejected by isValid, resizable and movable read false and selectable reads
     * true.
     */
    public boolean isResizable() {
        int value = getAttribute(0x3F7B);
        if (ValueUtil.isValid(value)) {
            int bit = value & 0x00000004;
            return bit != 0;
        }
        return false; // 缺省不可调整大小
    }

    /**
     * A rejected prior value counts as 0 before the bit changes. Clearing ANDs with 0xFB, keeping
     * the other low-byte bits, so 0x07 becomes 0x03.
     */
    public void setResizable(boolean value) {
        int oldValue = getAttribute(0x3F7B);
        if (!ValueUtil.isValid(oldValue)) {
            oldValue = 0;
        }
        int newValue;
        if (value) {
            newValue = oldValue | 0x00000004;
        } else {
            newValue = oldValue & 0xFB;
        }
        setAttribute(0x3F7B, newValue);
        clearCaches();
    }

    public boolean isMovable() {
        int value = getAttribute(0x3F7B);
        if (ValueUtil.isValid(value)) {
            int bit = value & 0x00000002;
            return bit != 0;
        }
        return false; // 缺省不支持移动
    }

    /**
     * Same scheme on bit 0x2: setting turns 0x01 into 0x03, clearing turns 0x07 into 0x05.
     */
    public void setMovable(boolean value) {
        int oldValue = getAttribute(0x3F7B);
        if (!ValueUtil.isValid(oldValue)) {
            oldValue = 0;
        }
        int newValue;
        if (value) {
            newValue = oldValue | 0x00000002;
        } else {
            newValue = oldValue & 0xFD;
        }
        setAttribute(0x3F7B, newValue);
        clearCaches();
    }

    /**
     * Rounded to the nearest hundredth, so 1.5 is stored as 150 and 0.333 as (int)(33.3 + 0.5) =
     * 33.
     */
    public void setTopSpacing(float value) {
        setAttribute(0x3F83, (int)(value * 100 + 0.5));
        clearCaches();
    }

    public void setLeftSpacing(float value) {
        setAttribute(0x3F81, (int)(value * 100 + 0.5));
        clearCaches();
    }

    public void setRightSpacing(float value) {
        setAttribute(0x3F82, (int)(value * 100 + 0.5));
        clearCaches();
    }

    /**
     * Alignment is clamped to 0..3, so 7 is stored as 3.
     */
    public void setAlignment(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > 3) {
            value = 3;
        }
        setAttribute(0x3F80, value);
        clearCaches();
    }

    public boolean isSelectable() {
        int value = getAttribute(0x3F7B);
        if (ValueUtil.isValid(value)) {
            int bit = value & 0x00000001;
            return bit != 0;
        }
        return true; // 缺省可以被选中
    }

    /**
     * Same scheme on bit 0x1: clearing turns 0x07 into 0x06.
     */
    public void setSelectable(boolean value) {
        int oldValue = getAttribute(0x3F7B);
        if (!ValueUtil.isValid(oldValue)) {
            oldValue = 0;
        }
        int newValue;
        if (value) {
            newValue = oldValue | 0x00000001;
        } else {
            newValue = oldValue & 0xFE;
        }
        setAttribute(0x3F7B, newValue);
    }

    /**
     * Once the workbook is resolved and still has a book, its current name wins over the stored
     * linkName, so a renamed target shows its new name without linkName being updated.
     */
    public String getLinkName() {
        return sheet != null && sheet.getBook() != null ? sheet.getName() : linkName;
    }

    /**
     * 按新的文件名重新链接。
     *@param linkName
     */
    public void relink(AppContext context, String linkName) {
        // The stored name changes even if no document matches, in which case sheet becomes null.
        // With autoLink on, the object leaves the old workbook's list before joining the new one,
        // so it is not left registered with both.
        this.linkName = linkName;
        DocumentModel doc = context.getDocumentManager().findDocument(this.linkName);
        if (autoLink && sheet != null) {
            sheet.removeLink(this);
        }
        sheet = doc != null ? doc.getWorkbook() : null;
        if (autoLink && sheet != null) {
            sheet.addLink(this);
        }
        clearCaches();
    }

    /**
     * 取得链接的目标文件名。
     */
    public String getTargetName() {
        // Unlike getLinkName, this gives null until the workbook is resolved and has no fallback
        // to linkName.
        return sheet != null ? sheet.getName() : null;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
        clearCaches();
    }

    public int getStartRow() {
        return startRow;
    }

    /**
     * Each range setter clears the caches because the cached sizes were computed from the previous
     * bounds.
     */
    public void setStartRow(int startRow) {
        this.startRow = startRow;
        clearCaches();
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
        clearCaches();
    }

    public int getStartCol() {
        return startCol;
    }

    public void setStartCol(int startCol) {
        this.startCol = startCol;
        clearCaches();
    }

    public int getEndCol() {
        return endCol;
    }

    public void setEndCol(int endCol) {
        this.endCol = endCol;
        clearCaches();
    }

    /**
     * Stored in the same packed array; getStyleId returns the raw stored value without the isValid
     * check the other getters use.
     */
    public void setStyleId(int value) {
        setAttribute(0x7FBE, value);
        clearCaches();
    }

    public int getStyleId() {
        return getAttribute(0x7FBE);
    }

    /**
     * 取得所链接的sheet模型。
     * 如果尚未链接，则按链接名查找文档并注册链接。
     */
    public SheetModel getSheetModel() {
        // Lazily resolves the workbook by linkName and registers the link once, so later calls
        // skip the lookup. It returns null when no open document matches, which the size methods
        // below answer with a cached value or -1.
        if (sheet == null) {
            DocumentModel doc = context.getDocumentManager().findDocument(linkName);
            sheet = doc == null ? null : doc.getWorkbook();
            if (sheet == null) {
                return null;
            }
            sheet.addLink(this);
        }
        return sheet.getSheet(sheetIndex);
    }

    /**
     * Float width of the range at the given zoom. Fixed-size sheets return the view width times
     * zoom, rounded, minus 3. Otherwise two cache slots are used: baseWidth for zoom 1, with
     * widthBaseFlag set to 1, and zoomedWidth for the last zoom other than 1, with widthZoom
     * holding it. A recalculation happens only when the needed slot is empty or holds another
     * zoom; after clearCaches, computeWidth(2) fills zoomedWidth, and a second computeWidth(2)
     * returns it without touching the sheet.
     */
    public float computeWidth(float zoom){
    	SheetModel sheet = getSheetModel();
		if (sheet == null) {
			return cachedWidth;
		}
		else if (sheet.isFixedSize()) {
			return this.sheet == null ? 0 : (int) (this.sheet
					.getSheet(sheetIndex).getViewSize().getWidth() * zoom + 0.5) - 3;
		}
		// 只在缩放比例变化或缓存失效时重新计算
		if (widthBaseFlag == 0 && zoom == 1 || widthZoom == 0 && zoom != 1
				|| widthZoom != zoom && zoom != 1) {
			// Marks which slot this pass fills, so the next call with the same zoom is a cache
			// hit.
			if (zoom != 1) {
				widthZoom = zoom;
			} else {
				widthBaseFlag = zoom;
			}
			// 1、列宽
			float width = SheetLayoutUtils.getColumnsWidth(sheet, startRow,
					startCol, endRow, endCol, zoom);
			int hiddenS = 0;
			int hiddenE = 0;
			if (wrapText) {
				// With wrapText, the sheet's default row height at this zoom is added to the
				// width.
				width += SheetLayoutUtils.getDefaultRowHeight(sheet, zoom);
			}
			int i, j;
        // 2、移动位置
	        if ( frozenStart >= 0 && frozenStart < startRow ) { // 存在冻结区域
	        	// Frozen rows above the range add the widths of columns 0 through the sheet's last
	        	// column, capped at 16383, over rows frozenStart..min(frozenEnd, startRow).
	        	int endC = sheet.getLastColumn();
	        	if ( endC > 16383 ) { // 错误预防
	        		endC = 16383;
	        	}
	        	width += SheetLayoutUtils.getColumnsWidth(sheet, frozenStart, 0, Math.min(frozenEnd, startRow), endC, zoom);
	        	// The left padding is measured at the first visible row from frozenStart; the scan
	        	// also stops at FontConstants.ROW_LIMIT.
	        	i = frozenStart; // 索引
	        	while ( sheet.isRowHidden(i) && i < FontConstants.ROW_LIMIT ) {
	        		i++; // 隐藏行，多往后找
	        	}
	        	j = Math.round(SheetLayoutUtils.getLeftPadding(sheet, startCol, endCol, i));
	        }else {
	            // Without frozen rows, the first visible row at or after startRow decides the left
	            // padding, since hidden rows take no space.
	            i = startRow;
	            while ( sheet.isRowHidden(i) && i < FontConstants.ROW_LIMIT ){
	                i++; // 隐藏行，不显示，不占位置
	            }
	            j = Math.round(SheetLayoutUtils.getLeftPadding(sheet, startCol, endCol, i));
	        }
	        
	        // The right padding is taken at endRow as is, without skipping hidden rows.
	        int k = Math.round(SheetLayoutUtils.getRightPadding(sheet, startCol, endCol, endRow));
			if ( zoom != 1 ) {
				// Fills the slot chosen above; the unrounded float sum is what later hits return.
				zoomedWidth = width + j + k;
			} else {
				baseWidth = width + j + k;
			}

			// cachedWidth keeps a rounded int of the latest result, for example 120.6 becomes 121;
			// it is returned when the sheet cannot be resolved.
			cachedWidth = (int) (width + j + k + 0.5);
		}

        // widthBaseFlag is 1 only after a zoom 1 pass, so zoom 1 reads baseWidth and any other
        // zoom reads zoomedWidth.
        if ( zoom == widthBaseFlag ) { // 无缩放因子，或是存了基础宽度
            return baseWidth;
        }
        return zoomedWidth;
    }

    /**
     * Integer counterpart of computeWidth built on ValueUtil.rangeWidth. It recalculates on every
     * call, keeps no per-zoom slot, and overwrites cachedWidth with the result.
     */
    public int computeWidthPx(float zoom) {
    	SheetModel sheet = getSheetModel();
		if (sheet == null) {
			return cachedWidth;
		}
		else if (sheet.isFixedSize()) {
			return this.sheet == null ? 0 : (int) (this.sheet
					.getSheet(sheetIndex).getViewSize().getWidth() * zoom + 0.5) - 3;
		}
		// 1、列宽
		int width = ValueUtil.rangeWidth(sheet, startRow, startCol,
				endRow, endCol, zoom);
		int hiddenS = 0;
		int hiddenE = 0;
		if (wrapText) {
			width += SheetLayoutUtils.getDefaultRowHeight(sheet, zoom);
		}
		int i, j;
        // 2、移动位置
	        if ( frozenStart >= 0 && frozenStart < startRow ) { // 存在冻结区域
	        	int endC = sheet.getLastColumn();
	        	if ( endC > 16383 ) { // 错误预防
	        		endC = 16383;
	        	}
	        	// Adds the same frozen-row span as computeWidth, here in integer pixels.
	        	width += ValueUtil.rangeWidth(sheet, frozenStart, 0, Math.min(frozenEnd, startRow), endC, zoom);
	        	i = frozenStart; // 索引
	        	while ( sheet.isRowHidden(i) && i < FontConstants.ROW_LIMIT ) {
	        		i++; // 隐藏行，多往后找
	        	}
	        	j = Math.round(SheetLayoutUtils.getLeftPadding(sheet, startCol, endCol, i));
	        }else {
	            i = startRow;
	            while ( sheet.isRowHidden(i) && i < FontConstants.ROW_LIMIT ){
	                i++; // 隐藏行，不显示，不占位置
	            }
	            j = Math.round(SheetLayoutUtils.getLeftPadding(sheet, startCol, endCol, i));
	        }
	        
	        int k = Math.round(SheetLayoutUtils.getRightPadding(sheet, startCol, endCol, endRow));
	        // All parts are already ints, so the sum is stored and returned without further
	        // rounding.
	        width = width + j + k;
			cachedWidth = width;
        return cachedWidth;
    }

    /**
     * Mirror of computeWidth for height: the range's row heights, frozen columns left of the range
     * through secondStart and secondEnd, top padding at the first visible column and bottom
     * padding at endCol, cached in baseHeight or zoomedHeight under heightBaseFlag and heightZoom.
     */
    public float computeHeight(float zoom){
        SheetModel sheet = getSheetModel();
        
        if (sheet == null) {
            return cachedHeight;
        } else if ( sheet.isFixedSize() ) {
            return this.sheet == null ? 0 : (int)(this.sheet.getSheet( this.sheetIndex ).getViewSize().getHeight() * zoom + 0.5) - 3;
        }
        // 只在缩放比例变化或缓存失效时重新计算
        if (heightBaseFlag == 0 && zoom == 1 || heightZoom == 0 && zoom != 1
				|| heightZoom != zoom && zoom != 1) {
			if (zoom != 1) {
				heightZoom = zoom;
			} else {
				heightBaseFlag = zoom;
			}

			// 1、行高
			float height = SheetLayoutUtils.getRowsHeight(sheet, startRow,
					startCol, endRow, endCol, zoom);
			int hiddenS = 0;
			int hiddenE = 0;
			if (wrapText) {
				// With wrapText, the exact row header width for endRow at this zoom is added to
				// the height.
				height += SheetLayoutUtils.getRowHeaderWidthExact(sheet, endRow, zoom);
			}

			int i, j;
			// 2、移动位置
			if (secondStart >= 0 && secondStart < startCol) { // 存在冻结区域
				// Frozen columns left of the range add row heights over rows 0 through the last
				// row, capped at 1048575, and columns secondStart..min(secondEnd, startCol).
				int endR = sheet.getLastRow();
				if (endR > 1048575) { // 错误预防
					endR = 1048575;
				}
				height += SheetLayoutUtils.getRowsHeight(sheet, 0, secondStart,
						endR, Math.min(secondEnd, startCol), zoom);
				i = secondStart; // 索引
				// The first visible column from secondStart, bounded by
				// FontConstants.COLUMN_LIMIT, decides the top padding.
				while (sheet.isColumnHidden(i) && i < FontConstants.COLUMN_LIMIT) {
					i++; // 隐藏列，多往后找
				}
				j = Math.round(SheetLayoutUtils.getTopPadding(sheet, startRow, endRow,
						i));
			} else {
				i = startCol;
				while (sheet.isColumnHidden(i) && i < FontConstants.COLUMN_LIMIT) {
					i++; // 隐藏列，不显示，不占位置
				}
				j = Math.round(SheetLayoutUtils.getTopPadding(sheet, startRow, endRow, i));
			}
			
			// Bottom padding is taken at endCol without skipping hidden columns.
			int k = Math.round(SheetLayoutUtils.getBottomPadding(sheet, startRow, endRow, endCol));
			
			if (zoom != 1) {
				zoomedHeight = height + j + k;
			} else {
				baseHeight = height + j + k;
			}

			// Rounded copy of the latest height, returned when the sheet cannot be resolved.
			cachedHeight = (int) (height + j + k + 0.5);
		}

        // heightBaseFlag is 1 only after a zoom 1 pass, so zoom 1 reads baseHeight and other zooms
        // read zoomedHeight.
        if ( zoom == heightBaseFlag ) { // 无缩放因子，或是存了基础高度
            return baseHeight;
        }
        
        return zoomedHeight;
    }

    /**
     * Integer counterpart of computeHeight using ValueUtil.rangeHeight; it recalculates every call
     * and overwrites cachedHeight.
     */
    public int computeHeightPx(float zoom) {
        SheetModel sheet = getSheetModel();
        
        if (sheet == null) {
            return cachedHeight;
        } else if ( sheet.isFixedSize() ) {
            return this.sheet == null ? 0 : (int)(this.sheet.getSheet( this.sheetIndex ).getViewSize().getHeight() * zoom + 0.5) - 3;
        }
        // 1、行高
        
        int height = ValueUtil.rangeHeight(sheet, startRow, startCol,
				endRow, endCol, zoom);
			int hiddenS = 0;
			int hiddenE = 0;
			if (wrapText) {
				height += SheetLayoutUtils.getRowHeaderWidthExact(sheet, endRow, zoom);
			}
			int i, j;
			// 2、移动位置
			if (secondStart >= 0 && secondStart < startCol) { // 存在冻结区域
				int endR = sheet.getLastRow();
				if (endR > 1048575) { // 错误预防
					endR = 1048575;
				}
				height += ValueUtil
						.rangeHeight(sheet, 0, secondStart, endR, Math
								.min(secondEnd, startCol), zoom);
				i = secondStart; // 索引
				while (sheet.isColumnHidden(i) && i < FontConstants.COLUMN_LIMIT) {
					i++; // 隐藏列，多往后找
				}
				j = Math.round(SheetLayoutUtils.getTopPadding(sheet, startRow, endRow,
						i));
			} else {
				i = startCol;
				while (sheet.isColumnHidden(i) && i < FontConstants.COLUMN_LIMIT) {
					i++; // 隐藏列，不显示，不占位置
				}
				j = Math.round(SheetLayoutUtils.getTopPadding(sheet, startRow, endRow, i));
			}
			
			int k = Math.round(SheetLayoutUtils.getBottomPadding(sheet, startRow, endRow, endCol));
	        
			height = height + j + k;
			cachedHeight = height;

        return cachedHeight;
    }

    /**
     * 计算区域宽度，sheet不存在时返回-1。
     */
    public float measureWidth( float zoom ) {
        // Raw column widths of the range only: no paddings, wrap or frozen additions, and no cache
        // is read or written.
        SheetModel sheet = getSheetModel();
        if ( sheet == null ) {
            return -1;
        }
        
        return SheetLayoutUtils.getColumnsWidth(sheet, startRow, startCol, endRow, endCol, zoom);
    }

    /**
     * 计算区域高度，sheet不存在时返回-1。
     */
    public float measureHeight( float zoom ) {
        // Raw row heights of the range only, with the same -1 result when the sheet is missing.
        SheetModel sheet = getSheetModel();
        if ( sheet == null ) {
            return -1;
        }
        
        return SheetLayoutUtils.getRowsHeight(sheet, startRow, startCol, endRow, endCol, zoom);
    }

    /**
     * 取得冻结列区域带来的偏移量，sheet不存在时返回-1。
     */
    public int getSplitOffset( float zoom ) {
        // Unlike computeHeight, the frozen columns end at startCol - 1, so secondStart 0,
        // secondEnd 5 and startCol 3 cover columns 0..2. The result is rounded to an int and is 0
        // when no frozen columns lie left of the range.
        SheetModel sheet = getSheetModel();
        if ( sheet == null ) {
            return -1;
        }
        int offset = 0;
        if ( secondStart >= 0 && secondStart < startCol ) { // 存在冻结区域
            int endR = sheet.getLastRow();
            if ( endR > 1048575 ) { // 错误预防
                endR = 1048575;
            }
            offset = (int)(SheetLayoutUtils.getRowsHeight(sheet, 0, secondStart, endR, Math.min(secondEnd, startCol - 1), zoom) + 0.5);
        }
        return offset;
    }

    /**
     * 在源文档中选中所引用的区域。
     */
    public void selectInSheet() {
        // Acts only when the workbook is resolved and attached to a book; the last two arguments
        // are row and column counts, so rows 2..4 give 3.
        if (sheet != null && sheet.getBook() != null ) {
            ReferenceInput.selectTarget( sheet.getBook().getFrame().getAppContext(), sheet.getName(), 
                    sheetIndex, startRow, startCol, endRow - startRow + 1, endCol - startCol + 1 );
        }
    }

    public void setOrder(int Order) {
        this.order = Order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Rounded calcWidth at zoom 1, for example 99.5 becomes 100.
     */
    public int getWidth() { // 用于求图像重画
    	float width = calcWidth(1);
        return (int)(width + 0.5);
    }

    /**
     * The scale handed to the size computation is the left spacing ratio, or the top spacing ratio
     * when movable, times zoom; movable with top spacing 1.5 at zoom 2 computes at 3.0. Alignments
     * 1 and 3 take computeWidth at that scale.
     */
    public float calcWidth(float zoom) { // 用于求图像重画
        float wSpacing = getLeftSpacing();
        if ( isMovable() ) {
            wSpacing = getTopSpacing();
        }
        wSpacing *= zoom;
        if ( getAlignment() == 1
            || getAlignment() == 3 ) { // 缩放
            return computeWidth( wSpacing );
        }

        // In simple mode the result comes from the sheet's view height times zoom, rounded, minus
        // 3, without the spacing ratio; 0 when no workbook is resolved.
        if (simpleMode) {
            return sheet == null ? 0 : (int) (sheet
                    .getSheet(sheetIndex).getViewSize().getHeight() * zoom + 0.5) - 3;
        }
        return computeHeight( wSpacing );
    }

    public int getWidthAtDefault() {
    	return getWidthAtZoom( 1 );
    }

    /**
     * Integer version of calcWidth built on the pixel methods; in simple mode the view height is
     * multiplied by the spacing-adjusted scale and truncated instead of rounded.
     */
    public int getWidthAtZoom( float zoom ) {
    	
    	float wSpacing = getLeftSpacing();
        if ( isMovable() ) {
            wSpacing = getTopSpacing();
        }
        wSpacing *= zoom;
        if ( getAlignment() == 1
            || getAlignment() == 3 ) { // 缩放
            return computeWidthPx( wSpacing );
        }

        if (simpleMode) {
            return sheet == null ? 0 : (int) (sheet
                    .getSheet(sheetIndex).getViewSize().getHeight() * wSpacing) - 3;
        }
        return computeHeightPx( wSpacing );
    }

    public int getHeight() { // 用于求图像重画
        float height = calcHeight(1);
        return (int)(height + 0.5);
    }

    /**
     * Same selection as calcWidth but based on the right spacing ratio, with top spacing again
     * replacing it when movable.
     */
    public float calcHeight(float zoom) { // 用于求图像重画
        float wSpacing = getRightSpacing();
        if ( isMovable() ) {
            wSpacing = getTopSpacing();
        }
        wSpacing *= zoom;
        if ( getAlignment() == 1
            || getAlignment() == 3 ) { // 缩放
            return computeHeight(wSpacing);
        }

        if (simpleMode) {
            return sheet == null ? 0 : (int) (sheet
                    .getSheet(sheetIndex).getViewSize()
                    .getWidth() * zoom + 0.5) - 3;
        }
        return computeWidth(wSpacing);
    }

    public int getHeightAtDefault() {
    	return getHeightAtZoom( 1 );
    }

    /**
     * Integer version of calcHeight on the pixel methods; the simple-mode view width is truncated
     * after scaling.
     */
    public int getHeightAtZoom( float zoom ) {
    	
    	float wSpacing = getRightSpacing();
        if ( isMovable() ) {
            wSpacing = getTopSpacing();
        }
        wSpacing *= zoom;
        if ( getAlignment() == 1
            || getAlignment() == 3 ) { // 缩放
            return computeHeightPx(wSpacing);
        }

        if (simpleMode) {
            return sheet == null ? 0 : (int) (sheet
                    .getSheet(sheetIndex).getViewSize()
                    .getWidth() * wSpacing) - 3;
        }
        return computeWidthPx(wSpacing);
    }

    /**
     * 生成一个指向同一区域的副本。
     */
    public ChartCellContent copyFor(Object obj) {
        // A non-LinkCell argument yields an empty link holding only the context. For a LinkCell,
        // the name comes from getLinkName so a resolved workbook's current name is used, the
        // workbook reference is shared, the attributes are copied, and the new object registers as
        // its own link. Wrap, frozen ranges and cached sizes are not copied.
        LinkCell cell = new LinkCell(context);
        if (obj instanceof LinkCell) {
            LinkCell link = (LinkCell)obj;
            cell.linkName = link.getLinkName();
            cell.sheetIndex = link.sheetIndex;
            cell.startRow = link.startRow;
            cell.startCol = link.startCol;
            cell.endRow = link.endRow;
            cell.endCol = link.endCol;
            cell.sheet = link.sheet; // 直接指向所在的sheet
            cell.attributes = link.attributes == null ? null : link.attributes.clone();
            if (cell.sheet != null) {
                cell.sheet.addLink(cell);
            }
        }
        return cell;
    }

    /**
     * 设置自动换行标记。
     * 此值在计算尺寸时起作用。
     */
    public void setWrapText(boolean wrap) {
        // Caches are cleared because wrap adds to both width and height in the size methods.
        wrapText = wrap;
        clearCaches();
    }
    /**
     * 取得是否自动换行。
     */
    public boolean isWrapText() {
        return wrapText;
    }
    /**
     * 设置冻结区的行范围。
     */
    public void setFrozenRange(int s, int e) {
        // A negative start means no frozen rows; the end is only used through Math.min with
        // startRow.
        frozenStart = s;
        frozenEnd = e;
        clearCaches();
    }
    /**
     * 设置冻结区的列范围。
     */
    public void setSecondRange(int s, int e) {
        secondStart = s;
        secondEnd = e;
        clearCaches();
    }

    /**
     * 取得冻结行区域的开始行，小于 0 则无冻结行。
     */
    public int getFrozenStart() {
        return frozenStart;
    }

    /**
     * 取得冻结行区域的结束行。
     */
    public int getFrozenEnd() {
        return frozenEnd;
    }

    /**
     * 取得冻结列区域的开始列，小于 0 则无冻结列。
     */
    public int getSecondStart() {
        return secondStart;
    }

    /**
     * 取得冻结列区域的结束列。
     */
    public int getSecondEnd() {
        return secondEnd;
    }

    /**
     * 设置是否为打印比例。
     */
    public void setPrinting(boolean print) {
        printing = print;
    }

    /**
     * 取得是否为打印比例。
     */
    public boolean isPrinting( ) {
        return printing;
    }

    /**
     * 取得区域中的所有内容文本。
     */
    @Override
    public String toString() {
        // Walks every cell of the range row by row, adding two spaces after each cell and a
        // newline after each row. A missing cell still adds the separator, while a present cell
        // with a null value is skipped entirely, separator included.
        SheetModel sheet = getSheetModel();
        if (sheet == null) {
            return "<<链接区域>>";
        }
        StringBuffer sb = new StringBuffer();
        boolean showFormula = sheet.isShowFormulas();
        int startR = getStartRow();
        int endR = getEndRow();
        int startC = getStartCol();
        int endC = getEndCol();
        for (int i = startR; i <= endR; i++) {
            for (int j = startC; j <= endC; j++) {
                CellData cell = sheet.getCell(i, j);
                if (cell != null) {
                    Object value = cell.getValue();
                    if (value == null) {
                        continue;
                    }
                    // Numeric values use the text CellLookup finds for that cell rather than the
                    // raw number.
                    if (value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Float) {
                        sb.append(CellLookup.find(sheet, i, j).getText());
                    } else if (value instanceof Formula) {
                        // Formulas show their source when the sheet shows formulas; otherwise a
                        // nested link result becomes a placeholder, numeric results use the
                        // looked-up text and any other result uses the formula's own text.
                        Formula formula = (Formula) value;
                        Object subValue = formula.getResult();
                        if (showFormula) {
                            sb.append(FormulaWriter.formulaText(formula, sheet, i, j));
                        } else if (subValue instanceof ChartCellContent) {
                            sb.append("<<");
                            sb.append("链接区域");
                            sb.append(">>");
                        } else if (subValue instanceof Integer || subValue instanceof Long || subValue instanceof Double || subValue instanceof Float) {
                            sb.append(CellLookup.find(sheet, i, j).getText());
                        } else {
                            sb.append(formula.getText());
                        }
                    } else {
                        sb.append(value.toString());
                    }
                }
                sb.append("  ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * 链接目标改变时，转到新的目标。
     */
    public void onTargetChanged( Workbook oldSheet, Workbook newSheet, int oldIndex, int newIndex ) {
        // Registration moves only when the old workbook is the one held here and a replacement
        // exists, and the new workbook's name becomes linkName. The sheet index is remapped on its
        // own, so a sheet move inside the same workbook also updates it.
        if ( oldSheet == sheet && newSheet != null ) {
            if (sheet == null) {
                return;
            }
            sheet.removeLink( this );
            sheet = newSheet;
            sheet.addLink( this );
            linkName = sheet.getName();
        }
        if ( oldIndex == sheetIndex ) {
            sheetIndex = newIndex;
        }
    }
    
    /**
     * 设置简单模式。
     */
    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * 设置内容数据。
     */
    public void setContent(char[][] content) {
        this.content = content;
    }

    /**
     * 取得宽度组的值：第一组为索引，第二组为对应的宽度。
     */
    public int[][] getPositions() {
        // Returns column indices in the first array and displayed widths in the second: each sheet
        // width times the left spacing, rounded, with hidden columns as 0. Frozen columns left of
        // the range come first; null for a missing or fixed-size sheet.
        SheetModel sheet = getSheetModel();
        if (sheet == null || sheet.isFixedSize()) {
            return null;
        }
        int startC = getStartCol();
        int endC = getEndCol();
        int l = endC - startC + 1;
        int count = 0;
        int[] nums = null, keys = null;
        if (secondStart >= 0 && secondStart < startC) { // 插入冻结列区域占用的空间
        	// Trims the frozen column range so it ends just before startCol; this writes back into
        	// secondEnd.
        	if ( startC < secondEnd ) {
                secondEnd = startC - 1;
            }
            nums = new int[l + (secondEnd - secondStart + 1)];
            keys = new int[nums.length];
            for (int i = secondStart; i <= secondEnd; i++) {
                nums[count] = sheet.isColumnHidden(i) ? 0 : (int)(sheet
                        .getColumnWidth(i) * getLeftSpacing() + 0.5);
                keys[count ++] = i;
            }
        }
        if (nums == null) { // 如果没有附加，就要在这里初始化
            nums = new int[l];
            keys = new int[nums.length];
        }
        for (int i = startC; i <= endC; i++) {
            nums[count] = sheet.isColumnHidden(i) ? 0 : (int)(sheet
                    .getColumnWidth(i) * getLeftSpacing() + 0.5);
            keys[count ++] = i;
        }
        // With wrapText the row header width goes onto the first entry, which is the first frozen
        // column when any are listed.
        if (wrapText) {
            nums[0] += SheetLayoutUtils.getRowHeaderWidthExact(sheet,
                             getEndRow(), getLeftSpacing() );
        }
        // Null when nothing was listed, as when endCol is startCol - 1 and no frozen columns
        // apply.
        if (count == 0) {
            return null;
        }
        return new int[][] {keys, nums};
    }

    /**
     * 调整指定索引的尺寸，调整到0及以下时隐藏。
     */
    public void resizeRow( int row, int newHeight, TextDocument doc ) {
        // The index and size are applied to columns: a size of 0 or less hides the column,
        // otherwise it becomes the column's width. Negative indices and missing or fixed-size
        // sheets are ignored.
        SheetModel sheet = getSheetModel();
        if ( sheet == null || sheet.isFixedSize() ) {
            return;
        }
        if ( row < 0 ) {
            return;
        }
        // When wrapping, the row header width that getPositions adds to the first column is taken
        // off again before storing.
        if ( wrapText && row == getStartCol() ) {
            newHeight -= SheetLayoutUtils.getRowHeaderWidthExact(sheet, 
               getEndRow(), getLeftSpacing() );
        }
        if ( newHeight <= 0 ) {
            sheet.setColumnHidden( row, true );
        }
        else {
            // The displayed size is divided by the left spacing, so 150 at spacing 1.5 stores 100.
            // A hidden column is only unhidden; a visible one is then autofitted through RowUtil.
            sheet.setColumnWidth( row, (int)( newHeight / getLeftSpacing() + 0.5 ), true );
            if (sheet.isColumnHidden(row)) {
                sheet.setColumnHidden(row, false);
            } else { // 显示，再自动调整
                RowUtil.autoFit( row, sheet );
            }
        }
        ((SheetView) sheet.getViewer()).getPane().refresh();
        if ( doc != null ) {
            // Print preview cells are rerendered only when a document is given and the page type
            // is -1.
            if ( context.getPageInfo().pageType == -1 ) {
            	PrintPreview.renderCellsFor(doc, sheet);
            }
        }
        clearCaches();
    }

	public void setCachedOrder( int order ) {
		cachedOrder = order;
	}
	
	public int getCachedOrder() {
		return cachedOrder;
	}

    /**
     * 设置扩展属性。
     */
    public void setAttribute( int attr, int value ) {
        // The array returned by ValueUtil.put is stored back in the field, and getAttribute reads
        // that same field.
        attributes = ValueUtil.put(attributes, attr, value);
    }

    /**
     * 取得扩展属性。
     */
    public int getAttribute( int key ) {
        return ValueUtil.get(attributes, key);
    }

    /**
     * 打开后调整。
     */
    public void adjustAfterOpen( CellData cell, int r, int c ) {
        // Resolves the workbook after a document opens. An empty name, written by saveName for a
        // link to its own document, resolves to the cell's document instead. When a document is
        // found, linkName becomes its name; otherwise sheet and linkName are left as they were.
        DocumentModel doc = context.getDocumentManager().findDocument(linkName);
        if ( linkName != null && linkName.equals("")) { // 空名称表示同文档
        	doc = cell.getDocument();
        }
        if ( doc != null ) {
            sheet = doc.getWorkbook();
            if ( sheet != null ) {
                sheet.addLink( this );
            }
        	linkName = doc.getName();
        }
    }

    /**
     * Name captured by saveName while a save is active; restoreName puts it back.
     */
    private transient String savedLinkName;
    /**
     * 还原名字
     */
    public void restoreName( CellData cell, int r, int c ) {
        // The pre-save name comes back only while the document's save state is active, and an
        // empty name is then turned back into the cell document's name.
        if ( cell != null && cell.getDocument() != null && cell.getDocument().getSaveState() != null ) {
            if ( cell.getDocument().getSaveState().isActive() ) {
            	linkName = savedLinkName;
            }
        }
        if("".equals(linkName))
        {
        	if (cell != null && cell.getDocument() != null) {
				linkName = cell.getDocument().getName();
			}
        }
    }

    /**
     * 保存名字。
     */
    public void saveName( CellData cell, int r, int c ) {
    	// The steps run in order: the current workbook name is taken first, replaced by an empty
    	// string when it equals the saving document's own name, and only then recorded and handed
    	// to LinkSaver, so a link to its own document is saved with an empty name.
    	if(sheet != null){
        	linkName = sheet.getName();
        }
    	if ( cell != null && cell.getDocument() != null ) {
			if ( cell.getDocument().getName().equals( linkName ) ) {
				linkName = ""; // 改为空串，表示同文档
			}
		}
        if ( cell != null && cell.getDocument() != null ) {
            if (cell.getDocument().getSaveState() != null) {
                if (cell.getDocument().getSaveState().isActive()) {
                    savedLinkName = linkName;
                    LinkSaver.save(this, cell.getDocument().getSaveState( ));
                }
            }
           
        }
    }
    /**
     * 取得保存的名字。
     */
    public String getSavedName() {
        return savedLinkName;
    }
    /**
     * 特殊处理，此对象不需要，总是返回0。
     */
    public long getSpecial(int op, int targetRow, int targetCol, int p, long special) {
        return 0;
    }

    /**
     * 单元格被删除。
     */
    public void deleteFromDoc(CellData cell, int row, int attrID) {
        // Releases this attribute id's pooled entries before dispose unregisters the link from its
        // workbook.
        AttrArrays.release( attributes, cell.getAttributePool(), attrID );
        dispose();
    }

    public long getSortKey() {
        return -10000;
    }

    public long getLongProperty(int code) {
        return 0;
    }

    public int getKind() {
        return 4390912;
    }

    public int getInternalType() {
        return 4390912;
    }

    public void onCopyTo(CellData from, int r1, CellData to, int r2, int c1, int c2) {
    }

    public long writeData(DataStream data, long pos, CellData cell,
            int oper, int attr) throws IOException {
        return 0;
    }

    public void setPosition(long position) {
    }

    public long readData(DataStream data, CellData cell,
            int oper, int attr) throws IOException {
        return 0;
    }

    /**
     * Byte layout: the attribute bytes from AttrArrays if any, then the encoded link name if set,
     * then 20 bytes holding sheetIndex, startRow, startCol, endRow and endCol as four-byte ints at
     * offsets 0, 4, 8, 12 and 16.
     */
    public byte[] getBytes( CellData cell, int id ) {
        ByteCollector stream = new ByteCollector();
        byte[] buf = AttrArrays.toBytes(attributes, cell, id);
        if(buf != null)
            stream.append(buf);
        if(linkName != null)
            stream.append(ByteCodec.encode(linkName));
        buf = new byte[20];
        ByteCodec.putInt(buf, 0, sheetIndex);
        ByteCodec.putInt(buf, 4, startRow);
        ByteCodec.putInt(buf, 8, startCol);
        ByteCodec.putInt(buf, 12, endRow);
        ByteCodec.putInt(buf, 16, endCol);
        stream.append(buf);
        return stream.toByteArray();
    }

    /**
     * 释放嵌入对象占用资源。
     */
    public void dispose() {
        // Unregisters from the workbook; when that leaves its link list empty, the context's cell
        // caches are cleared through CellUtil. The reference is dropped, so a later getSheetModel
        // or paint looks the document up again.
        if (sheet != null) {
            sheet.removeLink(this);
            if ( sheet.getLinkList() != null && sheet.getLinkList().size() == 0 ) {
                CellUtil.clearCaches(context);
            }
            sheet = null;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 清除尺寸计算缓存。
     * 正在批量设置属性时不做处理。
     */
    public void clearCaches() {
    	// Zeroing the zoom markers makes computeWidth and computeHeight recalculate on their next
    	// call, while the last sizes and cachedWidth and cachedHeight stay as fallbacks. The row
    	// and column keys and bounds go back to -1; the two offsets are left alone.
    	if (updating)
			return;
        heightZoom = 0;
        widthZoom = 0;
        heightBaseFlag = 0;
        widthBaseFlag = 0;
        cachedRowKey = -1;
        cachedColKey = -1;
        cachedFirstRow = -1;
        cachedLastRow = -1;
        cachedFirstCol = -1;
        cachedLastCol = -1;
    }

	public void setCachedRowKey(int cachedRowKey) {
		this.cachedRowKey = cachedRowKey;
	}

	public void setCachedColKey(int cachedColKey) {
		this.cachedColKey = cachedColKey;
	}

	public void setCachedFirstRow(int cachedFirstRow) {
		this.cachedFirstRow = cachedFirstRow;
	}

	public void setCachedLastRow(int cachedLastRow) {
		this.cachedLastRow = cachedLastRow;
	}

	public void setCachedFirstCol(int cachedFirstCol) {
		this.cachedFirstCol = cachedFirstCol;
	}

	public void setCachedLastCol(int cachedLastCol) {
		this.cachedLastCol = cachedLastCol;
	}

	public void setCachedOffsetB(int cachedOffsetB) {
		this.cachedOffsetB = cachedOffsetB;
	}

	public void setCachedOffsetA(int cachedOffsetA) {
		this.cachedOffsetA = cachedOffsetA;
	}

	public int getCachedOffsetA() {
		return cachedOffsetA;
	}

	public int getCachedOffsetB() {
		return cachedOffsetB;
	}

	public int getCachedRowKey() {
		return cachedRowKey;
	}

	public int getCachedColKey() {
		return cachedColKey;
	}

	public int getCachedFirstRow() {
		return cachedFirstRow;
	}

	public int getCachedLastRow() {
		return cachedLastRow;
	}

	public int getCachedFirstCol() {
		return cachedFirstCol;
	}

	public int getCachedLastCol() {
		return cachedLastCol;
	}

    /**
     * 重置对象，即将对象的各属性恢复到初始状态（缓存顺序号除外）。
     */
    public void reset() {
        // Besides cachedOrder, the context, order, sourceLink, solidObject, updating and the
        // display text and font fields keep their values. The workbook reference is cleared
        // directly, without removeLink.
        attributes = null;
        linkName = null;
        sheetIndex = -1;
        startRow = -1;
        startCol = -1;
        endRow = -1;
        endCol = -1;
        autoLink = true;
        locked = false;
        sheet = null;
        simpleMode = false;
        content = null;
        frozenStart = -1;
        frozenEnd = -1;
        secondStart = -1;
        secondEnd = -1;
        wrapText = false;
        printing = false;
        cachedWidth = 10;
        cachedHeight = 10;
        zoomedWidth = 10;
        zoomedHeight = 10;
        baseWidth = 10;
        baseHeight = 10;
        heightZoom = 0;
        widthZoom = 0;
        heightBaseFlag = 0;
        widthBaseFlag = 0;
        cachedOffsetA = -1;
        cachedOffsetB = -1;
        cachedRowKey = -1;
        cachedColKey = -1;
        cachedFirstRow = -1;
        cachedLastRow = -1;
        cachedFirstCol = -1;
        cachedLastCol = -1;
    }

    /**
     * 据某区域初始化。
     * @param sheet
     * @param sheetIndex
     * @param startRow
     * @param startCol
     * @param endRow
     * @param endCol
     * @param frozenStart
     * @param secondStart
     * @param frozenEnd
     * @param secondEnd
     * @param zoom
     * @param settings
     */
    public void initFrom(Workbook sheet, int sheetIndex, int startRow,
                         int startCol, int endRow, int endCol,
                         int frozenStart, int secondStart, int frozenEnd, int secondEnd,
                         float zoom, PrintSettings settings) {
    	
    	// While updating is true, the setters below do not clear the caches; the flag is lowered
    	// only at the end.
    	updating = true;
    	this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;

		setLocked(true);
		setMovable(true);
		autoLink = false;
		
		setSelectable(true);
		// One zoom value becomes all three spacing ratios, so 0.75 is stored as 75 in each.
		setLeftSpacing(zoom);
		setRightSpacing(zoom);
		setTopSpacing(zoom);

        setFrozenRange(frozenStart, frozenEnd);
        setSecondRange(secondStart, secondEnd);
        // settings is read without a null check, so it has to be non-null.
        setPrinting(settings.isPrintMode());
        setWrapText(settings.isWrapText());
        setLeftBorder(settings.getLeftBorder());
        setRightBorder(settings.getRightBorder());
        
        // With autoLink off, relink only replaces the workbook reference with the document found
        // under the given workbook's name; its own cache clear is skipped too because updating is
        // still true.
        relink( context, sheet.getName() );
        
        updating = false;
    }

    public void setSourceLink(emo.system.link.model.LinkBase s) {
    	// Only SourceLink instances are taken; the name and workbook come from the link's
    	// document, and no addLink call is made here.
    	if (s instanceof SourceLink) {
    		this.sourceLink = (SourceLink)s;
    		this.linkName = s.getName();
    		this.sheet = s.getDocument().getWorkbook();
		}
	}
    
    public SourceLink getSourceLink() {
		return sourceLink;
	}

    public void paint(Graphics g, float wx, float wy, float wwidth, float wheight, float minWidth, int alignment, float hZoom, float vZoom, boolean selected, int fillStyle, boolean paintContent) {
    	
    	// The incoming alignment argument is replaced by the stored alignment.
    	alignment = getAlignment();

    	// Spacing is reset to 1 first so getWidth and getHeight give the natural size, then set to
    	// the target size divided by it; a natural width of 200 drawn into 100 gives 0.5.
    	setLeftSpacing(1);
    	setRightSpacing(1);
    		
		if (alignment == 1
				|| alignment == 3) {
			setLeftSpacing(wwidth / getWidth());
			setRightSpacing(wheight / getHeight());
		} else {
			setLeftSpacing(wwidth / getWidth());
			setRightSpacing(wheight / getHeight());
		}

    	
    	// Resolves the workbook lazily as getSheetModel does, and returns without drawing if it is
    	// missing or has no book.
    	if (sheet == null) {
			DocumentModel doc = context.getDocumentManager().findDocument(linkName);
			if (doc != null) {
				sheet = doc.getWorkbook();
				
				if (sheet != null) sheet.addLink(this);
			}
		}
		
    	if (sheet == null || sheet.getBook() == null)
			return;

    	// With a source link, the sheet index and range are refreshed from it before drawing and
    	// relink moves to its document; drawing stops if its sheet key has no cell data.
    	if (sourceLink != null) {
    		CellData data = sheet.getDocument().getCellData(sourceLink.getSheetKey());
    		
			if (data == null) {
				return;
			}

			// setSheetIndex and the range setters each clear the caches, so sizes follow the
			// refreshed range.
			setSheetIndex(data.getSheetInfo().getIndex());

			CellRange range = sourceLink.getRange();

			setStartRow(range.getStartRow());
			setStartCol(range.getStartCol());
			setEndRow(range.getEndRow());
			setEndCol(range.getEndCol());
			
			relink(context, sourceLink.getName());
		}
		// Fill styles 4..6 map to 0..2 and 7 and above drop by 7, so 5 becomes 1 and 9 becomes 2.
		if ( fillStyle >= 4 && fillStyle < 7 ) {
			fillStyle -= 4;
		} else if ( fillStyle >= 7 ) {
			fillStyle -= 7;
		}
    	CellPainter.startPainterFor(context);
    	
    	// Target rectangle in device space, each coordinate scaled by its own zoom and rounded.
    	Rectangle bounds = new Rectangle((int)(wx * hZoom + 0.5), (int)(wy * vZoom + 0.5), (int)(wwidth * hZoom +
    			0.5), (int)(wheight * vZoom + 0.5));
		// Painting runs in printing mode with highlight off; the earlier highlight state is saved
		// and restored right after, so these calls stay paired around paintCellInRect.
		CellPainter.setPrinting( context, true );
		boolean pt = CellPainter.isHighlight( context ); // 保存
		CellPainter.setHighlight( context, false );

		CellPainter.paintCellInRect(context, null, g, bounds, this, true, hZoom, vZoom, fillStyle); // 重绘
		CellPainter.setHighlight( context, pt );
		CellPainter.setPrinting( context, false );
    	
    	CellPainter.stopPainterFor(context);
    	
    }

    public int getContentType() {
    	return 9;
    }
    
    public void setSolidObject(Object obj) {
    	// Cast without a check, so any argument that is not an ISolidObject throws
    	// ClassCastException.
    	this.solidObject = (ISolidObject) obj;
    }
    
    public Object getSolidObject() {
    	return solidObject;
    }
    
    public Image getImage() {
    	return CellPainter.renderToImage(context, this);
    }
    
    public void clearContent() {
    }
    
    public boolean hasContent() {
    	return true;
    }
    
    public boolean canEdit() {
    	return false;
    }
    
    public JComponent getEditor() {
    	return null;
    }
    
    public void beginEdit(JComponent placeholder, float wx, float wy, float wwidth, float wheight, double angle, float zoom) {
    }
    
    public boolean isEditing() {
    	return false;
    }
    
    public void stopEdit(JComponent co) {
    }
    
    public void applyFormat(int mode) {
    }
    
    public int getClickMode() {
    	return -1;
    }
    
    public void fireAttrChange(int propertyId) {
    }
    
    public void resetSize(float wwidth, float wheight) {
    }
    
    public void resetSize(float wwidth, float wheight, float x, float y, double rotation) {
    }
    
    public int getAttrType() {
    	return 0;
    }
    
    public int getPositionType() {
    	return 0;
    }
    
    public void dispatchEvent(MouseEvent e, JComponent placeholder, float wx, float wy, float wwidth, float wheight, double angle, float hZoom, float vZoom) {
    }
    
    public Point2D getEditorOffset() {
    	return new Point2D.Float();
    }
    
    public void onAttrChanged( AttrEvent e ) {
		// 尺寸或显示相关的属性变化时清除缓存
		long diff = e.getChangeMask();
		// Any of the twelve mask bits 0x4 through 0x2000 clears the caches, which is the same as
		// testing diff & 0x3FFC.
		if ((diff & 0x4L) != 0 || (diff & 0x8L) != 0
				|| (diff & 0x10L) != 0 || (diff & 0x20L) != 0
				|| (diff & 0x40L) != 0 || (diff & 0x80L) != 0
				|| (diff & 0x100L) != 0 || (diff & 0x200L) != 0
				|| (diff & 0x400L) != 0 || (diff & 0x800L) != 0
				|| (diff & 0x1000L) != 0 || (diff & 0x2000L) != 0) {
			clearCaches();
		}
    }
    
    public ChartCellContent getPartAt(int x, int y, boolean mode) {
    	// Slicing, clipping, scaled painting and hit testing below all delegate to CellPainter
    	// with this object as the source.
    	return CellPainter.sliceRows(this, x, y, mode);
    }
    
    public ChartCellContent getPartAtPoint(int x, int y) {
    	return CellPainter.clipRows(this, x, y);
    }
    
    public void paintPart(Workbook sheet, Graphics g, Rectangle bounds, boolean mode, float zoom) {
    	CellPainter.paintCellScaled(sheet, g, bounds, this, mode, zoom);
    }
    
    public void paintRegion(Workbook sheet, Graphics g, Rectangle bounds, boolean mode, float hZoom, float vZoom, int hitMode) {
    	CellPainter.paintCellInRect(context, sheet, g, bounds, this, mode, hZoom, vZoom, hitMode);
    }
    
    public int getHitTest(int x, int y) {
    	return CellPainter.sumRowHeights(this, x, y);
    }
    
    /** A linked picture is not rotated (Linkable and ChartCellContent both offer these). */
    public int getRotation() {
        return 0;
    }

    public void setRotation(int rotation) {
    }

    public void attachTo(Container co) {
    	CellPainter.attachContainer(context, co);
    }
}
