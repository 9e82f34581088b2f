package app.doc.sheet;

/**
 * Word content.
 */
public class WordContent {


}
