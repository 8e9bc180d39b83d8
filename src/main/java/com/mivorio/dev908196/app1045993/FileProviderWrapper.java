/*
 * Subclasses the support FileProvider without changes, giving a separate provider class to
 * declare.
 */
package com.mivorio.dev908196.app1045993;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{
}
