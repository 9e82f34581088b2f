package app.base.doc.node;

/**
 * Target.
 */
public class Target {


}
