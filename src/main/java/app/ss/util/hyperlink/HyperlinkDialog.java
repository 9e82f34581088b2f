package app.ss.util.hyperlink;

/**
 * Class hyperlink dialog used by the sheet program.
 */
public class HyperlinkDialog {
}
