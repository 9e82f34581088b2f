package app.doc.tools;

/**
 * Document counter.
 */
public class DocumentCounter {


}
