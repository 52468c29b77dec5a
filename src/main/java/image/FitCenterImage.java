package image;

/**
 * Marks an image (drawable) that is always shown scaled to fit the center, whatever its size.
 */
public interface FitCenterImage {
}
