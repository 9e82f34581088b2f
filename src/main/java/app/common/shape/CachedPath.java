package app.common.shape;

/**
 * Cached path.
 */
public class CachedPath {


}
