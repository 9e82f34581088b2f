package app.model.sheet;

/**
 * The ChartCellContent of the spreadsheet model.
 */
public interface ChartCellContent {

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

    default int getWidth() {
        return 0;
    }

    default int getHeight() {
        return 0;
    }

    default int getStartRow() {
        return 0;
    }

    default int getEndRow() {
        return 0;
    }

    default Object setStartRow(int a0) {
        return null;
    }

    default Object setEndRow(int a0) {
        return null;
    }

    default boolean isUniformScale() {
        return false;
    }

    default int getDocumentId() {
        return 0;
    }

    default void setRotation(int a0) {
    }

    default void setUniformScale(boolean a0) {
    }

    default int getRotation() {
        return 0;
    }

    default boolean hasSheetOffset() {
        return false;
    }

    default void setScale(float a0) {
    }

    default void setScaleX(float a0) {
    }

    default void setScaleY(float a0) {
    }

    default boolean isNotesView() {
        return false;
    }

    default char[][] getNoteTexts() {
        return null;
    }

    default float getX() {
        return 0;
    }

    default float getY() {
        return 0;
    }

    default int getScaledWidth(float a0) {
        return 0;
    }

    default int getScaledHeight(float a0) {
        return 0;
    }

    default int getSheetIndex() {
        return 0;
    }

    default void setEditable(boolean a0) {
    }

    default void setPrintable(boolean a0) {
    }

    default void setSourceLink(emo.system.link.model.LinkBase a0) {
    }

    default int getIntOne() {
        return 0;
    }

    default void setIntOne(int a0) {
    }

    default int getIntTwo() {
        return 0;
    }

    default void setIntTwo(int a0) {
    }

    default int getIntThree() {
        return 0;
    }

    default void setIntThree(int a0) {
    }

    default int getIntFour() {
        return 0;
    }

    default void setIntFour(int a0) {
    }

    default boolean isFlagOne() {
        return false;
    }

    default void setFlagOne(boolean a0) {
    }

    default float getFloatOne() {
        return 0;
    }

    default void setFloatOne(float a0) {
    }

    default float getFloatTwo() {
        return 0;
    }

    default void setFloatTwo(float a0) {
    }

    default float getFloatThree() {
        return 0;
    }

    default void setFloatThree(float a0) {
    }

    default boolean isFlagTwo() {
        return false;
    }

    default void setFlagTwo(boolean a0) {
    }

    default int getIntFive() {
        return 0;
    }

    default boolean isFlagThree() {
        return false;
    }

    default void setFlagThree(boolean a0) {
    }

    default int getIntSix() {
        return 0;
    }

    default int getIntSeven() {
        return 0;
    }

    default Object setSelectable(boolean a0) {
        return null;
    }

    default Object setTopSpacing(float a0) {
        return null;
    }

    default Object setSimpleMode(boolean a0) {
        return null;
    }

    default Object setTopBorder(int a0) {
        return null;
    }

    default Object setBottomBorder(int a0) {
        return null;
    }

    default Object setContent(char[][] a0) {
        return null;
    }

    default Object setLocked(boolean a0) {
        return null;
    }

    default Object dispose() {
        return null;
    }

    default Object reset() {
        return null;
    }

    default void openEditor() {
    }

    default boolean hasWidth() {
        return false;
    }
}
