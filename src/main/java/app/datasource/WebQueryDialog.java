package app.datasource;

/**
 * Web query dialog.
 */
public class WebQueryDialog {


}
