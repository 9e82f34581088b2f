/*
 * Describes a piece of content laid on a sheet page: its size, the rows it shows, its sheet,
 * scale, rotation and placement, and its edit, print and link settings. Most members are defaults
 * that return 0, false or null or drop the value given. An implementer must supply the abstract
 * ones (size, row span, sheet index, source link, borders, content, lock, dispose, reset, relink)
 * and override any other member whose value it needs to keep. layoutPage is the one default that
 * acts: it routes a page's geometry through the setters.
 */
package app.model.sheet;

/**
 * The ChartCellContent of the spreadsheet model.
 */
public interface ChartCellContent {

    /**
     * getScale returns an int while setScale takes a float; with both defaults, a scale that is
     * set reads back as 0.
     */
    default int getScale() {
        return 0;
    }

    default float getScaleY() {
        return 0;
    }

    default app.model.sheet.SheetModel getSheet() {
        return null;
    }

    default int getScaleX() {
        return 0;
    }

    int getWidth();

    int getHeight();

    int getStartRow();

    int getEndRow();

    void setStartRow(int startRow);

    void setEndRow(int endRow);

    default boolean isUniformScale() {
        return false;
    }

    default int getDocumentId() {
        return 0;
    }

    default void setRotation(int rotation) {
    }

    default void setUniformScale(boolean uniformScale) {
    }

    default int getRotation() {
        return 0;
    }

    default boolean hasSheetOffset() {
        return false;
    }

    default void setScale(float scale) {
    }

    default void setScaleX(float scaleX) {
    }

    default void setScaleY(float scaleY) {
    }

    default boolean isNotesView() {
        return false;
    }

    /**
     * Null by default, so a caller that reads note texts must allow for no array.
     */
    default char[][] getNoteTexts() {
        return null;
    }

    default float getX() {
        return 0;
    }

    default float getY() {
        return 0;
    }

    /**
     * Both scaled sizes default to 0 whatever scale is passed, not getWidth or getHeight times it.
     */
    default int getScaledWidth(float scale) {
        return 0;
    }

    default int getScaledHeight(float scale) {
        return 0;
    }

    int getSheetIndex();

    default void setEditable(boolean editable) {
    }

    default void setPrintable(boolean printable) {
    }

    void setSourceLink(emo.system.link.model.LinkBase sourceLink);

    default int getIntOne() {
        return 0;
    }

    default void setIntOne(int intOne) {
    }

    default int getIntTwo() {
        return 0;
    }

    default void setIntTwo(int intTwo) {
    }

    default int getIntThree() {
        return 0;
    }

    default void setIntThree(int intThree) {
    }

    default int getIntFour() {
        return 0;
    }

    default void setIntFour(int intFour) {
    }

    default boolean isFlagOne() {
        return false;
    }

    default void setFlagOne(boolean flagOne) {
    }

    default float getFloatOne() {
        return 0;
    }

    default void setFloatOne(float floatOne) {
    }

    default float getFloatTwo() {
        return 0;
    }

    default void setFloatTwo(float floatTwo) {
    }

    default float getFloatThree() {
        return 0;
    }

    default void setFloatThree(float floatThree) {
    }

    default boolean isFlagTwo() {
        return false;
    }

    default void setFlagTwo(boolean flagTwo) {
    }

    default int getIntFive() {
        return 0;
    }

    default boolean isFlagThree() {
        return false;
    }

    default void setFlagThree(boolean flagThree) {
    }

    default int getIntSix() {
        return 0;
    }

    default int getIntSeven() {
        return 0;
    }

    void setSelectable(boolean value);

    void setTopSpacing(float value);

    void setSimpleMode(boolean simpleMode);

    void setTopBorder(int value);

    void setBottomBorder(int value);

    void setContent(char[][] content);

    void setLocked(boolean locked);

    void dispose();

    void reset();

    default void openEditor() {
    }

    default boolean hasWidth() {
        return false;
    }

    /**
     * Relinks by name under the given context; the overload at the end, which takes a clip item
     * and object arrays, defaults to returning no undo change.
     */
    void relink(emo.system.AppContext context, String linkName);

    void setSheetIndex(int sheetIndex);

    /**
     * Lays this content out as a page of sheet sheetIndex: placed at x, y with the given width and
     * height, showing rows startRow to endRow (-1 for none), drawn at the given scale.
     */
    default void layoutPage(app.model.sheet.Workbook book, int sheetIndex, int x, int width, int y, int height,
            int startRow, int startCol, int endRow, int endCol, float scale, emo.file.print.PrintSettings settings) {
        setSheetIndex(sheetIndex);
        // x, width, y and height land in IntOne, IntTwo, IntThree and IntFour in that order, so
        // getIntTwo reads the width, not y; their default setters keep nothing.
        setIntOne(x);
        setIntTwo(width);
        setIntThree(y);
        setIntFour(height);
        // startRow and endRow go through abstract setters, so these two and the sheet index are
        // kept by every implementer; a -1 passes through unchanged.
        setStartRow(startRow);
        setEndRow(endRow);
        // setScale is a default that drops the value, so the scale is kept only where it is
        // overridden.
        setScale(scale);
    }

    default void bindDocument(emo.system.AppContext appContext, int index) {
    }

    default void attachTo(emo.system.AppContext appContext, String name) {
    }

    default emo.doors.undo.Change relink(emo.system.link.ClipItem clipItem, emo.interfaces.graphics.ISolidObject[] sourceObjects, emo.interfaces.graphics.ISolidObject[] targetObjects, app.cell.comment.CellCommentMediator cellCommentMediator) {
        return null;
    }
}
