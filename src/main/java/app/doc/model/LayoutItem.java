package app.doc.model;

/**
 * Layout item.
 */
public class LayoutItem {


}
