package com.ixlerel.dev259507.app716202;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Informs Glide that it should use the ARGB_8888 configuration
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        // This overwrites any earlier value of g on every builder passed in.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
