package emo.system.link.core;

/** The base of the concrete client links (an area, a shape). */
public abstract class AbstractClientLink extends ClientLink {
}
