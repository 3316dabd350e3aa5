/*
 * Shows a list of media items downloaded from the server for one category code, next to a side
 * drawer of categories loaded from menu.php. onCreate binds the views and shared title, picks the
 * tab background, starts the drawer menu load, opens the drawer after a short delay, and runs
 * MyTask to fetch the list for strCode. Picking a drawer row replaces strCode, empties the current
 * list and runs MyTask again. Picking a media row opens a detail screen chosen by the item's type.
 * The tab buttons store a new title in the application object before moving to another activity,
 * and setTab reads that title back.
 */
package com.obrevo.tas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevo.tas.parser.MediaItem;
import com.obrevo.tas.parser.MediaItemAdapter;
import com.obrevo.tas.parser.MediaItemXmlParser;
import com.navdrawer.SimpleSideDrawer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("HandlerLeak")
public class SlideListview extends Activity implements View.OnClickListener{
	
	final Activity activity = this;
	
	MyApplication myApp;
	private SimpleSideDrawer mSlide;
	private ListView mSlideList;
	private ListView mList;
	private ProgressDialog progress;
	private Button btn1, btn2, btn3, btn4, btnSlide;
	
	private MediaItemXmlParser mXmlParser;
	private MediaItemAdapter mAdapter;
	private ArrayList<MediaItem> mMediaList;
	
	private TextView txtBigTitle;
	private LinearLayout llTab;
	
	private SlideItemAdapter slideAdapter;
	private ArrayList<SlideItem> slideList;
	private SlideItem slideitem;
	
	/**
	 * Category code appended to media.php?code=; starts as "11" and is replaced by the code of the
	 * drawer row the user picks.
	 */
	private String strCode = "11";
	
	@Override
	public void onBackPressed() {

		finish();

	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because the platform rejects window features requested
		// after content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slidelistview);
        
        // Assigned before findId, which reads the big title from it.
        myApp = (MyApplication) getApplication();
        
        // Created before findId, which attaches the drawer layout to it before looking up the
        // drawer list.
        mSlide = new SimpleSideDrawer(this);
        
		findId();
		
		// Needs llTab, so it can only run after findId.
		setTab();
		
		getSlideParsing();
		
		auto();
		
		//리스트뷰 클릭 이벤트 처리
		mSlideList.setOnItemClickListener(new SlideListViewItemClickListener());
		
        
        // Instantiate the parser object
      	mXmlParser = new MediaItemXmlParser();
        
        // Show a spinner wheel or 'loading' message
      	progress = new ProgressDialog(this);
      	progress.setMessage("Loading...");
      	// Not cancellable, so the dialog stays until MyTask's onPostExecute dismisses it.
      	progress.setCancelable(false);
        
        // Start a new thread that will download all the data
        new MyTask(progress).execute();
        
        // Set a listener to respond to list item click
        mList.setOnItemClickListener(new ListViewItemClickListener());
        
	}
	
	public void findId(){
		
		txtBigTitle = (TextView) findViewById(R.id.mybigtitle);
		llTab = (LinearLayout) findViewById(R.id.mytab);
		btnSlide = (Button) findViewById(R.id.myslide);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		
		btnSlide.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		
		txtBigTitle.setText(myApp.getbig_title());
		
		// Attaches the slide layout to the drawer; the lookup of myslidelist below comes after
		// this call.
		mSlide.setLeftBehindContentView(R.layout.slide);
		
		mSlideList = (ListView) findViewById(R.id.myslidelist);
		
		mList = (ListView) findViewById(R.id.mylist);
		
	}
	
	public void auto(){

		@SuppressLint("HandlerLeak")
		Handler hd = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs onClick with the myslide id, which toggles the drawer, so the screen opens
				// with the drawer shown.
				btnSlide.performClick();
			}
		};
		// The delay is 500 ms; the handler ignores the message's what value.
		hd.sendEmptyMessageDelayed(0, 500);

	}
	
	public void setTab(){
		
		// Any title that matches none of tab2, tab3 or tab4, including tab1's own string, falls
		// through to the tab1 background.
		if (myApp.getbig_title().equals(getString(R.string.tab2))) {
			
			llTab.setBackgroundResource(R.drawable.tab2);
			
		} else if (myApp.getbig_title().equals(getString(R.string.tab3))) {
			
			llTab.setBackgroundResource(R.drawable.tab3);
			
		} else if (myApp.getbig_title().equals(getString(R.string.tab4))) {
			
			llTab.setBackgroundResource(R.drawable.tab4);
			
		} else {
			
			llTab.setBackgroundResource(R.drawable.tab1);
		}
		
	}
	
	//사이드 메뉴 리스트 Xml Parsing
    public void getSlideParsing() {
    	
    	//출력할 값들을 저장
    	slideList = new ArrayList<SlideItem>();
    	
    	//맨 첫 줄의 목록을 계열사 제목으로 고정
    	slideitem = new SlideItem("10", "계열사", "");
    	// Row 0 is a fixed header with code "10"; the adapter indents rows with that code and the
    	// drawer click listener ignores position 0.
    	slideList.add(slideitem);
    	
    	// 메뉴는 UI 스레드 밖에서 받는다
    	new AsyncTask<Void, Void, Void>() {
    	@Override
    	public Void doInBackground(Void... voids) {
    	InputStream in = null;
    	// Set on each <local> start tag and cleared by the first TEXT event after it, so each such
    	// element with following text adds one row using the no and title attributes.
    	boolean InTag = false;
    	
    	String No = "";
    	String Title = "";
    	String Image = "";
    	
    	try {
    		// The server base URL comes from a string resource, with menu.php appended.
    		URL url=new URL(getString(R.string.server) + "menu.php");
    	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

    	    XmlPullParser parser = factory.newPullParser();
    	    in = url.openStream();
    	    // The menu XML is decoded as EUC-KR.
    	    parser.setInput(in, "euc-kr");

    	    int eventType = parser.getEventType();

    	    while (eventType != XmlPullParser.END_DOCUMENT) {
    	        switch (eventType) {
    	        case XmlPullParser.START_TAG:
    	        	if(parser.getName().equals("local")) {
    	        		InTag = true;
    	        		No = parser.getAttributeValue(null,"no");
    	        		Title = parser.getAttributeValue(null,"title");		        		
    	        	}
    	            break;
    	        case XmlPullParser.TEXT:
    	        	if(InTag) {
    					// Image is always empty here, so drawer rows get no image URL.
    					Image = "";	
    	
    					//파싱한 값을 SlideItem 형태로 저장
    					slideitem = new SlideItem(No, Title, Image);
    					// The list is only handed to an adapter in onPostExecute, after this loop
    					// has ended.
    					slideList.add(slideitem);
    					
    					InTag = false;
    				}
    	        	break;
    	        }
    	        eventType = parser.next();
    	    }

    	} catch (Exception e) {
    		// Any failure stops the parse; rows added so far are kept, and the header row is
    		// always present.
    		Log.e("Error", "Error", e);
    	} finally {
    		try {
    			// Closes the stream whether the parse succeeded or failed.
    			if (in != null) in.close();
    		} catch (IOException e) {
    		}
    	}
    	return null;
    	}
    	@Override
    	public void onPostExecute(Void voids) {
    	// Runs on the UI thread and binds every row collected, using the row_title layout.
    	slideAdapter = new SlideItemAdapter(SlideListview.this, R.layout.row_title, slideList);
    	mSlideList.setAdapter(slideAdapter);
    	}
    	}.execute();
    	
    }
	
	@Override
	public void onClick(View v) {
		
		// Each navigation button stores its tab title first, so the next screen and setTab read
		// the new title. btn4 only changes the title and starts nothing.
		switch (v.getId()) {
		case R.id.btn1:
			
			myApp.setbig_title(getString(R.string.tab1));
			
			Intent intent4 = new Intent(SlideListview.this, Menu.class);
			// CLEAR_TOP brings back an existing instance of the target in the task and removes the
			// activities above it.
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent4);
			
			break;

		case R.id.btn2:
			
			myApp.setbig_title(getString(R.string.tab2));
			
			Intent intent5 = new Intent(SlideListview.this, Listview.class);
			intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent5.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent5.putExtra("strCode", "1");
			// Only the btn2 intent carries strUrl; btn3 passes strCode alone.
			intent5.putExtra("strUrl", "media.php?code=");
			startActivity(intent5);
			
			break;
			
		case R.id.btn3:
			
			myApp.setbig_title(getString(R.string.tab3));
			
			Intent intent6 = new Intent(SlideListview.this, Listview.class);
			intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent6.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent6.putExtra("strCode", "2");
			startActivity(intent6);
			
			break;
			
		case R.id.btn4:
			
			myApp.setbig_title(getString(R.string.tab4));
			
			break;
			
		case R.id.myslide:
			mSlide.toggleLeftDrawer();
			break;
		}
		
		
	}
	
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Intent intent = null;
			// Type "v" opens Video, "p" opens Photo, "a" opens AlbumDetail, and any other value
			// opens Notice.
			if(mMediaList.get(position).getType().equals("v")){
				intent = new Intent(SlideListview.this, Video.class);
			}
			else if(mMediaList.get(position).getType().equals("p")) {
				intent = new Intent(SlideListview.this, Photo.class);
			}
			else if(mMediaList.get(position).getType().equals("a")) {
				intent = new Intent(SlideListview.this, AlbumDetail.class);
			}
			else {
				intent = new Intent(SlideListview.this, Notice.class);
			}
			// All five fields of the clicked item go to the detail screen as string extras.
			intent.putExtra("strNo", mMediaList.get(position).getNo());
			intent.putExtra("strTitle", mMediaList.get(position).getTitle());
			intent.putExtra("strDate", mMediaList.get(position).getDate());
			intent.putExtra("strImage", mMediaList.get(position).getImage());
			intent.putExtra("strLink", mMediaList.get(position).getLink());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Called right after startActivity, so the custom animations replace the default
			// transition.
			overridePendingTransition(R.anim.front_start,R.anim.front_end);
				
		}
	}
	
	/**
	 * Shows the dialog, fetches into the shared mMediaList off the UI thread, then binds it on the
	 * UI thread. Each run reads strCode at the moment it starts.
	 */
	public class MyTask extends AsyncTask<Void, Void, Void> {
    	
    	private ProgressDialog progress;
    	
    	public MyTask(ProgressDialog progress) {
              this.progress = progress;
    	}

    	@Override
    	public void onPreExecute() {
    		
    		// Display spinner
              progress.show();
    	}
    	
    	@Override
    	public Void doInBackground(Void... voids) {
    		
    		// Load the array of media items from XML
    		mMediaList = mXmlParser.getMediaItemArray(getString(R.string.server) + "media.php?code=" + strCode);
    		
    		return null;
    	}
    	
    	@Override
    	public void onPostExecute(Void voids) {
    		
    		// Create an adapter from the array that stores the media items
    		mAdapter = new MediaItemAdapter(getBaseContext(), R.layout.row_full, mMediaList);
    		
    		// Set the adapter
    		mList.setAdapter(mAdapter);
    		
    		setTab();
    		
    		// On an empty result a toast appears as well; both branches dismiss the dialog.
    		if (mMediaList.size() == 0) {
    			
    			Toast.makeText(getBaseContext(),"등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
    			
    			progress.dismiss();
    			
    		} else {
    			
    			//Stop the spinner
            progress.dismiss();
    		}
    	}
    }

	class SlideItem {
		
		private String No;
		private String Title;
		private String Image;
		
		public SlideItem(String _No, String _Title, String _Image) {
			this.No = _No;
			this.Title = _Title;
			this.Image = _Image;
		}
		
		public String getNo() {
			return No;
		}
		
		public String getTitle() {
			return Title;
		}
		
		public String getImage() {
			return Image;
		}
		
	}
	
	public class SlideItemAdapter extends ArrayAdapter<SlideItem> {
		
		/**
		 * The layout is kept here and inflated in getView, so 0 is passed to the superclass.
		 */
		private int resourceId = 0;
		private LayoutInflater inflater;
		private static final String TAG = "SlideItemAdapter";
		private ImageLoader imageLoader;
		
		public SlideItemAdapter(Context context, int resourceId, List<SlideItem> slideItems) {
			super(context, 0, slideItems); 
			this.resourceId = resourceId;
			inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a new row on every call and does not reuse convertView.
			View view = inflater.inflate(resourceId, parent, false);
			
			ImageView ivImage = null;
			TextView txtTitle = null;
			
			 try {
				 ivImage = (ImageView) view.findViewById(R.id.myimage);
				 txtTitle = (TextView) view.findViewById(R.id.mytitle);
			 } catch (ClassCastException e) {
	             Log.e(TAG, "Wrong", e);
	             throw e;
	         }
			 
			// Downloaded images are also cached on disc by the image loader.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc()
			.build();
		
			SlideItem slideItem = getItem(position);
			//GUI Customizing
			
			imageLoader.displayImage(slideItem.getImage(), ivImage, options);
			
			// The header row (code "10") gets leading spaces in front of its title.
			if(slideItem.getNo().equals("10")) {
				
				txtTitle.setText("                    " + slideItem.getTitle());
				
			} else {
				
				txtTitle.setText(slideItem.getTitle());
				
			}
			

		       
			return view;
		}
		
	}
	
	private class SlideListViewItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressLint("WrongViewCast")
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			
			// Position 0 is the fixed header row, so selecting it does nothing.
			if (position == 0) {
				
				// nothing
				
			} else {
				
				Log.d("A", slideList.get(position).getNo());
				// Set before MyTask starts, so the new request uses the chosen code.
				strCode = slideList.get(position).getNo();
				
				mSlide.toggleLeftDrawer();
				
				// Empties the old rows before the reload so they are not shown while the new list
				// downloads.
				mMediaList.clear();
				mAdapter.clear();
				
				// Show a spinner wheel or 'loading' message
		    	progress = new ProgressDialog(SlideListview.this);
		      	progress.setMessage("Loading...");
		      	progress.setCancelable(false);
		      	
		      	// Start a new thread that will download all the data
		      	new MyTask(progress).execute();
				
			}
			
		}
	}

}
