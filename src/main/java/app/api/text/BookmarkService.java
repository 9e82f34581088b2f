package app.api.text;

/**
 * The bookmarks (named styles) of a text document in the text API; the bookmark manager
 * implements it.
 */
public interface BookmarkService {
}
