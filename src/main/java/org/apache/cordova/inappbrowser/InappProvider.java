/*
 * Subclasses FileProvider unchanged, giving the provider a distinct class name.
 */
package org.apache.cordova.inappbrowser;

import androidx.core.content.FileProvider;

public class InappProvider  extends FileProvider {

}
