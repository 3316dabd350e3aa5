package com.obrevo.tas.parser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads "local" elements from an EUC-KR XML feed into MediaItems, taking every field from that
 * element's attributes.
 */
public class MediaItemXmlParser {
	
	// 로컬 title
				private String title;
				
				// 로컬 type
				private String type;
				
				// 로컬 image
				private String image;

				// 로컬 main_image
				private String mainimage;
				
				// 로컬 link
				private String link;
				
				// 로컬 link2
				private String link2;
				
				// 로컬 date
				private String date;
				
				// 로컬 no
				private String no;
	
	private MediaItem mediaItem;
	
	/**
	 * Kept across calls, so each call on the same instance appends to the items already collected
	 * and returns the same list.
	 */
	private ArrayList<MediaItem> mediaArray = new ArrayList<MediaItem>();
	
	

	public ArrayList<MediaItem> getMediaItemArray(String mUrl)
	{
		
		// 파싱 시작
		InputStream in = null;
		try
		{
			URL url = new URL(mUrl);	 // URL 가져오기
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();  //xml 레이아웃정보 초기화
			XmlPullParser parser = parserFactory.newPullParser(); 
			// The stream is decoded as EUC-KR.
			in = url.openStream();
			parser.setInput(in, "euc-kr"); 
			int parserEvent=parser.getEventType(); //xml문서가 시작할 때 필요한 정보 초기화
			boolean start = false;
			while(parserEvent != XmlPullParser.END_DOCUMENT) // Xml신호가 문서끝이 아닐때까지 반복
			{
			switch(parserEvent)
			{
			case XmlPullParser.START_TAG:			//Xml 신호가 시작일때 
				String tag=parser.getName(); // 태그이름 얻어오기
				if(tag.equals("local")) {// 첫번째 검색결과
					title = parser.getAttributeValue(null, "title");
					type = parser.getAttributeValue(null, "type");
					image = parser.getAttributeValue(null, "image");
					mainimage = parser.getAttributeValue(null, "main_image");
					link = parser.getAttributeValue(null, "link");
					link2 = parser.getAttributeValue(null, "link2");
					date = parser.getAttributeValue(null, "date");
					no = parser.getAttributeValue(null, "no");
					start=true;
					
				}break;
			case XmlPullParser.TEXT:		//Xml 신호가 텍스트일때
				// An item is built only at the first TEXT event after a "local" start tag. If
				// another "local" starts first, its attributes overwrite the earlier ones and no
				// item is made for the earlier element. Missing attributes become null.
				if(start) {
					
					
					//텍스트(MediaItem)생성
					mediaItem=new MediaItem(title,type,image,mainimage,link,link2,date,no);
					
					//텍스트(MediaItem)를 ArrayList에 추가
					mediaArray.add(mediaItem);
					start=false;
				}
			case XmlPullParser.END_TAG:		//Xml 신호가 종료일 때
			break;
			}
			parserEvent=parser.next();		
		} //while
		} //try
		catch (Exception e) {
			// On any failure, the items parsed so far are still returned.
			Log.e("Error", e.getMessage()); // 예외처리
			} //catch
		finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		//리턴 Arraylist
		return mediaArray;	
		
		
	}
	}
