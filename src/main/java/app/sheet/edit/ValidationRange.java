package app.sheet.edit;

import java.awt.Rectangle;

import emo.doors.CloneableObject;
import emo.doors.RecordStore;

/**
 * A rectangle of cells with inclusive bounds plus its validation. storageId 0 means the range is
 * not saved yet.
 */
public class ValidationRange implements CloneableObject
{
    private int storageId;
    private int top;
    private int bottom;
    private int left;
    private int right;
    private DataValidation validation;

    /**
     * For example, row 2, col 3, height 4, width 2 give rows 2..5 and columns 3..4.
     */
    public ValidationRange(int row, int col, int height, int width, DataValidation v) {
        top = row;
        this.left = col;
        bottom = top+height - 1;
        right = left+width - 1;
        validation = v;
    }

    /**
     * Record layout: 0 id, 1 top, 2 left, 3 bottom, 4 right, 5 the validation's record id.
     */
    public ValidationRange(RecordStore storage, int recordId) {
        storageId = recordId;
        Object[] values = storage.getRecordValues(recordId);
        top = ((Integer)values[1]).intValue();
        left = ((Integer)values[2]).intValue();
        bottom = ((Integer)values[3]).intValue();
        right = ((Integer)values[4]).intValue();
        validation = new DataValidation(storage, ((Integer)values[5]).intValue());
    }

    /**
     * Tests whether the range contains the specified cell reference.
     * @param row the row index.
     * @param col the column index.
     * @return true if the cell is contained in the range, false otherwise.
     */
    public boolean contains(int row, int col) {
        if (row < top || row > bottom || col < left || col > right) return false;
        return true;
    }

    /**
     * Returns the top row index.
     * @return the top row index.
     */
    public int getTop() {
        return top;
    }

    /**
     * Returns the range height.
     * @return the range height.
     */
    public int getHeight() {
        return bottom - top+1;
    }

    /**
     * Returns the left column index.
     * @return the left column index.
     */
    public int getLeft() {
        return left;
    }

    /**
     * Returns the range width.
     * @return the range width.
     */
    public int getWidth() {
        return right - left+1;
    }

    /**
     * Returns the bottom row index.
     * @return the bottom row index.
     */
    public int getBottom() {
        return bottom;
    }

    /**
     * Returns the right column index.
     * @return the right column index.
     */
    public int getRight() {
        return right;
    }

    /**
     * Keeps left fixed and moves right.
     */
    public void setWidth(int width) {
        right = left + width - 1;
    }

    public void setHeight(int height) {
        bottom = top + height - 1;
    }

    /**
     * Keeps the height. For example, 2..5 moved to top 7 becomes 7..10.
     */
    public void setTop(int t) {
        bottom += t - top;
        top = t;
    }

    public void setLeft(int l) {
        right += l - left;
        left = l;
    }

    public Rectangle toRectangle() {
        return new Rectangle(left, top, right - left+1, bottom - top+1);
    }

    /**
     * Returns the validation object for the range.
     * @return the validation object for the range.
     */
    public DataValidation getValidation() {
        return validation;
    }

    /**
     * Sets the validation object for the range.
     * @param v the new validation object for the range.
     */
    public void setValidation(DataValidation v) {
        validation = v;
    }

    /**
     * Returns the intersection state.
     * @param left1 the left column index.
     * @param top1 the top row index.
     * @param right1 the right column index.
     * @param bottom1 the bottom row index.
     * @return 0 (no intersection), 1 (partial overlap), 2 (full containment).
     */
    public int relationTo(int left1, int top1, int right1, int bottom1) {
        // For example, with this range at rows 2..5 and columns 3..4, the cell box (3,2,3,2)
        // returns 2 and (0,0,3,3) returns 1.
        if (bottom1 < top || top1 > bottom || right1 < this.left || left1 > right) return 0;
        if (top1 < top || bottom1 > bottom || left1 < this.left || right1 > right) return 1;
        return 2;
    }

    public void release(RecordStore storage) {
        // Acts only while validation is set, so a second call does nothing. The validation's
        // record is removed before this range's record.
        if (validation != null) {
            validation.clearAndRemove(storage);
            validation = null;

            storage.removeRecord(storageId);
            storageId = 0;
        }
    }

    public int save(RecordStore storage) {
        if (storageId > 0) {
            storage.setField(storageId, 1, top);
            storage.setField(storageId, 2, left);
            storage.setField(storageId, 3, bottom);
            storage.setField(storageId, 4, right);
            // The validation is saved first so its record id can go into field 5. validation must
            // be non-null; after release this throws.
            storage.setField(storageId, 5, validation.save(storage));
        }
        else {
            Object[] values = new Object[] { 0, top, left, bottom, right, validation.save(storage) };
            storageId = storage.addRecord(values);
            storage.setField(storageId, 0, storageId);
        }
        return storageId;
    }

    /**
     * Creates a clone of the object.
     * @return the clone.
     */
    public Object clone() {
        try {
            // Shallow copy, then a deep-cloned validation. storageId 0 makes saving the clone add
            // a new record.
            ValidationRange range = (ValidationRange)super.clone();
            if (validation != null) {
                range.validation = (DataValidation)validation.clone();
            }
            range.storageId = 0;
            return range;
        }
        catch (CloneNotSupportedException ex) {
        }
        return null;
    }
}
