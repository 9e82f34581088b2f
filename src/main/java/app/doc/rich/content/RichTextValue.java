package app.doc.rich.content;

/**
 * Rich text value.
 */
public class RichTextValue {


}
