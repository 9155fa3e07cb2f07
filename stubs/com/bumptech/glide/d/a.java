package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

/** Stub: the obfuscated name of Glide's options module, the interface that applies options to a builder. */
public interface a {
    void a(f_2 builder);
}
