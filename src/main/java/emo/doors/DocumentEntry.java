package emo.doors;

/**
 * An entry of the document list: a document as the list sees it, with the workbook it holds
 * (kept by {@link BookEntry}).
 * {@link DataBinder}, {@link FrameContext} and the document itself build on it.
 */
public class DocumentEntry extends BookEntry {
}
