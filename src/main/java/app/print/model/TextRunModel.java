/*
 * Declares a text run behind a native handle. It carries formatting flags, font, size, alignment,
 * rotation, formula, comment, hint and label text. Runs nest through getParent with depth and
 * level values, and reach a CellFormat, ChartList groups and RangeModel sheets.
 */
package app.print.model;

import emo.interfaces.ss.ma.Region;

public interface TextRunModel {
    Object getNative();

    void setAttribute(String name, boolean value);

    /**
     * setRange takes three ints and a text, while getStart and getEnd read ints back.
     */
    void setRange(int first, int second, int third, String text);

    int getColor();

    String getKey();

    int getStyleIndex();

    int getCount();

    void setValue(int index, String value);

    String getLabel();

    int getEnd();

    void setTitle(String title);

    String getTitle();

    void setCaption(String caption);

    String getCaption();

    void reset();

    void setIndex(int index);

    int getIndexValue();

    String getText();

    /**
     * Two copying methods, copy and duplicate, both return a TextRunModel.
     */
    TextRunModel copy();

    /**
     * Four ChartList getters exist: getChartGroup, getCharts, getChartSnapshot and getChartSet.
     */
    ChartList getChartGroup();

    /**
     * CellFormat.getFont returns a TextRunModel, so a run and its format can reach each other.
     */
    CellFormat getCellFormat();

    void setSheet(RangeModel sheet);

    RangeModel getSheet();

    void setNames(String[] names);

    Region getRegion();

    int getStart();

    void clear();

    void setBold(boolean bold);

    boolean isBold();

    void setHidden(boolean hidden);

    boolean isHidden();

    void setItalic(boolean italic);

    boolean isItalic();

    void setLocked(boolean locked);

    boolean isLocked();

    void setUnderline(boolean underline);

    boolean isUnderline();

    void setVisible(boolean visible);

    boolean isVisible();

    void setFont(String font);

    String getFont();

    void setSize(int size);

    int getSize();

    int getWidth();

    ChartList getCharts();

    /**
     * Sheets are looked up through several index-and-name pairs: sheetAt and sheetByName,
     * findSheet and findSheetNamed, sheetForIndex and sheetForName, and the overloaded sheetFor.
     */
    RangeModel sheetAt(int index);

    RangeModel sheetByName(String name);

    boolean isSelected();

    Region getArea();

    void setWrap(boolean wrap);

    boolean isWrap();

    void setOrder(int order);

    int getOrder();

    void setExpanded(boolean expanded);

    boolean isExpanded();

    void setAlign(int align);

    int getAlign();

    long getTimestamp();

    void setFormula(String formula);

    String getFormula();

    void setComment(String comment);

    String getComment();

    void setRotation(int rotation);

    int getRotation();

    TextRunModel duplicate();

    ChartList getChartSnapshot();

    RangeModel findSheet(int index);

    RangeModel findSheetNamed(String name);

    ChartList getChartSet();

    RangeModel sheetForIndex(int index);

    RangeModel sheetForName(String name);

    void setDepth(int depth);

    int getDepth();

    void setLevel(int level);

    int getLevel();

    TextRunModel getParent();

    void setMarked(boolean marked);

    boolean isMarked();

    void setStrikethrough(boolean strikethrough);

    boolean isStrikethrough();

    String getNote();

    void setLabelText(String text);

    String getLabelText();

    void setHint(String hint);

    String getHint();

    /**
     * Flags are addressed by an int index, as are the string values set through setValue.
     */
    void setFlag(int index, boolean value);

    boolean getFlag(int index);

    void setSuffix(String suffix);

    String getSuffix();

    RangeModel sheetFor(int index);

    RangeModel sheetFor(String name);
}
