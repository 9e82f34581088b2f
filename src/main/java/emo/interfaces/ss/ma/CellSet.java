package emo.interfaces.ss.ma;

/**
 * The cell set interface as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface CellSet extends MNamedCells {
}
