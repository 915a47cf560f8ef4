/*
 * Holds an integer width and height set by the constructor.
 */
package app.model2;

public class SizePair {
    public int width;
    public int height;

    public SizePair(int width, int height, Integer... extra) {
        this.width = width;
        this.height = height;
    }
}
