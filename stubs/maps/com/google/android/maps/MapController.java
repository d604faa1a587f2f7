/*
 * Stand-in for the Google Maps v1 add-on (a device library that no registry serves, and a renderer):
 * it keeps the overlays, zoom and centre it is given and draws no tiles.
 */
package com.google.android.maps;

public class MapController {

	private int zoom = 1;
	private GeoPoint center;

	public void setZoom(int zoomLevel) {
		this.zoom = zoomLevel;
	}

	/**
	 * Centres at once; the add-on animates there.
	 */
	public void animateTo(GeoPoint point) {
		this.center = point;
	}

	int getZoom() {
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}
}
