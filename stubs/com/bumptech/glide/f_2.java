package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/** Stub: the obfuscated name of Glide's builder; field g is the decode format that it builds with. */
public class f_2 {
    public DecodeFormat g = DecodeFormat.DEFAULT;
}
