package app.common.link;

/**
 * Hyperlink.
 */
public class Hyperlink {

    private boolean visited;

    public void setVisited(boolean flag) {
        this.visited = flag;
    }
}
