/*
 * Downloads files over HTTP in ranged blocks written straight into a preallocated local file, and
 * also fetches small payloads, HTML and cached data. A caller first sizes the target with
 * getHeaderInfo, creates it with createNewRandomAcessFile, splits it with getBlockCount, then runs
 * downloadNetworkData once per block; each finished block removes its DownloadInfo from the item
 * and saves the DownloadItem to SQLite through storeObjectInDB. getDataFromServer, getData,
 * cacheFile and getFileData form a separate fetch-and-cache path keyed by the URL's hashCode under
 * the external cache directory. The remaining helpers build safe, unique file names and check
 * connectivity.
 */
package com.drarinor.downloaderlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.entity.DownloadInfo;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.entity.VideoFromWebData;
import com.drarinor.downloaderlib.sqlite.DownloadDBHelper;
import com.drarinor.downloaderlib.sqlite.SQLliteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

@SuppressWarnings("deprecation")
public class VolleyUtils {

	public static final String FOLDER_IMAGE_CACHE = "imagecache";
	public static final String FOLDER_APP_DATA = "appdata";
	public static final int CONN_TIMEOUT =60*1000;
	private static final int APP_ENGINE_DATA_TIME_OUT = 60* 1000;


	


	/**
	 * Block size used by getBlockCount, 524,288 bytes.
	 */
	public static final int BLOCK_SIZE = (1024*512);	// 512k


	/**
	 * Fetches one block, bytes offset through limit inclusive, into an existing file at the same
	 * offset, reporting each read to both the whole item and this block's info.
	 */
	public static void downloadNetworkData(String url, long offset, long limit, String filePath, String fileName, DownloadItem inDownloadItem, DownloadInfo item) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// HTTP byte ranges include both ends, so this asks for limit - offset + 1 bytes.
		conn.setRequestProperty("Range", "bytes=" + offset + "-" + limit);
		conn.setConnectTimeout(APP_ENGINE_DATA_TIME_OUT);
		conn.setReadTimeout(APP_ENGINE_DATA_TIME_OUT);

		// Only 206 Partial Content is accepted. A plain 200 means the server ignored the Range
		// header and would send the whole file from byte 0, which must not be written at this offset.
		// The item is then re-queued at the tail instead.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
		{
			RandomAccessFile outPutFile = new RandomAccessFile(filePath + "/" + fileName, "rw");
			outPutFile.seek(offset);
			BufferedInputStream conStream = new BufferedInputStream(conn.getInputStream());
			byte[] buffer = new byte[512];
			int current = 0;	

			// In case of Resume...
			// Must remove the Data whatever already downloaded.. otherwise it would
			// show more progress..
			if(item.mDownloadedSize > 0){
				inDownloadItem.subtractProgess(item.mDownloadedSize);
				item.mDownloadedSize = 0;
			}

			// The loop stops when the block end is reached or the server closes the stream early.
			// A cancel closes the file and connection and returns, without the DB store below.
			while ((offset <= limit) )
			{	
				if(inDownloadItem.ismDeleted()){	// User Canceled
					outPutFile.close();
					conStream.close();
					conn.disconnect();
					return;
				}

				current = conStream.read(buffer, 0, buffer.length);

				if(current == -1)
					break;
				offset += current;
				outPutFile.write(buffer, 0, current);
				inDownloadItem.notifyProgess(current);
				item.setProgress(current);
			}

			try{
				outPutFile.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
			try{
				conStream.close();
			}catch (IOException e) {
				e.printStackTrace();
			}

			inDownloadItem.removeDownloading(item);
			storeObjectInDB(inDownloadItem);

		}else{
			inDownloadItem.onDownloadError("Server Error. Resume not Supported.");
			inDownloadItem.removeDownloading(item);
			inDownloadItem.getmDownloadQueue().addLast(item);	// Add item to queue again.
		}

	}
	

	/**
	 * Synchronized on the class, so several block threads saving the same item write to the
	 * database one at a time; any failure is dropped and the download carries on.
	 */
	public static synchronized void storeObjectInDB(DownloadItem inDownloadItem) {
		try {
			SQLliteUtils.insertObjectToDB(inDownloadItem, DownloadDBHelper.getInstance().getWritableDatabase());
		} catch (Exception e) {
		}
	}



	/**
	 * Returns -1 when the server sends no length or the length exceeds Integer.MAX_VALUE;
	 * createNewRandomAcessFile treats -1 as no preset length.
	 */
	public static long getHeaderInfo(String inUrl) throws IOException{
		long contentLength = 0;
		HttpURLConnection	conn = (HttpURLConnection) new URL(inUrl).openConnection();
		contentLength = conn.getContentLength();
		conn.disconnect();
		return contentLength ;
	}

	/**
	 * Rounds up to whole blocks: 1,200,000 bytes gives 2 full blocks (1,048,576) plus a remainder,
	 * so 3; exactly 1,048,576 gives 2; 0 gives 0.
	 */
	public static long getBlockCount(long inFileSize){
		long blocks = inFileSize/BLOCK_SIZE;
		return (BLOCK_SIZE*blocks < inFileSize) ? (1L + blocks) : (blocks);
	}

	/**
	 * Returns the name actually created, which may differ from the one passed in after stripping
	 * directories, adding an extension or adding a _(n) suffix.
	 */
	public static String createNewRandomAcessFile(String filePath, String filename, long length,boolean isCheckFileExits, String url, String contetnType) throws IOException
	{
		File FilePathDir = new File(filePath);
		FilePathDir.mkdirs(); 
		if(filename != null){
			// Only the last path segment is kept, so a name like "../x.mp4" cannot place the file
			// outside filePath.
			filename = baseName(filename);
		}
		if(filename == null || filename.trim().isEmpty()){
			filename = generateNewFileName(url);
		}
		// An extension is added only when the name has no dot: content type "video/mp4" gives
		// ".mp4"; a type with no subtype falls back to .mp3 or .mp4 by the folder path, otherwise
		// none.
		if(contetnType != null && filename.contains(".") == false){
			int index = contetnType.lastIndexOf("/");
			String exst = null;
			if(index > 0){
				exst = contetnType.substring(index+1);
			}
			if(exst != null && !exst.isEmpty()){
				filename =  filename + "." + exst;
			}else{
				if(filePath.contains("audio")){
					filename =  filename + ".mp3";
				}else if(filePath.contains("video")){
					filename =  filename + ".mp4";
				}
			}
		}

		String tempFileName = filename;
		File oFile = new File(filePath + "/" + filename);
		// Without the existence check an existing file is reused as is, and setLength below then
		// truncates or extends it to the requested size.
		if (!isCheckFileExits)
		{

			oFile.createNewFile();

		}else
		{	// In case File Already Exit..
			if (oFile.exists())
			{

				tempFileName = createUniqueFileName(oFile, filename, tempFileName, filePath);
				new File(filePath + "/" + tempFileName).createNewFile();

			}else
			{
				oFile.createNewFile();
			}

		}
		RandomAccessFile af = new RandomAccessFile(filePath + "/" + tempFileName, "rw");
		// A negative length leaves the file at whatever size it already has.
		if (length > -1)
			af.setLength(length);	// Set the Length of File First..	
		af.close();	

		return tempFileName;
	}

	/**
	 * Returns "" for "." or "..", which makes callers fall back to a generated name.
	 */
	private static String baseName(String name) {
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}

	/**
	 * Tries name_(2).ext, name_(3).ext and so on; the loop stops once a free name is found or the
	 * counter reaches 100, and the last name built is returned either way.
	 */
	private static String createUniqueFileName(File oFile, String filename,
			String tempFileName, String filePath) {
		int index = 2;

		String filenameSplit[] = getFileNameAndExstions(filename);
		while (oFile.exists() && index < 100) {
			//Split the file into 2 parts 1.abc 2.mp4

			String fileNameFromSplit = filenameSplit[0];
			String filenameSplitExtension = filenameSplit[1];
			StringBuilder tempFileNameBuilder = new StringBuilder();
			tempFileNameBuilder.append(fileNameFromSplit);
			tempFileNameBuilder.append("_(");
			tempFileNameBuilder.append(index++);
			tempFileNameBuilder.append(")");
			if (filenameSplitExtension != null && !filenameSplitExtension.isEmpty()) {
				tempFileNameBuilder.append(".");
				tempFileNameBuilder.append(filenameSplitExtension);

			}
			tempFileName = tempFileNameBuilder.toString();
			oFile = new File(filePath + "/" + tempFileName);

		}
		return tempFileName;
	}

	/**
	 * For a URL ending in "clip.mp4" this gives "NewFile.mp4"; with no extension, or on any
	 * failure, just "NewFile".
	 */
	public static String generateNewFileName(String url) {

		String fileName = "NewFile";
		try {
			String[] filenameSplit = getFileNameAndExstions(url);
			String filenameSplitExtension = filenameSplit[1];
			if (filenameSplitExtension != null && !filenameSplitExtension.isEmpty()) {
				fileName += "." + filenameSplitExtension;
			}
		} catch (Exception e) {
		}
		return fileName;
	}

	/**
	 * Splits only at the last dot followed by non-dot characters: "a.b.mp4" gives ["a.b","mp4"],
	 * while "abc" or "abc." gives the whole name and "".
	 */
	public static String[] getFileNameAndExstions(String fileName) {
		try {
			String[] split = fileName.split("\\.(?=[^\\.]+$)");
			if (split.length > 1) {
				return split;
			}
		} catch (Exception e) {
		}
		return new String[] { fileName, "" };

	}

	/**
	 * Unlike downloadNetworkData, limit here is exclusive; the string is encoded with the platform
	 * default charset.
	 */
	public static void writeDataToFile(String filePath, String fileName, long offset, long limit, String inData) throws IOException
	{
		RandomAccessFile outPutFile = new RandomAccessFile(filePath + "/" + fileName, "rw");
		outPutFile.seek(offset);


		ByteArrayInputStream conStream = new ByteArrayInputStream(inData.getBytes());

		byte[] buffer = new byte[512];
		int current = 0;
		while ((offset < limit) )
		{	
			current = conStream.read(buffer, 0, buffer.length);
			if(current == -1)
				break;
			offset += current;
			outPutFile.write(buffer, 0, current);
		}
		outPutFile.close();
		conStream.close();
	}

	private static String strName;
	/**
	 * Returns the page decoded as UTF-8, null on an I/O failure, and the URL itself on any other
	 * throwable.
	 */
	public static String downloadHTMLFile(String inUrl){

		InputStream inputStream = null;
		String content = null;
		try {
			inputStream = new URL(inUrl).openStream();
			DataInputStream dis = new DataInputStream(new BufferedInputStream(inputStream));
			byte[] buffer = new byte[512];
			int current = 0;
			// The bytes are decoded once at the end, so a character split between reads stays whole.
			ByteArrayOutputStream sb = new ByteArrayOutputStream();

			while ((current = dis.read(buffer, 0, buffer.length)) > 0 ){

				sb.write(buffer, 0, current);
			}
			content = sb.toString("UTF-8");
		}catch (IOException ioe) {
			ioe.printStackTrace();
			content = null;
		}catch (Throwable e) {
			content = inUrl;
		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// Suppressed!
				}
			}
		}

		return content;
	}



	/**
	 * Takes the text after the last slash, drops a query only when the "?" comes after that slash,
	 * then URL-decodes: ".../a%20b.mp4?x=1" gives "a b.mp4".
	 */
	public static String getFileName(String path)
	{


		try{

			if(!path.equals("")){
				int slashIndex = path.lastIndexOf("/");

				// A slash at index 0 or none at all, an empty path, or a null path that throws,
				// all end in the default "Video File".
				if(slashIndex >0){
					int qMarkIndex = path.lastIndexOf("?");
					if(qMarkIndex < slashIndex)
						qMarkIndex=path.length();
					String name="";
					try {
						// baseName runs after decoding so an encoded slash such as %2F cannot
						// bring a directory into the name.
						name=baseName(URLDecoder.decode( path.substring(slashIndex + 1, qMarkIndex), "UTF-8"));
					} catch (Exception e) {
						// A malformed escape keeps the name undecoded.
						name = baseName(path.substring(slashIndex + 1, qMarkIndex));
					}

					return name;
				}
			}
		}catch (Exception ex) {
		}

		return "Video File";
	}


	public static  byte[]  getDataFromServer(String inUrl){
		try {
			byte[] data = getByteDataFromServer(inUrl);
			if(data!=null){
				return data ;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns the body only for a 200 response with a non-empty body; any other status, or an
	 * empty body, gives null.
	 */
	public static byte[]  getByteDataFromServer (String  inURL) throws IOException  {
		HttpURLConnection con =(HttpURLConnection) new URL(inURL).openConnection();
		con.setConnectTimeout(APP_ENGINE_DATA_TIME_OUT);
		con.setReadTimeout(APP_ENGINE_DATA_TIME_OUT);
		String Encoding = con.getContentEncoding();
		int code = con.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream InpStream = con.getInputStream();

			// A gzip content encoding is unwrapped here so callers always get plain bytes.
			if (Encoding != null && Encoding.equalsIgnoreCase("gzip")) {

				InpStream  =  new GZIPInputStream(InpStream);
			} 

			ByteArrayOutputStream  outputStream = new ByteArrayOutputStream();
			int iRead;
			byte   cBuffer [] = new byte [1024];

			try {
				do {
					iRead = InpStream.read(cBuffer);
					if (iRead > 0) {
						outputStream.write(cBuffer, 0, iRead);
					}
				} while (iRead >= 0) ;
			} finally {
				InpStream.close();
				con.disconnect();
			}

			byte[] b = outputStream.toByteArray();

			outputStream.close();
			if (b != null && b.length > 0) {
				return b;
			}
		} 
		con.disconnect();
		return null;
	}



	/**
	 * The bytes are cached only after parsing succeeds; a parse exception returns null and writes
	 * nothing.
	 */
	public static VideoFromWebData getData(String inDataUrl, boolean isCache) {
		try {
			byte[] downloadedDataStr = getDataFromServer(inDataUrl);
			if (downloadedDataStr != null) {
				VideoFromWebData parseData = VideoFromWebData
						.parseData(new String(downloadedDataStr));
				if(isCache)
				cacheFile(inDataUrl, downloadedDataStr, FOLDER_APP_DATA);
				return parseData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * The file name is the decimal hashCode of the URL, possibly negative, the same key
	 * getFileData reads back; nothing is written unless external storage is mounted.
	 */
	public static void cacheFile(String inUrl, byte[] dataDownloaded,String inFolder) {
		String inFileName = ""+inUrl.hashCode();

		String Filepath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Filepath = getAbsouteSdCardPath(inFileName,DownloadApplication.getContext(),inFolder);
		}
		if(Filepath!= null && dataDownloaded !=null){
			try (FileOutputStream outPutstream = new FileOutputStream (Filepath)) {
				outPutstream.write(dataDownloaded);
				outPutstream.flush();
			} catch (Exception e) { 

			}
		}

	}

	/**
	 * mkdir creates only the last folder level, under the app's external cache directory.
	 */
	public static String getAbsouteSdCardPath(String inFileName,Context inContext,String inFolder) {   
		File folder = new File(inContext.getExternalCacheDir().getPath() + "/" + inFolder);
		folder.mkdir();
		return folder.getPath() +"/"+ inFileName;
	}

	/**
	 * Returns null when storage is unmounted, the cached file is missing or empty, or reading
	 * fails.
	 */
	public static byte[] getFileData(String inUrl,String inFolder){
		byte[] output = null;
		try {
			String inFileName = ""+inUrl.hashCode();
			String Filepath = null;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Filepath = getAbsouteSdCardPath(inFileName,DownloadApplication.getContext(),inFolder);
			}
			if(Filepath != null){
				File FilePtr = new File(Filepath);
				if(FilePtr.exists()){
					FilePtr.lastModified();

					output = readDataFrom(FilePtr);
					if (output != null) {
						return output;
					}

				}
			}
		} catch (Exception e){

		}
		return output;
	}

	/**
	 * An empty file gives null rather than an empty array, matching getByteDataFromServer.
	 */
	public static byte[] readDataFrom(File FilePtr) {
		FileInputStream  input = null;
		try {
			input = new FileInputStream (FilePtr);
		} catch (Exception e) {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		byte[] b = null;
		try {
			byte[] buffer = new byte[1024];
			int read = 0;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			while ((read = input.read(buffer)) > -1) {
				outputStream.write(buffer, 0, read);
			}
			b = outputStream.toByteArray();
			input.close();
			outputStream.close();
			if (b != null && b.length > 0) {
				return b;
			}
		} catch (Exception e) {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}
	
	/**
	 * True also while a network is still connecting, so a request made right away can still fail.
	 */
	public static boolean isOnline(Context inContext) {
		ConnectivityManager cm = (ConnectivityManager) inContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}


/**
 * Compresses to JPEG at quality 70, so any alpha channel is lost.
 */
public static byte[] getBytesFromBitmap(Bitmap bitmapPicture) {
	ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();   
	bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayBitmapStream);   
	return byteArrayBitmapStream.toByteArray();
}
}
