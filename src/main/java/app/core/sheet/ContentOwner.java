package app.core.sheet;

/**
 * Content owner.
 */
public class ContentOwner {


}
