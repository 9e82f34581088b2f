package app.object.info;

/**
 * Class object info dialog used by the sheet program.
 */
public class ObjectInfoDialog {
}
