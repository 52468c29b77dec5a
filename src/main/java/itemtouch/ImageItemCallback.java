package itemtouch;

/**
 * The screen an image grid adapter belongs to (post and profile editors), passed to the adapter
 * with its images.
 */
public interface ImageItemCallback {
}
