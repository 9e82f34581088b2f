package app.revision.track.highlight;

/**
 * Class highlight util used by the sheet program.
 */
public class HighlightUtil {
}
