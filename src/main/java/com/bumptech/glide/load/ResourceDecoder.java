/*
 * A decoder from source type T to a Resource of Z: handles checks whether a source can be decoded
 * with the given options, and decode builds the result at the requested width and height.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;


public interface ResourceDecoder<T, Z> {
   boolean handles(T source, Options options) throws IOException;

   Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
