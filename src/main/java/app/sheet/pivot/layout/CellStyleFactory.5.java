package app.sheet.pivot.layout;

import app.doc.model.PivotItem;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.ss.util.IntKeys;
import app.style.CellStyle;

import emo.doors.Disposable;

import java.awt.Color;

/**
 * Builds the per-region style indices used to lay out pivot tables. Every style is registered
 * through the workbook's style table, so each call adds registrations to that table.
 */
public class CellStyleFactory implements Disposable, PivotItem {

    private CellRange columnItems;

    // Builds the style indices of the eleven layout regions for the given layout type; -2 marks a region without a style.
    private int[] buildStyleIds(Workbook book, int type, boolean outline, int level) {

        // There is one slot for each of the eleven layout regions. Every slot starts at -2, so a
        // region that a branch never assigns stays unstyled. The default branch without outline
        // returns all -2.
        int[] nsIDs = new int[11];
        nsIDs[10] = -2;
        nsIDs[9] = -2;
        nsIDs[8] = -2;
        nsIDs[7] = -2;
        nsIDs[6] = -2;
        nsIDs[5] = -2;
        nsIDs[4] = -2;
        nsIDs[3] = -2;
        nsIDs[2] = -2;
        nsIDs[1] = -2;
        nsIDs[0] = -2;
        StyleTable mStyles = book.getStyleTable();
        // A single mutable style is reused for the whole branch. Each addStyle call registers it
        // in its current state, and later edits build on that state until reset() is called.
        // Moving a line therefore changes which regions receive which attributes.
        CellStyle style = new CellStyle(book.getDefaultStyle());

        // Any type not listed here falls to the default branch.
        switch (type) {
            case -1: {
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                // Regions 1 and 6 share one index, so they always get the same style in this
                // layout.
                nsIDs[1] = nsIDs[6] =
                        mStyles.addStyle(style);

                // This builds on the white, bottom-ruled style. Adding a right border gives the
                // style shared by regions 0, 2, 5 and 7.
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                int index = mStyles.addStyle(style);
                nsIDs[7] = index;
                nsIDs[5] = index;
                nsIDs[2] = index;
                nsIDs[0] = index;

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[3] = nsIDs[8] =
                        mStyles.addStyle(style);

                // Regions 4 and 9 set no background here; they get only a top, left and right
                // frame.
                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.leftBorderWidth = 0.25F;
                style.rightBorderWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(style);

                // Region 10 gets only top and bottom rules.
                style.reset();
                style.topBorder = true;
                style.bottomBorder = true;

                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 10: {
                // Region 1 uses bold white text on black with a bottom rule.
                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = Color.WHITE;
                style.setBackground(book, Color.BLACK);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                // This adds a right border, plus wrapping and alignment 2 under outline, to the
                // region 1 style. The result is shared by regions 0 and 2, so region 1 never
                // wraps.
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[0] = nsIDs[2]
                        = mStyles.addStyle(style);

                style.reset();
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                style.setBackground(book, Color.WHITE);
                nsIDs[3] = nsIDs[8]
                        = mStyles.addStyle(style);

                // This continues from the white right-bordered style of regions 3 and 8. Regions 4
                // and 9 therefore keep the white background and add left and top borders.
                style.leftBorder = true;
                style.topBorder = true;

                style.leftBorderStyle = 0;
                style.topBorderStyle = 0;
                style.leftBorderWidth = 0.25F;
                style.topBorderWidth = 0.25F;
                nsIDs[4] = nsIDs[9] = mStyles.addStyle(style);

                // Region 6 is bold white with a bottom rule. Regions 5 and 7 add a right border
                // and, under outline, wrapping.
                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[6] = mStyles.addStyle(style);

                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[5] = nsIDs[7] =
                        mStyles.addStyle(style);

                // Region 10 is bold, 11pt, with top and bottom rules and alignment 2.
                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.hasFontSize = true;
                style.fontSize = 11.0F;

                style.topBorder = true;
                style.bottomBorder = true;

                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;

                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 2;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 11: {

                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = IntKeys.HEADER_FONT_COLOR;
                style.setBackground(book, Color.LIGHT_GRAY);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                // Region 1 gets a top rule only when level is below 2. Deeper levels drop it.
                if (level < 2) {
                    style.topBorder = true;
                    style.topBorderStyle = 0;
                    style.topBorderWidth = 0.25F;
                }
                nsIDs[1] = mStyles.addStyle(style);

                // Regions 0 and 2 inherit region 1's style, including the top rule when level is
                // below 2.
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[0] = nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[3] = nsIDs[8] = mStyles.addStyle(style);

                // Only region 4 takes this style; region 9 is built separately below.
                style.leftBorder = true;
                style.topBorder = true;

                style.leftBorderStyle = 0;
                style.topBorderStyle = 0;
                style.leftBorderWidth = 0.25F;
                style.topBorderWidth = 0.25F;
                nsIDs[4] = mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[6] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[5] = nsIDs[7] =
                        mStyles.addStyle(style);

                // Region 9 differs from region 4 by having no left border.
                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.topBorder = true;
                style.rightBorderStyle = 0;
                style.topBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                style.topBorderWidth = 0.25F;
                nsIDs[9] =
                        mStyles.addStyle(style);

                // Region 10 here uses alignment 3, unlike the alignment 2 in type 10.
                style.reset();
                style.setBold(true);
                style.hasFontSize = true;
                style.fontSize = 11.0F;
                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 3;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 12: {

                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = Color.WHITE;
                style.setBackground(book, IntKeys.HEADER_FILL_COLOR);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                // Alignment 2 is already set regardless of outline, so the outline block below
                // only adds wrapping.
                style.hasAlignment = true;
                style.alignment = 2;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[0] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[3] = mStyles.addStyle(style);

                // This builds on region 3's white right-bordered style. Region 2 adds bold, a
                // bottom rule, alignment 2 and, under outline, wrapping.
                style.setBold(true);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 2;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[2] = mStyles.addStyle(style);

                // Regions 4 and 9 share a frame of top, left and right borders with no background.
                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.leftBorderWidth = 0.25F;
                style.rightBorderWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.bottomBorder = true;
                style.rightBorder = true;

                style.bottomBorderStyle = 0;
                style.rightBorderStyle = 0;

                // This right border is 2.0 wide, heavier than the 0.25 used elsewhere in this
                // branch. Regions 5 and 6 both carry it.
                style.rightBorderWidth = 2.0F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 2;
                // Region 6 is registered before the outline block, so only region 5 can wrap.
                nsIDs[6] = mStyles.addStyle(style);
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[5] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 2;
                // The same split applies here: region 8 never wraps, while region 7 wraps under
                // outline.
                nsIDs[8] = mStyles.addStyle(style);
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[7] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 2;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 13: {

                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[1] = nsIDs[6] =
                        mStyles.addStyle(style);

                // Bold text and a right border are added on top of the white bottom-ruled style.
                // The result is shared by regions 0, 2, 5 and 7.
                style.setBold(true);
                style.rightBorder = true;

                style.rightBorderStyle = 0;

                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                int index = mStyles.addStyle(style);
                nsIDs[7] = index;
                nsIDs[5] = index;
                nsIDs[2] = index;
                nsIDs[0] = index;

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[3] = nsIDs[8] = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.leftBorderWidth = 0.25F;
                style.rightBorderWidth = 0.25F;
                nsIDs[4] =
                        nsIDs[9] =
                                mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                // Region 10 uses alignment 3.
                style.alignment = 3;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 14: {

                style.hasFontSize = true;
                style.fontSize = 16.0F;
                style.setBold(true);
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 1.5F;
                style.hasAlignment = true;
                // Text is rotated 90 with alignment 1. Under outline, alignment becomes 2 but the
                // rotation and 16pt size remain.
                style.alignment = 1;
                style.setRotation(90);

                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[0] = mStyles.addStyle(style);

                // Region 2 keeps region 0's bold, 16pt, rotation and outline settings. It narrows
                // the right border to 0.25 and adds a bottom rule.
                style.rightBorderWidth = 0.25F;
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                // Region 1 has only a white background and no borders.
                nsIDs[1] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[3] = nsIDs[8] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                // Region 6 is white with a bottom rule. Region 7 is not built from it, because
                // reset() comes first.
                nsIDs[6] = mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.bottomBorder = true;
                style.rightBorder = true;

                style.bottomBorderStyle = 0;
                style.rightBorderStyle = 0;

                style.bottomBorderWidth = 0.25F;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[5] =
                        nsIDs[7] =
                                mStyles.addStyle(style);

                // Region 10 uses bold white text on black. Only when level is below 2 does it also
                // rotate and use 16pt like region 0.
                style.reset();
                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = Color.WHITE;
                style.setBackground(book, Color.BLACK);
                style.topBorder = true;
                style.bottomBorder = true;

                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;

                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 3;
                if (level < 2) {
                    style.setRotation(90);
                    style.hasFontSize = true;
                    style.fontSize = 16.0F;
                }
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 15: {

                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = IntKeys.ACCENT_FONT_COLOR;
                style.setBackground(book, IntKeys.ACCENT_FILL_COLOR);
                // Region 1 has the accent fill and font colour but no borders.
                nsIDs[1] = mStyles.addStyle(style);

                style.setBackground(book, IntKeys.ACCENT_FILL_COLOR);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[0] = nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                // Region 6 is plain white. Region 7 adds wrapping under outline; without outline,
                // both are registered from identical state.
                nsIDs[6] = mStyles.addStyle(style);

                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                // Region 5 is white with a right border and wraps under outline.
                nsIDs[5] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.leftBorder = true;
                style.rightBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                style.leftBorderWidth = 0.25F;
                // Region 3 has left and right borders. Regions 4 and 9 add a top border to the
                // same style.
                nsIDs[3] = mStyles.addStyle(style);

                style.topBorder = true;
                style.topBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                style.rightBorder = true;
                style.topBorder = true;
                style.rightBorderStyle = 0;
                style.topBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                style.topBorderWidth = 0.25F;
                // Alignment 2 is set after the outline block, so outline changes only wrapping for
                // region 10.
                style.hasAlignment = true;
                style.alignment = 2;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 16: {

                style.setBackground(book, Color.LIGHT_GRAY);
                nsIDs[1] = mStyles.addStyle(style);

                // A clone is used so that `style` stays at the light-gray state region 1 was built
                // from. The clone starts from that state, so region 0 is light gray. Every later
                // region in this branch is built from the clone.
                CellStyle cloned = (CellStyle) style.clone();
                cloned.setBold(true);
                cloned.rightBorder = true;
                cloned.rightBorderStyle = 0;
                cloned.rightBorderWidth = 1.5F;
                if (outline) {
                    cloned.setWrapText(true);
                    cloned.hasAlignment = true;
                    cloned.alignment = 2;
                }
                nsIDs[0] = mStyles.addStyle(cloned);

                cloned.reset();
                cloned.setBold(true);
                cloned.rightBorder = true;

                cloned.rightBorderStyle = 0;
                cloned.rightBorderWidth = 1.5F;
                cloned.setBackground(book, Color.WHITE);
                // Region 3 is bold and white with a 1.5 right border. Regions 2 and 5 add wrapping
                // under outline to the same state.
                nsIDs[3] = mStyles.addStyle(cloned);

                if (outline) {
                    cloned.setWrapText(true);
                    cloned.hasAlignment = true;
                    cloned.alignment = 2;
                }
                nsIDs[5] = nsIDs[2] =
                        mStyles.addStyle(cloned);

                cloned.reset();
                cloned.topBorder = true;
                cloned.leftBorder = true;
                cloned.rightBorder = true;
                cloned.topBorderStyle = 0;
                cloned.leftBorderStyle = 0;
                cloned.rightBorderStyle = 0;
                // Regions 4 and 9 get heavy 1.5 sides and a thin 0.25 top.
                cloned.leftBorderWidth = 1.5F;
                cloned.rightBorderWidth = 1.5F;
                cloned.topBorderWidth = 0.25F;
                nsIDs[4] = nsIDs[9] =
                        mStyles.addStyle(cloned);

                cloned.reset();
                cloned.setBackground(book, Color.WHITE);
                // Regions 6 and 8 share a plain white style. Region 7 adds bold text and, under
                // outline, wrapping.
                nsIDs[6] = nsIDs[8] =
                        mStyles.addStyle(cloned);

                cloned.setBold(true);
                if (outline) {
                    cloned.setWrapText(true);
                    cloned.hasAlignment = true;
                    cloned.alignment = 2;
                }
                nsIDs[7] = mStyles.addStyle(cloned);

                cloned.reset();
                cloned.setBackground(book, Color.WHITE);
                cloned.setBold(true);
                cloned.hasFontColor = true;
                cloned.fontColor = Color.WHITE;
                cloned.setBackground(book, Color.BLACK);
                // Region 10 ends with bold white text on black.
                nsIDs[10] = mStyles.addStyle(cloned);
            }
            break;

            case 17: {

                style.setBackground(book, Color.WHITE);
                style.topBorder = true;
                style.bottomBorder = true;
                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                style.setBold(true);
                style.hasFontSize = true;
                style.fontSize = 16.0F;
                // The accent font colour applies only for levels above 1.
                if (level > 1) {
                    style.hasFontColor = true;
                    style.fontColor = IntKeys.ACCENT_FONT_COLOR;
                }
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                style.setRotation(90);
                style.hasAlignment = true;
                // hasAlignment is always set here. Alignment is 2 with outline and 1 without.
                if (outline) {
                    style.setWrapText(true);
                    style.alignment = 2;
                } else {
                    style.alignment = 1;
                }
                nsIDs[0] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;

                style.rightBorderWidth = 0.25F;
                nsIDs[3] = mStyles.addStyle(style);

                // This builds on region 3's white right-bordered style. Region 2 adds bold rotated
                // 16pt text and a bottom rule.
                style.setBold(true);
                style.hasFontSize = true;
                style.fontSize = 16.0F;

                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                style.setRotation(90);
                style.hasAlignment = true;
                if (outline) {
                    style.setWrapText(true);
                    style.alignment = 2;
                } else {
                    style.alignment = 1;
                }
                nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.leftBorderWidth = 0.25F;
                style.rightBorderWidth = 0.25F;
                nsIDs[4] = nsIDs[9]
                        = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                nsIDs[6] = mStyles.addStyle(style);

                // Region 5 has no background and uses right border style 1.
                style.reset();
                style.rightBorder = true;
                style.rightBorderStyle = 1;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[5] = mStyles.addStyle(style);

                // Region 7 builds on region 5. It keeps any outline wrapping, adds a white
                // background and bottom rule, and switches the right border to style 0.
                style.setBackground(book, Color.WHITE);
                style.bottomBorderStyle = 0;
                style.rightBorderStyle = 0;
                style.bottomBorder = true;
                style.bottomBorderWidth = 0.25F;
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[8] = mStyles.addStyle(style);

                // Region 10 has borders only, with no background, bold or alignment.
                style.reset();
                style.topBorder = true;
                style.bottomBorder = true;
                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            case 18: {

                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[1] =
                        nsIDs[6] =
                                mStyles.addStyle(style);

                style.setBold(true);
                // Only above level 1 do regions 2 and 0 get 16pt text and a 1.5 right border.
                // Lower levels leave them without a right border.
                if (level > 1) {
                    style.hasFontSize = true;
                    style.fontSize = 16.0F;
                    style.rightBorder = true;
                    style.rightBorderStyle = 0;
                    style.rightBorderWidth = 1.5F;
                }
                style.setRotation(90);
                style.hasAlignment = true;
                if (outline) {
                    style.setWrapText(true);
                    style.alignment = 2;
                } else {
                    style.alignment = 1;
                }
                nsIDs[2] = mStyles.addStyle(style);

                // Region 0 differs from region 2 in one respect. Above level 1 it gets a
                // light-gray background; otherwise it gets a top rule. Everything else is
                // inherited.
                if (level > 1) {
                    style.setBackground(book, Color.LIGHT_GRAY);
                } else {
                    style.topBorder = true;
                    style.topBorderStyle = 0;
                    style.topBorderWidth = 0.25F;
                }
                nsIDs[0] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 1.5F;
                // Region 3 is white with a heavy 1.5 right border.
                nsIDs[3] = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderStyle = 0;
                style.leftBorderWidth = 1.5F;
                style.rightBorderWidth = 1.5F;
                style.topBorderWidth = 0.25F;
                nsIDs[4] = mStyles.addStyle(style);

                // Region 9 is region 4's frame with the sides thinned to 0.25.
                style.leftBorderWidth = 0.25F;
                style.rightBorderWidth = 0.25F;
                nsIDs[9] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.setBold(true);
                style.bottomBorder = true;
                style.rightBorder = true;

                style.bottomBorderStyle = 0;
                style.rightBorderStyle = 0;

                style.bottomBorderWidth = 0.25F;
                style.rightBorderWidth = 1.5F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[5] = mStyles.addStyle(style);

                // Region 7 is region 5 with a thin right border, and it keeps outline wrapping.
                style.rightBorderWidth = 0.25F;
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 1.5F;
                style.rightBorderWidth = 0.25F;
                nsIDs[8] =
                        mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.setBold(true);
                style.rightBorder = true;

                style.topBorder = true;
                style.bottomBorder = true;
                style.rightBorderStyle = 0;

                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;
                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                // Region 10 combines a heavy 1.5 right edge with thin top and bottom rules.
                style.rightBorderWidth = 1.5F;
                style.hasAlignment = true;
                style.alignment = 2;
                nsIDs[10] =
                        mStyles.addStyle(style);
            }
            break;

            case 19: {

                // Region 1 has a black fill and bottom rule and keeps the default font settings.
                style.setBackground(book, Color.BLACK);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[1] = mStyles.addStyle(style);

                // Regions 0 and 2 add bold label-coloured text and a right border over the black
                // fill.
                style.setBold(true);
                style.hasFontColor = true;
                style.fontColor = IntKeys.LABEL_FONT_COLOR;
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[0] =
                        nsIDs[2] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[3] =
                        nsIDs[8]
                                = mStyles.addStyle(style);

                style.reset();
                style.topBorder = true;
                style.leftBorder = true;
                style.rightBorder = true;
                style.topBorderStyle = 0;
                style.leftBorderStyle = 0;
                style.rightBorderStyle = 0;
                // The frame for regions 4 and 9 uses 1.0 widths on all three sides.
                style.topBorderWidth = 1.0F;
                style.leftBorderWidth = 1.0F;
                style.rightBorderWidth = 1.0F;
                nsIDs[4] = nsIDs[9] = mStyles.addStyle(style);

                style.reset();
                style.setBackground(book, Color.WHITE);
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25F;
                nsIDs[6] = mStyles.addStyle(style);

                // Region 5 uses right border style 1. Region 7 then switches it to style 0 while
                // keeping any outline wrapping.
                style.rightBorder = true;
                style.rightBorderStyle = 1;
                style.rightBorderWidth = 0.25F;
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                }
                nsIDs[5] = mStyles.addStyle(style);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25F;
                nsIDs[7] = mStyles.addStyle(style);

                style.reset();
                style.setBold(true);
                style.setBackground(book, Color.WHITE);

                style.topBorder = true;
                style.bottomBorder = true;

                style.topBorderStyle = 0;
                style.bottomBorderStyle = 0;

                style.topBorderWidth = 0.25F;
                style.bottomBorderWidth = 0.25F;
                style.hasAlignment = true;
                style.alignment = 2;
                nsIDs[10] = mStyles.addStyle(style);
            }
            break;

            default: {
                // Without outline, nothing is registered and every slot stays -2. With outline,
                // regions 0, 2 and 5 share one wrapping style derived from the workbook default.
                if (outline) {
                    style.setWrapText(true);
                    style.hasAlignment = true;
                    style.alignment = 2;
                    int index = mStyles.addStyle(style);
                    nsIDs[5] = index;
                    nsIDs[2] = index;
                    nsIDs[0] = index;
                }
            }
            break;
        }

        // Each of the eleven entries holds either a registered style index or -2.
        return nsIDs;
    }

}
