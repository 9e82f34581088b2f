package app.slides.model;

/**
 * Class presentation model used by the sheet program.
 */
public class PresentationModel {
}
