package com.obrevo.tas.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PostManager {
	
	private String xml_result="";
	
	
	/**
	 * Posts ten name=value pairs as a form body to URL1 and returns the response text, or null
	 * when the post fails. Names and values go into the body exactly as given, with no URL-encoding.
	 */
	public String sendMediaItem(
			String URL1,
			String num1_1,String num1_2,
			String num2_1,String num2_2,
			String num3_1,String num3_2,
			String num4_1,String num4_2,
			String num5_1,String num5_2,
			String num6_1,String num6_2,
			String num7_1,String num7_2,
			String num8_1,String num8_2,
			String num9_1,String num9_2,
			String num10_1,String num10_2)
	{
		   HttpURLConnection http = null;
		   try
		   {
		    URL url = new URL(URL1); 
		    //접속 시도
	    http = (HttpURLConnection)url.openConnection();
	    //기본값이 get방식이기때문에 post방식을 설정
	    //캐쉬 설정
	    http.setDefaultUseCaches(false);
	    //읽어들이기 설정
	    http.setDoInput(true);
	    //쓰기 설정
	    http.setDoOutput(true);
	    //메소드 설정 (post)
	    http.setRequestMethod("POST");

	    //헤더 설정
	    http.setRequestProperty("content-type","application/x-www-form-urlencoded");
	    //서버로 보낼 본문 구성
	    StringBuffer buffer = new StringBuffer();
	    //body 작성
	    buffer.append(num1_1).append("=").append(num1_2).append("&");
	    buffer.append(num2_1).append("=").append(num2_2).append("&");
	    buffer.append(num3_1).append("=").append(num3_2).append("&");
	    buffer.append(num4_1).append("=").append(num4_2).append("&");
	    buffer.append(num5_1).append("=").append(num5_2).append("&");
	    buffer.append(num6_1).append("=").append(num6_2).append("&");
	    buffer.append(num7_1).append("=").append(num7_2).append("&");
	    buffer.append(num8_1).append("=").append(num8_2).append("&");
	    buffer.append(num9_1).append("=").append(num9_2).append("&");
	    // The last pair has no trailing "&", e.g. "a=1&b=2&...&j=10".
	    buffer.append(num10_1).append("=").append(num10_2);
	    //출력구조 구성
	    
	    
	    OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream(),"EUC-KR");

	    //버퍼를 이용해 outputstream 만들기
	    PrintWriter writer = new PrintWriter(outStream);

	    //앞서 버퍼에 작성한 내용들을 쓰기 실행
	    writer.write(buffer.toString());
	    // The PrintWriter buffers, so it must be flushed before getInputStream() completes the
	    // request and reads the reply.
	    writer.flush();

	    // 결과를 보기 위한 입력스트림을 생성
	    InputStreamReader tmp = new InputStreamReader(http.getInputStream(),"EUC-KR");

	    BufferedReader reader = new BufferedReader(tmp);

	    //결과를 담는다.
	    StringBuilder builder = new StringBuilder();
	    String str;
	   
	    //각각의 str을 모두 담는다.
	    while ((str = reader.readLine()) != null) {
	    	// readLine drops line breaks; appending "\n" keeps lines apart, including after the
	    	// last line.
	    	str=str+"\n";
	     builder.append(str);
	    }
	    
	    //결과물을 문자열로 반환한다.
	    xml_result=builder.toString();
	    
	    
		} 
		    catch (MalformedURLException e){ return null; } 
		    catch (IOException e) { return null; } 
		    finally { if (http != null) http.disconnect(); }
		return xml_result;
		}
	
	
	
}
