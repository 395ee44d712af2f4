package com.renlemex.renlemex.provider;

import androidx.core.content.FileProvider;

/**
 * File provider used to share the app's files through "content://" URIs.
 */
public class GenericFileProvider extends FileProvider {}
