package app.api.format;

import app.style.border.BorderSettings;

/**
 * The borders of a cell range as the format API hands them out: border settings.
 */
public class Borders extends BorderSettings {
}
