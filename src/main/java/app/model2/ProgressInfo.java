/*
 * Holds progress counters whose setters parse text.
 */
package app.model2;

public class ProgressInfo {
    public int total;
    public int done;
    public int percent;
    public boolean complete;
    public String message;

    /**
     * Strips every "%" and the surrounding spaces before parsing, so " 42% " gives 42, while null
     * or non-numeric text gives 0. setDone and setTotal follow the same rule.
     */
    public void setPercent(String string) {
        try {
            this.percent = Integer.parseInt(string.replace("%", "").trim());
        } catch (Exception unused) {
            this.percent = 0;
        }
    }

    public void setDone(String string) {
        try {
            this.done = Integer.parseInt(string.replace("%", "").trim());
        } catch (Exception unused) {
            this.done = 0;
        }
    }

    public void setTotal(String string) {
        try {
            this.total = Integer.parseInt(string.replace("%", "").trim());
        } catch (Exception unused) {
            this.total = 0;
        }
    }
}
