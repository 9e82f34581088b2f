package core.app.layout.comment;

import emo.doors.undo.Change;

/**
 * Holds the comment data of a sheet.
 */
public class CommentHolder {

    private final CommentData data = new CommentData();

    public CommentData getCommentData() {
        return data;
    }

    /** The comment of a sheet, with undo of its changes. */
    public static class CommentData {
        private Object comment;

        public Object getComment() {
            return comment;
        }

        public void setComment(Object comment) {
            this.comment = comment;
        }

        /** A change that puts back the comment held now (undo) and the one after (redo). */
        public Change snapshot() {
            final Object before = comment;
            return new Change() {
                private Object after;

                public boolean undo() {
                    after = comment;
                    comment = before;
                    return super.undo();
                }

                public boolean redo() {
                    comment = after;
                    return super.redo();
                }
            };
        }
    }
}
