/*
 * Both public methods go through getLocalArray. It streams the XML from the URL, and for each
 * "local" element it collects the named attributes in the order given. Each method then turns
 * those string arrays into its own item type. Nothing is thrown to the caller: a failure anywhere
 * returns the items read before it, and it may return an empty list.
 */
package com.obrevo.tas.helper;

import android.util.Log;

import com.obrevo.tas.data.ImageItem;
import com.obrevo.tas.data.ImageMainItem;

import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the picture lists of the main page and of an album from EUC-KR XML, one item per "local"
 * element.
 */
public class XmlParserManager {

	// 메인 이미지 목록 (main_image 속성)
	public ArrayList<ImageMainItem> getImageMainItemArray(String mUrl)
	{
		ArrayList<ImageMainItem> array = new ArrayList<ImageMainItem>();
		for (String[] values : getLocalArray(mUrl, "main_image")) {
			// values[0] is null when a "local" element has no main_image attribute.
			array.add(new ImageMainItem(values[0]));
		}
		return array;
	}

	// 앨범 사진 목록 (image, thumb 속성), 주소는 mUrl 뒤에 앨범 번호
	public ArrayList<ImageItem> getImageItemArray(String mUrl, int no)
	{
		ArrayList<ImageItem> array = new ArrayList<ImageItem>();
		// The number is appended as decimal text: for no 5, "5" is appended to mUrl.
		for (String[] values : getLocalArray(mUrl + no, "image", "thumb")) {
			array.add(new ImageItem(values[0], values[1]));
		}
		return array;
	}

	/**
	 * An item is made at the first TEXT event after a "local" start tag, as in the other parsers.
	 * On any failure, the items read so far are returned.
	 */
	private ArrayList<String[]> getLocalArray(String mUrl, String... names)
	{
		ArrayList<String[]> array = new ArrayList<String[]>();
		try
		{
			URL url = new URL(mUrl);	 // URL 가져오기
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// The stream is decoded as EUC-KR whatever the document declares.
			parser.setInput(url.openStream(), "euc-kr");
			String[] values = null;
			int parserEvent = parser.getEventType();
			while(parserEvent != XmlPullParser.END_DOCUMENT) // 문서끝이 아닐때까지 반복
			{
				if(parserEvent == XmlPullParser.START_TAG && parser.getName().equals("local")) {
					// A new array per element, so each added item keeps its own values.
					values = new String[names.length];
					for (int i = 0; i < names.length; i++) {
						// getAttributeValue returns null for an attribute the element lacks, so
						// the item still gets built.
						values[i] = parser.getAttributeValue(null, names[i]);
					}
				} else if(parserEvent == XmlPullParser.TEXT && values != null) {
					array.add(values);
					values = null;
				}
				parserEvent = parser.next();
			}
		}
		catch (Exception e) {
			// Any failure, whether a bad URL, no connection or malformed XML, ends parsing here;
			// the partial list is returned below.
			Log.e("Error", "Error"); // 예외처리
		}
		return array;
	}
}
