/*
 * Stand-in for the Google Maps v1 add-on (a device library that no registry serves, and a renderer):
 * it keeps the overlays, zoom and centre it is given and draws no tiles.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
