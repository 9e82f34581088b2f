package app.graphics.group;

/**
 * Interface embedded object used by the sheet program.
 */
public interface EmbeddedObject {
}
