/*
 * FileProvider subclass with no members; all of its behavior is inherited.
 */
package com.mivorio.dev623845.app692430;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
