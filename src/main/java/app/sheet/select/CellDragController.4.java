package app.sheet.select;

import app.chart.view.SheetComponent;
import app.input.SheetView;
import emo.doors.Disposable;
import java.awt.Rectangle;

/**
 * Reads cell bounds from view when normalizeRects looks for the rectangle holding a cell.
 */
public class CellDragController implements Disposable, SheetComponent {

    private SheetView view;
    private boolean dragging;
    private int dragMode;
    private boolean selecting;

    // ---- rectangle bookkeeping -------------------------------------------------

    /**
     * Drops empty rectangles, cuts the later rectangles around the earlier ones they overlap,
     * then splits the rectangle holding the cell at (l, select) with computeSingleRects.
     */
    private Rectangle[] normalizeRects(Rectangle[] src, int l, int select) {
        // This pass writes null into the caller's src for every rectangle with zero width or
        // height, so src is changed in place. A null entry already in src throws
        // NullPointerException here.
        int count = 0;
        int length = src.length;
        for (int i = 0; i < length; i++) {
            if (src[i].width == 0 || src[i].height == 0) {
                src[i] = null;
                count++;
            }
        }
        // Kept rectangles are cloned, so later splitting never changes the caller's Rectangle
        // objects.
        Rectangle[] result = new Rectangle[length - count];
        int i = 0;
        count = 0;
        while (i < length) {
            if (src[i] != null) {
                result[count++] = (Rectangle) src[i].clone();
            }
            i++;
        }

        // count equals result.length at this point, so arr1 is a same-sized copy with the same
        // entries.
        Rectangle[] arr1 = new Rectangle[count];
        System.arraycopy(result, 0, arr1, 0, arr1.length);
        result = arr1;

        // b is a tolerance. Every rectangle is shrunk by b on each side before comparing, so two
        // rectangles that overlap by 2 * b = 6 pixels or fewer count as touching and are left
        // alone.
        int b = 3;
        // result grows while this loop runs and the bound is re-read on every pass. Pieces
        // inserted after i are later compared as earlier rectangles too.
        for (i = 0; i < result.length - 1; i++) {
            if (result[i] != null) {
                int minX = result[i].x + b;
                int minY = result[i].y + b;
                int maxX = result[i].x + result[i].width - b;
                int maxY = result[i].y + result[i].height - b;
                // Each later rectangle is tested against result[i], and the first matching case
                // wins, so the order of the cases matters. A split nulls slot nextIndex and
                // inserts its pieces right after it. The continue then moves to the first new
                // piece, which is tested against result[i] in turn.
                for (int nextIndex = i + 1; nextIndex < result.length; nextIndex++) {
                    if (result[nextIndex] != null) {
                        int curNextX = result[nextIndex].x + b;
                        int curNextY = result[nextIndex].y + b;
                        int nextMaxX = result[nextIndex].x + result[nextIndex].width - b;
                        int nextMaxY = result[nextIndex].y + result[nextIndex].height - b;
                        // result[i] lies strictly inside result[nextIndex], which is replaced by
                        // top, left, right and bottom pieces. Example with i = (10,10,20,20) and
                        // next = (0,0,100,100): the pieces are (0,0,100,13), (0,10,13,20),
                        // (27,10,73,20) and (0,27,100,73).
                        if (minX > curNextX && maxX < nextMaxX && minY > curNextY && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 4];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            // Each piece reaches b pixels into result[i], as the + b in this
                            // height shows. In the example above, the top piece ends at y = 13
                            // while result[i]'s shrunk top is also 13, so no case matches it again
                            // and it is not cut a second time.
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y, result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y, result[i].x - result[nextIndex].x + b, result[i].height);
                            arr2[nextIndex + 3] = new Rectangle(result[i].x + result[i].width - b,
                                    result[i].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[i].height);
                            arr2[nextIndex + 4] = new Rectangle(result[nextIndex].x, result[i].y + result[i].height - b,
                                    result[nextIndex].width, result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 5, result.length - nextIndex - 1);
                            }
                            // result is a new array now, but result[i] keeps its index because
                            // pieces are only inserted after nextIndex, which is greater than i.
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // The later rectangle lies within result[i], up to the tolerance, and is
                        // dropped. Its slot stays null and is not compacted.
                        if (minX <= curNextX && maxX >= nextMaxX && minY <= curNextY && maxY >= nextMaxY) {
                            result[nextIndex] = null;
                            continue;
                        }
                        // result[i] spans the full width of the later rectangle and lies inside it
                        // vertically, so only the strips above and below remain.
                        if (minX <= curNextX && minY > curNextY && maxX >= nextMaxX && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y + result[i].height - b,
                                    result[nextIndex].width, result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] spans the full height and lies inside horizontally, so only
                        // the strips left and right remain.
                        if (minX > curNextX && minY <= curNextY && maxX < nextMaxX && maxY >= nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            // This width reduces to result[i].x - result[nextIndex].x + b, the
                            // same left-strip width used in the other cases.
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width - result[nextIndex].x - result[nextIndex].width + result[i].x + b, result[nextIndex].height);
                            arr2[nextIndex + 2] = new Rectangle(result[i].x + result[i].width - b, result[nextIndex].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the bottom-right corner. What remains is the full-width
                        // top strip and a left strip from result[i]'s top down to the bottom.
                        if (minX > curNextX && minY > curNextY && minX < nextMaxX && minY < nextMaxY && maxX >= nextMaxX && maxY >= nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].y + result[nextIndex].height - result[i].y);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the bottom-left corner. What remains is the top strip
                        // and a right strip below it.
                        if (minX <= curNextX && maxX > curNextX && minY < nextMaxY && maxY >= nextMaxY && maxX < nextMaxX && minY > curNextY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 2] = new Rectangle(result[i].x - b + result[i].width, result[i].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].y + result[nextIndex].height - result[i].y);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the top-right corner. What remains is a left strip from
                        // the top down to result[i]'s bottom, plus the full-width bottom strip.
                        if (minX < nextMaxX && minX > curNextX && maxX >= nextMaxX && minY <= curNextY && maxY > curNextY && maxX > curNextX && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[i].y + result[i].height - result[nextIndex].y);
                            arr2[nextIndex + 2] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the top-left corner. What remains is a right strip down
                        // to result[i]'s bottom, plus the full-width bottom strip.
                        if (minX <= curNextX && maxX > curNextX && minY <= curNextY && maxY > curNextY && maxX < nextMaxX && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[i].x + result[i].width - b, result[nextIndex].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[i].y + result[i].height - result[nextIndex].y);
                            arr2[nextIndex + 2] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the whole bottom part across the full width, so only
                        // the top strip remains.
                        if (minX <= curNextX && maxX >= nextMaxX && minY < nextMaxY && maxY >= nextMaxY && minY > curNextY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the whole left part across the full height, so only the
                        // right strip remains.
                        if (minX <= curNextX && maxX > curNextX && maxX < nextMaxX && minY <= curNextY && maxY >= nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[i].x + result[i].width - b, result[nextIndex].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the whole right part, so only the left strip remains.
                        if (minX > curNextX && minX < nextMaxX && maxX >= nextMaxX && minY <= curNextY && maxY >= nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].height);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] covers the whole top part, so only the bottom strip remains.
                        if (minX <= curNextX && maxX >= nextMaxX && minY <= curNextY && maxY > curNextY && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] enters from the bottom edge and lies inside horizontally. This
                        // leaves a left strip, the part above result[i], and a right strip.
                        if (minX > curNextX && maxX < nextMaxX && minY > curNextY && minY < nextMaxY && maxY >= nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].height);
                            arr2[nextIndex + 2] = new Rectangle(result[i].x, result[nextIndex].y,
                                    result[i].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 3] = new Rectangle(result[i].x + result[i].width - b,
                                    result[nextIndex].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2,
                                        nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] enters from the right edge and lies inside vertically. This
                        // leaves a top strip, the part left of result[i], and a bottom strip.
                        if (minX > curNextX && minX < nextMaxX && maxX >= nextMaxX && minY > curNextY && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y,
                                    result[i].x - result[nextIndex].x + b, result[i].height);
                            arr2[nextIndex + 3] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(
                                        result, nextIndex + 1, arr2,
                                        nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] enters from the left edge. This leaves a top strip, the part
                        // right of result[i], and a bottom strip.
                        if (minX <= curNextX && maxX > curNextX && maxX < nextMaxX && minY > curNextY && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            arr2[nextIndex + 2] = new Rectangle(result[i].x + result[i].width - b,
                                    result[i].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[i].height);
                            arr2[nextIndex + 3] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                            continue;
                        }
                        // result[i] enters from the top edge. This leaves a left strip, the part
                        // below result[i], and a right strip.
                        if (minX > curNextX && maxX < nextMaxX && minY <= curNextY && maxY > curNextY && maxY < nextMaxY) {
                            Rectangle[] arr2 = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, arr2, 0, nextIndex);
                            arr2[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].height);
                            arr2[nextIndex + 2] = new Rectangle(result[i].x, result[i].y + result[i].height - b,
                                    result[i].width, result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            arr2[nextIndex + 3] = new Rectangle(result[i].x + result[i].width - b,
                                    result[nextIndex].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            arr2[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, arr2, nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[arr2.length];
                            System.arraycopy(arr2, 0, result, 0, arr2.length);
                        }
                    }
                }
            }
        }

        // The first non-null rectangle that contains these cell bounds, widened by b on every
        // side, is the one to split.
        Rectangle rect = this.view.getCellBounds(0, l, select, false);
        int index = -1;
        for (i = 0; i < result.length; i++) {
            if (result[i] != null && rect.x >= result[i].x - b && rect.y >= result[i].y - b
                    && rect.x + rect.width <= result[i].x + result[i].width + b
                    && rect.y + rect.height <= result[i].y + result[i].height + b) {
                index = i;
                break;
            }
        }
        // No rectangle holds the cell. The array is returned as it stands, so it can still contain
        // null slots from splits and dropped rectangles; callers must skip null entries on every
        // return path.
        if (index == -1) {
            return result;
        }
        int length1 = result.length;
        Rectangle[] ocellRects1 = new Rectangle[1];
        if (length1 == 0) {
            ocellRects1[0] = rect;
        } else {
            ocellRects1[0] = (Rectangle) result[index];
        }
        if (ocellRects1[0] == null || length1 == 0) {
            return result;
        }
        // computeSingleRects receives result[index] itself, not a copy. Its first returned entry
        // is then set to null, and the whole returned array takes the place of slot index.
        ocellRects1 = computeSingleRects(ocellRects1, l, select);
        ocellRects1[0] = null;
        int length4 = ocellRects1.length;
        Rectangle[] ocellRects2 = new Rectangle[length1];
        System.arraycopy(result, 0, ocellRects2, 0, length1);
        // Splice size example: with length1 = 5, index = 2 and length4 = 3, the new length is 5 -
        // 1 + 3 = 7. Old entries 0 and 1 stay put, the three returned entries fill 2 to 4 (2 being
        // null), and old entries 3 and 4 move to 5 and 6.
        result = new Rectangle[ocellRects2.length - 1 + length4];
        System.arraycopy(ocellRects2, 0, result, 0, index);
        System.arraycopy(ocellRects1, 0, result, index, length4);
        System.arraycopy(ocellRects2, index + 1, result, index + length4, ocellRects2.length - index - 1);
        return result;
    }
}
