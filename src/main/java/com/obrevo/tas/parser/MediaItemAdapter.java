/*
 * Binds a list of MediaItem objects to list rows. Each getView call inflates a row from the layout
 * resource given to the constructor, finds an image view, a video marker and two text views by id,
 * and fills them from the item at that position. The image is fetched by the shared Universal
 * Image Loader instance with disc caching, and the video marker is hidden unless the item type is
 * "v".
 */
package com.obrevo.tas.parser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevo.tas.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MediaItemAdapter extends ArrayAdapter<MediaItem>{

	private final static String TAG="MediaItemAdapter";
	private int resourceId=0;
	private  LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public MediaItemAdapter(Context context,int resource,List<MediaItem> objects){
		// Passes 0 as the layout because getView inflates resourceId itself rather than relying on
		// ArrayAdapter's default row.
		super(context,0,objects);
		resourceId=resource;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}
	
	public View getView(int pos,View convertView,ViewGroup parent){
		View view=null;
		// convertView is not used, so every call builds a new row and no view state carries over
		// from another position.
		view=inflater.inflate(resourceId, parent,false);
		
		ImageView ivImage=null; // 이미지
		
		ImageView ivVod=null; //동영상
		
		TextView txtTitle=null; // 제목
		
		TextView txtDate=null; // 날자
		
		try
		{
			ivImage=(ImageView) view.findViewById(R.id.myimage);
			ivVod=(ImageView) view.findViewById(R.id.myvod);
			txtTitle=(TextView) view.findViewById(R.id.mytitle);
			txtDate=(TextView) view.findViewById(R.id.mydate);
		}
		
		catch(ClassCastException e)
		{
			Log.e(TAG,"Wrong",e);
			throw e;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		MediaItem item=getItem(pos);

		// 이미지
		imageLoader.displayImage(item.getImage(), ivImage,options);
		
		
		//제목
		txtTitle.setText(item.getTitle());
		
		//날자
		txtDate.setText(item.getDate());
		
		
		//동영상
		if(!item.getType().equals("v"))
		{
			// Any type other than "v" hides the marker. A fresh row is inflated on each call, so
			// the "v" case never needs to set it back to visible.
			ivVod.setVisibility(View.INVISIBLE);
		}
		
		return view;
		
		
		
		
	}
	
	

}
