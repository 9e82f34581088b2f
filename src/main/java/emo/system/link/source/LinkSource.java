package emo.system.link.source;

import emo.system.link.model.LinkBase;

/**
 * A source of linked data: a document part that other documents link to. Its name and document
 * are those of the link.
 */
public abstract class LinkSource extends LinkBase {
}
