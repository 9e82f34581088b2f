package app.print.action;

/**
 * Class fill result handler used by the sheet program.
 */
public class FillResultHandler extends emo.doors.undo.ChangeList {
}
