/*
 * Holds the full and thumbnail URLs of one album picture; either may be null when XmlParserManager
 * finds no such attribute.
 */
package com.obrevo.tas.data;

/**
 * One album picture: the full picture URL and its thumbnail URL, stored as given.
 */
public class ImageItem{

	String image;
	String thumb;
	
	public ImageItem(String image, String thumb){
		super();
		this.image = image;
		this.thumb = thumb;
	}
	
	
	//Return the URL of the full picture
	public String getImage(){
		return image;
	}
	
	
	//Return the URL of the thumbnail
	public String getThumb(){
		return thumb;
	}
	

}
