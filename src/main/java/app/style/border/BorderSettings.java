/*
 * Carries a border dialog's state for a cell range between the dialog and the code that writes
 * borders. Eight lines (four outer edges, two diagonals, two inner lines) each hold a type, colour
 * and width plus enabled, mixed and changed flags, and the range also has a rangeType and two
 * border states. Every setter writes one field and every getter reads one, with no checks and no
 * links between fields. So call order does not matter, the last write wins, and anything one field
 * implies about another must be kept by the callers.
 */
package app.style.border;

import java.awt.Color;

/**
 * Class border settings used by the sheet program.
 */
public class BorderSettings {
    /**
     * Line types are plain ints stored unchecked; until a setter runs each reads 0.
     */
    int innerHorizontalType;
    int innerVerticalType;
    int rightType;
    /**
     * Colours keep the caller's java.awt.Color instance; Color is immutable, so sharing it needs
     * no copy. An unset colour reads null, so readers must allow for that.
     */
    Color innerHorizontalColor;
    /**
     * Widths are floats stored as given and read 0.0 until set; no range is enforced here.
     */
    float innerHorizontalWidth;
    Color innerVerticalColor;
    float innerVerticalWidth;
    Color rightColor;
    float rightWidth;
    int bottomType;
    int leftType;
    Color leftColor;
    float leftWidth;
    int diagonalDownType;
    int diagonalUpType;
    /**
     * Has a getter but no setter in this class, so it reads 0 unless code in app.style.border
     * writes the field.
     */
    int borderState;
    int rangeType;
    /**
     * The changed flags start false. Each line's type flag has a setter further down, but its
     * colour and width flags have only getters here, so they stay false unless code in this
     * package writes the fields.
     */
    boolean topTypeChanged;
    boolean topColorChanged;
    boolean topWidthChanged;
    /**
     * Enabled flags are independent of the line's type, colour and width; turning one off keeps
     * those values.
     */
    boolean topEnabled;
    int topType;
    Color topColor;
    float topWidth;
    boolean rightTypeChanged;
    boolean rightColorChanged;
    boolean rightWidthChanged;
    boolean rightEnabled;
    boolean bottomTypeChanged;
    boolean bottomColorChanged;
    boolean bottomWidthChanged;
    boolean bottomEnabled;
    Color bottomColor;
    float bottomWidth;
    boolean leftTypeChanged;
    boolean leftColorChanged;
    boolean leftWidthChanged;
    boolean leftEnabled;
    boolean diagonalDownTypeChanged;
    boolean diagonalDownColorChanged;
    boolean diagonalDownWidthChanged;
    boolean diagonalDownEnabled;
    boolean diagonalUpTypeChanged;
    boolean diagonalUpColorChanged;
    boolean diagonalUpWidthChanged;
    boolean diagonalUpEnabled;
    boolean innerVerticalTypeChanged;
    boolean innerVerticalColorChanged;
    boolean innerVerticalWidthChanged;
    boolean innerVerticalEnabled;
    boolean innerHorizontalTypeChanged;
    boolean innerHorizontalColorChanged;
    boolean innerHorizontalWidthChanged;
    boolean innerHorizontalEnabled;
    Color diagonalDownColor;
    float diagonalDownWidth;
    Color diagonalUpColor;
    float diagonalUpWidth;
    /**
     * Four preset and preview pairs that this class only writes; with no getters, they can be read
     * only by code in this package through the fields.
     */
    boolean singlePreset;
    boolean singlePreview;
    boolean widePreset;
    boolean widePreview;
    boolean tallPreset;
    boolean tallPreview;
    boolean blockPreset;
    boolean blockPreview;
    /**
     * Mixed flags are likewise write-only here and start false; setting one does not reset the
     * matching type, colour or width.
     */
    boolean topMixed;
    boolean rightMixed;
    boolean bottomMixed;
    boolean leftMixed;
    boolean diagonalUpMixed;
    boolean diagonalDownMixed;
    boolean innerHorizontalMixed;
    boolean innerVerticalMixed;
    /**
     * Filled by setInitialBorderState and kept separate from borderState, which that setter never
     * touches.
     */
    int initialBorderState;

    /**
     * Getters return the stored values unchanged, so a disabled or mixed line still reports its
     * last type, colour and width.
     */
    public int getInnerHorizontalType() {
        return innerHorizontalType;
    }

    public int getInnerVerticalType() {
        return innerVerticalType;
    }

    public int getRightType() {
        return rightType;
    }

    public Color getInnerHorizontalColor() {
        return innerHorizontalColor;
    }

    public float getInnerHorizontalWidth() {
        return innerHorizontalWidth;
    }

    public Color getInnerVerticalColor() {
        return innerVerticalColor;
    }

    public float getInnerVerticalWidth() {
        return innerVerticalWidth;
    }

    /**
     * Left line setters. None of them sets leftTypeChanged, so a caller that wants the line marked
     * must also call setLeftTypeChanged(true).
     */
    public void setLeftEnabled(boolean flag) {
        this.leftEnabled = flag;
    }

    public void setLeftType(int n) {
        this.leftType = n;
    }

    public void setLeftColor(Color color) {
        this.leftColor = color;
    }

    public void setLeftWidth(float f) {
        this.leftWidth = f;
    }

    /**
     * Same pattern for the right line: values only, with rightTypeChanged untouched.
     */
    public void setRightEnabled(boolean flag) {
        this.rightEnabled = flag;
    }

    public void setRightType(int n) {
        this.rightType = n;
    }

    public void setRightColor(Color color) {
        this.rightColor = color;
    }

    public void setRightWidth(float f) {
        this.rightWidth = f;
    }

    public Color getRightColor() {
        return rightColor;
    }

    public float getRightWidth() {
        return rightWidth;
    }

    public int getBottomType() {
        return bottomType;
    }

    public int getLeftType() {
        return leftType;
    }

    public Color getLeftColor() {
        return leftColor;
    }

    public float getLeftWidth() {
        return leftWidth;
    }

    public int getDiagonalDownType() {
        return diagonalDownType;
    }

    public int getDiagonalUpType() {
        return diagonalUpType;
    }

    /**
     * Stored unchecked; getRangeType returns exactly the last value set.
     */
    public void setRangeType(int n) {
        this.rangeType = n;
    }

    /**
     * Each preset and preview setter writes only its own flag. Setting one pair does not clear the
     * others, so several can be true at once.
     */
    public void setSinglePreset(boolean flag) {
        this.singlePreset = flag;
    }

    public void setSinglePreview(boolean flag) {
        this.singlePreview = flag;
    }

    public void setWidePreset(boolean flag) {
        this.widePreset = flag;
    }

    public void setWidePreview(boolean flag) {
        this.widePreview = flag;
    }

    public void setTallPreset(boolean flag) {
        this.tallPreset = flag;
    }

    public void setTallPreview(boolean flag) {
        this.tallPreview = flag;
    }

    public void setBlockPreset(boolean flag) {
        this.blockPreset = flag;
    }

    public void setBlockPreview(boolean flag) {
        this.blockPreview = flag;
    }

    /**
     * Marking top as mixed leaves topType, topColor and topWidth as they were.
     */
    public void setTopMixed(boolean flag) {
        this.topMixed = flag;
    }

    /**
     * Disabling top keeps its type, colour and width, so re-enabling it brings back the same
     * values.
     */
    public void setTopEnabled(boolean flag) {
        this.topEnabled = flag;
    }

    public void setTopType(int n) {
        this.topType = n;
    }

    public void setTopColor(Color color) {
        this.topColor = color;
    }

    public void setTopWidth(float f) {
        this.topWidth = f;
    }

    public void setRightMixed(boolean flag) {
        this.rightMixed = flag;
    }

    public void setBottomMixed(boolean flag) {
        this.bottomMixed = flag;
    }

    /**
     * Bottom setters follow the same rule: each writes one field, and bottomTypeChanged stays as
     * it was.
     */
    public void setBottomEnabled(boolean flag) {
        this.bottomEnabled = flag;
    }

    public void setBottomType(int n) {
        this.bottomType = n;
    }

    public void setBottomColor(Color color) {
        this.bottomColor = color;
    }

    public void setBottomWidth(float f) {
        this.bottomWidth = f;
    }

    public void setLeftMixed(boolean flag) {
        this.leftMixed = flag;
    }

    public void setDiagonalUpMixed(boolean flag) {
        this.diagonalUpMixed = flag;
    }

    /**
     * Diagonal up and down setters likewise leave their changed flags alone.
     */
    public void setDiagonalUpEnabled(boolean flag) {
        this.diagonalUpEnabled = flag;
    }

    public void setDiagonalUpType(int n) {
        this.diagonalUpType = n;
    }

    public void setDiagonalUpColor(Color color) {
        this.diagonalUpColor = color;
    }

    public void setDiagonalUpWidth(float f) {
        this.diagonalUpWidth = f;
    }

    public void setDiagonalDownMixed(boolean flag) {
        this.diagonalDownMixed = flag;
    }

    public void setDiagonalDownEnabled(boolean flag) {
        this.diagonalDownEnabled = flag;
    }

    public void setDiagonalDownType(int n) {
        this.diagonalDownType = n;
    }

    public void setDiagonalDownColor(Color color) {
        this.diagonalDownColor = color;
    }

    public void setDiagonalDownWidth(float f) {
        this.diagonalDownWidth = f;
    }

    /**
     * Inner line setters write values only; innerHorizontalTypeChanged and
     * innerVerticalTypeChanged need their own setters.
     */
    public void setInnerHorizontalMixed(boolean flag) {
        this.innerHorizontalMixed = flag;
    }

    public void setInnerHorizontalEnabled(boolean flag) {
        this.innerHorizontalEnabled = flag;
    }

    public void setInnerHorizontalType(int n) {
        this.innerHorizontalType = n;
    }

    public void setInnerHorizontalColor(Color color) {
        this.innerHorizontalColor = color;
    }

    public void setInnerHorizontalWidth(float f) {
        this.innerHorizontalWidth = f;
    }

    public void setInnerVerticalMixed(boolean flag) {
        this.innerVerticalMixed = flag;
    }

    public void setInnerVerticalEnabled(boolean flag) {
        this.innerVerticalEnabled = flag;
    }

    public void setInnerVerticalType(int n) {
        this.innerVerticalType = n;
    }

    public void setInnerVerticalColor(Color color) {
        this.innerVerticalColor = color;
    }

    public void setInnerVerticalWidth(float f) {
        this.innerVerticalWidth = f;
    }

    /**
     * Returns borderState, which no method here sets, and never initialBorderState.
     */
    public int getBorderState() {
        return borderState;
    }

    public int getRangeType() {
        return rangeType;
    }

    /**
     * True only after setTopTypeChanged(true) or a direct field write in this package; setTopType
     * alone leaves it false.
     */
    public boolean isTopTypeChanged() {
        return topTypeChanged;
    }

    /**
     * No setter in this class writes topColorChanged, so this reads false unless code in this
     * package writes the field. The same holds for every colour and width changed flag below.
     */
    public boolean isTopColorChanged() {
        return topColorChanged;
    }

    public boolean isTopWidthChanged() {
        return topWidthChanged;
    }

    public boolean isTopEnabled() {
        return topEnabled;
    }

    public int getTopType() {
        return topType;
    }

    /**
     * Null until setTopColor is called.
     */
    public Color getTopColor() {
        return topColor;
    }

    public float getTopWidth() {
        return topWidth;
    }

    public boolean isRightTypeChanged() {
        return rightTypeChanged;
    }

    public boolean isRightColorChanged() {
        return rightColorChanged;
    }

    public boolean isRightWidthChanged() {
        return rightWidthChanged;
    }

    public boolean isRightEnabled() {
        return rightEnabled;
    }

    public boolean isBottomTypeChanged() {
        return bottomTypeChanged;
    }

    public boolean isBottomColorChanged() {
        return bottomColorChanged;
    }

    public boolean isBottomWidthChanged() {
        return bottomWidthChanged;
    }

    public boolean isBottomEnabled() {
        return bottomEnabled;
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public float getBottomWidth() {
        return bottomWidth;
    }

    public boolean isLeftTypeChanged() {
        return leftTypeChanged;
    }

    public boolean isLeftColorChanged() {
        return leftColorChanged;
    }

    public boolean isLeftWidthChanged() {
        return leftWidthChanged;
    }

    public boolean isLeftEnabled() {
        return leftEnabled;
    }

    public boolean isDiagonalDownTypeChanged() {
        return diagonalDownTypeChanged;
    }

    public boolean isDiagonalDownColorChanged() {
        return diagonalDownColorChanged;
    }

    public boolean isDiagonalDownWidthChanged() {
        return diagonalDownWidthChanged;
    }

    public boolean isDiagonalDownEnabled() {
        return diagonalDownEnabled;
    }

    public boolean isDiagonalUpTypeChanged() {
        return diagonalUpTypeChanged;
    }

    public boolean isDiagonalUpColorChanged() {
        return diagonalUpColorChanged;
    }

    public boolean isDiagonalUpWidthChanged() {
        return diagonalUpWidthChanged;
    }

    public boolean isDiagonalUpEnabled() {
        return diagonalUpEnabled;
    }

    public boolean isInnerVerticalTypeChanged() {
        return innerVerticalTypeChanged;
    }

    public boolean isInnerVerticalColorChanged() {
        return innerVerticalColorChanged;
    }

    public boolean isInnerVerticalWidthChanged() {
        return innerVerticalWidthChanged;
    }

    public boolean isInnerVerticalEnabled() {
        return innerVerticalEnabled;
    }

    public boolean isInnerHorizontalTypeChanged() {
        return innerHorizontalTypeChanged;
    }

    public boolean isInnerHorizontalColorChanged() {
        return innerHorizontalColorChanged;
    }

    public boolean isInnerHorizontalWidthChanged() {
        return innerHorizontalWidthChanged;
    }

    public boolean isInnerHorizontalEnabled() {
        return innerHorizontalEnabled;
    }

    /**
     * Null until setDiagonalDownColor is called; the matching width reads 0.0 until its setter
     * runs.
     */
    public Color getDiagonalDownColor() {
        return diagonalDownColor;
    }

    public float getDiagonalDownWidth() {
        return diagonalDownWidth;
    }

    public Color getDiagonalUpColor() {
        return diagonalUpColor;
    }

    public float getDiagonalUpWidth() {
        return diagonalUpWidth;
    }

    /**
     * Writes initialBorderState only. getBorderState keeps returning borderState, so no getter
     * here reads this value back.
     */
    public void setInitialBorderState(int borderState) {
        this.initialBorderState = borderState;
    }

    // The dialog's marks of the lines the user set: the writer (BorderDialogHandler) writes a
    // marked line whatever the sampling found there.

    public void setTopTypeChanged(boolean flag) {
        // Only the flag changes; topType keeps its value, and false unmarks the line again.
        this.topTypeChanged = flag;
    }

    public void setRightTypeChanged(boolean flag) {
        this.rightTypeChanged = flag;
    }

    public void setBottomTypeChanged(boolean flag) {
        this.bottomTypeChanged = flag;
    }

    public void setLeftTypeChanged(boolean flag) {
        this.leftTypeChanged = flag;
    }

    /** The lines between the columns (left and right borders inside the range). */
    public void setInnerHorizontalTypeChanged(boolean flag) {
        // Writes the flag only; innerHorizontalType is set separately through
        // setInnerHorizontalType.
        this.innerHorizontalTypeChanged = flag;
    }

    /** The lines between the rows (top and bottom borders inside the range). */
    public void setInnerVerticalTypeChanged(boolean flag) {
        // Writes the flag only; innerVerticalType keeps whatever setInnerVerticalType last stored.
        this.innerVerticalTypeChanged = flag;
    }

    public void setDiagonalDownTypeChanged(boolean flag) {
        // Diagonal flags work the same way as the edges: setting one marks only that diagonal.
        this.diagonalDownTypeChanged = flag;
    }

    public void setDiagonalUpTypeChanged(boolean flag) {
        this.diagonalUpTypeChanged = flag;
    }
}
