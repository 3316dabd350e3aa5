/*
 * Shows a list of media items fetched from a server for the category code passed in the launching
 * intent, and opens a detail or player screen for the tapped item. onCreate wires the views, then
 * starts MyTask. Its background step downloads and parses the list into mMediaList, and its
 * UI-thread step builds the adapter, picks the tab background and closes the progress dialog. The
 * search dialog rewrites strCodeFinal, empties the list and runs a new MyTask, so strCodeFinal is
 * the state each fetch reads. The application object holds the current title, which selects the
 * tab background and is changed by the tab buttons before they open other screens.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevo.tas.parser.MediaItem;
import com.obrevo.tas.parser.MediaItemAdapter;
import com.obrevo.tas.parser.MediaItemXmlParser;

import java.util.ArrayList;

public class Listview extends Activity implements View.OnClickListener{
	private Button btnBack, btnSearch;
	private Button btn1, btn2, btn3, btn4;
	private TextView txtBigTitle;
	private ListView mList;
	private LinearLayout llTab;
	/**
	 * strCode keeps the code as received, while strCodeFinal is what the fetch actually sends,
	 * possibly with a search key appended.
	 */
	private String strCode = "";
	private String strCodeFinal = "";
    /**
     * Replaced by each fetch in doInBackground; the adapter built in onPostExecute wraps this
     * list, and item clicks index into it by position.
     */
    private ArrayList<MediaItem> mMediaList;
    private MediaItemXmlParser mXmlParser;
    private MediaItemAdapter mAdapter;
    private ProgressDialog progress;
    MyApplication myApp;
    
    public void onBackPressed() {
		finish();
	}
    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listview);
    	
		myApp = (MyApplication)getApplication();
		
		strCode = getIntent().getStringExtra("strCode");
		// Start with no search key so the first fetch lists the whole category.
		strCodeFinal = strCode;
		
    	// findId must run after myApp is set, since it reads the title from it.
    	findId();
    	
    	mXmlParser = new MediaItemXmlParser();
    	
    	progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		// The list loads asynchronously; until onPostExecute runs, mList has no adapter and the
		// non-cancelable dialog covers the screen.
		new MyTask(progress).execute();
		
		mList.setOnItemClickListener(new ListViewItemClickListener());
	}
    
    public void findId() {
    	mList = (ListView)findViewById(R.id.mylist);
    	txtBigTitle = (TextView)findViewById(R.id.mybigtitle);
    	llTab = (LinearLayout)findViewById(R.id.mytab);
		btnBack = (Button)findViewById(R.id.myback);
		btnSearch = (Button)findViewById(R.id.mysearch);
		
    	btn1 = (Button)findViewById(R.id.btn1);
    	btn2 = (Button)findViewById(R.id.btn2);
    	btn3 = (Button)findViewById(R.id.btn3);
    	btn4 = (Button)findViewById(R.id.btn4);

    	btnBack.setOnClickListener(this);
    	btnSearch.setOnClickListener(this);
    	btn1.setOnClickListener(this);
    	btn2.setOnClickListener(this);
    	btn3.setOnClickListener(this);
    	btn4.setOnClickListener(this);
    	
    	// The on-screen back button is hidden, but the hardware back key still finishes the screen
    	// through onBackPressed.
    	btnBack.setVisibility(View.INVISIBLE);
    	
    	txtBigTitle.setText(myApp.getbig_title());
    }
    
    /**
     * The stored title is compared with the tab string resources; for example, a title equal to
     * tab3 picks the tab3 background, and any unmatched title falls back to tab1.
     */
    public void setTab() {
		if(myApp.getbig_title().equals(getString(R.string.tab2)))
			llTab.setBackgroundResource(R.drawable.tab2);
		else if(myApp.getbig_title().equals(getString(R.string.tab3)))
			llTab.setBackgroundResource(R.drawable.tab3);
		else if(myApp.getbig_title().equals(getString(R.string.tab4)))
			llTab.setBackgroundResource(R.drawable.tab4);
		else
			llTab.setBackgroundResource(R.drawable.tab1);
	}
	
	public void onClick(View v) {
		Intent intent;
		AlertDialog.Builder alert;

	    switch (v.getId()) {
	    case R.id.myback:
			finish();
			break;
	    // Each tab button first stores the title the next screen reads from the application, then
	    // opens it with CLEAR_TOP so an existing instance in the task is brought forward instead
	    // of stacked. Buttons 2 and 3 both open CateListview, differing only in the code "1" or
	    // "2".
	    case R.id.btn1:
	    	myApp.setbig_title(getString(R.string.tab1));
	    	intent = new Intent(Listview.this, Menu.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	startActivity(intent);
	    	break;
	    case R.id.btn2:
	    	myApp.setbig_title(getString(R.string.tab2));
	    	intent = new Intent(Listview.this, CateListview.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	intent.putExtra("strCode", "1");
	    	startActivity(intent);
	    	break;
	    case R.id.btn3:
	    	myApp.setbig_title(getString(R.string.tab3));
	    	intent = new Intent(Listview.this, CateListview.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	intent.putExtra("strCode", "2");
	    	startActivity(intent);
			break;
	    // Unlike the other tab buttons, this one leaves the stored title unchanged.
	    case R.id.btn4:
	    	intent = new Intent(Listview.this, Info.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	startActivity(intent);
	    	break;
	    case R.id.mysearch:
			alert = new AlertDialog.Builder(Listview.this);
			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.dialog_search, null);
			alert.setMessage("검색어를 입력하세요");
			alert.setView(layout);			
			// The lookup runs inside the dialog layout, so this id, shared with the search button,
			// resolves to the dialog's text field.
			final EditText edtSearch = (EditText)layout.findViewById(R.id.mysearch);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String strSearch = edtSearch.getText().toString().trim();

					// The input is trimmed first, so whitespace-only text counts as empty; a
					// notice is shown and the current list is kept.
					if(strSearch.equals("")) {
						AlertDialog.Builder dialogEmpty = new AlertDialog.Builder(Listview.this);
						dialogEmpty.setMessage("항목이 비었습니다.");
						dialogEmpty.setCancelable(false);
						dialogEmpty.setPositiveButton("확인" ,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialogEmpty.show();
					}
					else {
						// Each search rebuilds the code from the original strCode, so search keys
						// never pile up; for example, strCode "1" and search "abc" give
						// "1&key=abc". The word is percent-encoded as UTF-8, so Korean and spaces
						// reach the server intact.
						strCodeFinal = strCode + "&key=" + Uri.encode(strSearch);
						
						// Old rows are dropped before the new fetch starts, so the list does not
						// keep showing previous results while loading.
						mMediaList.clear();
				    	mAdapter.clear();
				    	
				    	// A fresh dialog is made for each search because every task holds and
				    	// dismisses its own dialog reference.
				    	progress = new ProgressDialog(Listview.this);
						progress.setMessage("Loading...");
						progress.setCancelable(false);
						new MyTask(progress).execute();
					}
				}
			});
			alert.setNeutralButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alert.show();
	    	break;
	    }
	}
    
    private class ListViewItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    	{
    		Intent intent;
    		
    		// The item's type letter picks the target screen: "v", "p", "a" and "l" each have a
    		// branch and any other type opens Notice. Every branch's intent then gets the number,
    		// title, date and image added below.
    		if(mMediaList.get(position).getType().equals("v")) {
    			intent = new Intent(Listview.this, Video.class);
    			intent.putExtra("strLink", mMediaList.get(position).getLink());
    		}
    		else if(mMediaList.get(position).getType().equals("p")) {
    			intent = new Intent(Listview.this, Photo.class);
    			intent.putExtra("strLink", mMediaList.get(position).getLink());
    		}
    		else if(mMediaList.get(position).getType().equals("a")) {
    			intent = new Intent(Listview.this, AlbumDetail.class);
    			intent.putExtra("strLink", mMediaList.get(position).getLink());
    		}
    		else if(mMediaList.get(position).getType().equals("l")) {
    			// For type "l" both links are saved to app-private preferences named after the
    			// package, with OnAir set false, before the player starts; the second link is
    			// built from the item number, so number 7 gives ".../tas7/stream1".
    			SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
    			SharedPreferences.Editor editor = pref.edit();
    			editor.putBoolean("OnAir", false);
    			editor.putString("strLink", mMediaList.get(position).getLink());
    			editor.putString("strLink2", "rtsp://stream.example/tas" + mMediaList.get(position).getNo() + "/stream1");
    			editor.commit();
    			
    			intent = new Intent(Listview.this, VideoPlay.class);
    			intent.putExtra("strLink", mMediaList.get(position).getLink2());
    			intent.putExtra("strType", "l");
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		}
    		else {
    			intent = new Intent(Listview.this, Notice.class);
    			intent.putExtra("strLink", mMediaList.get(position).getLink());
    		}
    		intent.putExtra("strNo", mMediaList.get(position).getNo());
			intent.putExtra("strTitle", mMediaList.get(position).getTitle());
			intent.putExtra("strDate", mMediaList.get(position).getDate());
			intent.putExtra("strImage", mMediaList.get(position).getImage());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The custom transition is applied right after startActivity so it animates this
			// switch.
			overridePendingTransition(R.anim.front_start, R.anim.front_end);
    	}		
	}
    
  //미디어 목록 가져오기 클래스
    public class MyTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;

	    public MyTask(ProgressDialog progress) {
	      this.progress = progress;
	    }
	    
	    @Override
	    public void onPreExecute() {
	      this.progress.show();
	    }
	    
	    @Override
	    public Void doInBackground(Void... unused) {
	    	// Runs off the main thread, so the network fetch and parse do not block the UI; the
	    	// URL is the server resource string plus "media.php?code=" plus strCodeFinal, for
	    	// example code "1&key=abc".
	    	mMediaList = mXmlParser.getMediaItemArray(getString(R.string.server) + "media.php?code=" + strCodeFinal);
	      return null;
	    }
	    
	    @Override
	    public void onPostExecute(Void unused) {
	    	// Runs on the UI thread, so views can be updated here; each fetch installs a new
	    	// adapter in place of the previous one.
	    	mAdapter = new MediaItemAdapter(getBaseContext(), R.layout.row_full, mMediaList);
	    	mList.setAdapter(mAdapter);
	    	setTab();
	    	
	    	// An empty result shows a short toast but still installs the empty adapter.
	    	if(mMediaList.size() == 0) {
	    		Toast toast = Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT);
				toast.show();
	    	}

	      // Dismissed last so the dialog stays up until the list is in place.
	      progress.dismiss();
	    }
	}

}
