/*
 * Keeps a remote JSON configuration listing external player and downloader packages, the
 * install-dialog text, and market and search URLs. downloadPlayerConfig fetches it, records the
 * fetch time and stores the raw JSON in the default preferences. The getters parse the stored copy
 * into the static mConfiData cache on first use. shouldRefreshPlayerConfig reports when no copy
 * has been fetched or the last one is over an hour old. The launch methods start the first
 * installed package from the right list, and otherwise offer an install dialog for the first
 * listed package.
 */
package com.drarinor.downloaderlib.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.entity.ConfigData;
import com.drarinor.downloaderlib.entity.UpdateInfo;
import com.drarinor.downloaderlib.entity.YoutubeDownloadAppData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfig {
	public static final String PLAYERS_SUPPORTED = "players_supported";
	public static final long MILLISEC_IN_A_HOUR = 60 * 60 * 1000L;
	private static final String CONFIG_DOWNLODED_TIME = "CONFIG_DOWNLODED_TIME";
	/**
	 * Shared cache, null until a stored copy is parsed or a download succeeds; only
	 * downloadPlayerConfig replaces a cache that is already set.
	 */
	private static ConfigData mConfiData;

	/**
	 * Returns null when nothing is stored, when parsing fails or when the field is unset.
	 */
	public static String getDefaultSearchEngine() {
		try {
			if(mConfiData == null){
				mConfiData =  getStoredConfigData();
			}
			if(mConfiData != null){
				return mConfiData.mSearchBaseUrl;
			}
		} catch (Exception e) {
		}
			return null;
	}

	public static YoutubeDownloadAppData getYoutubeDownloadAppData() {
		try {
			if(mConfiData == null){
				mConfiData =  getStoredConfigData();
			}
			if(mConfiData != null){
				return mConfiData.mYoutubeDoanloadAppData;
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static boolean shouldRefreshPlayerConfig(){
		long downloadTime = DownloadApplication.getDefaultPref().getLong(CONFIG_DOWNLODED_TIME,-1);
		// -1 means never fetched. Example: a fetch at 1,000,000 ms counts as stale once the clock
		// passes 4,600,000 ms.
		if(downloadTime == -1 || (MILLISEC_IN_A_HOUR + downloadTime) < System.currentTimeMillis()){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Passes the URL with no type or file name, so playInExternalPlayer sets it as plain data.
	 * Returns false when no config or player list exists.
	 */
	public static boolean playNetworkURI(Activity inContext, String url) {
		try {
			if(mConfiData == null){
				mConfiData =  getStoredConfigData();
			}
			if(mConfiData != null){
				ArrayList<String> downloadedVideoPlayers = mConfiData.mPreviewVideoPlayer;

				if(downloadedVideoPlayers != null){
					return playInExternalPlayer(inContext,downloadedVideoPlayers,null,null,url);
				}
			}
		} catch (Exception e) {

		}

		return false;
	}

	public static boolean launchExternalDownloader(Activity inContext, String url) {
		try {
			if(mConfiData == null){
				mConfiData =  getStoredConfigData();
			}
			if(mConfiData != null){
				ArrayList<String> downloadedVideoPlayers =mConfiData.mExternalDownloader;

				if(downloadedVideoPlayers != null){
					return downloadInExternalDownloader(inContext,downloadedVideoPlayers,url);
				}
			}
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Passes a file name and no URL, which takes the file branch of playInExternalPlayer and may
	 * guess the MIME type.
	 */
	public static boolean playURI(Activity context, String inFileName,String inContenType){
		try {
			if(mConfiData == null){
				mConfiData =  getStoredConfigData();
			}
			if(mConfiData != null){
				ArrayList<String> downloadedVideoPlayers = mConfiData.mDownloadedVideoPlayer;

				if(downloadedVideoPlayers != null){
					return playInExternalPlayer(context,downloadedVideoPlayers,inContenType,inFileName,null);
				}
			}
		} catch (Exception e) {

		}

		return false;
	}

	private static boolean downloadInExternalDownloader(final Activity inContext, final ArrayList<String> downloadedVideoPlayers, final String inUrl){
		boolean result = false;

		// Packages are tried in list order, and the first one installed is launched.
		for (int i = 0; i < downloadedVideoPlayers.size(); i++) {
			final String playerPackage = downloadedVideoPlayers.get(i);
			if (Utility.checkPackageInstalled(playerPackage)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage(playerPackage);
				intent.setData(Uri.parse(inUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				inContext.startActivity(intent);
				result = true;
				return result;
			}
		}

		// True here means only that the user was prompted. With an empty list, get(0) throws and
		// the caller's catch turns that into false.
		if (mConfiData.mMarketBaseUrl != null) {
			showInstallVideoPlayerDialog(inContext, downloadedVideoPlayers.get(0),
					"New Downloader Required",
					"Please install new updated downloader to download this file.",
					mConfiData.mMarketBaseUrl);
			result = true;
		}

		return result;
	}

	private static boolean playInExternalPlayer(final Activity context, final ArrayList<String> downloadedVideoPlayers, String inContenType, String inFileName, String inUrl){
		boolean result = false;
		for (int i = 0; i < downloadedVideoPlayers.size(); i++) {
			final String playerPackage = downloadedVideoPlayers.get(i);
			if (Utility.checkPackageInstalled(playerPackage)) {
				// The MIME type is guessed from the file name only for file playback with no type
				// given.
				if(inUrl == null && (inContenType == null || inContenType.isEmpty()))
				{
					inContenType = LauncherUtils.getMimeType(inFileName);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage(playerPackage);
				if(inUrl == null) {
					// Names that already start with "file:" are used unchanged; any other name
					// gets the file scheme prepended.
					intent.setDataAndType(Uri.parse(!inFileName.startsWith("file:") ? "file:///" + inFileName : inFileName), inContenType);
				}else{
					intent.setData(Uri.parse(inUrl));
				}
				// NEW_TASK lets the external app start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
				return result;
			}
		}

		if (mConfiData.mMarketBaseUrl != null) {
			showInstallVideoPlayerDialog(context, downloadedVideoPlayers.get(0),
					mConfiData.mInstallDialogTitle,
					mConfiData.mInstallDialogDescription,
					mConfiData.mMarketBaseUrl);
			result = true;
		}

		return result;
	}

	private static void showInstallVideoPlayerDialog(final Activity inContext, final String packageName, String title, String description, final String marketBaseUrl){
		AlertDialog flashAlert = null;
		if (flashAlert==null || !flashAlert.isShowing())
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
			builder.setTitle(title);
			builder.setMessage(description)
					.setCancelable(true)
					.setPositiveButton("Install App", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								// Opens marketBaseUrl joined directly with the package name. A
								// failure, such as no app handling the link, is swallowed and the
								// dialog is still dismissed.
								inContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketBaseUrl + packageName)));
							} catch(Exception e) {
							}
							dialog.dismiss();
						}
					});
			flashAlert = builder.create();
			flashAlert.show();
		}
	}

	public static void downloadPlayerConfig(){
		try {
			byte[] metabyte= VolleyUtils.getDataFromServer(Constants.PLAYER_CONFIG_URL);
			if(metabyte!= null){
				// The time is saved before parsing, so malformed JSON still counts as a fresh
				// fetch: shouldRefreshPlayerConfig returns false for an hour while the old copy
				// and cache stay.
				DownloadApplication.getDefaultPref().edit().putLong(CONFIG_DOWNLODED_TIME,System.currentTimeMillis()).apply();
				// Decodes with the platform default charset, which is UTF-8 on Android.
				String playerConfig = new String(metabyte);
				ConfigData playerInfo = parseData(playerConfig);
				// The raw text is stored only after it parsed, so getStoredConfigData can later
				// parse it again.
				DownloadApplication.storeInDefaultPref(PLAYERS_SUPPORTED, playerConfig);
				mConfiData = playerInfo;
			}
		}catch(Exception e){
		}
	}

	/**
	 * Every key is optional: absent keys stay null, except the dialog title and description, which
	 * keep the built-in English defaults. A key present with the wrong JSON type throws
	 * JSONException.
	 */
	private static ConfigData parseData(String playerConfig) throws JSONException {
		JSONObject jsonObject = new JSONObject(playerConfig);
		ArrayList<String> downloadVideoPlayers = null;
		ArrayList<String> ppsPlayers = null;
		ArrayList<String> downloader = null;
		ArrayList<String>  specialSearchKeys= null;

		if(jsonObject.has("downloaders")){
			downloader=getPlayerList(jsonObject.getJSONArray("downloaders"));
		}
		if(jsonObject.has("dplayers")){
			downloadVideoPlayers=getPlayerList(jsonObject.getJSONArray("dplayers"));
		}

		if(jsonObject.has("pplayers")){
			ppsPlayers=getPlayerList(jsonObject.getJSONArray("pplayers"));
		}

		if(jsonObject.has("specialsearchkey")){
			specialSearchKeys=getPlayerList(jsonObject.getJSONArray("specialsearchkey"));
		}

		UpdateInfo updateData=null;
		if(jsonObject.has("update")){
			updateData =UpdateInfo.parseUpdateData(jsonObject.getJSONObject("update"));
		}

		YoutubeDownloadAppData youtubeData=null;
		// The key is matched literally, trailing dot included.
		if(jsonObject.has("youtube.")){
			youtubeData =UpdateInfo.parseYoutubeData(jsonObject.getJSONObject("youtube."));
		}

		String mbase =null;
		String sbase=null;
		String plTitle = "External player required";
		String plDesc = "The default Video Player in your phone does not support the video codec of the Video File. So Please install the recommended Video Player to smoothly play all the downloaded videos.";
		if(jsonObject.has("mbase")){
			mbase = jsonObject.getString("mbase");
		}
		if(jsonObject.has("sbase")){
			sbase =jsonObject.getString("sbase");
		}
		if(jsonObject.has("pltitle")){
			plTitle =jsonObject.getString("pltitle");
		}
		if(jsonObject.has("pldesc")){
			plDesc =jsonObject.getString("pldesc");
		}

		String defaultSearchUrl = null;
		if(jsonObject.has("dfsearch")){
			defaultSearchUrl =jsonObject.getString("dfsearch");
		}

		String stringToAttach = null;
		if(jsonObject.has("strtoattach")){
			stringToAttach =jsonObject.getString("strtoattach");
		}
		return new ConfigData(downloadVideoPlayers,ppsPlayers,specialSearchKeys,updateData,youtubeData,plTitle,plDesc,mbase,sbase,downloader,defaultSearchUrl,stringToAttach);
	}

	/**
	 * Returns null instead of a partial list if reading any element throws, including when
	 * playerArray itself is null.
	 */
	public static ArrayList<String> getPlayerList(JSONArray playerArray){
		ArrayList<String> list = null;
		try {
			list = new ArrayList<>();
			for(int i=0;i< playerArray.length();i++){
				list.add(playerArray.getString(i));
			}

		} catch (Exception e) {
			list = null;
		}

		return list;
	}

	/**
	 * Returns null for a missing or empty preference; JSONException reaches the caller.
	 */
	public static ConfigData getStoredConfigData() throws JSONException {
		String storedPlayersData = DownloadApplication.getStringInDefaultPref(PLAYERS_SUPPORTED);
		if(storedPlayersData != null && !storedPlayersData.isEmpty()) {
			return parseData(storedPlayersData);
		}else {
			return null;
		}
	}

	/**
	 * Exceptions are swallowed, so this returns null when nothing is stored or parsing fails.
	 */
	public static ConfigData getConfigData() {
		if(mConfiData == null){
			try {
				mConfiData = getStoredConfigData();
			} catch (Exception e) {

			}
		}
		return mConfiData;
	}

	public static String getDefaultSearchUrl() {
		ConfigData configData = getConfigData();
		if (configData != null){
			return configData.mDefaultSearchUrl;
		}else{
			return null;
		}
	}

	public static ArrayList<String> getAttachPornKeyword() {
		ConfigData configData = getConfigData();
		if (configData != null && configData.mSpecialSearchKeys != null){
			return configData.mSpecialSearchKeys;
		}else{
			return null;
		}
	}

	/**
	 * Falls back to a fixed default string when there is no config or it has no string to attach.
	 */
	public static String getStringToAttach() {
		ConfigData configData = getConfigData();
		if (configData != null && configData.mStringToAttach != null){
			return configData.mStringToAttach;
		}else{
			return "xvideos";
		}
	}

	/**
	 * Example: url "cats", attach string "X" and shouldAttachPorn true give "cats X". The contains
	 * check stops a second append, and a null url makes the catch return it unchanged.
	 */
	public static String getAttachedUrl(String url) {
		try {
			String stringToAttach= getStringToAttach();
			if(stringToAttach != null && !stringToAttach.isEmpty() && !url.contains(stringToAttach) && Constants.shouldAttachPorn(url)) {
				return url + " " + stringToAttach;
			}
		} catch (Exception e) {

		}

		return  url;
	}
}
