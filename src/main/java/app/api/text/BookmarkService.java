package app.api.text;

/**
 * Bookmark service.
 */
public interface BookmarkService {


}
