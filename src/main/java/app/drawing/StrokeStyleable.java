/*
 * Declares one operation for types that accept an integer stroke color.
 */
package app.drawing;

public interface StrokeStyleable {
    public void setStrokeColor(int color);
}
