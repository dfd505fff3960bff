/*
 * Puts one shared balloon view over a tapped map item and routes clicks on it. The first onTap
 * call inflates the balloon, wires its two listeners and keeps it. Every call then fills in the
 * texts, measures the balloon and re-adds it to the MapView, placed from the item's projected
 * point and the marker height taken in the constructor.
 */
package com.brilezo;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows the balloon_overlay layout over a tapped item, with that item's
 * title and snippet. A tap on the balloon goes to onBalloonTap, and the close button hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private MapView mapView;
	private View balloon;
	private TextView title;
	private TextView snippet;
	private int current_index;
	// Distance from the item's point up to the top of its marker.
	private int marker_top;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		// With bounds whose top is -40, marker_top is 40, so the balloon is lifted 40 pixels above
		// the item's point.
		marker_top = -defaultMarker.getBounds().top;
	}

	protected boolean onTap(int index, String item_title, String item_snippet) {
		current_index = index;
		// Inflated only once; later taps reuse the same views and listeners.
		if (balloon == null) {
			balloon = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, mapView, false);
			title = (TextView) balloon.findViewById(R.id.balloon_item_title);
			snippet = (TextView) balloon.findViewById(R.id.balloon_item_snippet);
			balloon.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads current_index when clicked, so the single listener always reports the
					// item tapped last.
					onBalloonTap(current_index);
				}
			});
			balloon.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					balloon.setVisibility(View.GONE);
				}
			});
		}
		title.setText(item_title);
		snippet.setText(item_snippet);

		// The balloon's bottom centre sits on top of the item's marker.
		Point point = mapView.getProjection().toPixels(getItem(index).getPoint(), null);
		// Gives the balloon's natural size before layout, which the margins below depend on.
		balloon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = point.x - balloon.getMeasuredWidth() / 2;
		// Example: point (200, 300), marker_top 40 and a 120 by 60 balloon give leftMargin 140 and
		// topMargin 200.
		params.topMargin = point.y - marker_top - balloon.getMeasuredHeight();
		// addView throws if the view still has a parent, so the balloon is removed first and then
		// re-added with the new margins.
		mapView.removeView(balloon);
		mapView.addView(balloon, params);
		balloon.setVisibility(View.VISIBLE);
		return true;
	}

	protected boolean onBalloonTap(int index) {
		return false;
	}
}
