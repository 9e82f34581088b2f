package app.doc.node;

/**
 * Content node.
 */
public class ContentNode {


}
