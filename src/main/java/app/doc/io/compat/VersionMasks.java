package app.doc.io.compat;

/**
 * Version masks.
 */
public class VersionMasks {


}
