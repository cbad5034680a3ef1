package com.mivorio.dev623845.app692430;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

	@Override
	public final void a(GlideBuilder builder) {
		// PREFER_ARGB_8888 requests full 8-bit colour and alpha per pixel.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
