/*
 * Stand-in for the Google Maps v1 add-on (a device library that no registry serves, and a renderer):
 * it keeps the overlays, zoom and centre it is given and draws no tiles.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int position) {
		return createItem(position);
	}

	/** Called when the item at index is tapped; true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
