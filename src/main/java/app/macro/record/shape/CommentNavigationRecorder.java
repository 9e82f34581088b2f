package app.macro.record.shape;

/**
 * Class comment navigation recorder used by the sheet program.
 */
public class CommentNavigationRecorder {
}
