package app.macro.record.shape;

/**
 * Class comment delete recorder used by the sheet program.
 */
public class CommentDeleteRecorder {
}
