package emo.system.link.core;

import emo.system.AppContext;
import emo.system.link.ClipItem;

/** Makes links from a clip: the source a clip came from, and a client link on it. */
public interface ClipLinkBuilder {

    SourceLink resolveLink(AppContext context, ClipItem clip, int clipType);

    ClientLink createLinkFromClip(AppContext context, ClipItem clip);
}
