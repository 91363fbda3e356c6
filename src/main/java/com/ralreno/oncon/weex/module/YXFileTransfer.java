/*
 * Exposes file transfer to Weex scripts: uploading a list of local files, downloading one URL into
 * a cache directory, and opening, checking or deleting that cached copy. Uploads and downloads run
 * on new threads and answer through JS callbacks, using keep-alive invocations for intermediate
 * events and a plain invocation for the final reply. downloadFile, openFile, isCacheForFile and
 * deleteFile each build a URL's cached path the same way: CacheDirUtil.getDir with argument 4,
 * plus FileDownloader2.fileNameFromUrl. That shared path is how the four methods agree on where a
 * URL's file lives. The private gen helpers turn queue, item and download state into the JsonMap
 * shapes the scripts receive.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

import unnamed.FileDownloader2;
import unnamed.DownloadResult;
import unnamed.FileQueueProgress;
import unnamed.FileUploader;
import unnamed.UploadItem;
import unnamed.FileOpenIntents;
import unnamed.JsonParams;
import unnamed.JsonArray;
import unnamed.JsonMap;
import unnamed.CacheDirUtil;

public class YXFileTransfer extends WXModule {

	/**
	 * 上传文件列表
	 */
	@JSMethod(uiThread = false)
	public void uploadFileList(final String params, final JSCallback jsCallback) {
		// One queue object is shared by the parsing thread and the uploader listener. Every
		// failure path below reports through it, and the listener treats a non-empty status as the
		// whole queue having finished.
		final FileQueueProgress fileQueueUploadProgress = new FileQueueProgress();
		try {
			WeexUtil.log(params, "uploadFileList.req");
			JsonArray reqParams = JsonParams.parseArray(params);
			// A null or empty array takes the "no param" reply instead of starting a thread.
			if (reqParams != null && reqParams.size() > 0) {
				// Files are checked and uploaded off the calling thread, so the callback is
				// invoked from this worker or from the uploader's listener.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int fileCount = reqParams.size();
						for (int i = 0; i < fileCount; i++) {
							try {
								UploadItem fileUploadProgress = new UploadItem();
								// The item joins the queue before its fields are filled. An entry
								// whose parsing throws therefore still sits in the queue, holding
								// only the fields set before the exception.
								fileQueueUploadProgress.items.add(fileUploadProgress);
								fileUploadProgress.extras = reqParams.getJsonMap(i);
								// The optional header map comes from httpHeaderField and is null
								// when absent.
								fileUploadProgress.params = fileUploadProgress.extras.containsKey("httpHeaderField") ? fileUploadProgress.extras.getMap("httpHeaderField") : null;
								fileUploadProgress.remark = fileUploadProgress.extras.getString("fileId");
								fileUploadProgress.filePath = fileUploadProgress.extras.getString("filePath");
								// A missing serverUrl becomes an empty string rather than null.
								fileUploadProgress.uploadUrl = fileUploadProgress.extras.containsKey("serverUrl") ? fileUploadProgress.extras.getString("serverUrl") : "";
								// A File is built only for a non-empty path, so the exists() call
								// below is reached only with a non-null file.
								File file = TextUtils.isEmpty(fileUploadProgress.filePath) ? null : new File(fileUploadProgress.filePath);
								if (TextUtils.isEmpty(fileUploadProgress.filePath)) {
									// Items marked NO leave totalBytes unset and add nothing to
									// the queue total.
									fileUploadProgress.status = "NO";
									fileUploadProgress.message = "path is empty";
								} else if (file.exists()) {
									long totalLength = file.length();
									// A zero-length file is rejected the same way as a missing
									// one.
									if (totalLength <= 0) {
										fileUploadProgress.status = "NO";
										fileUploadProgress.message = "length <= 0";
									} else {
										fileUploadProgress.totalBytes = totalLength;
										// The queue total sums only valid files. For example,
										// files of 100 and 250 bytes plus one missing path give
										// 350.
										fileQueueUploadProgress.totalBytes += totalLength;
									}
								} else {
									fileUploadProgress.status = "NO";
									fileUploadProgress.message = "not exist";
								}
							} catch (Throwable t) {
								// A failure on one entry is logged, and the loop continues with
								// the next index.
								Log.logException(t);
							}
						}
						// If no file added bytes (all missing, empty or failed), one final queue
						// reply closes the callback and the uploader is never started.
						if (fileQueueUploadProgress.totalBytes <= 0) {
							fileQueueUploadProgress.status = "NO";
							fileQueueUploadProgress.message = "totalLength <= 0";
							JsonMap jsRes = genRes(fileQueueUploadProgress);
							WeexUtil.log(jsRes.toJSONString(), "uploadFileList.res");
							jsCallback.invoke(jsRes);
						} else {
							// uploadAll drives the transfer and calls this listener for each item
							// event, passing the same queue back.
							new FileUploader().uploadAll(fileQueueUploadProgress, new FileUploader.UploadListener() {
								@Override
								public void onPostFileUpload(final FileQueueProgress fileQueueUploadProgress, final UploadItem fileUploadProgress) {
									JsonMap jsRes = genRes(fileQueueUploadProgress, fileUploadProgress);
									WeexUtil.log(jsRes.toJSONString(), "uploadFileList.res");
									// Per-item events keep the callback alive so later events can
									// still reach the script.
									jsCallback.invokeAndKeepAlive(jsRes);
									// Once the queue status is set, a second reply carrying only
									// queueStatus closes the callback with invoke.
									if (!TextUtils.isEmpty(fileQueueUploadProgress.status)) {
										JsonMap jsRes1 = genRes(fileQueueUploadProgress);
										jsCallback.invoke(jsRes1);
										WeexUtil.log(jsRes1.toJSONString(), "uploadFileList.res");
									}
								}
							});
						}
					}
				}).start();
			} else {
				fileQueueUploadProgress.status = "NO";
				fileQueueUploadProgress.message = "no param";
				JsonMap jsRes = genRes(fileQueueUploadProgress);
				WeexUtil.log(jsRes.toJSONString(), "uploadFileList.res");
				jsCallback.invoke(jsRes);
			}
		} catch (Exception e) {
			// Parse failures end here, with the exception message as the error.
			fileQueueUploadProgress.status = "NO";
			fileQueueUploadProgress.message = e.getMessage();
			JsonMap jsRes = genRes(fileQueueUploadProgress);
			WeexUtil.log(jsRes.toJSONString(), "uploadFileList.res");
			jsCallback.invoke(jsRes);
		}
	}

	/**
	 * 下载文件
	 */
	@JSMethod(uiThread = false)
	public void downloadFile(String params, final JSCallback progressCallBack,
			final JSCallback sucessCallBack, final JSCallback failureCallBack) {
		WeexUtil.log(params, "downloadFile.req");
		final DownloadResult fileDownloadProgress = new DownloadResult();
		// An empty URL is rejected at once through the failure callback, with an empty code and no
		// thread started.
		if (TextUtils.isEmpty(params)) {
			fileDownloadProgress.isSuccess = "NO";
			fileDownloadProgress.error = "url is empty";
			fileDownloadProgress.code = "";
			JsonMap jsRes = genFailureRes(fileDownloadProgress);
			WeexUtil.log(jsRes.toJSONString(), "downloadFile.res");
			failureCallBack.invoke(jsRes);
			return;
		}

		// params is the download URL itself, not JSON.
		fileDownloadProgress.url = params;

		fileDownloadProgress.dirPath = CacheDirUtil.getDir(
				mWXSDKInstance.t(),
				4);

		// The target is the cache directory plus the name derived from the URL, the same path the
		// open, check and delete methods rebuild.
		fileDownloadProgress.filePath = fileDownloadProgress.dirPath + File.separator + FileDownloader2.fileNameFromUrl(fileDownloadProgress.url);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each listener event is forwarded to the scripts on its own new thread, so
					// callback work runs outside the downloader's call.
					FileDownloader2 downloadHandler = new FileDownloader2(fileDownloadProgress, new FileDownloader2.DownloadListener() {
						@Override
						public void onDownload(final long downloaded, final long finalLength) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									JsonMap jsRes;
									try {
										jsRes = genProgressRes(downloaded, finalLength);
										WeexUtil.log(jsRes.toJSONString(), "downloadFile.res");
										// Progress uses keep-alive so further updates can follow
										// on the same callback.
										progressCallBack.invokeAndKeepAlive(jsRes);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}

						@Override
						public void onDownloadFinish(final DownloadResult fileDownloadProgress) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									JsonMap jsRes;
									try {
										// On finish, a last progress reply closes the progress
										// callback. Then exactly one of the success or failure
										// callbacks fires, chosen by a case-insensitive "yes" in
										// isSuccess.
										jsRes = genProgressRes(fileDownloadProgress.downloadLength, fileDownloadProgress.totalLength);
										WeexUtil.log(jsRes.toJSONString(), "downloadFile.res");
										progressCallBack.invoke(jsRes);
										if ("yes".equalsIgnoreCase(fileDownloadProgress.isSuccess)) {
											jsRes = genSuccessRes(fileDownloadProgress);
											WeexUtil.log(jsRes.toJSONString(), "downloadFile.res");
											sucessCallBack.invoke(jsRes);
										} else {
											jsRes = genFailureRes(fileDownloadProgress);
											WeexUtil.log(jsRes.toJSONString(), "downloadFile.res");
											failureCallBack.invoke(jsRes);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					});
					// If constructing or starting the downloader throws, the catch below reports
					// through the failure callback.
					downloadHandler.start();
				} catch (Exception e) {
					fileDownloadProgress.isSuccess = "NO";
					fileDownloadProgress.error = e.getMessage();
					JsonMap jsRes = genFailureRes(fileDownloadProgress);
					WeexUtil.log(jsRes.toJSONString(), "downloadFile.res");
					failureCallBack.invoke(jsRes);
				}
			}
		}).start();

	}

	/**
	 * 打开文件
	 */
	@JSMethod(uiThread = false)
	public void openFile(String params, JSCallback callback) {
		// Empty input answers status 0 without touching the file system.
		if (TextUtils.isEmpty(params)) {
			JsonMap error = new JsonMap();
			error.put("status", "0");
			error.put("errorMsg", "url is empty");
			callback.invoke(error);
			return;
		}
		try{
			String path = CacheDirUtil.getDir(
					mWXSDKInstance.t(),
					4) + File.separator + FileDownloader2.fileNameFromUrl(params);
			File file = new File(path);
			JsonMap jsonmap = new JsonMap();
			// Only an existing cached file is handed to the intent from FileOpenIntents, giving
			// status 1 once the activity is started and 0 when the file is absent.
			if (file.exists()) {
				Intent i = FileOpenIntents.createOpenIntent(path);
				mWXSDKInstance.t().startActivity(i);
				jsonmap.put("status", "1");
				jsonmap.put("errorMsg", "");
			} else {
				jsonmap.put("status", "0");
				jsonmap.put("errorMsg", "file not exists");
			}
			callback.invoke(jsonmap);
		} catch(Exception e) {
			// Exceptions, such as startActivity finding no handler, become status 0 carrying the
			// exception message.
			JsonMap error = new JsonMap();
			error.put("status", "0");
			error.put("errorMsg", e.getMessage());
			callback.invoke(error);
		}
	}

	/**
	 * 文件是否缓存过
	 * 
	 * @return 0、没缓存，1、已缓存
	 */
	@JSMethod(uiThread = false)
	public String isCacheForFile(String params) {
		// The answer is a string flag returned directly rather than through a callback. Empty
		// input or any exception counts as not cached.
		if (TextUtils.isEmpty(params)) {
			return "0";
		}
		try {
			String fileName = FileDownloader2.fileNameFromUrl(params);
			File file = new File(CacheDirUtil.getDir(
					mWXSDKInstance.t(),
					4)
					+ File.separator + fileName);
			JsonMap jsonmap = new JsonMap();
			if (file.exists()) {
				return "1";
			} else {
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 删除文件
	 * 
	 * @return 0、删除失败，1、删除成功
	 */
	@JSMethod(uiThread = false)
	public String deleteFile(String params) {
		if (TextUtils.isEmpty(params)) {
			return "0";
		}
		try {
			String fileName = FileDownloader2.fileNameFromUrl(params);
			File file = new File(CacheDirUtil.getDir(
					mWXSDKInstance.t(),
					4)
					+ File.separator + fileName);
			// A file that is already absent counts as deleted, so repeating the call still returns
			// 1.
			if (!file.exists()) {
				return "1";
			} else if (file.delete()) {
				return "1";
			} else {
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Builds the final queue reply. error is added only when the status equals "no" in any case,
	 * so a YES queue carries just isSuccess.
	 */
	private JsonMap genRes(final FileQueueProgress queue) {
		JsonMap jsonMap = new JsonMap();
		try {
			JsonMap queueStatus = new JsonMap();
			queueStatus.put("isSuccess", queue.status);
			if ("no".equalsIgnoreCase(queue.status)) {
				queueStatus.put("error", queue.message);
			}
			jsonMap.put("queueStatus", queueStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * Builds a per-item event. queueProgress is always present, and the item adds objProgress
	 * while its status is empty or objStatus once the status is set.
	 */
	private JsonMap genRes(final FileQueueProgress queue, final UploadItem item) {
		JsonMap jsonMap = new JsonMap();
		try {
			JsonMap queueProgress = new JsonMap();
			// Byte counts are sent as strings; 350 becomes "350".
			queueProgress.put("uploadLength", queue.uploadedBytes + "");
			queueProgress.put("totalLength", queue.totalBytes + "");
			jsonMap.put("queueProgress", queueProgress);
			if (TextUtils.isEmpty(item.status)) {//为空，上传中
				JsonMap objProgress = new JsonMap();
				objProgress.put("uploadLength", item.uploadedBytes + "");
				objProgress.put("totalLength", item.totalBytes + "");
				jsonMap.put("objProgress", objProgress);
			} else {//上传完成
				JsonMap objStatus = new JsonMap();
				objStatus.put("isSuccess", item.status);
				// resData is sent for yes and error for no, so any other non-empty status gets
				// neither. fileInfo always echoes that item's request map.
				if ("yes".equalsIgnoreCase(item.status)) {
					objStatus.put("resData", item.result);
				} else if ("no".equalsIgnoreCase(item.status)) {
					objStatus.put("error", item.message);
				}
				objStatus.put("fileInfo", item.extras);
				jsonMap.put("objStatus", objStatus);
			}
		} catch (Throwable e) {
			Log.logException(e);
		}
		return jsonMap;
	}

	/**
	 * Both lengths are sent as decimal strings.
	 */
	private JsonMap genProgressRes(long downloadLength, long finalLength) {
		JsonMap jsonMap = new JsonMap();
		try {
			jsonMap.put("downloadLength", downloadLength + "");
			jsonMap.put("totalLength", finalLength + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * The success reply carries only isSuccess.
	 */
	private JsonMap genSuccessRes(DownloadResult fileDownloadProgress) {
		JsonMap jsonMap = new JsonMap();
		try {
			jsonMap.put("isSuccess", fileDownloadProgress.isSuccess);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * The failure reply carries isSuccess, error and code. This class sets code to empty only in
	 * the empty-URL case; otherwise it holds what the download result already contains.
	 */
	private JsonMap genFailureRes(DownloadResult fileDownloadProgress) {
		JsonMap jsonMap = new JsonMap();
		try {
			jsonMap.put("isSuccess", fileDownloadProgress.isSuccess);
			jsonMap.put("error", fileDownloadProgress.error);
			jsonMap.put("code", fileDownloadProgress.code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

}
