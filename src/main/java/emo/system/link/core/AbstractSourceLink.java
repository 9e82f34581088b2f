package emo.system.link.core;

/** The base of the concrete source links (a cell range, a shape). */
public abstract class AbstractSourceLink extends SourceLink {
}
