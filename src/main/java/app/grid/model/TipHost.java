package app.grid.model;

/**
 * Interface tip host used by the sheet program.
 */
public interface TipHost {
}
