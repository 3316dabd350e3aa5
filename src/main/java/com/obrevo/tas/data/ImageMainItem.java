package com.obrevo.tas.data;

/**
 * Holds one image string as given; null is stored and returned unchanged.
 */
public class ImageMainItem{

	String main_image;
	
	public ImageMainItem(String main_image){
		super();
		this.main_image = main_image;
	}
	
	
	//Return a string referring to an URL or File Path to an image
	public String getImage(){
		return main_image;
	}
	
	
	public void setImage(String main_image){
		this.main_image = main_image;
	}
	

}
