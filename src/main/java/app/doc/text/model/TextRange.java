package app.doc.text.model;

/**
 * Text range.
 */
public class TextRange {


}
