package app.sheet.pivot.layout;

import app.style.CellStyle;
import app.style.IndexList;
import app.graphics.ColorUtility;
import app.model.sheet.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;

import emo.doors.Disposable;

import java.awt.Color;

/**
 * Builds sets of cell styles per layout type and registers each in the workbook's style table.
 * Callers work with the returned indices, not the style objects.
 */
public class CellStyleFactory implements Disposable, PivotItem {

    private static IndexList SHARED_STATE_IMAGES;

    /**
     * 单元格范围 ：
     */
    private CellRange range;

    /**
     * 根据类型生成四个单元格样式在样式表中的索引：
     */
    private int[] makeStateImages(Workbook emDoc, SheetModel emSheet, int type, boolean hasSub) {

        // Four style-table indices come back, one per slot 0 to 3. Any slot a type leaves unfilled
        // keeps -2. Types 2 and 8 fill only slots 1 and 2. Type 11 leaves slot 3. Type 21 fills at
        // most slot 0.
        int[] stateImages = new int[4];

        // 未指定的位置为 -2：
        stateImages[3] = -2;
        stateImages[2] = -2;
        stateImages[1] = -2;
        stateImages[0] = -2;

        // 实例化一个单元格样式：
        CellStyle style = new CellStyle(emDoc.getStyleContext());

        // 获取到表格样式：
        StyleTable table = emDoc.getStyleTable();

        // Each case reuses one style object across several addStyle calls, so a field set for an
        // earlier slot carries into later slots unless it is explicitly cleared. Reordering steps
        // within a case changes which borders each slot ends up with.
        switch (type) {
            case 0: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // Slots 0 and 3 get the white top border with no background, while slots 1 and 2
                // get the background only.
                style.setBackground(emDoc, null);

                style.topBorder = true;
                style.topBorderStyle = 0;
                style.topBorderWidth = 0.25f;
                style.topBorderColor = Color.WHITE;

                stateImages[0] = stateImages[3] = table.addStyle(style);

                break;
            }

            case 1: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // 设置左边框：
                style.leftBorder = true;
                style.leftBorderStyle = 0;
                style.leftBorderWidth = 0.25f;

                stateImages[0] = table.addStyle(style);

                // 创建一个新的：
                CellStyle style_1 = new CellStyle(emDoc.getStyleContext());

                // 设置底部边框：
                style_1.setBackground(emDoc, Color.WHITE);
                style_1.bottomBorder = true;
                style_1.bottomBorderStyle = 0;
                style_1.bottomBorderWidth = 0.25f;

                stateImages[3] = table.addStyle(style_1);

                break;
            }

            case 2: {
                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                break;
            }
            case 4:
            // Types 3 and 4 build identical styles.
            case 3: {
                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // 设置底部边框：
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25f;
                // Falls back to light gray when the sheet has no border color. Cases 3-6 and 9 use
                // the same fallback.
                style.bottomBorderColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();

                stateImages[3] = table.addStyle(style);

                // 设置左边框：
                style.bottomBorder = false;
                // A border is switched off by setting the flag false, the style to -1 and the
                // width to 0, the reverse of the on pattern used elsewhere.
                style.bottomBorderStyle = -1;
                style.bottomBorderWidth = 0.0f;

                style.leftBorder = true;
                style.leftBorderStyle = 0;
                style.leftBorderWidth = 0.25f;
                style.leftBorderColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();

                stateImages[0] = table.addStyle(style);

                break;
            }

            case 6:
            case 5: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                style.leftBorder = true;
                style.leftBorderStyle = 0;
                // Type 5 gets a 2.0 left border and the sheet-colored bottom border; type 6 gets a
                // 0.25 left border and no bottom color set here.
                style.leftBorderWidth = type == 5 ? 2.0f : 0.25f;

                stateImages[0] = table.addStyle(style);

                style.leftBorder = false;
                style.leftBorderStyle = -1;
                style.leftBorderWidth = 0.0f;

                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25f;

                if (type == 5) {
                    style.bottomBorderColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();
                }

                stateImages[3] = table.addStyle(style);

                break;
            }

            case 7: {
                style.bottomBorder = true;
                style.leftBorder = true;

                style.bottomBorderStyle = 0;
                style.leftBorderStyle = 0;

                style.bottomBorderWidth = 0.25f;
                style.leftBorderWidth = 0.25f;

                // Slots 1 and 2 get white left and bottom borders but no background fill in this
                // type.
                style.leftBorderColor = style.bottomBorderColor = Color.WHITE;

                stateImages[1] = stateImages[2] = table.addStyle(style);

                style.bottomBorder = false;
                style.leftBorder = false;

                style.bottomBorderStyle = -1;
                style.leftBorderStyle = -1;

                style.bottomBorderWidth = 0.0f;
                style.leftBorderWidth = 0.0f;

                // The colors are cleared as well, so slots 0 and 3 carry no border settings at
                // all.
                style.bottomBorderColor = null;
                style.leftBorderColor = null;

                stateImages[0] = stateImages[3] = table.addStyle(style);

                break;
            }

            case 8: {
                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                break;
            }

            case 9: {

                style.setBackground(emDoc, Color.WHITE);

                stateImages[1] = stateImages[2] = table.addStyle(style);

                style.leftBorder = true;
                style.leftBorderStyle = 0;
                style.leftBorderWidth = 0.25f;

                style.leftBorderColor = ColorUtility.LINE_COLOR;

                stateImages[0] = table.addStyle(style);

                // 重新进行设置：
                style.reset();
                style.setBackground(emDoc, Color.WHITE);

                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 0.25f;
                style.bottomBorderColor = emSheet.getBorderColor() == null ? Color.LIGHT_GRAY : emSheet.getBorderColor();

                stateImages[3] = table.addStyle(style);
                break;
            }

            case 10: {

                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25f;

                stateImages[1] = stateImages[2] = table.addStyle(style);

                // After the reset no background is set, so slots 0 and 3 carry only the right
                // border.
                style.reset();

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25f;

                stateImages[0] = stateImages[3] = table.addStyle(style);

                if (hasSub) {

                    // The subtotal flag goes on a clone, so only slot 0 is marked and slot 3 keeps
                    // the plain style.
                    CellStyle clone = (CellStyle) style.clone();

                    clone.setSubtotal(true);

                    stateImages[0] = table.addStyle(clone);
                }
                break;
            }

            case 11: {
                style.setBackground(emDoc, Color.WHITE);

                style.topBorder = true;
                style.topBorderStyle = 0;
                style.topBorderWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle clone = (CellStyle) style.clone();

                clone.leftBorder = true;

                clone.leftBorderStyle = 0;
                clone.leftBorderWidth = 0.25f;

                if (hasSub) {
                    clone.setSubtotal(true);
                }

                stateImages[0] = table.addStyle(clone);

                // The clone still has the top border and, with hasSub, the subtotal flag, so slot
                // 2 inherits both.
                clone.setBackground(emDoc, Color.WHITE);

                clone.leftBorder = false;
                clone.leftBorderStyle = -1;
                clone.leftBorderWidth = 0.0f;

                clone.bottomBorder = true;
                clone.bottomBorderStyle = 0;
                clone.bottomBorderWidth = 0.25f;

                stateImages[2] = table.addStyle(clone);
                break;
            }

            case 12:{

                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.topBorder = true;

                style.rightBorderStyle = 0;
                style.topBorderStyle = 0;

                style.rightBorderWidth = 0.25f;
                style.topBorderWidth = 0.25f;

                // Slot 2 is slot 1 plus a 2.0 bottom border; slot 0 keeps the right border but
                // drops top and bottom.
                stateImages[1] = table.addStyle(style);
                // 底部边:
                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 2.0f;

                stateImages[2] = table.addStyle(style);

                style.bottomBorder = false;
                style.topBorder = false;

                style.bottomBorderStyle = -1;
                style.topBorderStyle = -1;

                style.bottomBorderWidth = 0.0f;
                style.topBorderWidth = 0.0f;

                // 左边:
                style.leftBorder = true;
                style.leftBorderStyle = 0;
                style.leftBorderWidth = 0.25f;

                if (hasSub) {
                    style.setSubtotal(true);
                }

                stateImages[0] = table.addStyle(style);

                // Slot 3 starts again from a reset style with top and bottom borders only.
                style.reset();
                style.setBackground(emDoc, Color.WHITE);

                style.bottomBorder = true;
                style.topBorder = true;

                style.bottomBorderStyle = 0;
                style.topBorderStyle = 0;

                style.bottomBorderWidth = 0.25f;
                style.topBorderWidth = 0.25f;

                stateImages[3] = table.addStyle(style);

                break;
            }

            case 13: {
                style.setBackground(emDoc, Color.WHITE);

                style.topBorder = true;

                style.rightBorder = true;

                style.topBorderStyle = 0;
                style.rightBorderStyle = 0;

                style.topBorderWidth = 0.25f;
                style.rightBorderWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle clone = (CellStyle) style.clone();

                clone.leftBorder = true;
                clone.leftBorderStyle = 0;
                clone.leftBorderWidth = 0.25f;

                if (hasSub) {
                    clone.setSubtotal(true);
                }

                stateImages[0] = table.addStyle(clone);

                // The clone is reset before building slots 2 and 3, which share one index.
                clone.reset();
                clone.setBackground(emDoc, Color.WHITE);

                clone.bottomBorder = true;
                clone.topBorder = true;
                clone.rightBorder = true;

                clone.bottomBorderStyle = 0;
                clone.topBorderStyle = 0;
                clone.rightBorderStyle = 0;

                clone.bottomBorderWidth = 0.25f;
                clone.topBorderWidth = 0.25f;
                clone.rightBorderWidth = 0.25f;

                stateImages[2] = stateImages[3] = table.addStyle(clone);

                break;

            }

            case 14: {
                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle style_2 = (CellStyle) style.clone();

                style_2.leftBorder = true;
                style_2.leftBorderStyle = 0;
                style_2.leftBorderWidth = 0.25f;

                // With hasSub, the subtotal flag and bottom border also carry into slots 2 and 3,
                // since style_2 is reused.
                if (hasSub) {
                    style_2.setSubtotal(true);

                    style_2.bottomBorder = true;
                    style_2.bottomBorderStyle = 0;
                    style_2.bottomBorderWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(style_2);

                style_2.leftBorder = false;
                style_2.leftBorderStyle = -1;
                style_2.leftBorderWidth = 0.0f;

                style_2.setBackground(emDoc, Color.WHITE);

                style_2.bottomBorder = true;
                style_2.bottomBorderStyle = 0;
                style_2.bottomBorderWidth = 2.0f;

                stateImages[2] = table.addStyle(style_2);

                // Slots 2 and 3 differ only in bottom width: 2.0 for slot 2, 1.5 for slot 3.
                style_2.bottomBorderWidth = 1.5f;

                stateImages[3] = table.addStyle(style_2);

                break;
            }

            case 16: {
                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25f;

                // Slots 0 and 3 have the right border but no background fill.
                stateImages[0] = stateImages[3] = table.addStyle(style);

                if (hasSub) {
                    style = (CellStyle) style.clone();

                    style.setSubtotal(true);
                    stateImages[0] = table.addStyle(style);
                }

                // This clones whatever style holds now. With hasSub that is the subtotal clone, so
                // slots 1 and 2 are marked subtotal too.
                style = (CellStyle) style.clone();

                style.setBackground(emDoc, Color.WHITE);
                stateImages[1] = table.addStyle(style);

                style = (CellStyle) style.clone();

                style.bottomBorder = true;
                style.bottomBorderStyle = 0;
                style.bottomBorderWidth = 1.5f;

                stateImages[2] = table.addStyle(style);
                break;
            }

            case 17: {
                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle style_3 = (CellStyle) style.clone();

                style_3.leftBorder = true;
                style_3.leftBorderStyle = 0;
                style_3.leftBorderWidth = 0.25f;

                // Types 17 and 18 and the default share this pattern. 17 uses a 0.25 bottom border
                // for slots 2 and 3, 18 uses 1.5, and the default adds a top border on every slot.
                if (hasSub) {

                    style_3.setSubtotal(true);

                    style_3.bottomBorder = true;
                    style_3.bottomBorderStyle = 0;
                    style_3.bottomBorderWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(style_3);

                style_3.leftBorder = false;
                style_3.leftBorderStyle = -1;
                style_3.leftBorderWidth = 0.0f;

                style_3.setBackground(emDoc, Color.WHITE);

                style_3.bottomBorder = true;
                style_3.bottomBorderStyle = 0;
                style_3.bottomBorderWidth = 0.25f;

                stateImages[3] = stateImages[2] = table.addStyle(style_3);

                break;
            }

            case 18: {

                style.setBackground(emDoc, Color.WHITE);

                style.rightBorder = true;
                style.rightBorderStyle = 0;
                style.rightBorderWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle style_4 = (CellStyle) style.clone();

                style_4.leftBorder = true;
                style_4.leftBorderStyle = 0;
                style_4.leftBorderWidth = 0.25f;

                if (hasSub) {

                    style_4.setSubtotal(true);

                    style_4.bottomBorder = true;
                    style_4.bottomBorderStyle = 0;
                    style_4.bottomBorderWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(style_4);

                style_4.leftBorder = false;
                style_4.leftBorderStyle = -1;
                style_4.leftBorderWidth = 0.0f;

                style_4.setBackground(emDoc, Color.WHITE);

                style_4.bottomBorder = true;
                style_4.bottomBorderStyle = 0;
                style_4.bottomBorderWidth = 1.5f;

                stateImages[3] = stateImages[2] = table.addStyle(style_4);

                break;
            }

            case 21: {

                // No borders or fill. Without hasSub all four slots stay -2.
                if (hasSub) {
                    CellStyle clone = (CellStyle) style.clone();

                    clone.setSubtotal(true);
                    stateImages[0] = table.addStyle(clone);
                }
                break;
            }

            // Types without their own case, such as 15, 19, 20 or any out-of-range value, land
            // here.
            default: {
                style.setBackground(emDoc, Color.WHITE);

                style.topBorder = true;
                style.rightBorder = true;

                style.topBorderStyle = 0;
                style.rightBorderStyle = 0;

                style.topBorderWidth = 0.25f;
                style.rightBorderWidth = 0.25f;

                stateImages[1] = table.addStyle(style);

                CellStyle clone = (CellStyle) style.clone();

                clone.leftBorder = true;
                clone.leftBorderStyle = 0;
                clone.leftBorderWidth = 0.25f;

                // With hasSub, slot 0 has its own bottom border and subtotal flag, and both carry
                // into slots 2 and 3.
                if (hasSub) {
                    clone.setSubtotal(true);
                    clone.bottomBorder = true;
                    clone.bottomBorderStyle = 0;
                    clone.bottomBorderWidth = 0.25f;
                }

                stateImages[0] = table.addStyle(clone);

                clone.leftBorder = false;
                clone.leftBorderStyle = -1;
                clone.leftBorderWidth = 0.0f;

                clone.setBackground(emDoc, Color.WHITE);

                clone.bottomBorder = true;
                clone.bottomBorderStyle = 0;
                clone.bottomBorderWidth = 0.25f;

                stateImages[3] = stateImages[2] = table.addStyle(clone);
                break;
            }
        }

        return stateImages;
    }

}
