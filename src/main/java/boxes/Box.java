package boxes;

/**
 * One parsed box of an ISO base media file, kept with the header it was read from.
 */
public class Box {
    private final BoxHeader header;

    public Box(BoxHeader header) {
        this.header = header;
    }

    public BoxHeader getHeader() {
        return header;
    }
}
