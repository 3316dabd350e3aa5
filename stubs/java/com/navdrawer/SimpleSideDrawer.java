/*
 * Stand-in for the SimpleSideDrawer library (com.navdrawer), which no package registry serves.
 * Written from SlideListview's calls only: the drawer layout is inflated into the activity's
 * window, hidden, so findViewById finds its views, and toggleLeftDrawer() shows or hides it over
 * the left of the screen. It has no sliding animation.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {

	private final Activity activity;
	private View leftBehindView;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	public void setLeftBehindContentView(int layout) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		leftBehindView = activity.getLayoutInflater().inflate(layout, content, false);
		leftBehindView.setVisibility(View.GONE);
		content.addView(leftBehindView);
	}

	public void toggleLeftDrawer() {
		leftBehindView.setVisibility(leftBehindView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
