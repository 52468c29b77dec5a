package boxes;

/**
 * Header of one ISO base media file box: its four-character type and its total size in bytes,
 * header included.
 */
public class BoxHeader {
    private final String type;
    private final long size;

    public BoxHeader(String type, long size) {
        this.type = type;
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
