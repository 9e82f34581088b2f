/*
 * Keeps the caret and selection left by a paste in one static Selection, current, that every
 * caller shares and may replace; saveState returns null and restoreState changes nothing.
 */
package app.editor.view;

import app.editor.model.text.DocumentModel;

/**
 * Class cell guard used by the sheet program.
 */
public class CellGuard {
    public static Selection current = new Selection();

    /** The caret and selection that a paste leaves in the sheet's text. */
    public static class Selection {
        private boolean active;
        private long caret;
        /**
         * Starts as an empty array rather than null; select stores the given array itself, not a
         * copy, so later changes to that array show through getRanges.
         */
        private long[] ranges = new long[0];

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public long getCaret() {
            return caret;
        }

        public void setCaret(long caret) {
            this.caret = caret;
        }

        public long[] getRanges() {
            return ranges;
        }

        public void select(long[] ranges) {
            this.ranges = ranges;
        }
    }

    public static Object[] saveState(DocumentModel model, long l) {
        return null;
    }

    public static void restoreState(DocumentModel model, long start, long l, Object[] old) {
    }
}
