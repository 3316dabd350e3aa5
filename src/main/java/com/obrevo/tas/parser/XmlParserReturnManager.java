package com.obrevo.tas.parser;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserReturnManager {
	
	// 결과
		private String result; 
		
		
	/**
	 * Returns the "return" attribute of the last "local" element. The field keeps its value, so
	 * with no "local" or a parse error, the previous call's value, or null, comes back. The done
	 * flag has no effect on the result.
	 */
	public String getReturn(String xml_list)
	{
	try
	 {
	 	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();  //xml 레이아웃정보 초기화
	 	XmlPullParser parser = parserFactory.newPullParser();//xmlpullparser 가져오기
	 	StringReader sReader=new StringReader(xml_list); // 스트링 reader 초기화
	 	
	 	parser.setInput(sReader);
	 	
	 	//xml문서가 시작할 때 필요한 정보 초기화
	 	int parserEvent = parser.getEventType();
	 	
	 	boolean done = false;
	 	while(parserEvent!=XmlPullParser.END_DOCUMENT)	//xml신호가 문서 끝이 아닐 때 까지 반복
	 	{
	 	switch(parserEvent)
	 	{
	 	case XmlPullParser.START_TAG:			//xml 신호가 시작태그일때
	 	String tag=parser.getName();			//태그 이름 얻어오기
	 	if(tag.equals("local"))
	 	{
	 		result=parser.getAttributeValue(null, "return");
	 	
	 		done = true;
	 	}
	 	break;
	 	case XmlPullParser.TEXT:		//xml신호가 텍스트일때
	 		if(done)
	 		{
	 			done = false;
	 		}
	 	case XmlPullParser.END_TAG:		//xml신호가 종료 태그일때
	 	break;
	 	}
	 	parserEvent = parser.next();
	 	} 	//while
	 	}
	 	catch (Exception e) {
	 		Log.e("Error", e.getMessage());
	 		}
	return result;
	}
	  	
}
