package app.sheet.pivot.layout;

import app.style.CellStyle;
import app.model.book.PivotItem;
import app.model.sheet.Workbook;
import app.ss.util.IntKeys;

import emo.doors.Disposable;

import java.awt.Color;

/**
 * Builds the {@link CellStyle} arrays of the preset table styles.
 */
public class CellStyleFactory implements Disposable, PivotItem {
    private CellRange range;

    /**
     * Builds the eleven cell styles of the given preset; several slots may share one instance.
     */
    private CellStyle[] createStyles(Workbook book, int styleIndex) {
        // The array always has eleven slots, filled by index. Several slots may hold one and the
        // same instance, so a change made through one slot shows in every slot that shares it.
        // Slot 7 in presets 0 and 2, and slot 8 in preset 5, are never assigned and stay null, so
        // readers of the array must allow for null entries.
        CellStyle[] styles = new CellStyle[11];
        // This first instance is the starting style of every branch, default included. Each branch
        // first mutates it and then moves on to clones or fresh instances built on the same style
        // table.
        CellStyle temp = new CellStyle(book.getStyleTable());
        // Any styleIndex outside 0 to 9, negative values included, falls to the default branch,
        // which assigns all eleven slots.
        switch (styleIndex) {
            case 0:
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.bottomBorderColor = Color.WHITE;
                temp.hasFontSize = true;
                temp.fontSize = 14;

                styles[0] = temp;

                // Cloned rather than reused so the edits below leave styles[0] as it was. The copy
                // keeps bold, size 14 and the right border, so only the bottom border has to be
                // switched off by hand.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = false;
                temp.bottomBorderStyle = -1;
                temp.bottomBorderWidth = 0f;
                temp.bottomBorderColor = null;
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;

                styles[3] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                styles[6] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFontSize = true;
                temp.fontSize = 14;
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                // The chained assignment makes both borders white. In styles[0] only the bottom
                // border color is set, and the right one keeps whatever the new instance had.
                temp.rightBorderColor = temp.bottomBorderColor = Color.WHITE;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[4] = temp;

                temp = (CellStyle) temp.clone();
                // resetFont runs before setBold and setFontColor, so those two are applied after
                // the reset and not cleared by it.
                temp.resetFont();
                temp.setBold(true);
                temp.setFontColor(book, Color.LIGHT_GRAY);
                styles[2] = temp;

                // Italic replaces bold here, and the rest comes from styles[2] through the clone.
                // Slots 8 and 5 share this one instance.
                temp = (CellStyle) temp.clone();
                temp.setItalic(true);
                temp.setBold(false);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[9] = temp;

                temp = (CellStyle) temp.clone();
                // styles[10] starts as a copy of styles[9], so the font color copied from it is
                // set again here before the borders are added.
                temp.setFontColor(book, null);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.rightBorderColor = temp.bottomBorderColor = Color.WHITE;
                styles[10] = temp;
                break;
            case 1:
                temp.setBold(true);
                temp.setFontColor(book, IntKeys.rgb(255, 255, 204));
                temp.hasFontSize = true;
                temp.fontSize = 14;
                styles[0] = temp;

                // Keeps bold, size 14 and the font color of styles[0]. Slots 6 and 3 share the
                // copy.
                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                styles[1] = temp;

                // Slots 7, 5 and 4 all point to this one instance.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[7] = temp;
                styles[5] = temp;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasRightBorder = true;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            case 2:
                // In this preset the first instance goes to slot 1, not slot 0. Slot 0 is filled
                // later from a clone of styles[6].
                temp.setBold(true);
                temp.hasRightBorder = true;
                temp.hasBottomBorder = true;
                temp.rightBorderStyle = 0;
                temp.bottomBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = temp.rightBorderColor = Color.WHITE;
                styles[1] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                styles[4] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasRightBorder = true;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                styles[6] = temp;

                // The clone keeps bold, the white font and the right border of styles[6]. Then the
                // font color is replaced and a white fill is added. Slots 3 and 0 share the
                // result.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, IntKeys.ACCENT);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;

                styles[3] = temp;
                styles[0] = temp;

                // Cloned from styles[1], not from the last temp, so it takes the bold and both
                // white borders of styles[1]. Only the right border color is cleared;
                // hasRightBorder stays true.
                temp = (CellStyle) styles[1].clone();
                temp.rightBorderColor = null;
                styles[8] = temp;
                styles[2] = temp;

                // This copies the instance shared by slots 2 and 8; only the font color differs
                // for slot 5.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[9] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasRightBorder = true;
                temp.hasBottomBorder = true;
                temp.rightBorderStyle = 0;
                temp.bottomBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = temp.rightBorderColor = Color.WHITE;
                styles[10] = temp;
                break;
            case 3:
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 14;
                temp.setFontColor(book, IntKeys.TITLE_TEXT);

                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;

                styles[6] = temp;

                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                // The right border is 2.25 wide against 0.25 for the bottom. The clone at
                // styles[4] keeps this width and changes only the color.
                temp.rightBorderWidth = 2.25f;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = Color.WHITE;
                temp.rightBorderColor = IntKeys.DARK_ACCENT;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                temp.rightBorderColor = IntKeys.HEADER_ACCENT;
                styles[4] = temp;

                // Taken from styles[4], so it keeps the white font and the alignment. Only the
                // right border color goes back to the one used in styles[1].
                temp = (CellStyle) temp.clone();
                temp.rightBorderColor = IntKeys.DARK_ACCENT;
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.fillColor = IntKeys.DARK_ACCENT;
                styles[5] = temp;

                // The clone keeps bold and the DARK_ACCENT fill of styles[5] and adds left, right
                // and bottom borders. The right one is 2.25 wide, nine times the 0.25 of the other
                // two.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasLeftBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.leftBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 2.25f;
                temp.rightBorderColor = IntKeys.DARK_ACCENT;
                temp.bottomBorderWidth = 0.25f;
                temp.leftBorderWidth = 0.25f;
                temp.leftBorderColor = IntKeys.DARK_ACCENT;
                temp.bottomBorderColor = Color.WHITE;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.fillColor = IntKeys.HEADER_ACCENT;
                temp.hasRightBorder = true;
                temp.hasBottomBorder = true;
                temp.rightBorderStyle = 0;
                temp.bottomBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = temp.rightBorderColor = Color.WHITE;
                styles[9] = temp;

                // In this preset slots 9 and 10 are the same object, so a change to one changes
                // the other.
                styles[10] = temp;
                break;
            case 4:
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                temp.setBold(true);
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasLeftBorder = true;
                temp.leftBorderStyle = 0;
                temp.leftBorderWidth = 0.25f;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.WHITE);
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                temp.hasRightBorder = true;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.fillColor = Color.GRAY;
                styles[5] = temp;

                // Built on styles[5], so it keeps bold and the gray fill. The left border uses
                // style 1 in gray, while right and bottom use style 0 in white.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.hasLeftBorder = true;
                temp.leftBorderStyle = 1;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.leftBorderWidth = 0.25f;
                temp.rightBorderColor = temp.bottomBorderColor = Color.WHITE;
                temp.leftBorderColor = Color.GRAY;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.fillColor = IntKeys.ACCENT;
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.rightBorderColor = temp.bottomBorderColor = Color.WHITE;
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            case 5:
                temp.setFontColor(book, IntKeys.BAND_ACCENT);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                temp.setBold(true);
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.GRAY);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                styles[1] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                temp.hasRightBorder = true;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                temp.rightBorderColor = IntKeys.BORDER_ACCENT;
                styles[7] = temp;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.fillColor = IntKeys.BAND_ACCENT;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasRightBorder = true;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 2.25f;
                temp.rightBorderColor = IntKeys.DARK_ACCENT;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.fillColor = IntKeys.BAND_ACCENT;
                temp.setFontColor(book, Color.WHITE);
                temp.hasBottomBorder = true;
                temp.bottomBorderStyle = 1;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = IntKeys.BAND_ACCENT;
                styles[9] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.fillColor = IntKeys.BAND_ACCENT;
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;
                break;
            case 6:
                temp.setFontColor(book, Color.BLACK);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 16;
                styles[6] = temp;
                styles[3] = temp;
                styles[0] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                styles[7] = temp;
                styles[1] = temp;

                // The copy keeps the TEXT_DARK font of the instance shared by slots 1 and 7. It
                // adds right and bottom borders for slot 4 alone.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasLeftBorder = true;
                temp.leftBorderStyle = 0;
                temp.leftBorderWidth = 1f;
                styles[8] = temp;
                styles[2] = temp;

                // Starts from the instance shared by slots 2 and 8, keeping bold and the 1-wide
                // left border, then adds bottom and right borders for slot 5.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.fillColor = IntKeys.ACCENT;
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                // Keeps the ACCENT fill and white font of styles[10]; only a style 1 bottom border
                // is added.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.bottomBorderStyle = 1;
                temp.bottomBorderWidth = 0.25f;
                styles[9] = temp;
                break;
            case 7:
                temp.setFontColor(book, IntKeys.HEADER_ACCENT);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                temp.setBold(true);
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasLeftBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.leftBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.leftBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.bottomBorderColor = Color.WHITE;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                temp.setFontColor(book, Color.WHITE);
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, Color.WHITE);
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.fillColor = Color.GRAY;
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.hasLeftBorder = true;
                temp.rightBorderStyle = 1;
                temp.leftBorderStyle = 1;
                temp.bottomBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.leftBorderWidth = 0.25f;
                temp.bottomBorderColor = Color.WHITE;
                styles[2] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasFill = true;
                temp.fillColor = Color.GRAY;
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.fillColor = Color.GRAY;
                temp.hasBottomBorder = true;
                temp.hasLeftBorder = true;
                temp.bottomBorderStyle = 0;
                temp.leftBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.leftBorderWidth = 0.25f;
                temp.leftBorderColor = temp.bottomBorderColor = Color.WHITE;
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            case 8:
                temp.setFontColor(book, Color.GRAY);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 16;
                styles[6] = temp;
                styles[3] = temp;
                styles[0] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, IntKeys.TEXT_DARK);
                styles[7] = temp;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.bottomBorderStyle = 0;
                temp.bottomBorderWidth = 2.25f;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasLeftBorder = true;
                temp.hasRightBorder = true;
                temp.leftBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.leftBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                styles[8] = temp;
                styles[2] = temp;

                // Copies the instance shared by slots 2 and 8, so slot 5 keeps the left and right
                // borders. It gains a black font, a white fill and a 2.25 bottom border.
                temp = (CellStyle) temp.clone();
                temp.setFontColor(book, Color.BLACK);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                temp.hasBottomBorder = true;
                temp.bottomBorderStyle = 0;
                temp.bottomBorderWidth = 2.25f;
                temp.bottomBorderColor = IntKeys.SEPARATOR_COLOR;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                // Keeps the white font of styles[10] and adds italic.
                temp = (CellStyle) temp.clone();
                temp.setItalic(true);
                styles[9] = temp;
                break;
            case 9:
                temp.setBold(true);
                temp.hasFontSize = true;
                temp.fontSize = 20;
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.rightBorderWidth = 0.25f;
                temp.rightBorderColor = temp.bottomBorderColor = Color.WHITE;
                styles[0] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[6] = temp;

                // The bottom border is already on from styles[0], carried through the clone of
                // styles[6]. The lines below repeat its style and width and change only its color.
                temp = (CellStyle) temp.clone();
                temp.hasBottomBorder = true;
                temp.bottomBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = IntKeys.THEME_ACCENT;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.setFontColor(book, IntKeys.THEME_ACCENT);
                temp.hasFill = true;
                temp.fillColor = Color.WHITE;
                styles[1] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[4] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasRightBorder = true;
                temp.rightBorderStyle = 1;
                temp.rightBorderWidth = 0.25f;
                temp.rightBorderColor = IntKeys.THEME_ACCENT;
                styles[7] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setBold(true);
                temp.hasBottomBorder = true;
                temp.hasRightBorder = true;
                temp.bottomBorderStyle = 0;
                temp.rightBorderStyle = 0;
                temp.rightBorderWidth = 2.25f;
                temp.bottomBorderWidth = 0.25f;
                temp.bottomBorderColor = Color.WHITE;
                styles[2] = temp;

                // Slots 8 and 5 share this copy of styles[2], which keeps the 2.25 right border
                // and the white bottom border.
                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[8] = temp;
                styles[5] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasFill = true;
                temp.fillColor = IntKeys.THEME_ACCENT;
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;

                temp = (CellStyle) temp.clone();
                temp.hasHorizontalAlign = true;
                temp.horizontalAlign = 1;
                styles[9] = temp;
                break;
            default:
                temp.hasRightBorder = true;
                temp.hasLeftBorder = true;
                temp.rightBorderStyle = 0;
                temp.leftBorderStyle = 0;
                temp.rightBorderWidth = 0.25f;
                temp.leftBorderWidth = 0.25f;
                temp.setFontColor(book, Color.WHITE);
                styles[2] = temp;
                styles[1] = temp;
                styles[0] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.hasBottomBorder = true;
                temp.bottomBorderStyle = 0;
                temp.bottomBorderWidth = 0.25f;
                temp.setFontColor(book, Color.WHITE);
                styles[5] = temp;
                styles[4] = temp;
                styles[3] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[8] = temp;
                styles[7] = temp;
                styles[6] = temp;

                // In the default preset only slot 9 has a top border, and it is the only slot
                // there with no font color set.
                temp = new CellStyle(book.getStyleTable());
                temp.hasTopBorder = true;
                temp.hasBottomBorder = true;
                temp.topBorderStyle = 0;
                temp.bottomBorderStyle = 0;
                temp.topBorderWidth = 0.25f;
                temp.bottomBorderWidth = 0.25f;
                styles[9] = temp;

                temp = new CellStyle(book.getStyleTable());
                temp.setFontColor(book, Color.WHITE);
                styles[10] = temp;
                break;
        }
        return styles;
    }

    /**
     * Sets the fill and the font color of the style; a null color leaves that setting unchanged.
     */
    private void applyColors(Workbook book, Color background, Color fgcolor, CellStyle target) {
        // Only a non-null color turns the fill on, and nothing here clears an existing fill or
        // font color. Passing null for both colors leaves target unchanged.
        if (background != null) {
            target.hasFill = true;
            target.fillColor = background;
        }
        if (fgcolor != null) {
            target.setFontColor(book, fgcolor);
        }
    }
}
