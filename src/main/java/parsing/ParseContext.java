package parsing;

import java.nio.ByteBuffer;

/**
 * The bytes a box reader reads from.
 */
public class ParseContext {
    private final ByteBuffer data;

    public ParseContext(ByteBuffer data) {
        this.data = data;
    }

    public ByteBuffer getData() {
        return data;
    }
}
