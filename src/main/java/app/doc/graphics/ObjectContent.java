package app.doc.graphics;

/**
 * Object content.
 */
public class ObjectContent {


}
