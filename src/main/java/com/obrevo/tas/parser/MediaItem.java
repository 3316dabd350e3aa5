/*
 * An immutable value holding one media entry's eight attributes as raw strings; nothing is parsed
 * or checked.
 */
package com.obrevo.tas.parser;

/**
 * One "local" element of a media feed, with each attribute kept as given; a missing one is null.
 */
public class MediaItem {

	private String title;		// 제목
	private String type;		// 종류 (v, p, a, l ...)
	private String image;		// 썸네일
	private String mainimage;	// 메인 이미지
	private String link;		// 링크
	private String link2;		// 두번째 링크
	private String date;		// 날짜
	private String no;			// 번호

	/**
	 * All eight parameters are Strings, so arguments passed in the wrong order still compile;
	 * callers must follow this order exactly.
	 */
	public MediaItem(String title, String type, String image, String mainimage,
			String link, String link2, String date, String no) {
		this.title = title;
		this.type = type;
		this.image = image;
		this.mainimage = mainimage;
		this.link = link;
		this.link2 = link2;
		this.date = date;
		this.no = no;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getMainImage() {
		return mainimage;
	}

	public String getLink() {
		return link;
	}

	public String getLink2() {
		return link2;
	}

	public String getDate() {
		return date;
	}

	public String getNo() {
		return no;
	}
}
