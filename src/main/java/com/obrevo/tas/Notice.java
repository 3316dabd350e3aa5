/*
 * Reuses the whole Video screen and then hides its play button and its picture.
 */
package com.obrevo.tas;

import android.os.Bundle;
import android.view.View;

/**
 * A notice or any other text item: the Video screen with only its title, date and content page.
 */
public class Notice extends Video {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.myplay).setVisibility(View.GONE);
		findViewById(R.id.myimage).setVisibility(View.GONE);
	}
}
