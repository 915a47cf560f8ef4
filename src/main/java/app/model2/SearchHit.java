/*
 * Holds a titled link with a score and a position; the two-argument constructor leaves position at
 * -1 and score at 0.
 */
package app.model2;

public class SearchHit {
    public String title;
    public String link;
    public int score;
    public int position = -1;

    public SearchHit(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public SearchHit(String title, String link, int type, int position, int score) {
        this.title = title;
        this.link = link;
        this.score = score;
        this.position = position;
    }
}
