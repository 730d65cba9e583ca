package com.cynonex.chat.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The {@link AppGlideModule} implementation for this app.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule { }
