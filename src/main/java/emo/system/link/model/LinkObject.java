package emo.system.link.model;

/**
 * A link kept in a document's link cache: its place in the cache (row and column), the path of
 * its source file and its id. The client links (ranges and rows that show linked data) are link
 * objects.
 */
public interface LinkObject {

    int getCacheRow();

    int getCacheColumn();

    String getSourcePath();

    void setSourcePath(String path);

    int getLinkId();
}
