/*
 * Empty subclass of AndroidX FileProvider that inherits all of its behaviour.
 */
package de.garderel.cordova.emailcomposer;

import androidx.core.content.FileProvider;

public class Provider
  extends FileProvider
{}
