/*
 * Abstract Glide app module whose subclasses return the set of module classes to exclude.
 */
package com.bumptech.glide;

import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

public abstract class GeneratedAppGlideModule extends AppGlideModule {
    public abstract Set getExcludedModuleClasses();
}
