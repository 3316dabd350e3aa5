/*
 * Main screen: a five-page image pager filled from the server's "main.php" XML, a tappable banner,
 * tab buttons that open other screens, and five indicator buttons that follow the current page.
 * onCreate looks up the views, checks the installed version, sizes the pager and starts MyTask,
 * whose onPostExecute attaches the pager adapter once the media list is loaded. Selecting a page
 * updates imageIdx and repaints the indicators, and tapping a page's image calls playVideo, which
 * saves that item's links to preferences and opens VideoPlay. The shared socket client reports
 * back here from onResume on, and a successful connect opens LobbyActivity.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevo.tas.data.ImageMainItem;
import com.obrevo.tas.helper.XmlParserManager;
import com.obrevo.tas.image.ImageDownloader;
import com.obrevo.tas.parser.MediaItem;
import com.obrevo.tas.parser.MediaItemXmlParser;
import com.obrevo.tas.socket.PacketBuffer;
import com.obrevo.tas.socket.PacketGenerator;
import com.obrevo.tas.socket.SocketClient;
import com.obrevo.tas.socket.SocketClientListener;

import java.util.ArrayList;

/**
 * Implements SocketClientListener so the socket client can report connect, receive and failure
 * events to this screen.
 */
@SuppressWarnings("deprecation")
public class Menu extends FragmentActivity implements View.OnClickListener , SocketClientListener { 
    Display display;
    DisplayMetrics disp;

    final Activity activity = this;
    MyApplication myApp;
    private ViewPager mViewPager;
    private ImageFragmentPagerAdapter imageFragmentPagerAdapter;    
    private TextView txtFlow;
    private ListView mList;
    private ImageView ivBanner;
    private Button btn1,btn2,btn3,btn4,btnGo,btnMain1,btnMain2,btnMain3,btnMain4,btnMain5;
    private int btnNo=1;
    private String strCode="1";
    
    /**
     * Replaced in setScreenSize by a height scaled to the screen width.
     */
    private int mSurfaceHeight = 300;
    private View mView;
    private float slideHeight;

    private SocketClient client;
    private ArrayList<ImageMainItem> array;
    private XmlParserManager parser;
    
    private MediaItemXmlParser mXmlParser;
    private ArrayList<MediaItem> mMediaList;
    
    /**
     * Index of the pager page last selected; setImage uses it to choose which indicator is
     * highlighted and playVideo to choose which media item to play.
     */
    private int imageIdx=0;
    private ProgressDialog progress;
    
    /**
     * Back opens an exit confirmation dialog instead of closing the screen at once, and only its
     * confirm button calls finish().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
       new AlertDialog.Builder(this)
        .setTitle("프로그램 종료")
        .setMessage("종료하시겠습니까?")
        .setPositiveButton("확인", new DialogInterface.OnClickListener(){
         @Override
         public void onClick(DialogInterface dialog, int which) {
          finish();
         }
        }).setNegativeButton("취소",null).show();
           break;
         
        default:
           break;     
      }
      // Returns true for every key, so this method consumes all key-down events, not just Back.
      return true;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
        
        myApp = ((MyApplication)this.getApplication());
        myApp.setbig_title(getString(R.string.tab1));
        
        isVersionOk();
        
        // Must run before setScreenSize, setImage and the pager listener, since all of them use
        // the views it looks up.
        findId();
        
    	// Created here but given to the pager only in MyTask.onPostExecute, because getItem reads
    	// mMediaList, which is filled in the background.
    	imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	    }
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }
	    @Override
	    public void onPageSelected(int position) {
	    	// The indicator buttons follow the page the user swipes to.
	    	imageIdx=position;
	    	setImage();
	    }
        });
      	ImageDownloader.download(getString(R.string.server)+"main/banner.png", ivBanner);
      	ImageDownloader.mImageCache.clear();
        
        txtFlow.setText(myApp.getflow());
        txtFlow.setSelected(true);
        
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay();
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Reads disp, so it must come after getMetrics has filled it.
        setScreenSize(this,300);
        

        // One shared client instance; this screen only becomes its listener in onResume.
        client = SocketClient.getInstance();
        
        PacketGenerator.encode_header(1234);
        
        // The items are fetched off the UI thread; the pager gets its adapter once they are in.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        new MyTask(progress).execute();
	    
	    // imageIdx is still 0 here, so the first indicator is drawn highlighted before any page is
	    // selected.
	    setImage();
	    
	    ivBanner.setOnClickListener(new View.OnClickListener()
	    {
	    @Override
	    public void onClick(View arg0)
	    {
	    	// The banner's action depends on the function value stored in MyApplication, with
	    	// getdata() supplying the number, address or link; a value matching no branch makes
	    	// the tap do nothing.
	    	if(myApp.getfunction().equals("face")) // 페이스 봇
	    	{
	    		onConnectButton();
	    	}
	    	else if(myApp.getfunction().equals("email")) // 이메일
	    	{
                displayEmailApp();
	    	}
	    	else if(myApp.getfunction().equals("call")) // 폰
	    	{
	    		String strTel="tel:"+myApp.getdata();
	    		// ACTION_DIAL only fills in the dialer; the user still has to place the call.
	    		Intent pintent = new Intent(Intent.ACTION_DIAL, Uri.parse(strTel));
                startActivity(pintent);
	    	}
	    	else if(myApp.getfunction().equals("sms")) // 문자
	    	{
	    		String strSms="sms:"+myApp.getdata();
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                Uri smsUri = Uri.parse(strSms);
                smsIntent.setData(smsUri);
                startActivity(smsIntent);
	    	}
	    	else if(myApp.getfunction().equals("page")) // 홈페이지
	    	{
                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(myApp.getdata()));
                startActivity(myIntent);
	    	}
	    }
	  });
    }
    
    /**
     * Compares the installed versionName with the version held in MyApplication, and if the stored
     * one is higher shows a dialog that cannot be cancelled.
     */
    public void isVersionOk() {
    	
    	PackageInfo version = null;
    	
    	try {
    		version = getPackageManager().getPackageInfo(getPackageName(), 0);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	String versionName = version.versionName;
    	// Both are dotted numbers such as "1.3" or "1.2.3", compared part by part, so "1.10" is
    	// above "1.9" and a missing part counts as 0.
    	String[] Android = myApp.getandroid().split("\\.");
    	String[] Version = versionName.split("\\.");
    	// Example: 1.3 against 1.2 gives 3 - 2 = 1 > 0, so the dialog appears. Equal or older versions pass.
    	int check = 0;
    	for (int i = 0; check == 0 && i < Math.max(Android.length, Version.length); i++) {
    		check = (i < Android.length ? Integer.parseInt(Android[i]) : 0) - (i < Version.length ? Integer.parseInt(Version[i]) : 0);
    	}
    	
    	if (check > 0) {
    		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    		dialog.setMessage("이 어플리케이션은 구 버전 입니다. 새로운 버전으로 업데이트 해주세요."); 
    		dialog.setCancelable(false);
    		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Closes this screen and opens the address from getandroid_app() so the user
    				// can update, then plays the custom transition.
    				finish();
    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myApp.getandroid_app()));
			        startActivity(intent);
			        overridePendingTransition(R.anim.front_start,R.anim.front_end);
    			}
    		});
    		dialog.show();
    	}
    }
    
	/**
	 * Sets the pager to full width and to a height that keeps a 640 by 360 aspect ratio.
	 */
	public void setScreenSize(Context context, int pixel)
	{

		int rwidth = disp.widthPixels;
		// Example: a 1080-pixel-wide screen gives 1080 / 640 = 1.6875, and 360 × 1.6875 = 607.5,
		// which is cut to 607 pixels.
		double mwidth = rwidth / 640.0;
		mSurfaceHeight = (int) (360.0 * mwidth);

		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = mSurfaceHeight;

		mViewPager.setLayoutParams(params);
	}
	
	/**
	 * Looks up the views and sends the clicks of all nine buttons to onClick.
	 */
	public void findId(){
		mViewPager = (ViewPager) findViewById(R.id.mypager);
		txtFlow = (TextView) findViewById(R.id.myflow);

		btnMain1 = (Button) findViewById(R.id.mymain1);
		btnMain2 = (Button) findViewById(R.id.mymain2);
		btnMain3 = (Button) findViewById(R.id.mymain3);
		btnMain4 = (Button) findViewById(R.id.mymain4);
		btnMain5 = (Button) findViewById(R.id.mymain5);
		
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		ivBanner=(ImageView)findViewById(R.id.mybanner);
		
		btnMain1.setOnClickListener(this);
		btnMain2.setOnClickListener(this);
		btnMain3.setOnClickListener(this);
		btnMain4.setOnClickListener(this);
		btnMain5.setOnClickListener(this);
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
	}
	
	/**
	 * Hex digit for each value from 0 to 15, indexed by one 4-bit half of a byte.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Turns the first len bytes into two uppercase hex digits each, so len must not exceed
	 * bytes.length.
	 */
	public static String bytesToHex(byte[] bytes, int len) {
	   char[] hexChars = new char[len * 2];
	   for ( int j = 0; j < len; j++ ) {
	       // Masking with 0xFF turns a negative byte into 0 to 255, so the shifts below give
	       // indexes in the 0 to 15 range; for example, byte -1 gives 255 and then "FF".
	       int v = bytes[j] & 0xFF;
	       hexChars[j * 2] = hexArray[v >>> 4];
	       hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	   }
	   return new String(hexChars);
	}
	
	public void aaa(String buf){
		
	}
	
	@Override
	public void onResume()	{
		super.onResume();
		
		// Set again on each resume so the shared client's callbacks come back to this screen after
		// another screen has been in front.
		client.setListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// A screen closed while loading takes its dialog with it.
		progress.dismiss();
		super.onDestroy();
	}
		
	 public void onConnectButton() {
		 client.connect();
	 }
	 
		/**
		 * Called once client.connect() succeeds; CLEAR_TOP removes any screens above an existing
		 * LobbyActivity.
		 */
		public void onConnected() {
			Intent intent = new Intent(this, LobbyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	
		public void onDisconnected() {
			
		}
	    
	/**
	 * Only logs the packet. The int after the header is read through PacketBuffer, and a
	 * big-endian int is also built by hand from bytes 2 to 5.
	 */
	public void onReceived(byte[] buf, int len) {
    		
		PacketBuffer pb = new PacketBuffer();
			
		pb.setBuffer(buf, PacketGenerator.HEADER_SIZE);
		
		int value = pb.readInt();
		Log.i("TovFace", "Main: onReceived:" + buf[1]);
		int r = 0; 
		// Each mask removes the sign bits a negative byte spreads when widened, so every byte adds
		// only its own 8 bits; for example, bytes 00 00 01 2C give 300.
		r |= (buf[2] << 24) & 0xffffff00; 
		r |= (buf[3] << 16) & 0xff0000; 
		r |= (buf[4] << 8) & 0xff00; 
		r |= (buf[5]) & 0xff; 
		Log.i("TovFace", "Main: Length:" + r + ","+ value);
		Log.i("TovFace", ""+String.format("%x %x %x %x", buf[2], buf[3], buf[4], buf[5]));
	}
       
	public void onConnectFailure() {
		
		Toast.makeText(this, "서버에 접속할 수 없습니다.", Toast.LENGTH_SHORT).show();
	}

	public void onDisconnectFailure() {
		
	}

	@Override
	public void onClick(View v) { 
		// Each tab stores its title in MyApplication before opening its screen. Ids with no case,
		// such as the five indicator buttons, do nothing here.
		switch(v.getId())
		{
		case R.id.btn1: 
			myApp.setbig_title(getString(R.string.tab1));
			// Opens Menu again; with CLEAR_TOP, any screens above an existing Menu are removed.
			Intent intent = new Intent(this, Menu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		break;
		case R.id.btn2: 
			myApp.setbig_title(getString(R.string.tab2));
			Intent cate1 = new Intent(this,CateListview.class);
			cate1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			cate1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// The two category tabs open the same list screen and differ only in the strCode
			// extra, "1" or "2".
			cate1.putExtra("strCode", "1");
			startActivity(cate1);
		break;
		case R.id.btn3:
			myApp.setbig_title(getString(R.string.tab3));
			Intent cate2 = new Intent(this,CateListview.class);
			cate2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			cate2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			cate2.putExtra("strCode", "2");
			startActivity(cate2);
		break;
		case R.id.btn4:
			myApp.setbig_title(getString(R.string.tab4));
			Intent info = new Intent(this,Info.class);
			info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			info.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(info);
		break;
		}
	}
	
    /**
     * Keeps the live fragment for each position: instantiateItem records it and destroyItem
     * removes it, so getRegisteredFragment returns null for pages that are not currently created.
     */
    public class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

    	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    	public ImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at five pages, so mMediaList must hold at least five items or getItem throws.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {

			// Each page gets its item's main image address through the fragment's arguments.
			return SwipeFragment.newInstance(position, mMediaList.get(position).getMainImage());
			
		}
		
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    } 
    
  /**
   * Static and with an empty public constructor so the framework can recreate it from its
   * arguments alone.
   */
  public static class SwipeFragment extends Fragment {
 
    	public SwipeFragment() {
    	}
    	
    	 @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		 View swipeView = inflater.inflate(R.layout.row_fragment, container, false);
    		 
    		 ImageView imageView = (ImageView) swipeView.findViewById(R.id.myimage);
    		 
    		 // The position and picture come from the arguments bundle set in newInstance(), not
    		 // from a field, so a fragment made again after rotation still has them.
    		 final int position = getArguments().getInt("position");
    		 
             ImageDownloader.download(getArguments().getString("image"), imageView);
             ImageDownloader.mImageCache.clear();
    		 
    		 // Tapping the image hands the page's position to the host activity, which must be a
    		 // Menu for the cast to work.
    		 imageView.setOnClickListener(new View.OnClickListener(){
    			 public void onClick(View v){
    				 ((Menu) getActivity()).playVideo(position);
    			 }
    		 });
    		 
             return swipeView;
    	 }

		/**
		 * Puts the position and image address into the arguments bundle read in onCreateView.
		 */
		static SwipeFragment newInstance(int position, String image) {
			SwipeFragment swipeFragment = new SwipeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putString("image", image);
			swipeFragment.setArguments(bundle);
			return swipeFragment;
		}
    }
  
	/**
	 * Shows the dialog, loads both lists from "main.php" off the UI thread, then attaches the
	 * pager adapter on the UI thread and closes the dialog.
	 */
	public class MyTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;

		public MyTask(ProgressDialog progress) {
			this.progress = progress;
		}

		@Override
		public void onPreExecute() {
			progress.show();
		}

		@Override
		public Void doInBackground(Void... voids) {
			// Fills the array and mMediaList fields of the activity; each parser fetches
			// "main.php" separately.
			parser = new XmlParserManager();
			array = parser.getImageMainItemArray(getString(R.string.server) + "main.php");
			mXmlParser = new MediaItemXmlParser();
			mMediaList = mXmlParser.getMediaItemArray(getString(R.string.server) + "main.php");
			return null;
		}

		@Override
		public void onPostExecute(Void voids) {
			// Attaching the adapter here makes the pager call getItem only after mMediaList is
			// filled.
			mViewPager.setAdapter(imageFragmentPagerAdapter);
			progress.dismiss();
		}
	}
  
	  private void displayEmailApp () {
	      Intent emailIntent = new Intent(Intent.ACTION_SEND);
	      String [] recipients = {myApp.getdata()};
	      emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
	      // The "message/rfc822" type limits the chooser to apps that handle email, with the
	      // address from getdata() as the recipient.
	      emailIntent.setType("message/rfc822");
	      startActivity(emailIntent);
	  }
	  
	  /**
	   * Values come from the item at imageIdx, the page selected last. They are saved both to
	   * preferences and to intent extras for VideoPlay.
	   */
	  public void playVideo(int position){
		      
		   myApp.setbig_title(getString(R.string.tab1));
			
		   // Preferences file named after the package.
		   SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
		   SharedPreferences.Editor editor = pref.edit();
		   
		   Intent intent = new Intent(this, VideoPlay.class);
		   
		   editor.putBoolean("OnAir", false);
		   editor.putString("strLink",mMediaList.get(imageIdx).getLink());
		   editor.putString("strLink2",mMediaList.get(imageIdx).getLink2());
		   
		   // commit() writes synchronously, so the saved values are in place before VideoPlay
		   // starts.
		   editor.commit();
		  
		   // The "strLink" extra carries getLink2(), while the "strLink" preference holds
		   // getLink().
		   intent.putExtra("strLink", mMediaList.get(imageIdx).getLink2());
		   intent.putExtra("strType", "l");
		   intent.putExtra("strNo",mMediaList.get(imageIdx).getNo());
		   intent.putExtra("strTitle",mMediaList.get(imageIdx).getTitle());
		   intent.putExtra("strDate",mMediaList.get(imageIdx).getDate());
		   intent.putExtra("strImage",mMediaList.get(imageIdx).getImage());

		   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		   startActivity(intent);
	  }
	  
	  /**
	   * Exactly one of the five buttons gets its "_1" drawable, the one for imageIdx; any index
	   * other than 0 to 3 highlights the fifth.
	   */
	  private void setImage(){
		  if(imageIdx==0){
			 btnMain1.setBackgroundResource(R.drawable.button1_1);
		 	 btnMain2.setBackgroundResource(R.drawable.button2);
			 btnMain3.setBackgroundResource(R.drawable.button3);
			 btnMain4.setBackgroundResource(R.drawable.button4);
			 btnMain5.setBackgroundResource(R.drawable.button5);
		  } else if (imageIdx==1) {
			 btnMain1.setBackgroundResource(R.drawable.button1);
		 	 btnMain2.setBackgroundResource(R.drawable.button2_1);
			 btnMain3.setBackgroundResource(R.drawable.button3);
			 btnMain4.setBackgroundResource(R.drawable.button4);
			 btnMain5.setBackgroundResource(R.drawable.button5);
		  } else if (imageIdx==2) {
			 btnMain1.setBackgroundResource(R.drawable.button1);
		 	 btnMain2.setBackgroundResource(R.drawable.button2);
			 btnMain3.setBackgroundResource(R.drawable.button3_1);
			 btnMain4.setBackgroundResource(R.drawable.button4);
			 btnMain5.setBackgroundResource(R.drawable.button5);
		  } else if (imageIdx==3) {
			 btnMain1.setBackgroundResource(R.drawable.button1);
		 	 btnMain2.setBackgroundResource(R.drawable.button2);
			 btnMain3.setBackgroundResource(R.drawable.button3);
			 btnMain4.setBackgroundResource(R.drawable.button4_1);
			 btnMain5.setBackgroundResource(R.drawable.button5);
		  } else {
			 btnMain1.setBackgroundResource(R.drawable.button1);
		 	 btnMain2.setBackgroundResource(R.drawable.button2);
			 btnMain3.setBackgroundResource(R.drawable.button3);
			 btnMain4.setBackgroundResource(R.drawable.button4);
			 btnMain5.setBackgroundResource(R.drawable.button5_1);
		  }
	  }
	  
}
