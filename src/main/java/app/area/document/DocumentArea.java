package app.area.document;

/**
 * Document area.
 */
public class DocumentArea {


}
