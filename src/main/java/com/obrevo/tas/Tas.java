/*
 * Shows a non-cancelable spinner while MyTask fetches version.php off the UI thread. Back on the
 * UI thread, it splits the result into five settings stored in MyApplication, then starts Menu and
 * finishes, so this screen runs only once per launch.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.obrevo.tas.parser.XmlParsing;

/**
 * Reads the app settings from version.php into MyApplication, then opens Menu and finishes.
 */
public class Tas extends Activity {

	MyApplication myApp;
	private XmlParsing mXmlParsing;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		myApp = (MyApplication) getApplication();
		mXmlParsing = new XmlParsing();

		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		// The dialog is handed to the task, which shows it in onPreExecute and dismisses it in
		// onPostExecute.
		new MyTask(progress).execute();
	}

	public class MyTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;
		/**
		 * Stays empty if doInBackground never assigns it.
		 */
		private String strVersion = "";

		public MyTask(ProgressDialog progress) {
			this.progress = progress;
		}

		@Override
		public void onPreExecute() {
			progress.show();
		}

		@Override
		public Void doInBackground(Void... voids) {
			// 버전, 업데이트 주소, 흐르는 글, 배너 기능과 그 값
			strVersion = mXmlParsing.mParsing(getString(R.string.server) + "version.php", "android", "android_app", "flow", "function", "data", "");
			return null;
		}

		@Override
		public void onPostExecute(Void voids) {
			// The limit -1 keeps trailing empty values: "1.0*****u*****f*****x*****" gives five
			// values with values[4] equal to "". Without the limit, the empty last value would be
			// dropped.
			String[] values = strVersion.split("\\*\\*\\*\\*\\*", -1);
			myApp.setandroid(values[0]);
			myApp.setandroid_app(values[1]);
			myApp.setflow(values[2]);
			myApp.setfunction(values[3]);
			myApp.setdata(values[4]);

			progress.dismiss();

			Intent intent = new Intent(Tas.this, Menu.class);
			startActivity(intent);
			overridePendingTransition(R.anim.front_start, R.anim.front_end);
			// Finishing here means Back on Menu does not return to this loading screen.
			finish();
		}
	}
}
