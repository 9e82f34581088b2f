package emo.ebeans.data;

/** Marks an object that a plug-in adds to a document; the type registry treats it on its own. */
public interface IPluginObject {
}
