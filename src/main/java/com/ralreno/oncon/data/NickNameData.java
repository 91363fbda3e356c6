/*
 * Resolves a phone number to a nickname, using the stored name while it is under a day old and
 * otherwise fetching it on a pool of five workers. loadNickName keeps at most one pending fetch
 * per number in mThreads, so later requests only attach their callbacks to it; the worker removes
 * its entry and then notifies them. Access to mThreads is synchronized on this instance, and
 * fetched names are saved back to the store.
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

import unnamed.AppConstants;
import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.StringUtil;

/**
 * 异步加载号码对应的昵称，保存到数据库便于下次快速访问
 */
public class NickNameData {
    /**
     * Callers read find's result as the name at index 0 and its save time at index 1.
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
        public String mobile = null;
        public ArrayList<LoadNickNameCallback> mCallbacks;

        public NickNameUpdateThread(String p) {
            mobile = p;
            mCallbacks = new ArrayList<>();
        }

        public void addCallback(LoadNickNameCallback cb) {
            mCallbacks.add(cb);
        }

        @Override
        public void run() {
            // Runs on a pool worker, because threadDataOper hands this object to threadPool as a
            // Runnable. The entry is removed before callbacks run, so a request arriving now
            // starts a fresh fetch. Callbacks run on this worker thread and receive "" when
            // nothing was found.
            String nickName = loadNickNameFromServer(mobile);
            // 完成后，删除线程
            threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);
            for (LoadNickNameCallback cb : mCallbacks) {
                cb.nickNameLoaded(mobile, nickName);
            }
        }
    }

    public static NickNameData instance;

    /**
     * Lazily created, so the store is bound to the account username that is current at the first
     * call.
     */
    public static NickNameData getInstance() {
        if (instance == null) {
            instance = new NickNameData();
        }
        return instance;
    }

    public NickNameData() {
        mHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        threadPool = Executors.newFixedThreadPool(POOL_CAPICITY);
    }

    /**
     * 每天加载昵称
     *
     * @param mobile
     *            要查询的号码
     * @param cb
     *            查询结果回调
     */
    public String loadNickNameEverDay(String mobile, LoadNickNameCallback cb) {
        // A fresh stored name is returned without calling cb. Otherwise loadNickName starts a
        // fetch and returns "", and the new name arrives later through cb.
        String[] nicknameList = loadNickNameFromDB(mobile);
        // 如果在数据库里没找到，就从服务器请求网络
        if (StringUtil.isEmpty(nicknameList[0])) {
            return loadNickName(mobile, true, cb);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = sdf.parse(nicknameList[1]);
                // The limit is 1000*60*60*24 = 86,400,000 ms and the test is strict: a name saved
                // exactly 24 hours ago is still returned, while one saved 24 hours and 1 ms ago is
                // refetched.
                if((System.currentTimeMillis()-date.getTime()) > 1000*60*60*24){
                	return loadNickName(mobile, true, cb);
                }else{
                	return nicknameList[0];
                }
            } catch (ParseException e) {
                Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
                return loadNickName(mobile, true, cb);
            }
        }
    }

    
    /**
     *
     * 加载昵称
     *
     * @param mobile
     *            要查询的号码
     * @param fromServer
     *            是否从服务器获取昵称
     * @param cb
     *            查询结果回调
     */
    public synchronized String loadNickName(String mobile, boolean fromServer,
            LoadNickNameCallback cb) {
        if (mobile == null || mobile.equals("")) {
            return "";
        }

        String nickName = "";
        if (fromServer) { // 如果从服务器请求
            NickNameUpdateThread th = threadDataOper(mobile,
                    THREAD_DATA_OPER_GET, null);
            // A non-null result means a fetch for this number is already queued or running, so cb
            // joins it. Holding the lock keeps the worker from removing that entry before
            // addCallback runs.
            boolean pending = th != null;
            if (th == null) {
                th = new NickNameUpdateThread(mobile);
                threadDataOper(mobile, THREAD_DATA_OPER_PUT,
                        th);
            }
            if (cb != null) {
                th.addCallback(cb);
            }
			// Only a newly created thread is submitted, so no thread is executed twice.
			if (!pending) threadDataOper(mobile, THREAD_DATA_OPER_START, null);
        } else { // 如果先从缓存中查找
            // Returns the stored name whatever its age, and calls cb synchronously before
            // returning.
            nickName = loadNickNameFromDB(mobile)[0];
            // 通知监听者
            if (cb != null) {
                cb.nickNameLoaded(mobile, nickName);
            }
        }
        return nickName;
    }

    /**
     * GET, PUT and REMOVE return the HashMap's results, and START returns null. The worker's
     * removal in run also goes through this lock, so it cannot interleave with loadNickName.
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
        	// Submits the registered thread if there is one, then falls through to default and
        	// returns null.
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
    public String loadNickNameFromServer(String mobile) {
        // With the query flag off, no request is made. A name is saved only for status "0" with a
        // non-empty string; any other reply returns "" and leaves the store untouched.
        if (AppConstants.NICKNAME_QUERY_ENABLED) {
        	ApiResult r = new ApiUrls(MyApplication.getInstance().getApplicationContext()).getNickname(mobile);
        	String desc = "";
        	if ("0".equals(r.getStatus()) && !StringUtil.isEmpty((String) r.getData())) {
        		desc = (String) r.getData();
        		saveNickName(mobile, desc);
        	}
            return desc;
        } else {
            return "";
        }
    }

    public void saveNickName(String mobile, String name) {
        mHelper.add(mobile, name);
    }

    /**
     * 加载昵称的回调接口
     *
     */
    public static interface LoadNickNameCallback {
        /**
         * 昵称加载完毕的回调
         *
         * @param mobile
         *            原手机号
         * @param nickName
         *            昵称
         */
        void nickNameLoaded(String mobile, String nickName);
    }
}
