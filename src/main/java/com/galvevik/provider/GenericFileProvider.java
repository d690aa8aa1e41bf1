/*
 * Extends the AndroidX FileProvider unchanged, inheriting all its behaviour.
 */
package com.galvevik.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
