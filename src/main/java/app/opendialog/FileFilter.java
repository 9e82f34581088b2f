package app.opendialog;

import app.format.style.PatternInfo;

/**
 * Class file filter used by the sheet program.
 */
public class FileFilter {
    PatternInfo pattern;
    String[] strings;
    String stringValue;
    String stringValue2;

    public FileFilter() {
    }

    public FileFilter(String[] strings, String stringValue) {
        this.strings = strings;
        this.stringValue = stringValue;
    }

    public FileFilter(String stringValue, String stringValue2) {
        this.stringValue = stringValue;
        this.stringValue2 = stringValue2;
    }

    public PatternInfo getPattern() {
        return pattern;
    }
}
