package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

import options.DecodeOptions;

public interface ResourceDecoder<T, Z> {
   /**
    * Both methods may read the source and throw IOException.
    */
   boolean handles(T source, DecodeOptions options) throws IOException;

   Resource<Z> decode(T source, int width, int height, DecodeOptions options) throws IOException;
}
