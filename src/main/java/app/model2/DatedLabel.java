/*
 * Holds a text label paired with a date, both given to the constructor.
 */
package app.model2;

import java.util.Date;

public class DatedLabel {
    public String label;
    public Date date;

    public DatedLabel(String label, Date date) {
        this.label = label;
        this.date = date;
    }
}
