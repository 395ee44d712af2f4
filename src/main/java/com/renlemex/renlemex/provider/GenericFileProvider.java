package com.renlemex.renlemex.provider;

import b.g.h.b_2;

/**
 * File provider used to share the app's files through "content://" URIs.
 */
public class GenericFileProvider extends b_2 {}
