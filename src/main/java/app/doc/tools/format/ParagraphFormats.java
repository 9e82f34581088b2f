package app.doc.tools.format;

/**
 * Paragraph formats.
 */
public class ParagraphFormats {


}
