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

    /** The name patterns of the filter, such as "*.csv;*.txt". */
    public String getPattern() {
        StringBuilder b = new StringBuilder();
        for (String e : getExtensions()) {
            b.append(b.length() == 0 ? "" : ";").append(e.startsWith("*") ? e : "*." + e);
        }
        return b.toString();
    }

    /** The extensions the filter accepts (without dots); "*" or none accepts every file. */
    public String[] getExtensions() {
        if (strings != null) {
            return strings;
        }
        return stringValue2 == null ? new String[0] : new String[] {stringValue};
    }

    /** The text shown in the file-type list. */
    public String getDescription() {
        return strings != null || stringValue2 == null ? stringValue : stringValue2;
    }

    /** True for a folder or a file whose extension the filter lists (any case). */
    public boolean accept(java.io.File file) {
        if (file.isDirectory()) {
            return true;
        }
        String[] ext = getExtensions();
        if (ext.length == 0) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String e : ext) {
            if (e.equals("*") || e.equals("*.*") || name.endsWith("." + e.toLowerCase().replace("*.", ""))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String d = getDescription();
        return d == null ? "" : d;
    }
}
