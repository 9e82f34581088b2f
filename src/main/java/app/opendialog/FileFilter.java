package app.opendialog;

import app.format.style.PatternInfo;

/**
 * Class file filter used by the sheet program.
 */
public class FileFilter {
    PatternInfo pattern;

    public FileFilter() {
    }

    public FileFilter(String[] strings, String stringValue) {
    }

    public FileFilter(String stringValue, String stringValue2) {
    }

    public PatternInfo getPattern() {
        return pattern;
    }
}
