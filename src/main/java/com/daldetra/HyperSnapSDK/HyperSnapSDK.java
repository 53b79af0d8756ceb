/*
 * Cordova plugin with no members of its own, so every call falls to CordovaPlugin's defaults.
 */
package com.daldetra.HyperSnapSDK;

import org.apache.cordova.CordovaPlugin;

public class HyperSnapSDK extends CordovaPlugin {
}
