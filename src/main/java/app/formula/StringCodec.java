/*
 * Picks the charset named in the document's app config for encoding formula strings and encodes
 * text with it, using UTF-8 whenever that charset is unavailable.
 */
package app.formula;

import emo.doors.DocumentModel;

/**
 * Encodes the strings of a formula's token bytes in the document's charset.
 */
final class StringCodec {
    private StringCodec() {
    }

    /**
     * UTF-8 is returned when the document, its app, the config or the configured name is null.
     */
    static String encodingOf(DocumentModel document) {
        if (document != null && document.getApp() != null && document.getApp().getConfig() != null) {
            String encoding = document.getApp().getConfig().getEncoding();
            if (encoding != null) {
                return encoding;
            }
        }
        return "UTF-8";
    }

    static byte[] encode(DocumentModel document, String text) {
        try {
            return text.getBytes(encodingOf(document));
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
