package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The document manager of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DocumentManager {
    private final Map<Object, DocumentModel> documentByKey = new HashMap<>();

    public DocumentManager(Object a0) {
    }


    public DocumentModel findDocument(String text) {
        return documentByKey.get(Arrays.asList((Object) text));
    }

    /** Records the answer {@link #findDocument} gives for these arguments. */
    public void putDocument(String text, DocumentModel documentModel) {
        documentByKey.put(Arrays.asList((Object) text), documentModel);
    }
}
