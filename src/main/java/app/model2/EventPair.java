/*
 * Holds two guide events side by side, set by the constructor.
 */
package app.model2;

public class EventPair {
    public EpgEvent first;
    public EpgEvent second;

    public EventPair(EpgEvent first, EpgEvent second) {
        this.first = first;
        this.second = second;
    }
}
