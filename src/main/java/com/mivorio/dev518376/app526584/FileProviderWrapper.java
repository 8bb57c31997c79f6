package com.mivorio.dev518376.app526584;

import android.support.v4.content.FileProvider;

/**
 * Wrapper around the support library's FileProvider.
 */
public class FileProviderWrapper extends FileProvider {
}
