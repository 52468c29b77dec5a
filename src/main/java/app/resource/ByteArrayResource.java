/*
 * Wraps a non-null byte array as a Glide Resource and reports the array length as its size. get
 * returns the same array object, and recycle releases nothing.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;

import common.Checks;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = Checks.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
