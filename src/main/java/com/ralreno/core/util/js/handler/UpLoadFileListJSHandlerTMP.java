/*
 * Uploads a list of files from a web page's JS request and answers the page only once, after a set
 * number of results have arrived. deal() resets the counter and reads params.list, and a worker
 * thread builds a shared FileQueueProgress from it. It then either queues a single failure message
 * or runs FileUploader, which sends one message per finished item. The handler appends each
 * message to jsonArray and counts it in flag. When flag reaches size, it wraps the collected list
 * into res.__params and calls the page once.
 */
package com.ralreno.core.util.js.handler;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.DownloadResult;
import unnamed.FileQueueProgress;
import unnamed.FileUploader;
import unnamed.JsonParams;
import unnamed.RequestParams;
import unnamed.UploadItem;

public class UpLoadFileListJSHandlerTMP extends BaseJSHandler {

	/**
	 * Number of result messages the handler has received; deal() resets it to 0.
	 */
	int flag=0;
	/**
	 * Number of messages expected before replying: the list length for uploads, or 1 on any
	 * queue-failure path.
	 */
	int size=0;
	List<RequestParams> resultlist = new ArrayList<RequestParams>();
	private final int send_LOAD_URL = 1;
	private final int deal =2;
	/**
	 * Accumulates every message object received by the handler; the local jsonArray in deal()
	 * shadows this field.
	 */
	JSONArray jsonArray = new JSONArray();
	@Override
	public void deal() throws JSONException {
		flag=0;
		Log.debug("js接口 上传文件UpLoadFileListJSHandler params：" + req);

		final JSONObject jsonObject = req.getJSONObject("params");
		if (jsonObject == null) {
			returnFailRes("req params not exists");
			return;
		}

		final FileQueueProgress fileQueueUploadProgress = new FileQueueProgress();

		try {
			final JSONArray  jsonArray =  jsonObject.getJSONArray("list");

			if (jsonArray != null && jsonArray.length() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Set on the worker thread before the loop, so the handler compares
						// against the list length once uploads report.
						size = jsonArray.length();
						for (int i = 0; i < size; i++) {
							try {
								final UploadItem uploadItem = new UploadItem();
								// The item is queued before parsing, so an entry whose parsing
								// throws stays in the queue with default fields.
								fileQueueUploadProgress.items.add(uploadItem);
								uploadItem.extras =JsonParams.parse(jsonArray.getJSONObject(i).toString());
								uploadItem.params = uploadItem.extras.containsKey("httpHeaderField")?uploadItem.extras.getJsonMap("httpHeaderField"):null;
								uploadItem.remark = uploadItem.extras.getString("fileId");
								uploadItem.filePath = uploadItem.extras.getString("filePath");
								uploadItem.uploadUrl = uploadItem.extras.containsKey("serverUrl")?uploadItem.extras.getString("serverUrl"):"";
								final File file = TextUtils.isEmpty(uploadItem.filePath) ? null : new File(uploadItem.filePath);
								if (TextUtils.isEmpty(uploadItem.filePath)) {
									uploadItem.status = "NO";
									uploadItem.message = "path is empty";
								} else if (file.exists()) {
									long length1 = file.length();
									if (length1 <= 0) {
										uploadItem.status = "NO";
										uploadItem.message = "length <= 0";
									} else {
										uploadItem.totalBytes = length1;
										fileQueueUploadProgress.totalBytes += length1;
									}
								} else {
									uploadItem.status = "NO";
									uploadItem.message = "not exist";
								}

							} catch (Throwable e) {
								Log.error(e);
							}
						}

						// With no usable bytes, one queue-level failure replaces all uploads, and
						// size is set to 1 so that single message completes the reply.
						if (fileQueueUploadProgress.totalBytes <= 0) {
							fileQueueUploadProgress.status = "NO";
							fileQueueUploadProgress.message = "totalLength <= 0";
							RequestParams res = genRes(fileQueueUploadProgress);
							JSONObject p=null;
							try {
								p = new JSONObject();
								p.put("err_msg",res);
								UpLoadFileListJSHandlerTMP.super.res.put("__params",p);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = Message.obtain();
							msg.what =send_LOAD_URL;
							size = 1;
							msg.obj = UpLoadFileListJSHandlerTMP.super.res;
							handler.sendMessage(msg);
						} else {
							new FileUploader().uploadAll(fileQueueUploadProgress, new FileUploader.UploadListener() {
								@Override
								public void onPostFileUpload(FileQueueProgress queue, UploadItem item) {
									// Unlike the single-reply handler, the raw result object is
									// sent; wrapping into __params happens only once everything is
									// collected.
									JSONObject res = genRes(queue, item, "");
									if (res!=null) {
										Message msg = Message.obtain();
										msg.what = send_LOAD_URL;
										msg.obj = res;
										handler.sendMessage(msg);
									}

								}
							});
						}
					}
				}).start();
			} else {
				fileQueueUploadProgress.status = "NO";
				fileQueueUploadProgress.message = "no param";
				RequestParams res = genRes(fileQueueUploadProgress);
				JSONObject p=null;
				try {
					p = new JSONObject();
					p.put("err_msg",res);
					UpLoadFileListJSHandlerTMP.super.res.put("__params",p);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.what = send_LOAD_URL;
				msg.obj = UpLoadFileListJSHandlerTMP.super.res;
				// A single failure message must satisfy flag == size, so the expected count drops
				// to 1 before sending.
				size = 1;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.debug("js接口 上传文件出错" + e.getMessage());

			fileQueueUploadProgress.status = "NO";
			fileQueueUploadProgress.message = e.getMessage();
			RequestParams res = genRes(fileQueueUploadProgress);
			JSONObject p=null;
			try {
				p = new JSONObject();
				p.put("err_msg",res);
				UpLoadFileListJSHandlerTMP.super.res.put("__params",p);
			} catch (JSONException ee) {
				ee.printStackTrace();
			}
			// Same rule as the other failure paths: one message is expected, so it triggers the
			// reply directly.
			size = 1;
			Message msg = Message.obtain();
			msg.what = send_LOAD_URL;
			msg.obj = UpLoadFileListJSHandlerTMP.super.res;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Builds {queueStatus:{isSuccess, error?}}; error is added only for a status of "no", ignoring
	 * case.
	 */
	private RequestParams genRes(FileQueueProgress p ) {
		RequestParams res = new RequestParams();

		try {
			//1. queue status
			RequestParams queueStatus = new RequestParams();
			queueStatus.set("isSuccess", p.status);
			if ("no".equalsIgnoreCase(p.status)) {
				queueStatus.set("error", p.message);
			}
			res.set("queueStatus", queueStatus);

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return res;
	}
	/**
	 * Returns null while item.status is empty, so the progress object built just before is
	 * discarded.
	 */
	private RequestParams genRes(FileQueueProgress p, UploadItem item) {
		RequestParams res = new RequestParams();

		try {
			//2. queue progress
			RequestParams queueProgress = new RequestParams();
			queueProgress.set("uploadLength", "" + p.uploadedBytes);
			queueProgress.set("totalLength", "" + p.totalBytes);
			res.set("queueProgress", queueProgress);

			//3. obj progress
			if (TextUtils.isEmpty(item.status)) {
				RequestParams objProgress = new RequestParams();
				objProgress.set("uploadLength", "" + item.uploadedBytes);
				objProgress.set("totalLength", "" + item.totalBytes);
				res.set("objProgress", objProgress);
				return null;
			}

			//3. obj res
			RequestParams objStatus = new RequestParams();
			objStatus.set("isSuccess", item.status);

			if ("yes".equalsIgnoreCase(item.status)) {
				objStatus.set("resData", item.result);

			} else if ("no".equalsIgnoreCase(item.status)) {
				objStatus.set("error", item.message);

			}

			objStatus.set("fileInfo", item.extras);

			res.set("objStatus", objStatus);

		} catch (final Throwable e) {
			Log.error(e);
		}

		return res;
	}
	/**
	 * Used by the upload callback; a null return means the item has no final status yet, and no
	 * message is sent.
	 */
	private JSONObject genRes(FileQueueProgress p, UploadItem item,String filepath) {
		JSONObject res = new JSONObject();

		try {
			//2. queue progress

			JSONObject queueProgress = new JSONObject();
			queueProgress.put("uploadLength", "" + p.uploadedBytes);
			queueProgress.put("totalLength", "" + p.totalBytes);
			res.put("queueProgress", queueProgress);

			//3. obj progress
			if (TextUtils.isEmpty(item.status)) {
				JSONObject objProgress = new JSONObject();
				objProgress.put("uploadLength", "" + item.uploadedBytes);
				objProgress.put("totalLength", "" + item.totalBytes);
				res.put("objProgress", objProgress);
				return null;
			}

			//3. obj res
			JSONObject objStatus = new JSONObject();
			objStatus.put("isSuccess", item.status);

			if ("yes".equalsIgnoreCase(item.status)) {
				// If result is not a String the cast throws, and the catch returns res without
				// objStatus.
				objStatus.put("resData", (String) item.result);

			} else if ("no".equalsIgnoreCase(item.status)) {
				objStatus.put("error", item.message);

			}

			objStatus.put("fileInfo", item.extras);

			res.put("objStatus", objStatus);

		} catch (final Throwable e) {
			Log.error(e);
		}

		return res;
	}


	private RequestParams genProgressRes(long downLoadLangth, long totalLength) {
		RequestParams res = new RequestParams();

		try {

			res.set("downloadLength", "" + downLoadLangth);
			res.set("totalLength", "" + totalLength);

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	private RequestParams genSuccessRes(DownloadResult downLoadRes) {
		RequestParams res = new RequestParams();

		try {

			res.set("isSuccess", downLoadRes.isSuccess);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Copies isSuccess, error and code from a DownloadResult; any exception from set leaves the
	 * fields written so far.
	 */
	private RequestParams genFailureRes(DownloadResult downLoadRes) {
		RequestParams res = new RequestParams();

		try {

			res.set("isSuccess", downLoadRes.isSuccess);
			res.set("error", downLoadRes.error);
			res.set("code", downLoadRes.code);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Created without a Looper, so it handles messages on the Looper of the constructing thread,
	 * and flag and jsonArray are changed only there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == send_LOAD_URL) {
				final JSONObject TMP = (JSONObject) msg.obj;
				// collect each result and report the whole list once all have arrived
				jsonArray.put(TMP);
				flag++;
				// With three list entries, size is 3, and the third message brings flag to 3 and
				// triggers the single page call; earlier messages are only stored.
				if(flag==size){
					Log.debug("JSApi.deal.res:","进来了几次flag"+flag+"    size"+size);
					try {
						JSONObject jsonObjec = new JSONObject();
						jsonObjec.put("list",jsonArray);
						JSONObject p=null;
						p = new JSONObject();
						// err_msg holds the list object's JSON text as a string, not a nested
						// object.
						p.put("err_msg",jsonObjec.toString());
						UpLoadFileListJSHandlerTMP.super.res.put("__params",p);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					webView.post(new Runnable() {
						@Override
						public void run() {
							Log.debug(AppConstants.LOG_TAG, "11111JSApi.deal.res:" + UpLoadFileListJSHandlerTMP.super.res);
							// Sends the shared res, including the collected list, as the bridge
							// call's argument.
							webView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" +UpLoadFileListJSHandlerTMP.super.res.toString() + ");");
						}
					});
				}
			}
			super.handleMessage(msg);
		}
	};

}
