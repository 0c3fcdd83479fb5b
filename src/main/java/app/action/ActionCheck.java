/*
 * Provides one public check that takes an integer action id and returns a boolean.
 */
package app.action;

public class ActionCheck {
    public boolean hasAction(int actionId) {
        throw null;
    }
}
