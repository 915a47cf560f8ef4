package app.model2;

public class Rating {
    public int stars;
    public double score;
    public int votes;

    /**
     * Truncates instead of rounding, so 7.9 gives "7".
     */
    public String getScoreText() {
        return "" + Double.valueOf(score).intValue();
    }

    /** score read as a size in bytes, in whole gigabytes. */
    public long getGigabytes() {
        return (long) (score / (1024.0 * 1024.0 * 1024.0));
    }
}
