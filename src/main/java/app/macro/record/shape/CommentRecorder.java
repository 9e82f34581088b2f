package app.macro.record.shape;

/**
 * Class comment recorder used by the sheet program.
 */
public class CommentRecorder {
}
