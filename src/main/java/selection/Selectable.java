package selection;

/**
 * Marks an overlay that can be selected; it declares nothing to implement.
 */
public interface Selectable {
}
