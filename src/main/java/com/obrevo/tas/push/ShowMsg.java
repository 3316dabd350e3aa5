/*
 * Shows a pushed message as a dialog over the lock screen and turns the screen on. The title and
 * message come from the launching intent's extras. onNewIntent reloads both and shows another
 * dialog. Closing finishes the activity. Running cancels the notification posted under
 * NOTIFICATION_ID, starts Tas and finishes.
 */
package com.obrevo.tas.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obrevo.tas.Tas;

public class ShowMsg extends Activity {
	String title, msg;
	public static final int NOTIFICATION_ID = 0x1111;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// The intent must carry extras; with none, bun is null and reading the title throws.
		Bundle bun = getIntent().getExtras();
		title = bun.getString("title");
		msg = bun.getString("msg");
		alert();

		
	}// onCreate

	// 대화상자
	public void alert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// 닫기 버튼
		alertDialog.setPositiveButton("닫기",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				});
		// 실행 버튼
		alertDialog.setNegativeButton("실행",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	
						nm.cancel(NOTIFICATION_ID);
						Intent intent = new Intent(ShowMsg.this, Tas.class);
						startActivity(intent);
						
						finish();

					}
				});

		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.show();

	}// alert
	
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // The new values replace the fields before alert() reads them, and an already open dialog
	    // is not dismissed, so a second one appears.
	    title = intent.getStringExtra("title");
		msg = intent.getStringExtra("msg");
		alert();
	}
	
		
	}
