package app.link.dialog;

/**
 * Class link actions used by the sheet program.
 */
public class LinkActions {
}
