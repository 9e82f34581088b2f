package app.pagebreak;

/**
 * Class page breaks used by the sheet program.
 */
public class PageBreaks {
}
