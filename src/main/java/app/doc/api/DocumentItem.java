package app.doc.api;

/**
 * Document item.
 */
public class DocumentItem {


}
