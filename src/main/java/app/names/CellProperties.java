package app.names;

import app.model.sheet.CellAttributes;

/**
 * 保存单元格各项属性的简单数据对象。
 */
public class CellProperties implements CellAttributes {

    /**
     * 名称
     */
    private String name;

    /**
     * 宽度
     */
    private int width;

    /**
     * 行号
     */
    private int row;

    /**
     * 列号
     */
    private int column;

    /**
     * 级别
     */
    private int level;

    /**
     * 粗体
     */
    private boolean bold;

    /**
     * 斜体
     */
    private boolean italic;

    /**
     * 下划线
     */
    private boolean underline;

    /**
     * 删除线
     */
    private boolean strikeThrough;

    /**
     * 隐藏
     */
    private boolean hidden;

    /**
     * 填充字符
     */
    private char fillChar;

    private boolean shrink;

    /**
     * 对齐方式
     */
    private int align;

    /**
     * Stays null until setBorders is called, and getBorders returns that null.
     */
    private int[] borders;

    private int[] borderStyles;

    /**
     * 缩进
     */
    private int indent;

    /**
     * The angle is stored as given. No range is enforced here.
     */
    private int rotation;

    /**
     * 可见性
     */
    private boolean visible;

    /**
     * 设置名称。
     *
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回名称。
     *
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置宽度。
     *
     * @param width int
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 返回宽度。
     *
     * @return int
     */
    public int getWidth() {
        return width;
    }


    /**
     * 设置单元格的位置。
     *
     * @param row    int
     * @param column int
     */
    public void setPosition(int row, int column) {
        // Row and column are set together, with no bounds check. There is no separate setter for
        // either.
        this.row = row;
        this.column = column;
    }


    /**
     * 返回行号。
     *
     * @return int
     */
    public int getRow() {
        return row;
    }

    /**
     * 返回列号。
     *
     * @return int
     */
    public int getColumn() {
        return column;
    }

    /**
     * 设置级别。
     *
     * @param level int
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 返回级别。
     *
     * @return int
     */
    public int getLevel() {
        return level;
    }

    /**
     * 设置粗体。
     *
     * @param bold boolean
     */
    public void setBold(boolean bold) {

        this.bold = bold;
    }

    /**
     * 返回粗体。
     *
     * @return boolean
     */
    public boolean isBold() {

        return bold;
    }

    /**
     * 设置 Italic 样式。
     *
     * @param italic boolean
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /**
     * 返回 Italic 样式。
     *
     * @return boolean
     */
    public boolean isItalic() {
        return italic;
    }


    /**
     * 设置下划线。
     *
     * @param underline boolean
     */
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * 返回下划线。
     *
     * @return boolean
     */
    public boolean isUnderline() {
        return underline;
    }

    /**
     * 设置删除线。
     *
     * @param strikeThrough boolean
     */
    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    /**
     * 返回删除线。
     *
     * @return boolean
     */
    public boolean isStrikeThrough() {
        return strikeThrough;
    }


    /**
     * 设置"隐藏"属性。
     *
     * @param hidden boolean
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 返回"隐藏"属性。
     *
     * @return boolean
     */
    public boolean isHidden() {
        return hidden;
    }


    /**
     * 设置填充字符。
     *
     * @param fillChar char
     */
    public void setFillChar(char fillChar) {
        this.fillChar = fillChar;
    }

    /**
     * 返回填充字符。
     *
     * @return char
     */
    public char getFillChar() {
        // Returns the char value 0 if no fill character was set.
        return fillChar;
    }

    /**
     * Stored as given, and false until set.
     */
    public void setShrink(boolean shrink) {
        this.shrink = shrink;
    }

    public boolean isShrink() {
        return shrink;
    }

    /**
     * 设置对齐方式。
     *
     * @param align int
     */
    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * 返回对齐方式。
     *
     * @return int
     */
    public int getAlign() {
        return align;
    }


    /**
     * The array is stored by reference, not copied, so later changes by the caller show in
     * getBorders.
     */
    public void setBorders(int[] borderType) {
        this.borders = borderType;
    }


    public int[] getBorders() {
        return borders;
    }

    /**
     * Shares the array in the same way as setBorders: the caller's array is kept and returned as
     * is.
     */
    public void setBorderStyles(int[] borderTypes) {
        this.borderStyles = borderTypes;
    }

    public int[] getBorderStyles() {
        return borderStyles;
    }

    /**
     * 设置缩进。
     *
     * @param indent int
     */
    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * 返回缩进。
     *
     * @return int
     */
    public int getIndent() {
        return indent;
    }

    public void setRotation(int angle) {
        this.rotation = angle;
    }

    public int getRotation() {
        return rotation;
    }


    /**
     * 设置可见性。
     *
     * @param visible boolean
     */
    public void setVisible(boolean visible) {
        // A new object starts invisible, since the field is false until this is called.
        this.visible = visible;
    }

    /**
     * 返回可见性。
     *
     * @return boolean
     */
    public boolean isVisible() {
        return visible;
    }
}
