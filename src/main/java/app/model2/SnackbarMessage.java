/*
 * A holder whose constructor sets all three fields as given. Any of them may be null, and they
 * stay public and mutable.
 */
package app.model2;

/**
 * A snackbar to show: its text, its action button's text and the event that the action sends.
 */
public class SnackbarMessage {
    public String message;
    public String actionText;
    public String actionEvent;

    public SnackbarMessage(String message, String actionText, String actionEvent) {
        this.message = message;
        this.actionText = actionText;
        this.actionEvent = actionEvent;
    }
}
