/*
 * Moves files to and from a remote file proxy over HTTP, as the HTTP-based subclass of Fastdfs.
 * uploadFile streams a local file in a POST body and turns the reply, decrypted when it carries a
 * prefix, into a file id. downloadFile fetches a file by that id into a local path, and deleteFile
 * asks the proxy to drop it. The three endpoint bases are public static fields, so any caller can
 * repoint them before a call. Failures do not throw: upload returns null, while download and
 * delete return -1, with 0 meaning success.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.AesUtil;
import unnamed.Base64Util;
import unnamed.AppConstants;
import unnamed.ApiRequester;
import unnamed.RsaUtil;

/**** 
 * Fastdfs Http方式
 */
public class FastdfsHttp extends Fastdfs {

	/**
	 * Base for uploads; depending on AppConstants.NEW_API_ENABLED, either the URL-encoded file
	 * name is appended or ApiRequester builds the request URL from it.
	 */
	public static  String UPLOAD_URL ="http://files.example:9090/plugins/fileproxy/fileproxy?type=upload&fileNameOrId=";
	/**
	 * Base that ApiRequester.buildFileUrl combines with a file id for downloads.
	 */
	public static String DOWNLOAD_URL ="http://files.example:8090/";
		
	/**
	 * Base for deletes; the file id is appended as it is, without encoding.
	 */
	public static String DELETE_URL = "https://files.example:9091/plugins/fileproxy/fileproxy?type=delete&fileNameOrId=";
	
	/**
	 * Returns the file id for a local path, or null when the file is missing, the server does not
	 * answer 200, the reply matches neither accepted form, or any step throws.
	 */
	@Override
	public String uploadFile(String uploadFile){
		File file = new File(uploadFile);
		if (null==file || !file.exists()) {
			return null;
		}
		byte[] data;
		String fileid=null;
		InputStream inputStream = null;
		OutputStream httpOut = null;
		HttpURLConnection conn = null;
		FileInputStream inputStream2 = null;
		try {
			String uploadUrl = null;
			// The same flag picks both the URL format here and the content type below, so the two
			// change together.
			if(AppConstants.NEW_API_ENABLED) {
				uploadUrl = ApiRequester.buildUploadUrl(UPLOAD_URL, "fileproxy_upload", "2.0", file.getName());
			} else {
				uploadUrl = UPLOAD_URL + URLEncoder.encode(file.getName());
			}
			Log.debug("FastdfsHttp:" + uploadUrl);
			URL url = new URL(uploadUrl);
			conn = (HttpURLConnection) url.openConnection();
			if(AppConstants.NEW_API_ENABLED) {
				conn.setRequestProperty("Content-type", "application/octet-stream");
			} else {
				conn.setRequestProperty("Content-type", "multipart/form-data;boundary=-----------7d318fd100112");
			}
			conn.setRequestProperty("Accept-Encoding", "gzip,   deflate");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// 1000 * 180 ms is 180000 ms, so connecting and each read may wait up to three
			// minutes.
			conn.setConnectTimeout(1000 * 180);
			conn.setReadTimeout(1000 * 180);

			// Raw file bytes form the request body, copied 1 KB at a time.
			byte[] buffer = new byte[1024];
			int byteread = 0;
			inputStream2 = new FileInputStream(file);
			httpOut = conn.getOutputStream();
			while ((byteread = inputStream2.read(buffer)) != -1) {
				httpOut.write(buffer, 0, byteread);
			}
			httpOut.flush();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				inputStream = conn.getInputStream();
				byte[] data1 = new byte[1024];
				int count = -1;
				while ((count = inputStream.read(data1)) != -1) {
					bos.write(data1, 0, count);
				}
				data = bos.toByteArray();
				bos.close();
				// The reply is decoded as UTF-8 and trimmed before the prefix checks, so
				// surrounding whitespace does not hide a marker.
				String responseStr = new String(data, "UTF-8").trim(); 
				Log.debug("FastdfsHttp:" + responseStr);
				// An encryption prefix is stripped first: the 1.0 form is AES-decrypted with the
				// IV from ApiRequester, the 2.0 form is Base64-decoded and RSA-decrypted with
				// ApiRequester's key.
				if (responseStr.startsWith("encryption1.0:")) {
					responseStr = responseStr.substring("encryption1.0:".length());
					responseStr = AesUtil.decrypt(responseStr, ApiRequester.getCipherIv());
				} else if (responseStr.startsWith("encryption2.0:")) {
					responseStr = responseStr.substring("encryption2.0:".length());
					responseStr = new String(RsaUtil.decryptByPublicKey(Base64Util.decode(responseStr), ApiRequester.getCipherKey()));
				}
				Log.debug("FastdfsHttp:" + responseStr);
				// A reply wrapped in result tags yields the text between them: 8 is the length of
				// the opening tag, so "<result>abc</result>" returns "abc".
				int endIndex = responseStr.lastIndexOf("</result>");
				if (responseStr.startsWith("<result>") && responseStr.endsWith("</result>")) {
					return responseStr.substring(8, endIndex);
				} else if(AppConstants.NEW_API_ENABLED) {
					JSONObject jsonObject = getJsonObjectBystr(responseStr);
					if (jsonObject != null && !jsonObject.isNull("status") && "0".equals(jsonObject.getString("status"))) {
						fileid = jsonObject.getString("fileId");
					}
					
				}

			}

		} catch (Exception e) {
			Log.error(e);
		} finally {
			// Runs on the early return above as well, so the tag-wrapped path also releases the
			// file stream and connection.
			try {
				if (inputStream2 != null) {
					inputStream2.close();
				}
				if (httpOut != null) {
					httpOut.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				Log.error(e);

			}
		}

		return fileid;
	}

	/**
	 * Writes the file for fileId to saveFile, creating missing parent directories and overwriting
	 * any existing file, and returns 0 on success or -1 on a null argument or any exception.
	 */
	@Override
	public int downloadFile(String fileId,String saveFile){
		int result=-1;
		
		if(fileId==null || saveFile==null){
			return result;
		}
		InputStream  is = null ;
		FileOutputStream fos = null;
		try {
			String url = ApiRequester.buildFileUrl(DOWNLOAD_URL, fileId);
			URL getUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
			conn.setConnectTimeout(1000*180);
			conn.setReadTimeout(1000*180);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			is = conn.getInputStream();
			File file = new File(saveFile);
			File tmpDir = file.getParentFile();
			if(!tmpDir.exists()){
				tmpDir.mkdirs();
			}
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = 0 ;
			while( (length=is.read(buffer))!= -1){
				fos.write(buffer, 0, length);
				fos.flush();
			}
			result=0;
		} catch (Exception e) {
			Log.error(Constants.LOG_TAG, e.getMessage(), e);
			result=-1;
		}finally{
			try {
				if(is!=null){is.close();}
				if(fos!=null){fos.close();}
			} catch (IOException e) {
				Log.error(Constants.LOG_TAG, e.getMessage(), e);
			}
		}	
		
		return result;
	}
	
	
	/**
	 * Returns 0 only when the proxy's reply, read once into a 1 KB buffer, is exactly "0"; a null
	 * id, any other reply or an exception gives -1.
	 */
	@Override
	public int deleteFile(String fileID){
		if(fileID==null){
            return -1;
        }		
		 InputStream conInputStream = null;
		 try {
			 String deleteUrl = DELETE_URL + fileID;
			 URL fileurl = new URL(deleteUrl);
			 HttpURLConnection urlConnection = (HttpURLConnection) fileurl.openConnection();
			 // Shorter limits than the transfers: 10 s to connect and 30 s to read.
			 urlConnection.setConnectTimeout(10000);
			 urlConnection.setReadTimeout(30000);
			 urlConnection.setRequestProperty("Connection", "Keep-Alive");
			 urlConnection.connect();
			 conInputStream = urlConnection.getInputStream();
			 byte[] bytes = new byte[1024];
			 conInputStream.read(bytes);
			 // Unused buffer slots hold zero bytes, which trim() removes along with whitespace, so
			 // a one-byte reply of "0" compares equal.
			 String response = new String(bytes).trim();
			 if (response.equals("0")) {
				 // 成功
				 return 0;
			 } else {
				 // 失败
				 return -1;
			 }
		 } catch (Exception e) {
			 Log.error(Constants.LOG_TAG, e.getMessage(),e);
			 return -1;
		 } finally {
			 if (conInputStream != null) {
				 try {
					 conInputStream.close();
				 } catch (IOException e) {
					 Log.error(Constants.LOG_TAG, e.getMessage(),e);
				 }
			 }
		 }
	}


	/**
	 * Copies srcFile to destFile and returns true on success; false when the source is missing,
	 * not a regular file or unreadable, when destFile exists and rewrite is false, or when copying
	 * throws. With rewrite true an existing target is deleted first.
	 */
	public boolean copyfile(File srcFile, File destFile, Boolean rewrite) {
		if (!srcFile.exists()) { // 文件不存在时
			return false;
		}
		
		if (!srcFile.isFile()) { // 不是文件时
			return false;
		}
		
		if (!srcFile.canRead()) { // 文件不能读取时
			return false;
		}

		if (!destFile.getParentFile().exists()) { // 目录不存在时
			destFile.getParentFile().mkdirs(); // 创建文件所在的目录
		}

		if (destFile.exists() && !rewrite) { // 文件存在且不覆盖时
			return false;
		}

		if (destFile.exists() && rewrite) { // 文件存在时
			destFile.delete(); // 删除已存在的目标文件
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// 读取文件
			fis = new FileInputStream(srcFile); // 读取原文件
			fos = new FileOutputStream(destFile); // 写入的目标文件
			byte[] buf = new byte[1024];
			int len;
			// Stops on a read of 0 or less, which for a file stream means end of data.
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			// Closing here and again in finally does no harm, since closing an already closed file
			// stream does nothing.
			fis.close();
			fos.close();
			return true;
		} catch (Exception e) {
			Log.error(Constants.LOG_TAG, e.getMessage(), e);
			return false;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				Log.error(Constants.LOG_TAG, e.getMessage(), e);
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.error(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Parses jsonStr into a JSONObject, or returns null for null, empty or unparsable input,
	 * logging the parse error.
	 */
	public static JSONObject getJsonObjectBystr(String jsonStr) {
		JSONObject jsonObject = null;
		try {
			if ((jsonStr != null) && (!("".equals(jsonStr)))) {
				jsonObject = new JSONObject(jsonStr);
			}
		} catch (Exception e) {
			Log.error(Constants.LOG_TAG, e.getMessage(), e);

		}
		return jsonObject;
	}
	
}
