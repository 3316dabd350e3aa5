/*
 * Reuses the Video screen with the play button hidden, and takes over the picture's clicks to open
 * Viewing.
 */
package com.obrevo.tas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A photo item: the Video screen without its play button. Tapping the picture opens Viewing with
 * the photo's link.
 */
public class Photo extends Video {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.myplay).setVisibility(View.GONE);
		// The picture's clicks come here; all other clicks go on to Video's handler.
		findViewById(R.id.myimage).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myimage) {
			Intent intent = new Intent(this, Viewing.class);
			// Passes on the same strLink extra that this screen was opened with.
			intent.putExtra("strLink", getIntent().getStringExtra("strLink"));
			startActivity(intent);
			overridePendingTransition(R.anim.front_start, R.anim.front_end);
		} else {
			super.onClick(v);
		}
	}
}
