package emo.system.link.model;

/** A link made by pasting a copied range as a link; it sits in the link cache at its row. */
public class ClipLink extends LinkBase {
}
