package app.core.object.view;

/**
 * View component.
 */
public class ViewComponent {


}
