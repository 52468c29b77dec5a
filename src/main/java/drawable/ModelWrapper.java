package drawable;

/**
 * An image model that carries a flag for the loader; flag 1 marks a full image that has been
 * delivered (not its thumbnail).
 */
public class ModelWrapper {
    private int flag;

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
