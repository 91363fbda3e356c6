/*
 * Client for a feed, comment, like and follow service: each public method builds a signed
 * parameter map, sends it, and turns the JSON reply into an ApiResult holding a status string and,
 * when there is one, a single parsed object. Two transports are used. The "V1" and form-style
 * calls either post the map through sendRequest (backed by the ContactPresenterCallbacks client)
 * or post raw JSON bytes through BytePostClient. The "V2" calls encrypt a JSON copy with
 * ApiRequester.encryptJson, sign the URL with signUrl and send it as text through requestText.
 * Dispatcher methods pick V1 or V2 by comparing an AppConstants2 version constant with "1.0".
 * Parse errors are caught inside each ApiResult method, which then returns whatever status it had
 * already set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one set of collaborators built in the constructor and reused by every call. Apart from
 * getMyFeeds, the methods keep no state between calls, so they depend on each other only through
 * those shared objects.
 */
public class FriendCircleService {
	/**
	 * Built from the context in the constructor.
	 */
	protected NetworkUtil settings;
	/**
	 * Transport behind sendRequest, so every call that goes through it depends on this object
	 * until close() is invoked.
	 */
	private ContactPresenterCallbacks client;
	/**
	 * Posts a raw byte body with a content type and returns the reply text. Used by addCommentV1
	 * and shareToFriends, which skip sendRequest's URL guard and response check.
	 */
	private BytePostClient bytesClient;
	/**
	 * Used to read the friendcircle.appid metadata, the package name, and the locale-dependent
	 * date keys in getMyFeeds.
	 */
	private Context context;
	/**
	 * Given to the client's constructor and again to each request it makes.
	 */
	private ContactPresenterCallbacks.Callback listener;
	/**
	 * Runs the text transport for requestTextWithTimeout and checks form replies in sendRequest.
	 */
	private ApiRequester requestBuilder;
	
	/**
	 * All collaborators are created here, so a service object is ready to use as soon as it is
	 * constructed. The listener is shared by the client and its requests.
	 */
	public FriendCircleService(Context context, ContactPresenterCallbacks.Callback listener) {
		this.context = context;
		this.listener = listener;
		this.client = new ContactPresenterCallbacks(listener);
		this.bytesClient = new BytePostClient();
		settings = new NetworkUtil(context);
		requestBuilder = new ApiRequester(context);
	}
	
	/**
	 * Closes only the form-request client. requestText and bytesClient are not touched.
	 */
	public void close() {
		client.close();
	}
	
	/**
	 * Shared form-POST path for the V1 calls and for follow, unfollow and getRelation. Results:
	 * null when the client returned nothing or threw; the raw reply after
	 * requestBuilder.checkResponse has seen it; or, for a blank or guarded URL, a localized
	 * message string. In that last case callers get non-JSON text back, not null.
	 */
	private String sendRequest(String url, Map<String, String> params, int timeout, String method){
		// An empty URL, or one equal to this fixed literal, returns before any request is made.
		if(TextUtils.isEmpty(url) || url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS")) {
			return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
		}

		// The full URL is logged before the call, so it appears in the log even when the request
		// later fails.
		Log.debug(url);
		
		String response = "";

		// Exceptions from the request are logged and response stays "", so the method returns
		// null. Null therefore means either no body or a failed request.
		try {
			response = client.request(url, params, timeout, method, listener);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(AppConstants.LOG_TAG, e.toString());
		}
		
		// StringUtil.isEmpty folds the initial "" and an empty reply into a single null result.
		if(StringUtil.isEmpty(response)){
			return null;
		}
		
		// Only non-empty replies are checked. Its return value is ignored, and the response is
		// returned unchanged.
		requestBuilder.checkResponse(response);
		
		return response;
	}
	
	/**
	 * Fixes the timeout at 30000 ms (30 s) and the content type at UTF-8 plain text. These are the
	 * defaults used by every V2-style call.
	 */
	public String requestText(String queryType, String requestText) {
		return this.requestTextWithTimeout(queryType, requestText,
				30000, "text/plain;charset=UTF-8");
	}


	/**
	 * Thin pass-through to ApiRequester.sendRequest. Unlike sendRequest there is no URL guard, no
	 * checkResponse and no try block here, so exceptions reach the caller, and every caller in
	 * this class wraps the call in try/catch.
	 */
	public String requestTextWithTimeout(String queryType, String requestText,
			int timeoutMilliSecond, String headerValue) {
		return requestBuilder.sendRequest(queryType, requestText, timeoutMilliSecond, headerValue);
	}
	
	
	/**
	 * 获取关注用户最新动态
	 */
	public ApiResult getFollowerFeeds(String phone, String currIndex, String readtime, int pageSize) {
		// Fetches one page of followed users' feed items. Status becomes "0" only when
		// response.result equals "0". Any other non-null result is copied as the status, and in
		// every other case the status stays at ApiResult's initial value. Objects are set, as a
		// one-element array holding a FeedList of FeedItem, only when the nested result array has
		// at least one entry.
		ApiResult apiResult = new ApiResult();
		
		try {
			// Every signed parameter must be put before RequestSigner.sign runs. The sign entry
			// itself is added afterwards, so it is not part of its own input.
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("rtype", "blog");
			map.put("phone", phone);
			map.put("pageNo", currIndex);
			map.put("pageSize", String.valueOf(pageSize));
			map.put("readTime", readtime);
			map.put("isSign", "true");
			// appId comes from the manifest metadata entry friendcircle.appid, read through the
			// stored context.
			map.put("appId", AppConfig.getMetaValue(context, "friendcircle.appid"));
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			// getMyFeeds posts to the same endpoint. That call differs by adding type=my and
			// leaving out rtype.
			String url = AppConstants.CIRCLE_SERVER + "/feed/list4followerByPhone.json";
			String response = sendRequest(url, map,
					30000, "post");
			
			// A null from sendRequest, meaning no body or a failed request, skips parsing and
			// returns the untouched ApiResult.
			if (!StringUtil.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				// Both a JSON null and the literal text "null" count as absent. Either way the
				// method falls through without changing the status.
				if (!jsonObj.isNull("response")
						&& !"null".equalsIgnoreCase(jsonObj
								.getString("response"))) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")
							&& !"null".equalsIgnoreCase(jsonObj
									.getString("result"))) {
						// "0" is the success code, and only on success is the payload read.
						if ("0".equals(jsonObj.getString("result"))) {
							apiResult.setStatus("0");

							// getString throws when the object key is missing. The catch below
							// then returns with status already "0" and no objects.
							if (!jsonObj.getString("object").equalsIgnoreCase(
									"null")) {
								jsonObj = JsonUtil.getObject(jsonObj, "object");

								// The payload array sits under object.result, so the expected
								// shape is {"response":{"result":"0","object":{"result":[ ...
								// ]}}}.
								if (!jsonObj.getString("result")
										.equalsIgnoreCase("null")) {
									JSONArray array = JsonUtil.getArray(jsonObj, "result");
									// An empty array sets no objects, so callers see status "0"
									// with no FeedList.
									if (array != null && array.length() > 0) {
										FeedList feedlist = new FeedList();
										ArrayList<FeedItem> feeditems = new ArrayList<FeedItem>();
										
										FeedItem feeditem;
										FeedPhoto feedPhoto;
										FeedComment feeditemComment;
										FeedLikeUser feedLikeUser;
										JSONObject ob;
										JSONObject temp;
										JSONArray arr;
										JSONArray arrPho;
										JSONArray arrLikeUser;
										// For each entry, isNull is true both for a missing key
										// and for JSON null, so every scalar field below ends up
										// "" rather than null in either case.
										for (int i = 0; i < array.length(); i++) {
											feeditem = new FeedItem();
											ob = array.getJSONObject(i);
											feeditem.id = ob.isNull("id") ? "" : ob.getString("id");
											feeditem.resId = ob.isNull("resId") ? "" : ob.getString("resId");
											feeditem.resType = ob.isNull("resType") ? "" : ob.getString("resType");
											feeditem.title = ob.isNull("title") ? "" : ob.getString("title");
											feeditem.userId = ob.isNull("userId") ? "" : ob.getString("userId");
											feeditem.nickName = ob.isNull("nickName") ? "" : ob.getString("nickName");
											feeditem.source = ob.isNull("source") ? "" : ob.getString("source");
											feeditem.mobile = ob.isNull("mobile") ? "" : ob.getString("mobile");
											feeditem.createTime = ob.isNull("createTime") ? "" : ob.getString("createTime");
											feeditem.detail = ob.isNull("detail") ? "" : ob.getString("detail");
											feeditem.likeNum = ob.isNull("likeNum") ? "" : ob.getString("likeNum");
											feeditem.singer = ob.isNull("singer") ? "" : ob.getString("singer");
											feeditem.commentNum = ob.isNull("commentNum") ? "" : ob.getString("commentNum");
											feeditem.location = ob.isNull("location") ? "" : ob.getString("location");
											feeditem.link = ob.isNull("link") ? "" : ob.getString("link");
											feeditem.icon = ob.isNull("icon") ? "" : ob.getString("icon");
											feeditem.shareContent = ob.isNull("shareContent") ? "" : ob.getString("shareContent");
											feeditem.shareType = ob.isNull("shareType") ? "" : ob.getString("shareType");
											feeditem.postType = ob.isNull("postType") ? "" : ob.getString("postType");
											feeditem.type = ob.isNull("type") ? "" : ob.getString("type");
											
											// Each nested list is parsed only when present and not
											// the text "null". Otherwise the FeedItem keeps
											// whatever default its field has.
											if(!ob.isNull("photoList") && !"null".equalsIgnoreCase(ob.getString("photoList"))) {
												//照片解析
												arrPho = JsonUtil.getArray(ob, "photoList");
												// An empty photo array also leaves photoList
												// untouched rather than setting an empty list.
												if (arrPho != null && arrPho.length() > 0) {
													ArrayList<FeedPhoto> photoArrs = new ArrayList<FeedPhoto>();
													for (int j = 0; j < arrPho.length(); j++) {
														temp = arrPho.getJSONObject(j);
														feedPhoto = new FeedPhoto();
														feedPhoto.small = temp.isNull("small") ? "" : temp.getString("small");
														feedPhoto.mid = temp.isNull("mid") ? "" : temp.getString("mid");
														feedPhoto.src = temp.isNull("src") ? "" : temp.getString("src");
														photoArrs.add(feedPhoto);
													}
													feeditem.photoList = photoArrs;
												}
											} 
											
											// Comments are read with the same ""-for-missing rule,
											// field by field, into FeedComment.
											if(!ob.isNull("commentList") && !"null".equalsIgnoreCase(ob.getString("commentList"))) {
												//评论解析
												arr = JsonUtil.getArray(ob, "commentList");
												if (arr != null && arr.length() > 0) {
													ArrayList<FeedComment> feedComments = new ArrayList<FeedComment>();
													for (int k = 0; k < arr.length(); k++) {
														temp = arr.getJSONObject(k);
														feeditemComment = new FeedComment();
														feeditemComment.id = temp.isNull("id") ? "" : temp.getString("id");
														feeditemComment.type = temp.isNull("type") ? "" : temp.getString("type");
														feeditemComment.content = temp.isNull("content") ? "" : temp.getString("content");
														feeditemComment.source = temp.isNull("source") ? "" : temp.getString("source");
														feeditemComment.userId = temp.isNull("userId") ? "" : temp.getString("userId");
														feeditemComment.mobile = temp.isNull("mobile") ? "" : temp.getString("mobile");
														feeditemComment.commentTopicEntity = temp.isNull("commentTopicEntity") ? "" : temp.getString("commentTopicEntity");
														feeditemComment.createTime = temp.isNull("createTime") ? "" :  temp.getString("createTime");;
														feeditemComment.resId = temp.isNull("resId") ? "" : temp.getString("resId");
														feeditemComment.resUserId = temp.isNull("resUserId") ? "" : temp.getString("resUserId");
														feeditemComment.topicId = temp.isNull("topicId") ? "" : temp.getString("topicId");
														feeditemComment.toUserId = temp.isNull("toUserId") ? "" : temp.getString("toUserId");
														feeditemComment.resType = temp.isNull("resType") ? "" : temp.getString("resType");
														feeditemComment.parentId = temp.isNull("parentId") ? "" : temp.getString("parentId");
														feeditemComment.dynamicType = temp.isNull("dynamicType") ? "" : temp.getString("dynamicType");
														feeditemComment.feedId = temp.isNull("feedId") ? "" : temp.getString("feedId");
														feeditemComment.toMobile = temp.isNull("toMobile") ? "" : temp.getString("toMobile");
														
														feedComments.add(feeditemComment);
													}
													feeditem.commentList = feedComments;
												}
											}
											
											// Like users come from feedLikeUserList. Note the key
											// nickname is lower-case here, unlike nickName on feed
											// items.
											if(!ob.isNull("feedLikeUserList") && !"null".equalsIgnoreCase(ob.getString("feedLikeUserList"))) {
												//点赞用户解析
												arrLikeUser = JsonUtil.getArray(ob, "feedLikeUserList");
												if (arrLikeUser != null && arrLikeUser.length() > 0) {
													ArrayList<FeedLikeUser> feedLikeUsers = new ArrayList<FeedLikeUser>();
													for (int l = 0; l < arrLikeUser.length(); l++) {
														temp = arrLikeUser.getJSONObject(l);
														feedLikeUser = new FeedLikeUser();
														feedLikeUser.id = temp.isNull("id") ? "" : temp.getString("id");
														feedLikeUser.userId = temp.isNull("userId") ? "" : temp.getString("userId");
														feedLikeUser.feedId = temp.isNull("feedId") ? "" : temp.getString("feedId");
														feedLikeUser.nickname = temp.isNull("nickname") ? "" : temp.getString("nickname");
														feedLikeUser.createTime = temp.isNull("createTime") ? "" : temp.getString("createTime");
														feedLikeUser.phone = temp.isNull("phone") ? "" : temp.getString("phone");
														feedLikeUsers.add(feedLikeUser);
													}
													feeditem.likeUserList = feedLikeUsers;
												}
											}
											
											// Items keep the server's order. No sorting or
											// grouping is done here, unlike getMyFeeds.
											feeditems.add(feeditem);
										}
										feedlist.setItems(feeditems);
										// FeedList here holds FeedItem objects, while getMyFeeds
										// stores FeedDateGroup objects in it, so readers must know
										// which call produced it.
										apiResult.setObjects(new Object[]{feedlist});
									}
								}
							}
						} else {
							// Any non-"0", non-null result is passed through as the status, and no
							// objects are set.
							apiResult.setStatus(jsonObj.getString("result"));
						}			
					} 
				}
			}
		} catch (Exception e) {
			// An exception partway through the loop discards all items parsed so far. The status
			// may already be "0" at that point.
			e.printStackTrace();
			Log.error(AppConstants.LOG_TAG, e.toString());
		}
		
		return apiResult;
	}
	
	/**
	 * 获取我的动态列表
	 */
	public ApiResult getMyFeeds(String phone, String currIndex, String readtime, int pageSize) {
		// Same request and reply shape as getFollowerFeeds, but items are grouped by a formatted
		// date. Each group is sorted newest first by createTime string, and groups are ordered by
		// their newest item.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("pageNo", currIndex);
			map.put("pageSize", String.valueOf(pageSize));
			map.put("readTime", readtime);
			// type=my is what separates this request from the follower feed on the shared
			// endpoint.
			map.put("type", "my");
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("appId", AppConfig.getMetaValue(context, "friendcircle.appid"));
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			String url = AppConstants.CIRCLE_SERVER + "/feed/list4followerByPhone.json";
			String response = sendRequest(url, map,
					30000, "post");
			
			if (!StringUtil.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")
						&& !"null".equalsIgnoreCase(jsonObj
								.getString("response"))) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")
							&& !"null".equalsIgnoreCase(jsonObj
									.getString("result"))) {
						if ("0".equals(jsonObj.getString("result"))) {
							apiResult.setStatus("0");

							if (!jsonObj.getString("object").equalsIgnoreCase(
									"null")) {
								jsonObj = JsonUtil.getObject(jsonObj, "object");

								if (!jsonObj.getString("result")
										.equalsIgnoreCase("null")) {
									JSONArray array = JsonUtil.getArray(jsonObj, "result");

									if (array != null && array.length() > 0) {
										FeedList feedlist = new FeedList();
										// Maps a formatted date to its items. Insertion order is
										// kept, though the final order comes from the sort of
										// feedgroups below.
										LinkedHashMap<String, ArrayList<FeedItem>>  feedItems = new LinkedHashMap<String, ArrayList<FeedItem>>();
										ArrayList<FeedDateGroup> feedgroups = new ArrayList<FeedDateGroup>();

										FeedItem feeditem;
										FeedPhoto feedPhoto;
										FeedComment feedComment;
										FeedLikeUser feedLikeUser;
										JSONObject ob;
										JSONObject temp;
										JSONArray arr;
										JSONArray arrPho;
										JSONArray arrLikeUser;
										for (int i = 0; i < array.length(); i++) {
											feeditem = new FeedItem();
											ob = array.getJSONObject(i);
											feeditem.id = ob.isNull("id") ? "" : ob.getString("id");
											feeditem.resId = ob.isNull("resId") ? "" : ob.getString("resId");
											feeditem.resType = ob.isNull("resType") ? "" : ob.getString("resType");
											feeditem.title = ob.isNull("title") ? "" : ob.getString("title");
											feeditem.userId = ob.isNull("userId") ? "" : ob.getString("userId");
											feeditem.nickName = ob.isNull("nickName") ? "" : ob.getString("nickName");
											feeditem.source = ob.isNull("source") ? "" : ob.getString("source");
											feeditem.mobile = ob.isNull("mobile") ? "" : ob.getString("mobile");
											feeditem.createTime = ob.isNull("createTime") ? "" : ob.getString("createTime");
											feeditem.detail = ob.isNull("detail") ? "" : ob.getString("detail");
											feeditem.likeNum = ob.isNull("likeNum") ? "" : ob.getString("likeNum");
											feeditem.singer = ob.isNull("singer") ? "" : ob.getString("singer");
											feeditem.commentNum = ob.isNull("commentNum") ? "" : ob.getString("commentNum");
											feeditem.location = ob.isNull("location") ? "" : ob.getString("location");
											feeditem.link = ob.isNull("link") ? "" : ob.getString("link");
											feeditem.icon = ob.isNull("icon") ? "" : ob.getString("icon");
											feeditem.shareContent = ob.isNull("shareContent") ? "" : ob.getString("shareContent");
											feeditem.shareType = ob.isNull("shareType") ? "" : ob.getString("shareType");
											feeditem.postType = ob.isNull("postType") ? "" : ob.getString("postType");
											feeditem.type = ob.isNull("type") ? "" : ob.getString("type");
											
											if(!ob.isNull("photoList") && !"null".equalsIgnoreCase(ob.getString("photoList"))) {
												//照片解析
												arrPho = JsonUtil.getArray(ob, "photoList");
												if (arrPho != null && arrPho.length() > 0) {
													ArrayList<FeedPhoto> photoArrs = new ArrayList<FeedPhoto>();
													for (int j = 0; j < arrPho.length(); j++) {
														temp = arrPho.getJSONObject(j);
														feedPhoto = new FeedPhoto();
														feedPhoto.small = temp.isNull("small") ? "" : temp.getString("small");
														feedPhoto.mid = temp.isNull("mid") ? "" : temp.getString("mid");
														feedPhoto.src = temp.isNull("src") ? "" : temp.getString("src");
														photoArrs.add(feedPhoto);
													}
													feeditem.photoList = photoArrs;
												}
											} 
											
											if(!ob.isNull("commentList") && !"null".equalsIgnoreCase(ob.getString("commentList"))) {
												//评论解析
												arr = JsonUtil.getArray(ob, "commentList");
												if (arr != null && arr.length() > 0) {
													ArrayList<FeedComment> feedComments = new ArrayList<FeedComment>();
													for (int k = 0; k < arr.length(); k++) {
														temp = arr.getJSONObject(k);
														feedComment = new FeedComment();
														feedComment.id = temp.isNull("id") ? "" : temp.getString("id");
														feedComment.type = temp.isNull("type") ? "" : temp.getString("type");
														feedComment.content = temp.isNull("content") ? "" : temp.getString("content");
														feedComment.source = temp.isNull("source") ? "" : temp.getString("source");
														feedComment.userId = temp.isNull("userId") ? "" : temp.getString("userId");
														feedComment.mobile = temp.isNull("mobile") ? "" : temp.getString("mobile");
														feedComment.commentTopicEntity = temp.isNull("commentTopicEntity") ? "" : temp.getString("commentTopicEntity");
														feedComment.createTime = temp.isNull("createTime") ? "" : temp.getString("createTime");
														feedComment.resId = temp.isNull("resId") ? "" : temp.getString("resId");
														feedComment.resUserId = temp.isNull("resUserId") ? "" : temp.getString("resUserId");
														feedComment.topicId = temp.isNull("topicId") ? "" : temp.getString("topicId");
														feedComment.toUserId = temp.isNull("toUserId") ? "" : temp.getString("toUserId");
														feedComment.resType = temp.isNull("resType") ? "" : temp.getString("resType");
														feedComment.parentId = temp.isNull("parentId") ? "" : temp.getString("parentId");
														feedComment.dynamicType = temp.isNull("dynamicType") ? "" : temp.getString("dynamicType");
														feedComment.feedId = temp.isNull("feedId") ? "" : temp.getString("feedId");
														feedComment.toMobile = temp.isNull("toMobile") ? "" : temp.getString("toMobile");
														feedComments.add(feedComment);
													}
													
													feeditem.commentList = feedComments;
												}
											}
											
											if(!ob.isNull("feedLikeUserList") && !"null".equalsIgnoreCase(ob.getString("feedLikeUserList"))) {
												//点赞用户解析
												arrLikeUser = JsonUtil.getArray(ob, "feedLikeUserList");
												if (arrLikeUser != null && arrLikeUser.length() > 0) {
													ArrayList<FeedLikeUser> feedLikeUsers = new ArrayList<FeedLikeUser>();
													for (int l = 0; l < arrLikeUser.length(); l++) {
														temp = arrLikeUser.getJSONObject(l);
														feedLikeUser = new FeedLikeUser();
														feedLikeUser.id = temp.isNull("id") ? "" : temp.getString("id");
														feedLikeUser.userId = temp.isNull("userId") ? "" : temp.getString("userId");
														feedLikeUser.feedId = temp.isNull("feedId") ? "" : temp.getString("feedId");
														feedLikeUser.nickname = temp.isNull("nickname") ? "" : temp.getString("nickname");
														feedLikeUser.createTime = temp.isNull("createTime") ? "" : temp.getString("createTime");
														feedLikeUser.phone = temp.isNull("phone") ? "" : temp.getString("phone");
														feedLikeUsers.add(feedLikeUser);
													}
													feeditem.likeUserList = feedLikeUsers;
												}
											}
											
											// createTime must be a decimal long. A missing value
											// becomes "" and makes parseLong throw, which ends the
											// whole parse through the catch. Items whose times
											// format to the same text share one group.
											String data = DateUtil2.formatDate(context, Long.parseLong(feeditem.createTime));
											// Get-or-create: the first item for a date starts a
											// new list, and later ones are appended to it.
											if(feedItems.containsKey(data)) {
												ArrayList<FeedItem> items = feedItems.get(data);
												items.add(feeditem);
											}else {
												ArrayList<FeedItem> items = new ArrayList<FeedItem>();
												items.add(feeditem);
												feedItems.put(data, items);
											}
										}
										
										if(feedItems != null && feedItems.size() > 0) {
											Set<String> keyIterator = feedItems.keySet();
											// Turns each date bucket into one FeedDateGroup.
											for (String key : keyIterator) {
												
												String  keydata  = key.toString();
												ArrayList<FeedItem>  feedarrs = feedItems.get(keydata);
												// Sorts the bucket newest first by comparing
												// createTime strings. For equal-length values such
												// as "1500" and "1499", "1500" comes first.
												Collections.sort(feedarrs, new FeedTimeComparator());
												if(feedarrs != null && feedarrs.size() > 0) {
													FeedDateGroup feedgroup = new FeedDateGroup();
													// After sorting, the first item has the greatest
													// createTime string. Its time becomes the group's
													// time and drives the group sort below.
													String time = feedarrs.get(0).createTime;
													feedgroup.setTime(time);
													feedgroup.setDate(keydata);
													feedgroup.setItems(feedarrs);
													feedgroups.add(feedgroup);
												}
											}
										}
										
										// Orders groups by their time, greatest string first, so
										// the group holding the newest item leads.
										Collections.sort(feedgroups, new GroupDateComparator());
										
										// Unlike getFollowerFeeds, the list here holds
										// FeedDateGroup objects, each with its date key and sorted
										// items.
										feedlist.setItems(feedgroups);
										
										apiResult.setObjects(new Object[]{feedlist});
									}
								}
							}
						} else {
							apiResult.setStatus(jsonObj.getString("result"));
						}			
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(AppConstants.LOG_TAG, e.toString());
		}
		
		return apiResult;
	}
	
	
    
	/**
	 * Raw Comparator that casts both arguments to FeedItem, so sorting any other type throws
	 * ClassCastException. It returns item1 compared to item0, which gives descending createTime
	 * order.
	 */
	class FeedTimeComparator implements Comparator
	{ 
		@Override
		public int compare(Object arg0, Object arg1)
		{
			FeedItem item0 = (FeedItem) arg0;
			FeedItem item1 = (FeedItem) arg1;
			return item1.createTime.compareTo(item0.createTime);
		}
	}
	
	/**
	 * Same descending rule applied to FeedDateGroup.getTime(). A null time on either side would
	 * throw when compared.
	 */
	class GroupDateComparator implements Comparator
	{ 
		@Override
		public int compare(Object arg0, Object arg1)
		{
			FeedDateGroup item0 = (FeedDateGroup) arg0;
			FeedDateGroup item1 = (FeedDateGroup) arg1;
			return item1.getTime().compareTo(item0.getTime());
		}
	}
	
	
	/**
	 * Only an exact "1.0" in ADD_COMMENT_VERSION selects the byte-post V1 path. Any other value
	 * uses the encrypted V2 path.
	 */
	public ApiResult addComment(String phone, String rid, String rtype, String pid, String feedId, String comment) {
		if(AppConstants2.ADD_COMMENT_VERSION.equals("1.0")){
			return addCommentV1(phone, rid, rtype, pid, feedId, comment);
		} else {
			return addCommentV2(phone, rid, rtype, pid, feedId, comment);
		}
	}
	
	/**
	 * 评论
	 * @param pid 父评论ID
	 */
	public ApiResult addCommentV1(String phone, String rid, String rtype, String pid, String feedId, String comment) {
		// Posts a comment as a JSON body through bytesClient and returns the server's result as
		// the status. When an object comes back, it is parsed into a FeedComment with every field
		// defaulting to "".
		ApiResult apiResult = new ApiResult();
		
		try {
			// The map is used only to compute the signature. The request body is the JSONObject
			// built below.
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("comment", comment);
			map.put("rtype", rtype);
			map.put("rid", rid);
			map.put("pid", pid);
			map.put("phone", phone);
			map.put("feedId", feedId);
			map.put("feedType", "friendsCircle");
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			// The body repeats the map's fields with the same values, so the server sees what was
			// signed.
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("source", "android");
			jsonobj.put("version", "1.0");
			jsonobj.put("comment", comment);
			jsonobj.put("rtype", rtype);
			jsonobj.put("rid", rid);
			jsonobj.put("pid", pid);
			jsonobj.put("phone", phone);
			jsonobj.put("feedId", feedId);
			jsonobj.put("feedType", "friendsCircle");
			jsonobj.put("isSign", "true");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			// getBytes() uses the platform default charset, which is UTF-8 on Android and matches
			// the declared content type.
			byte[] data = jsonobj.toString().getBytes();
			
			String url = AppConstants.CIRCLE_SERVER + "/comment/add22.json";

			// Goes around sendRequest, so there is no URL guard or checkResponse here, and
			// transport exceptions land in the catch below.
			String response = bytesClient.send(url, data, 30000,
					"text/plain;charset=UTF-8");
			
			if (!StringUtil.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")
						&& !"null".equalsIgnoreCase(jsonObj
								.getString("response"))) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")
							&& !"null".equalsIgnoreCase(jsonObj
									.getString("result"))) {
						// Unlike the feed calls, the status is copied whatever the result value,
						// and the object is then parsed even when the result is not "0".
						apiResult.setStatus(jsonObj.getString("result"));
						
						// getString("object") is evaluated before isNull, so a missing key throws
						// and ends in the catch, keeping the status already set.
						if (!"null".equalsIgnoreCase(jsonObj
								.getString("object")) && !jsonObj.isNull("object")) {
							jsonObj = JsonUtil.getObject(jsonObj, "object");
							FeedComment feedItemComment = new FeedComment();
							feedItemComment.id = jsonObj.isNull("id") ? "" : jsonObj.getString("id");
							feedItemComment.topicId = jsonObj.isNull("topicId") ? "" : jsonObj.getString("topicId");
							feedItemComment.type = jsonObj.isNull("type") ? "" : jsonObj.getString("type");
							feedItemComment.content = jsonObj.isNull("content") ? "" : jsonObj.getString("content");
							feedItemComment.source = jsonObj.isNull("source") ? "" : jsonObj.getString("source");
							feedItemComment.module = jsonObj.isNull("module") ? "" : jsonObj.getString("module");
							feedItemComment.belongId = jsonObj.isNull("belongId") ? "" : jsonObj.getString("belongId");
							feedItemComment.userId = jsonObj.isNull("userId") ? "" : jsonObj.getString("userId");
							feedItemComment.nickName = jsonObj.isNull("nickName") ? "" : jsonObj.getString("nickName");
							feedItemComment.commentAvatar = jsonObj.isNull("commentAvatar") ? "" : jsonObj.getString("commentAvatar");
							feedItemComment.resId = jsonObj.isNull("resId") ? "" : jsonObj.getString("resId");
							feedItemComment.resType = jsonObj.isNull("resType") ? "" : jsonObj.getString("resType");
							feedItemComment.resUserId = jsonObj.isNull("resUserId") ? "" : jsonObj.getString("resUserId");
							feedItemComment.createTime = jsonObj.isNull("createTime") ? "" : jsonObj.getString("createTime");
							feedItemComment.toUserId = jsonObj.isNull("toUserId") ? "" : jsonObj.getString("toUserId");
							feedItemComment.toNickName = jsonObj.isNull("toNickName") ? "" : jsonObj.getString("toNickName");
							feedItemComment.parentId = jsonObj.isNull("parentId") ? "" : jsonObj.getString("parentId");
							feedItemComment.dynamicType = jsonObj.isNull("dynamicType") ? "" : jsonObj.getString("dynamicType");
							feedItemComment.feedId = jsonObj.isNull("feedId") ? "" : jsonObj.getString("feedId");
							feedItemComment.mobile = jsonObj.isNull("mobile") ? "" : jsonObj.getString("mobile");
							feedItemComment.toMobile = jsonObj.isNull("toMobile") ? "" : jsonObj.getString("toMobile");
							apiResult.setObjects(new Object[]{feedItemComment});
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only printed here, not written to Log, unlike in the feed calls.
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	public ApiResult addCommentV2(String phone, String rid, String rtype, String pid, String feedId, String comment) {
		// V2 comment call: the fields are signed, encrypted under the type add_user_comment and
		// sent as text. The status comes from the top-level status key, with "1" when the reply is
		// missing, unparsable or has no status.
		ApiResult apiResult = new ApiResult();
		
		try {
			// Per-request id from randomRequestId, six digits. The same value goes into both the
			// map and the body.
			int random = randomRequestId();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(random));
			map.put("action", "request");
			map.put("type", "add_user_comment");
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("comment", comment);
			map.put("rtype", rtype);
			map.put("rid", rid);
			map.put("pid", pid);
			map.put("phone", phone);
			map.put("feedId", feedId);
			map.put("feedType", "friendsCircle");
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			// In the body the id is stored as an int, while the map holds its string form for
			// signing.
			jsonobj.put("id", random);
			jsonobj.put("action", "request");
			jsonobj.put("type", "add_user_comment");
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("comment", comment);
			jsonobj.put("rtype", rtype);
			jsonobj.put("rid", rid);
			jsonobj.put("pid", pid);
			jsonobj.put("phone", phone);
			jsonobj.put("feedId", feedId);
			jsonobj.put("feedType", "friendsCircle");
			jsonobj.put("isSign", "true");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			// The type name add_user_comment must match in the map, the body, encryptJson and
			// signUrl. The version "2.0" passed to signUrl also matches the body.
			String jsonStr = ApiRequester.encryptJson("add_user_comment", jsonobj);
			String url = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "add_user_comment", "2.0", jsonStr);
			
			String response = requestText(url, jsonStr);
			
			// Empty or null text, for example after a transport failure, is reported as status
			// "1".
			if (StringUtil.isEmpty(response)) {
				apiResult.setStatus("1");
			} else {
				JSONObject json = JsonUtil.parse(response);
				// A reply that JsonUtil.parse cannot turn into an object is also reported as
				// status "1".
				if(json == null) {
					apiResult.setStatus("1");
				}else {
					if(json.isNull("status")) {
						apiResult.setStatus("1");
					}else {
						apiResult.setStatus(json.getString("status"));
						// The object is parsed whenever it is present and not "null", regardless
						// of the status value.
						if (!"null".equalsIgnoreCase(json.getString("object")) && !json.isNull("object")) {
							json = JsonUtil.getObject(json, "object");
							FeedComment feedItemComment = new FeedComment();
							feedItemComment.id = json.isNull("id") ? "" : json.getString("id");
							feedItemComment.topicId = json.isNull("topicId") ? "" : json.getString("topicId");
							feedItemComment.type = json.isNull("type") ? "" : json.getString("type");
							feedItemComment.content = json.isNull("content") ? "" : json.getString("content");
							feedItemComment.source = json.isNull("source") ? "" : json.getString("source");
							feedItemComment.module = json.isNull("module") ? "" : json.getString("module");
							feedItemComment.belongId = json.isNull("belongId") ? "" : json.getString("belongId");
							feedItemComment.userId = json.isNull("userId") ? "" : json.getString("userId");
							feedItemComment.nickName = json.isNull("nickName") ? "" : json.getString("nickName");
							feedItemComment.commentAvatar = json.isNull("commentAvatar") ? "" : json.getString("commentAvatar");
							feedItemComment.resId = json.isNull("resId") ? "" : json.getString("resId");
							feedItemComment.resType = json.isNull("resType") ? "" : json.getString("resType");
							feedItemComment.resUserId = json.isNull("resUserId") ? "" : json.getString("resUserId");
							feedItemComment.createTime = json.isNull("createTime") ? "" : json.getString("createTime");
							feedItemComment.toUserId = json.isNull("toUserId") ? "" : json.getString("toUserId");
							feedItemComment.toNickName = json.isNull("toNickName") ? "" : json.getString("toNickName");
							feedItemComment.parentId = json.isNull("parentId") ? "" : json.getString("parentId");
							feedItemComment.dynamicType = json.isNull("dynamicType") ? "" : json.getString("dynamicType");
							feedItemComment.feedId = json.isNull("feedId") ? "" : json.getString("feedId");
							feedItemComment.mobile = json.isNull("mobile") ? "" : json.getString("mobile");
							feedItemComment.toMobile = json.isNull("toMobile") ? "" : json.getString("toMobile");
							apiResult.setObjects(new Object[]{feedItemComment});
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 删除评论
	 */
	public ApiResult deleteComment(String commentId, String phone) {
		// Exact "1.0" in DELETE_COMMENT_VERSION selects the form-post V1 path. Anything else uses
		// V2.
		if(AppConstants2.DELETE_COMMENT_VERSION.equals("1.0")){
			return deleteCommentV1(commentId, phone);
		} else {
			return deleteCommentV2(commentId, phone);
		}
	}
	
	/**
	 * 删除评论
	 */
	public ApiResult deleteCommentV1(String commentId, String phone) {
		// Form-post delete. The status is copied from response.result when present. Unlike the
		// feed calls, the literal text "null" is not filtered, and parse failures end in the catch
		// with the initial status.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("commentId", commentId);
			map.put("phone", phone);
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			String url = AppConstants.CIRCLE_SERVER + "/comment/delete2.json";
			String response = sendRequest(url, map, 30000, "post");
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")) {
						apiResult.setStatus(jsonObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * Encrypted V2 delete under the type del_user_comment. Only a status is returned, with "1"
	 * when no usable reply arrives.
	 */
	public ApiResult deleteCommentV2(String commentId, String phone) {
		ApiResult apiResult = new ApiResult();
		
		try {
			// A fresh six-digit id for this request. It is not reused across calls.
			int random = randomRequestId();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(random));
			map.put("action", "request");
			map.put("type", "del_user_comment");
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("commentId", commentId);
			map.put("phone", phone);
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", random);
			jsonobj.put("action", "request");
			jsonobj.put("type", "del_user_comment");
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("commentId", commentId);
			jsonobj.put("phone", phone);
			jsonobj.put("isSign", "true");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			// The type string del_user_comment must be the same here, in signUrl and in the body's
			// type field.
			String jsonStr = ApiRequester.encryptJson("del_user_comment", jsonobj);
			String url = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "del_user_comment","2.0", jsonStr);
			
			String response = requestText(url, jsonStr);
			
			if (StringUtil.isEmpty(response)) {
				apiResult.setStatus("1");
			} else {
				JSONObject json = JsonUtil.parse(response);
				if(json == null) {
					apiResult.setStatus("1");
				}else {
					if(json.isNull("status")) {
						apiResult.setStatus("1");
					}else {
						apiResult.setStatus(json.getString("status"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 点赞
	 * @param phone 点赞人手机号
	 * @param feedId 点赞文章主键
	 */
	public ApiResult likeFeed(String phone, String feedId) {
		// Exact "1.0" in LIKE_FEED_VERSION selects likeFeedV1. Any other value selects likeFeedV2.
		if(AppConstants2.LIKE_FEED_VERSION.equals("1.0")){
			return likeFeedV1(phone, feedId);
		} else {
			return likeFeedV2(phone, feedId);
		}
	}
	
	/**
	 * 点赞
	 * @param phone 点赞人手机号
	 * @param feedId 点赞文章主键
	 */
	public ApiResult likeFeedV1(String phone, String feedId) {
		// Form-post like through sendRequest. The status comes from response.result, and no object
		// is returned.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("phone", phone);
			map.put("feedId", feedId);
			map.put("isSign", "true");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			String url = AppConstants.CIRCLE_SERVER + "/like/feedLike.json";
			String response = sendRequest(url, map, 30000, "post");
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")) {
						apiResult.setStatus(jsonObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	public ApiResult likeFeedV2(String phone, String feedId) {
		// Encrypted V2 like under the type like_user_blog. Only a status comes back, with "1" on
		// an empty, unparsable or status-less reply.
		ApiResult apiResult = new ApiResult();
		
		try {
			int random = randomRequestId();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(random));
			map.put("action", "request");
			map.put("type", "like_user_blog");
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("phone", phone);
			map.put("feedId", feedId);
			map.put("isSign", "true");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", random);
			jsonobj.put("action", "request");
			jsonobj.put("type", "like_user_blog");
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("phone", phone);
			jsonobj.put("feedId", feedId);
			jsonobj.put("isSign", "true");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			// like_user_blog appears in the map, the body, encryptJson and signUrl, and all four
			// must agree.
			String jsonStr = ApiRequester.encryptJson("like_user_blog", jsonobj);
			String url = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "like_user_blog","2.0", jsonStr);
			
			String response = requestText(url, jsonStr);
			
			if (StringUtil.isEmpty(response)) {
				apiResult.setStatus("1");
			} else {
				JSONObject json = JsonUtil.parse(response);
				if(json == null) {
					apiResult.setStatus("1");
				}else {
					if(json.isNull("status")) {
						apiResult.setStatus("1");
					}else {
						apiResult.setStatus(json.getString("status"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 取消点赞
	 */
	public ApiResult cancelLikeFeed(String phone, String feedId) {
		// Exact "1.0" in CANCEL_LIKE_VERSION selects the form-post path. Otherwise the encrypted
		// V2 path is used.
		if(AppConstants2.CANCEL_LIKE_VERSION.equals("1.0")){
			return cancelLikeFeedV1(phone, feedId);
		} else {
			return cancelLikeFeedV2(phone, feedId);
		}
	}
	
	/**
	 * 取消点赞
	 */
	public ApiResult cancelLikeFeedV1(String phone, String feedId) {
		// Mirrors likeFeedV1 against the cancelFeedLike endpoint, with the same parameters and the
		// same status-only result.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("phone", phone);
			map.put("feedId", feedId);
			map.put("isSign", "true");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			String url = AppConstants.CIRCLE_SERVER + "/like/cancelFeedLike.json";
			String response = sendRequest(url, map, 30000, "post");
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")) {
						apiResult.setStatus(jsonObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	public ApiResult cancelLikeFeedV2(String phone, String feedId) {
		// Mirrors likeFeedV2 with the type cancel_user_like. The status is read from the top-level
		// status key, with "1" as the fallback.
		ApiResult apiResult = new ApiResult();
		
		try {
			int random = randomRequestId();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(random));
			map.put("action", "request");
			map.put("type", "cancel_user_like");
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("phone", phone);
			map.put("feedId", feedId);
			map.put("isSign", "true");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", random);
			jsonobj.put("action", "request");
			jsonobj.put("type", "cancel_user_like");
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("phone", phone);
			jsonobj.put("feedId", feedId);
			jsonobj.put("isSign", "true");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			// The type name cancel_user_like must be consistent across encryptJson, signUrl and
			// the body.
			String jsonStr = ApiRequester.encryptJson("cancel_user_like", jsonobj);
			String url = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "cancel_user_like","2.0", jsonStr);
			
			String response = requestText(url, jsonStr);
			
			if (StringUtil.isEmpty(response)) {
				apiResult.setStatus("1");
			} else {
				JSONObject json = JsonUtil.parse(response);
				if(json == null) {
					apiResult.setStatus("1");
				}else {
					if(json.isNull("status")) {
						apiResult.setStatus("1");
					}else {
						apiResult.setStatus(json.getString("status"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 插入朋友圈封面背景图
	 * @param phone 手机号码
	 * @param url 背景图URL
	 */
	public ApiResult upsertCircleCover(String phone, String url) {
		// Encrypted V2 transport, but the reply is read from response.result like the V1 calls. No
		// request id is added. The url parameter is the cover image address sent as data, and the
		// endpoint lives in the local variable api.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("phone", phone);
			map.put("url", url);
			map.put("isSign", "true");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("phone", phone);
			jsonobj.put("url", url);
			jsonobj.put("isSign", "true");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			// The type circle_upsert_cover must match in both encryptJson and signUrl.
			String jsonStr = ApiRequester.encryptJson("circle_upsert_cover", jsonobj);
			String api = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "circle_upsert_cover", "2.0", jsonStr);
			
			String response = requestText(api, jsonStr);
			
			// A failed request leaves the initial status. A reply without response or result also
			// leaves it unchanged.
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")) {
						apiResult.setStatus(jsonObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 查找朋友圈封面背景图
	 * @param phone 手机号码
	 */
	public ApiResult findCircleCover(String phone) {
		// Reads the cover record for a phone. On result "0" with a non-empty object, the reply is
		// parsed into a CircleCover. Its id, url, phone and createTime fields are set only when
		// present, otherwise they keep CircleCover's defaults.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			map.put("phone", phone);
			map.put("isSign", "true");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("phone", phone);
			jsonobj.put("isSign", "true");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			String jsonStr = ApiRequester.encryptJson("circle_find_cover", jsonobj);
			String api = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "circle_find_cover","2.0", jsonStr);
			
			String response = requestText(api, jsonStr);
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject json = JsonUtil.parse(response);
				if (!json.isNull("response")) {
					json = JsonUtil.getObject(json, "response");
					if (!json.isNull("result")) {
						apiResult.setStatus(json.getString("result"));
						if("0".equals(json.getString("result"))) {
							// A missing object is turned into "", so the isEmpty check below skips
							// parsing and leaves status "0" with no objects.
							String object = json.isNull("object") ? "" : json.getString("object");
							if(!StringUtil.isEmpty(object)) {
								// getObject can return null, for instance when object is not a
								// JSON object, and then no cover is set.
								JSONObject jsonObj = JsonUtil.getObject(json, "object");
								if(jsonObj != null) {
									CircleCover circleCover = new CircleCover();
									if(!jsonObj.isNull("id")) {
										circleCover.id = jsonObj.getString("id");
									}
									if(!jsonObj.isNull("url")) {
										circleCover.url = jsonObj.getString("url");
									}
									if(!jsonObj.isNull("phone")) {
										circleCover.phone = jsonObj.getString("phone");
									}
									if(!jsonObj.isNull("createTime")) {
										circleCover.createTime = jsonObj.getString("createTime");
									}
									apiResult.setObjects(new Object[]{circleCover});
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 关注用户。
	 */
	public JSONObject followUser(String main, String to) {
		// Only the target phone is normalized with formatPhone. The main phone is sent as given.
		String mobile = StringUtil.formatPhone(to);

		Map<String, String> map = new HashMap<String, String>();
		map.put("source", "android");
		map.put("version", "1.0");
		map.put("publicKey", "YOUR_PUBLIC_KEY");
		map.put("fromPhone", main);
		map.put("toPhone", mobile);
		map.put("isSign", "true");
		String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
		map.put("sign", sign);
		String url = AppConstants.CIRCLE_SERVER + "/feed/follow.json";
		// There is no try block here. sendRequest catches transport errors, but exceptions from
		// formatPhone, signing or parsing reach the caller. The raw parsed JSON is returned
		// instead of an ApiResult.
		String response = sendRequest(url, map, 30000, "post");

		return JsonUtil.parse(response);
	}

	/**
	 * 取消关注用户。
	 */
	public JSONObject unfollowUser(String main, String to) {
		// Same request as followUser, sent to the cancelFollow endpoint, and the parsed reply is
		// returned as-is.
		String mobile = StringUtil.formatPhone(to);

		Map<String, String> map = new HashMap<String, String>();
		map.put("source", "android");
		map.put("version", "1.0");
		map.put("publicKey", "YOUR_PUBLIC_KEY");
		map.put("fromPhone", main);
		map.put("toPhone", mobile);
		map.put("isSign", "true");
		String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
		map.put("sign", sign);
		String url = AppConstants.CIRCLE_SERVER + "/feed/cancelFollow.json";
		String response = sendRequest(url, map, 30000, "post");

		return JsonUtil.parse(response);
	}
	
	/**
	 * 获取关注总数
	 * @param phone  手机号码
	 */
	public ApiResult getFollowCount(String phone) {
		// Reads the follow counts through the encrypted V2 transport but parses response.result.
		// On "0" it always returns a FollowCount, even when object is missing. The counts are kept
		// as strings and stay at their defaults when absent.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("source", "android");
			map.put("version", "2.0");
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("phone", phone);
			jsonobj.put("source", "android");
			jsonobj.put("version", "2.0");
			jsonobj.put("isSign", "true");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			
			// circle_get_follow_count is the type name for both encryptJson and signUrl.
			String jsonStr = ApiRequester.encryptJson("circle_get_follow_count", jsonobj);
			String url = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "circle_get_follow_count","2.0", jsonStr);
			
			String response = requestText(url, jsonStr);
			
			if (!StringUtil.isEmpty(response)) {
				JSONObject json = JsonUtil.parse(response);
				if (!json.isNull("response")
						&& !"null".equalsIgnoreCase(json
								.getString("response"))) {
					json = JsonUtil.getObject(json, "response");
					if (!json.isNull("result")
							&& !"null".equalsIgnoreCase(json
									.getString("result"))) {
						if ("0".equals(json.getString("result"))) {
							FollowCount followCount = new FollowCount();
							apiResult.setStatus("0");
							
							// object is optional. Without it the FollowCount keeps its default
							// counts, yet it is still returned.
							if(!json.isNull("object")) {
								json = JsonUtil.getObject(json, "object");
								if(!json.isNull("followingCount")) {
									followCount.followingCount = json.getString("followingCount");
								}
								if(!json.isNull("followerCount")) {
									followCount.followerCount = json.getString("followerCount");
								}
							}
							
							apiResult.setObjects(new Object[]{followCount});
						} else {
							apiResult.setStatus(json.getString("result"));
						}
					}
				} else {
					// Reached only when response is missing or "null". A present response whose
					// result is missing or "null" leaves the initial status instead of "1".
					apiResult.setStatus("1");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 获取朋友圈图片
	 */
	public ApiResult getSpacePictures(String phone) {
		// Lists picture URLs for a phone through the version 3.0 encrypted transport. On success
		// the objects hold a single ArrayList of FeedPhoto, with only small set on each.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			// myphone is the bound number of the current account, read from AccountData on each
			// call.
			map.put("myphone", AccountData.getInstance().getBindphonenumber());
			map.put("source", "android");
			map.put("version", "3.0");
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			// appId here is the package name, and it is put after the sign entry, so it is sent
			// without being part of the signed input.
			map.put("appId", context.getPackageName());
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("phone", phone);
			jsonobj.put("myphone", AccountData.getInstance().getBindphonenumber());
			jsonobj.put("source", "android");
			jsonobj.put("version", "3.0");
			jsonobj.put("isSign", "true");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			jsonobj.put("sign", RequestSigner.sign(map, "YOUR_SIGN_SECRET"));
			jsonobj.put("appId", context.getPackageName());
			
			String jsonStr = ApiRequester.encryptJson("circle_space_pic", jsonobj);
			// Version "3.0" in signUrl matches the version field in the body.
			String api = ApiRequester.signUrl(ApiUrls.SERVICE_URL, "circle_space_pic","3.0", jsonStr);
			
			String response = requestText(api, jsonStr);
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject json = JsonUtil.parse(response);
				// A null parse result is checked here, so unparsable text leaves the initial
				// status.
				if (json != null && !json.isNull("response")) {
					json = JsonUtil.getObject(json, "response");
					if (!json.isNull("result")) {
						apiResult.setStatus(json.getString("result"));
						if("0".equals(json.getString("result"))) {
							String object = json.isNull("object") ? "" : json.getString("object");
							if(!StringUtil.isEmpty(object)) {
								
								// object is expected to be an array of strings. An object value
								// would make getArray return null or throw, and neither case sets
								// any objects.
								JSONArray array = JsonUtil.getArray(json, "object");
								if(array != null && array.length() > 0) {
									ArrayList<FeedPhoto> feedPhotos = new ArrayList<FeedPhoto>();
									FeedPhoto feedPhoto;
									String small;
									for (int i = 0; i <  array.length(); i++) {
										feedPhoto = new FeedPhoto();
										small = array.getString(i);
										// Empty entries are skipped, so the list can be shorter
										// than the array. If every entry is empty, an empty list
										// is still set.
										if(!StringUtil.isEmpty(small)) {
											feedPhoto.small = small;
											feedPhotos.add(feedPhoto);
										}
									}
									apiResult.setObjects(new Object[]{feedPhotos});
								}
								
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	/**
	 * 获取关注关系
	 */
	public ApiResult getRelation(String phone, String toPhone) {
		// Form-post lookup of the follow relation between two phones. On result "0" the object is
		// returned untouched as a string.
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("phone", phone);
			map.put("toPhone", toPhone);
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			String url = AppConstants.CIRCLE_SERVER + "/feed/getRelation.json";
			String response = sendRequest(url, map, 30000, "post");
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")) {
						apiResult.setStatus(jsonObj.getString("result"));
						if("0".equals(jsonObj.getString("result"))) {
							// An empty relation string counts as no object, so only a non-empty
							// value is put in the result.
							if(!jsonObj.isNull("object") && !TextUtils.isEmpty(jsonObj.getString("object"))) {
								String relation = jsonObj.getString("object");
								apiResult.setObjects(new Object[]{relation});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	
	/**
	 * Posts a share entry as JSON bytes. Null arguments are sent as "" so that both the signed map
	 * and the body carry the same text. On success the returned object is passed back as a string.
	 */
	public ApiResult shareToFriends(String phone, String icon, String shareContent, String myContent, String shareType, String link, String location) {
		ApiResult apiResult = new ApiResult();
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			JSONObject jsonobj = new JSONObject();
			
			map.put("source", "android");
			map.put("version", "1.0");
			map.put("phone", (phone == null) ? "" : phone);
			map.put("icon", (icon == null) ? "" : icon);
			map.put("shareContent", (shareContent == null) ? "" : shareContent);
			map.put("myContent", (myContent == null) ? "" : myContent);
			// shareType is the only argument not defaulted to "". A null goes into the map as
			// null, and JSONObject.put with null removes the key from the body.
			map.put("shareType", shareType);
			map.put("link", (link == null) ? "" : link);
			map.put("location", (location == null) ? "" : location);
			map.put("isSign", "true");
			map.put("publicKey", "YOUR_PUBLIC_KEY");

			String sign = RequestSigner.sign(map, "YOUR_SIGN_SECRET");
			map.put("sign", sign);
			
			jsonobj.put("source", "android");
			jsonobj.put("version", "1.0");
			jsonobj.put("phone", (phone == null) ? "" : phone);
			jsonobj.put("icon", (icon == null) ? "" : icon);
			jsonobj.put("shareContent", (shareContent == null) ? "" : shareContent);
			jsonobj.put("myContent", (myContent == null) ? "" : myContent);
			jsonobj.put("shareType", shareType);
			jsonobj.put("link", (link == null) ? "" : link);
			jsonobj.put("location", (location == null) ? "" : location);
			jsonobj.put("isSign", "true");
			jsonobj.put("publicKey", "YOUR_PUBLIC_KEY");
			// The body carries the exact signature computed from the map above.
			jsonobj.put("sign", sign);
			String jsonString = jsonobj.toString();
			byte[] data = jsonString.getBytes();
			String api = AppConstants.CIRCLE_SERVER + "/feed/share2Friends2.json";
			// bytesClient path: there is no URL guard or checkResponse, and errors end in the
			// catch with the initial status.
			String response = bytesClient.send(api, data, 30000,
					"text/plain;charset=UTF-8");
			

			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = JsonUtil.parse(response);
				if (!jsonObj.isNull("response")) {
					jsonObj = JsonUtil.getObject(jsonObj, "response");
					if (!jsonObj.isNull("result")) {
						apiResult.setStatus(jsonObj.getString("result"));
						// Only on "0" is the object read, and an empty object string sets no
						// objects.
						if("0".equals(jsonObj.getString("result"))) {
							if(!jsonObj.isNull("object") && !TextUtils.isEmpty(jsonObj.getString("object"))) {
								String object = jsonObj.getString("object");
								apiResult.setObjects(new Object[]{object});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return apiResult;
	}
	
	
	/**
	 * 生成随机数
	 */
	public int randomRequestId() {
		// A new Random per call. nextInt(899999) gives 0 to 899998, so the result lies between
		// 100000 and 999998, always six digits. Values can repeat across calls.
		Random random = new Random();
		return random.nextInt(899999) + 100000;
	}
}
