/*
 * Process-wide store of strings that screens share through getter and setter pairs, such as the
 * function and data used by the banner in Menu, the version values and the login details. No field
 * has a starting value, so each getter returns null until its setter has been called. onCreate
 * sets up the shared image loader once, when the process starts and before any screen runs.
 */
package com.obrevo.tas;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {

	/**
	 * Address opened by Menu's update dialog so the user can get a newer version.
	 */
	String android_app;

	/**
	 * Version that Menu compares, one dotted part at a time, against the installed versionName.
	 */
	String android;
	String flow;
	/**
	 * Selects the banner action in Menu: "face", "email", "call", "sms" or "page".
	 */
	String function;
	/**
	 * Argument for that action: a phone number, an email address or a web address.
	 */
	String data;
	String link;
	String big_title;
	String title;
	String date;
	String image;
	String no;
	
	String login_id;
	String login_no;
	String money;

	public String getandroid_app(){
		return android_app;
	}
	
	public void setandroid_app(String globalString){
		android_app = globalString;
	}

	public String getandroid(){
		return android;
	}
	
	public void setandroid(String globalString){
		android = globalString;
	}

	public String getfunction(){
		return function;
	}
	
	public void setfunction(String globalString){
		function = globalString;
	}
	
	public String getdata(){
		return data;
	}
	
	public void setflow(String globalString){
		flow = globalString;
	}

	public String getflow(){
		return flow;
	}
	
	public void setlogin_id(String globalString){
		login_id = globalString;
	}

	public String getlogin_id(){
		return login_id;
	}

	public void setmoney(String globalString){
		money = globalString;
	}

	public String getmoney(){
		return money;
	}
	
	public void setlogin_no(String globalString){
		login_no = globalString;
	}

	public String getlogin_no(){
		return login_no;
	}

	public void setdata(String globalString){
		data = globalString;
	}
	
	public String getlink(){
		return link;
	}
	
	public void setlink(String globalString){
		link = globalString;
	}

	public String getbig_title(){
		return big_title;
	}
	
	public void setbig_title(String globalString){
		big_title = globalString;
	}	

	public String gettitle(){
		return title;
	}
	
	public void settitle(String globalString){
		title = globalString;
	}
	
	public String getdate(){
		return date;
	}
	
	public void setdate(String globalString){
		date = globalString;
	}
	
	public String getimage(){
		return image;
	}
	
	public void setimage(String globalString){
		image = globalString;
	}
	
	public String getno(){
		return no;
	}
	
	public void setno(String globalString){
		no = globalString;
	}

	@Override
	public void onCreate() {
	  super.onCreate();
	  // Loads run below normal thread priority, most recently queued first, each image is kept in
	  // memory at only one size, and disk cache files are named by an MD5 hash.
	  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	   .threadPriority(Thread.NORM_PRIORITY - 2)
	   .denyCacheImageMultipleSizesInMemory()
	   .discCacheFileNameGenerator(new Md5FileNameGenerator())
	   .tasksProcessingOrder(QueueProcessingType.LIFO)
	   .enableLogging()
	   .build();
	  // The loader is a single shared instance, configured once here before any screen uses it.
	  ImageLoader.getInstance().init(config);
	 }

}
