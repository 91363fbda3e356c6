/*
 * Resolves a public-account onconId to its display name, answering from the store when the saved
 * entry is under a day old and otherwise querying the account info on a pool of five workers.
 * Requests share one pending fetch per onconId: loadNickName registers a NickNameUpdateThread in
 * mThreads, later callers only add callbacks, and the worker removes its entry before notifying
 * them. Every access to mThreads passes through methods synchronized on this instance. A
 * successful query saves the name and keeps the whole record in publicAccountData.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.NickNameHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.AppConstants;
import unnamed.StringUtil;

/**
 * 异步加载号码对应的昵称，保存到数据库便于下次快速访问
 */
public class PublicAccountNickNameData {
    /**
     * find's result is read as the name at index 0 and its save time at index 1.
     */
    NickNameHelper mHelper;
    /**
     * 线程池容量
     */
    public static final int POOL_CAPICITY = 5;
    public final int THREAD_DATA_OPER_GET = 0, THREAD_DATA_OPER_PUT = 1,
    		THREAD_DATA_OPER_REMOVE = 2, THREAD_DATA_OPER_START = 3;

    /**
     * 并发线程存储
     */
    public HashMap<String, NickNameUpdateThread> mThreads = new HashMap<String, NickNameUpdateThread>();
    
    /**
     * 线程池
     */
    public ExecutorService threadPool;

    /**
     * 线程对昵称的修改
     *
     */
    public class NickNameUpdateThread extends Thread {
    	public String onconId = null;
        public ArrayList<LoadNickNameCallback> mCallbacks;

        public NickNameUpdateThread(String p) {
            onconId = p;
            mCallbacks = new ArrayList<>();
        }

        public void addCallback(LoadNickNameCallback cb) {
            mCallbacks.add(cb);
        }

        @Override
        public void run() {
            // Executed by a pool worker as a Runnable. The entry is dropped before callbacks run,
            // so a request arriving meanwhile starts a new query. Callbacks run on this worker
            // thread, with "" when the query failed.
            String nickName = loadNickNameFromServer(onconId);
            // 完成后，删除线程
            threadDataOper(onconId, THREAD_DATA_OPER_REMOVE, null);
            for (LoadNickNameCallback cb : mCallbacks) {
                cb.nickNameLoaded(onconId, nickName);
            }
        }
    }

    public static PublicAccountNickNameData instance;

    /**
     * Lazy creation ties the store to the username of the account active at the first call.
     */
    public static PublicAccountNickNameData getInstance() {
        if (instance == null) {
            instance = new PublicAccountNickNameData();
        }
        return instance;
    }

    public PublicAccountNickNameData() {
        mHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        threadPool = Executors.newFixedThreadPool(POOL_CAPICITY);
    }

    /**
     * 每天加载昵称
     *
     * @param onconId
     *            要查询的onconId
     * @param cb
     *            查询结果回调
     */
    public String loadNickNameEverDay(String onconId, LoadNickNameCallback cb) {
        // Returns the stored name directly while it is fresh, and cb is not called then. A
        // missing, stale or unreadable entry starts a query whose result reaches only cb; the call
        // itself returns "".
        String[] nicknameList = loadNickNameFromDB(onconId);
        // 如果在数据库里没找到，就从服务器请求网络
        if (StringUtil.isEmpty(nicknameList[0])) {
            return loadNickName(onconId, true, cb);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = sdf.parse(nicknameList[1]);
                // 86,400,000 ms is one day: a record saved 25 hours ago (90,000,000 ms) is
                // refetched, and one saved 2 hours ago (7,200,000 ms) is returned.
                if((System.currentTimeMillis()-date.getTime()) > 1000*60*60*24){
                	return loadNickName(onconId, true, cb);
                }else{
                	return nicknameList[0];
                }
            } catch (ParseException e) {
                Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
                return loadNickName(onconId, true, cb);
            }
        }
    }

    
    /**
     *
     * 加载昵称
     *
     * @param onconId
     *            要查询的onconId
     * @param fromServer
     *            是否从服务器获取昵称
     * @param cb
     *            查询结果回调
     */
    public synchronized String loadNickName(String onconId, boolean fromServer,
            LoadNickNameCallback cb) {
        // A null or empty id returns "" at once and cb is never called.
        if (onconId == null || onconId.equals("")) {
            return "";
        }

        String nickName = "";
        if (fromServer) { // 如果从服务器请求
            NickNameUpdateThread th = threadDataOper(onconId,
                    THREAD_DATA_OPER_GET, null);
            // When a query for this id is already queued or running, cb is attached to it. The
            // held lock stops the worker's removal until addCallback has run.
            boolean pending = th != null;
            if (th == null) {
                th = new NickNameUpdateThread(onconId);
                threadDataOper(onconId, THREAD_DATA_OPER_PUT,
                        th);
            }
            if (cb != null) {
                th.addCallback(cb);
            }
			// Only a thread created by this call is submitted.
			if (!pending) threadDataOper(onconId, THREAD_DATA_OPER_START, null);
        } else { // 如果先从缓存中查找
            // Returns the stored name regardless of its age, after calling cb on this thread.
            nickName = loadNickNameFromDB(onconId)[0];
            // 通知监听者
            if (cb != null) {
                cb.nickNameLoaded(onconId, nickName);
            }
        }
        return nickName;
    }

    /**
     * GET, PUT and REMOVE return the HashMap results and START returns null. The worker's removal
     * also uses this lock.
     */
    public synchronized NickNameUpdateThread threadDataOper(String key,
            int type, NickNameUpdateThread value) {
        switch (type) {
        case THREAD_DATA_OPER_GET:
            return mThreads.get(key);
        case THREAD_DATA_OPER_PUT:
            return mThreads.put(key, value);
        case THREAD_DATA_OPER_REMOVE:
            return mThreads.remove(key);
        case THREAD_DATA_OPER_START:
        	// Submits the registered thread if present, then falls through to return null.
        	if (mThreads.containsKey(key)) {
				Thread th = mThreads.get(key);
				threadPool.execute(th);
			}
        default:
            return null;
        }
    }

    /**
     * 从数据库加载昵称
     */
    public String[] loadNickNameFromDB(String mobile) {
        return mHelper.find(mobile);
    }

    /**
     * 从服务器加载昵称
     */
    public String loadNickNameFromServer(String onconId) {
        String desc = "";
        // This method has no feature flag, so every call queries the server. On status "0" the
        // data is cast to PublicAccountData and its name is saved as returned; any other status
        // returns "" and saves nothing.
        ApiResult r = new ApiService(MyApplication.getInstance().getApplicationContext()).queryPublicAccountInfo(onconId);
        if ("0".equals(r.getStatus())) {
        	PublicAccountData data = (PublicAccountData) r.getData();
        	publicAccountData = data;
            desc = data.name;
            saveNickName(onconId, desc);
        }
        return desc;
    }

    /**
     * Holds the record from the latest successful query on any worker; each later success replaces
     * it.
     */
    PublicAccountData publicAccountData;
    
    public void saveNickName(String onconId, String name) {
        mHelper.add(onconId, name);
    }

    /**
     * 加载昵称的回调接口
     *
     */
    public static interface LoadNickNameCallback {
        /**
         * 昵称加载完毕的回调
         *
         * @param onconId
         *            原onconId
         * @param nickName
         *            昵称
         */
        void nickNameLoaded(String onconId, String nickName);
    }
}
