/*
 * Fetches spoken audio for a TransData's message from the translate service's translate_tts
 * endpoint and saves the response body to a file. getTransData drives the flow.
 * requestTranslateTTS builds and sends the GET request, then writeFileFromStream copies the body
 * into a file named "TTS_" plus the data's id. The file's absolute path is stored as the data's
 * speech path.
 */
package com.alvolor.threeway.google;

import android.content.Context;

import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.utils.Logger;
import com.alvolor.threeway.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GoogleTextToSpeech {
	private Context mContext;
	private final String TTS_FILE_NAME = "TTS";
	
	public GoogleTextToSpeech(Context context) {
		this.mContext = context;
	}
	
	public TransData getTransData(TransData fromData) {
		try {
			// Any failure is caught below, which leaves the speech path unchanged and returns the
			// same object.
			String received = requestTranslateTTS(fromData);
			fromData.setSpeechPath(received);
			Logger.debug("[GoogleTextToSpeech] REQUEST API RESULT : " + received);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fromData;
	}
	
	private String requestTranslateTTS(TransData data) throws Exception {
	    String text = data.getMessage();
	    String fromLang = data.getLanguage();
	    
	    String msg = URLEncoder.encode(text, "UTF-8");
	    // The translate.host system property can override the host, and the endpoint path is
	    // appended to it either way.
	    String host = System.getProperty("translate.host", "https://translate.google.com") + "/translate_tts?";
	    
	    StringBuffer sb = new StringBuffer();
	    // The language goes in unencoded; only the message text is URL-encoded as UTF-8.
	    sb.append("tl=").append(fromLang).append("&");
	    sb.append("client=").append("t").append("&");
	    sb.append("q=").append(msg);

	    URL url = new URL(host + sb.toString());
	    Logger.debug("[GoogleTextToSpeech] REQUEST API : " + url.toString());
	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	    
	    conn.setRequestMethod("GET");
	    conn.setUseCaches(false);
	    // The Host header stays translate.google.com even when translate.host points elsewhere.
	    conn.setRequestProperty("Host", "translate.google.com");
	    conn.setRequestProperty("Connection", "keep-alive");
	    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.157 Safari/537.36");
	    conn.setRequestProperty("Accept-Charset", "UTF-8");
	    
	    conn.connect();
	    
	    // The code is only logged. For statuses of 400 and above, getInputStream throws, and that
	    // ends up in getTransData's catch.
	    int responseCode = conn.getResponseCode();
	    Logger.debug("[requestTranslateTTS] responseCode : " + responseCode);
	    
	    File file = writeFileFromStream(data.getId(), conn.getInputStream());
	    
	    return file.getAbsolutePath();
	}
	   
	/**
	 * Writes the stream into a TTS file named after the given id.
	 * @param id
	 * @param inputStream
	 * @return the written file
	 * @throws IOException
	 */
	private File writeFileFromStream(String id, InputStream inputStream) throws IOException, Exception {
	    BufferedInputStream bufInputStream = null;
	    FileOutputStream fileStream = null;
	    try {
	        int bufferLength = 0;
	        // A given id always yields the same name, so repeated requests for one id target the
	        // same file name.
	        File file = Util.makeFile(mContext, TTS_FILE_NAME + "_" + id);
	        bufInputStream = new BufferedInputStream(inputStream);
	        fileStream = new FileOutputStream(file);
	        byte[] buffer = new byte[1024];
	        // read returns -1 only at the end of the stream, and each chunk of up to 1024 bytes is
	        // written as it is read.
	        while ((bufferLength = bufInputStream.read(buffer)) > -1) {
	            fileStream.write(buffer, 0, bufferLength);
	        }
	        return file;
	    } catch (IOException ie) {
	        Logger.error(ie.getMessage());
	        ie.printStackTrace();
	        // Both handlers log and rethrow, so the caller still sees the failure.
	        throw ie;
	    } catch (Exception e) {
	        Logger.error(e.getMessage());
	        e.printStackTrace();
	        throw e;
	    } finally {
	        // All three streams are closed here on success or failure, and errors while closing
	        // are ignored so they cannot replace the original exception.
	        if (fileStream != null) {
	            try {
	                fileStream.flush();
	                fileStream.close();
	            } catch (IOException ie) {
	            }
	        }
	        if (bufInputStream != null) {
	            try {
	                bufInputStream.close();
	            } catch (IOException ie) {
	            }
	        }
	        if (inputStream != null) {
	            try {
	                inputStream.close();
	            } catch (IOException ie) {
	            }
	        }
	    }
	}

}
