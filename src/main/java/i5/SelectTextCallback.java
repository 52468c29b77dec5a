package i5;

/**
 * Action of one item of the text selection popup.
 */
public interface SelectTextCallback {
    void onClick();
}
