package com.drarinor.videodownloader.netlinkentity;

public class NetLinkUtils {
		
	/**
	 * An mmsh* link carries its "$http-" pairs Base64-encoded after the third "/"; a cleared link
	 * that already holds them is returned as it is. Null when it is neither.
	 */
	public static String isProperVideoUrl(String inVideoUrl){
		if(inVideoUrl.contains("$http-")){
			return inVideoUrl;
		}
		return PlayerLinkUtility.getBase64DecodedUrl(inVideoUrl);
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


	/**
	 * A "mmshead-" value is Base64-encoded, so it may hold text a plain value cannot, such as
	 * "$http-". Null when it does not decode.
	 */
	public static String decodeDynamicValue(String inUrlString) {
		return PlayerLinkUtility.getBase64DecodedUrl(inUrlString);
	}
}
