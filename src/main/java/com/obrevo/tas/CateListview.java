/*
 * Shows a list of categories fetched as XML from the server, where strCode picks which list to
 * load. The app-wide big title drives the header text and the tab-bar background. The second and
 * third tabs reload this screen in place with codes "1" and "2". The first and fourth tabs switch
 * to the Menu and Info screens. Tapping a row opens Listview with that row's number as the next
 * strCode. The row list is read on the UI thread only after the background fetch has finished
 * filling it.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CateListview extends Activity implements View.OnClickListener{
	private TextView txtBigTitle;
	private Button btnBack;
	private LinearLayout llTab;
	private Button btn1,btn2,btn3,btn4;
	private ListView mList;
	private ProgressDialog progress;
	
	private SlideItemAdapter slideAdapter;
	private SlideItem slideitem;
	private ArrayList<SlideItem> slideList;    
	MyApplication myApp;
	/**
	 * Selects the server file; it is replaced by the intent extra in onCreate and by the tab
	 * buttons.
	 */
	private String strCode = "";

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// A screen closed while loading takes its dialog with it.
		progress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.catelistview);			
		
		myApp = (MyApplication) getApplication();
		
		Intent newIntent = getIntent();
		strCode = newIntent.getStringExtra("strCode");
		findId();
		// findId must run first, since the fetch result and setTab both write to the views it
		// looks up.
		getParsing();
		setTab();
		mList.setOnItemClickListener(new ListViewItemClickListener());
	}

	public void findId() {
		mList 	= (ListView) findViewById(R.id.mylist);
		txtBigTitle = (TextView) findViewById(R.id.mybigtitle);
		llTab = (LinearLayout) findViewById(R.id.mytab);
		btnBack = (Button) findViewById(R.id.myback);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		btnBack.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

		// The back button keeps its click listener but is hidden, so on this screen it cannot be
		// tapped.
		btnBack.setVisibility(View.INVISIBLE);
		txtBigTitle.setText(myApp.getbig_title());
	}
	
	public void setTab(){
		// Any title other than the second, third or fourth tab label, the first tab included,
		// falls through to the first tab's background.
		if(myApp.getbig_title().equals(getString(R.string.tab2))){
			llTab.setBackgroundResource(R.drawable.tab2);
		}
		else if(myApp.getbig_title().equals(getString(R.string.tab3))){
			llTab.setBackgroundResource(R.drawable.tab3);
		}
		else if(myApp.getbig_title().equals(getString(R.string.tab4))){
			llTab.setBackgroundResource(R.drawable.tab4);
		}
		else{
			llTab.setBackgroundResource(R.drawable.tab1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myback:
				finish();
				break;
			case R.id.btn1:
				{			
					myApp.setbig_title(this.getString(R.string.tab1));
				
					Intent intent = new Intent(this, Menu.class);
					// CLEAR_TOP reuses an existing Menu instance in the task and finishes the
					// activities above it, so tabs do not stack copies.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				break;
			case R.id.btn2:
				myApp.setbig_title(this.getString(R.string.tab2));
				strCode = "1";
				txtBigTitle.setText(myApp.getbig_title());
				setTab();
				// The adapter wraps this same list, and its clear() also notifies the ListView, so
				// the rows vanish at once while the new fetch runs.
				slideList.clear();
				slideAdapter.clear();
				getParsing();
				break;
				
			case R.id.btn3:
				myApp.setbig_title(this.getString(R.string.tab3));
				strCode = "2";
				txtBigTitle.setText(myApp.getbig_title());
				setTab();
				slideList.clear();
				slideAdapter.clear();
				getParsing();  
				break;

			case R.id.btn4:
				{
					myApp.setbig_title(this.getString(R.string.tab4));
	
					Intent intent = new Intent(this, Info.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				break;

		}
	}
	
	/**
	 * Builds a fresh list on every call, fetched off the UI thread behind a loading dialog. On any
	 * error the list stays empty or partial, and the adapter is still set.
	 */
	public void getParsing() {
		// A new list and a new dialog on each call, so progress always refers to the latest
		// dialog.
		slideList = new ArrayList<SlideItem>();
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		new AsyncTask<Void, Void, Void>() {
		@Override
		public void onPreExecute() {
			progress.show();
		}
		@Override
		public Void doInBackground(Void... voids) {
		InputStream in = null;
		  try {			
			  // With strCode "1" this asks for the server base plus "cate1.php"; a missing extra
			  // concatenates as "catenull.php".
			  URL url = new URL(getString(R.string.server)+"cate"+strCode+".php");

			
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp = factory.newPullParser();
							
					in = url.openStream();
					xpp.setInput(in, "euc-kr");


					int eventType = xpp.getEventType();
					boolean isItem = false;
					String no="";
				    String title="";
					
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// An item is added at the first TEXT event after a local start tag.
							// Two local tags with no text between them leave only the second tag's
							// attributes.
							if (xpp.getName().equals("local")) {
								isItem = true;
								no = xpp.getAttributeValue(null, "no");
								title = xpp.getAttributeValue(null, "title");
											
						
							}
							break;
						case XmlPullParser.TEXT:
							if (isItem) {
								// getAttributeValue returns null for a missing attribute, so a row
								// may carry a null number or title.
								slideitem=new SlideItem(no, title);
								slideList.add(slideitem);
								isItem = false;
							}
							break;
					}
				eventType = xpp.next();
			}
		} catch(Exception e) {
			Log.e("Error", "Error", e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		return null;
		}
		@Override
		public void onPostExecute(Void voids) {
		// Runs on the UI thread after doInBackground, so the list is complete, or as far as
		// parsing got, before it is shown.
		slideAdapter = new SlideItemAdapter(CateListview.this,R.layout.row_title,slideList);
		mList.setAdapter(slideAdapter);
		progress.dismiss();
		}
		}.execute();
	}
	
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(CateListview.this, Listview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Positions line up with slideList because the adapter wraps that list unsorted and
			// unfiltered.
			intent.putExtra("strCode", slideList.get(position).getNo());
			startActivity(intent);
			overridePendingTransition(R.anim.front_start, R.anim.front_end);
	    }
	}
	
	class SlideItem {
		private String No;
		private String Title;

		
		public SlideItem(String _No, String _Title) {
			No=_No;
			Title=_Title;
		}
		public String getNo() { return No; } 
		public String getTitle() { return Title; } 

	}
	/**
	 * Builds each row from resourceId and shows only the item's title.
	 */
	public class SlideItemAdapter extends ArrayAdapter<SlideItem> {
	    private static final String TAG = "SlideItemAdapter";
	 
	    private LayoutInflater inflater;
	    private int resourceId=0;
	    private ImageLoader imageLoader;
	 
	    /**
	     * 
	     * @param context
	     * @param resourceId  Resource ID of layout for list item
	     * @param slideItems List of SlideItem
	     */
	    public SlideItemAdapter(Context context, int resourceId, List<SlideItem> slideItems) {
	        // Passes 0 as the layout because getView inflates resourceId itself.
	        super(context, 0, slideItems);
	        this.resourceId=resourceId;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader = ImageLoader.getInstance();
	    }
	   
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on each call, and convertView is not reused.
	        View rowView=inflater.inflate(resourceId, parent, false);
	        
	        TextView txtTitle ;
	        try{
	             txtTitle = (TextView) rowView.findViewById(R.id.mytitle);
	
	        }catch(ClassCastException e){
	            Log.e(TAG, "Wrong" , e);
	            // The exception is logged with the adapter tag and then rethrown, so a wrong view
	            // type still fails the row.
	            throw e;
	        }
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	                                                             .cacheOnDisc()
	                                                            .build();
	      
	        SlideItem slideItem = this.getItem(position);
	        txtTitle.setText(slideItem.getTitle());

	        
	        return rowView;
	    }
	 
	 
	}
	
}
