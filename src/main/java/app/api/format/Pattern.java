package app.api.format;

import app.format.style.PatternInfo;

/**
 * The fill and line pattern of a cell or shape as the format API hands it out: a pattern info.
 */
public class Pattern extends PatternInfo {
}
