package app.shape.mediator;

/**
 * The program-wide shape mediator, used when no view has its own.
 */
public class BasicMediator {
}
