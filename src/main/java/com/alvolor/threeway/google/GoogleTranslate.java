/*
 * Translates a TransData's message through the translate service's translate_a/single endpoint.
 * getTransData passes the source text and the two languages from the TransData pair to
 * requestTranslate, which returns the first line of the response body. getParsingTrans then pulls
 * the translated pieces out of that line into toData's message.
 */
package com.alvolor.threeway.google;

import android.text.TextUtils;

import com.alvolor.threeway.data.TransData;
import com.alvolor.threeway.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GoogleTranslate {
	
	/**
	 * On any exception, including a null response, toData is returned with its message unchanged.
	 */
	public TransData getTransData(TransData fromData, TransData toData) {
		try {
			String message = fromData.getMessage();
			String received = requestTranslate(message, fromData.getLanguage(), toData.getLanguage());
			toData.setMessage(getParsingTrans(received));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toData;
	}
	
	private String getParsingTrans(String data) {
		StringBuilder sb = new StringBuilder();
		
		// Splits the raw line at each "],[" and takes the first quoted string of each piece. For
		// example, [[["A. ","X. ",null],["B","Y",null]] splits into [[["A. ","X. ",null and
		// "B","Y",null]]. The first piece gives "A. " after its first quote and the second gives
		// "B", so the result is "A. B".
		String[] transVal = data.split("\\],\\[");
		for (String val : transVal) {
			String value = val.split(",")[0];
			
			// A piece whose first comma field is empty ends the scan, and any later pieces are
			// ignored.
			if (TextUtils.isEmpty(value)) {
				break;
			}
			
			String[] arr = val.split("\",");
			int start = arr[0].indexOf("\"");
			int end = arr[0].length();
			String realVal = arr[0].substring(start+1, end);
			
			
			if (TextUtils.isEmpty(realVal)) {
				break;
			}
			
			// Turns each literal backslash-n pair from the response into a real newline.
			realVal = realVal.replaceAll("\\\\n", "\\\n");
			sb.append(realVal);
		}
		return sb.toString();
	}
	
	private String requestTranslate(String text, String fromLang, String toLang) throws Exception {
        String msg = URLEncoder.encode(text, "UTF-8");
        // translate.host overrides the host, and the path is appended either way.
        String host = System.getProperty("translate.host", "https://translate.google.com") + "/translate_a/single";
        
        StringBuffer sb = new StringBuffer();
        sb.append("?client=").append("t").append("&");
        sb.append("ssel=").append("0").append("&");
        sb.append("tsel=").append("0").append("&");
        sb.append("ie=").append("UTF-8").append("&");
        sb.append("oe=").append("UTF-8").append("&");
        sb.append("sl=").append(fromLang).append("&");
        sb.append("tl=").append(toLang).append("&");
        // The interface language is set to the target language as well.
        sb.append("hl=").append(toLang).append("&");
        sb.append("dt=").append("bd").append("&");
        sb.append("dt=").append("ex").append("&");
        sb.append("dt=").append("ld").append("&");
        sb.append("dt=").append("md").append("&");
        sb.append("dt=").append("qca").append("&");
        sb.append("dt=").append("rw").append("&");
        sb.append("dt=").append("rm").append("&");
        sb.append("dt=").append("ss").append("&");
        sb.append("dt=").append("t").append("&");
        sb.append("dt=").append("at").append("&");
        sb.append("q=").append(msg);
        
        URL url = new URL(host + sb.toString());
        Logger.debug("[GoogleTranslate] REQUEST API : " + url.toString());
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setRequestProperty("Host", "translate.google.com");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        
        int responseCode = conn.getResponseCode();
        Logger.debug("[GoogleTranslate] responseCode : " + responseCode);
        
        String responseLine = null;
        // Only a 200 response is read, and only its first line; any other status returns null.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            responseLine = reader.readLine();
            reader.close();
        }
        conn.disconnect();
        
        Logger.debug("[GoogleTranslate] responseLine : " + responseLine);
        
        return responseLine;
	}
	

}
