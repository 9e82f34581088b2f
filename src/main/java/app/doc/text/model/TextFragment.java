package app.doc.text.model;

/**
 * Text fragment.
 */
public class TextFragment {


}
