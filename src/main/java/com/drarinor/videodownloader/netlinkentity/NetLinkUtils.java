package com.drarinor.videodownloader.netlinkentity;

public class NetLinkUtils {
		
	public static String isProperVideoUrl(String inVideoUrl){
		return null;
	}
	
	public static String clearUrl(String inUrl){
		String newStartPoint = "/";
		String currentSearch = inUrl;
		// drop everything up to and including the third "/"
		for(int k=0;k<3;k++){
			int newStart = currentSearch.indexOf(newStartPoint);
			if(newStart > -1){
				currentSearch = currentSearch.substring(newStart+1);
			}else{
				break;
			}
		}
		return currentSearch;
	}


	public static String decodeDynamicValue(String inUrlString) {
		return null;
	}
}
