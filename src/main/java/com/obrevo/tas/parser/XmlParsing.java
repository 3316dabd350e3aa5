package com.obrevo.tas.parser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParsing {
	//mainUrl : 메인 url
	//equals1 ~ equals6 : "local" 태그에서 읽을 속성 이름
	//결과는 각 속성 값 뒤에 "*****"를 붙여 이어 붙인 문자열
	
	public String mParsing(String mainUrl,String equals1,String equals2,String equals3,String equals4,String equals5,String equals6)
	{
		// 첫번째 옵션
		String option1 = "";
		
		// 두번째 옵션
		String option2 = "";
		
		// 세번째
		String option3 = "";
		
		// 4번째 옵션
		String option4 = "";
		
		//5번째 옵션
		String option5 = "";
		
		//6번째 옵션
		String option6 = "";
	
		// Values come from the last "local" element. An attribute it lacks gives null, which
		// prints as "null". If no "local" is read, all six stay "".
		InputStream in = null;
		try
		{
			URL url = new URL(mainUrl);	 // URL 가져오기
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();  //xml 레이아웃정보 초기화
			XmlPullParser parser = parserFactory.newPullParser();//xmlpullparser 가져오기
			in = url.openStream();
			parser.setInput(in, "euc-kr"); // url 넣어주기
			
			int parserEvent = parser.getEventType();	//xml 문서가 시작 할때 필요한 정보 초기화
			boolean done = false;
			while(parserEvent!=XmlPullParser.END_DOCUMENT)	//xml신호가 문서 끝이 아닐 때 까지 반복
			{
			switch(parserEvent)
			{
			case XmlPullParser.START_TAG:			//xml 신호가 시작태그일때
			String tag=parser.getName();			//태그 이름 얻어오기
			if(tag.equals("local"))
			{
				
				option1 = parser.getAttributeValue(null, equals1);
				option2 = parser.getAttributeValue(null, equals2);
				option3 = parser.getAttributeValue(null, equals3);
				option4 = parser.getAttributeValue(null, equals4);
				option5 = parser.getAttributeValue(null, equals5);
				option6 = parser.getAttributeValue(null, equals6);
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
			} catch (Exception e) {
				// A failure after a "local" was read keeps the values already taken.
				Log.e("Error", "Error");
				} finally {
					try {
						if (in != null) in.close();
					} catch (IOException e) {
					}
				}
		
		
		// Every value, the last included, is followed by "*****", e.g.
		// "a*****b*****c*****d*****e*****f*****". With no "local", the result is 30 asterisks.
		return option1+"*****"+option2+"*****"+option3+"*****"+option4+"*****"+option5+"*****"+option6+"*****";
	}

}
