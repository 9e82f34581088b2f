package app.net.edit.data;

import emo.doors.DocumentModel;

/**
 * Class record writer used by the sheet program.
 */
public class RecordWriter {
    public static void apply(DocumentModel documentModel, String stringValue, Object objectValue) {
    }
}
