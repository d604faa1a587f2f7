/*
 * Stand-in for the Google Maps v1 add-on (a device library that no registry serves, and a renderer):
 * it keeps the overlays, zoom and centre it is given and draws no tiles.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/**
	 * Stored and never drawn, unlike the add-on, which draws it for items without their own
	 * marker.
	 */
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items in from size() and createItem(i); getItem answers only from what was populated. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	/** Called when the item at index is tapped; true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
