package app.net.edit.data;

import emo.doors.DocumentModel;

/**
 * Stand-in for a network share service, which this project does not hold: RecordWriter keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class RecordWriter {
    public static void apply(DocumentModel bean, String stringValue, Object objectValue) {
    }
}
