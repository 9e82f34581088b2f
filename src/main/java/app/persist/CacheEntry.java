package app.persist;

/**
 * Interface cache entry used by the sheet program.
 */
public interface CacheEntry {
}
