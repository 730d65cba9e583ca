/*
 * Marker interface for web view load events; it declares no methods.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface OnWebViewLoadListener {
}
