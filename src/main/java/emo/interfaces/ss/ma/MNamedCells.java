package emo.interfaces.ss.ma;

/**
 * The class type of MNamedCells.
 */
public class MNamedCells {
}
