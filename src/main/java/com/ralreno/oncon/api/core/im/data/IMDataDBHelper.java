/*
 * Keeps one user's instant-messaging data in an encrypted SQLCipher database file named after that
 * user. It holds a thread table with unread counts and at-state, a group table, a p2p settings
 * table, a lazily created group-prop table, and one message table per conversation. Each message
 * table is named "m_" plus a hex suffix that MD5.md5 and MD5.bytes2hex derive from the thread id.
 * The constructor opens the writable handle into a static field and precompiles three thread
 * statements that insertThread reuses. Message tables are created on demand by
 * createTableBeforInsert, and onUpgrade walks sqlite_master to alter every existing one. Most
 * methods catch every Throwable, log it and return a default (null, false, 0, -1 or an empty list)
 * rather than throw.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.Device;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppMessage.UrgeStatus;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONObject;

/**
 * SQLCipher open-helper subclass. The base class calls onCreate for a new file and onUpgrade when
 * the stored version is below DATABASE_VERSION_INT. The upgrade steps are keyed on oldVersion
 * thresholds from 3 to 25.
 */
class IMDataDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes the helper call onUpgrade with the file's stored version on the
	 * next open. Any new schema step must then be guarded by a matching oldVersion check.
	 */
	public static final int DATABASE_VERSION_INT = 26;
	/**
	 * The username is appended to this prefix in both the constructor and getWritableDatabase, so
	 * each user gets a separate database file.
	 */
	public static final String DATABASE_NAME_STRING = "oncon_im_";
	public static final String IM_P2P_TABLE_NAME_STRING = "oncon_im_p2p";
	public static final String IM_GROUP_TABLE_NAME_STRING = "oncon_im_group";
	public static final String IM_GROUP_PROP_TABLE = "oncon_im_group_prop";
	public static final String IM_THREAD_TABLE_NAME_STRING = "oncon_im_thread";
	/**
	 * Prefix of every per-conversation message table. Upgrade helpers find these tables with LIKE
	 * 'm_%', where '_' matches any single character. That pattern matches any table name starting
	 * with m that is two or more characters long, and none of the fixed tables here start with m.
	 */
	public static final String MESSAGE_TABLE_NAME_STRING = "m_";
	public static final String IM_THREAD_KEY_ID = "_id";
	/**
	 * Passphrase handed to SQLCipher on every open in getWritableDatabase, including the fallback
	 * path. All opens of the same file must use the same value.
	 */
	private static final String KEY = "YOUR_DATABASE_KEY";
	public static final String IM_THREAD_ID_STRING = "onconid";
	public static final String IM_THREAD_NICKNAME_STRING = "nickname";
	public static final String IM_THREAD_TYPE = "threadtype";
	public static final String IM_THREAD_NEWMSGCOUNT = "newmsgcount";
	public static final String IM_THREAD_AT_STATE = "at_state";
	public static final String IM_P2P_KEY_ID = "_id";
	public static final String IM_P2P_ID = "id";
	public static final String IM_P2P_PUSH = "push";
	public static final String IM_P2P_TONE = "tone";
	public static final String IM_P2P_TOP = "top";
	public static final String IM_GROUP_KEY_ID = "_id";
	public static final String IM_GROUP_ID = "id";
	public static final String IM_GROUP_NAME = "name";
	public static final String IM_GROUP_OWNER = "owner";
	public static final String IM_GROUP_MEMBERS = "members";
	public static final String IM_GROUP_SAVETOCONTACT = "save";
	public static final String IM_GROUP_PUSH = "push";
	public static final String IM_GROUP_TONE = "tone";
	public static final String IM_GROUP_TOP = "top";
	public static final String IM_GROUP_THDAPPID = "thdappid";
	public static final String IM_GROUP_THDROOMID = "thdroomid";
	public static final String IM_GROUP_DEPID = "dep_id";
	public static final String IM_GROUP_WSPACEURL = "wspace_url";
	public static final String IM_GROUP_MSPACEURL = "mspace_url";
	public static final String IM_GROUP_ROOMTYPE = "roomtype";
	public static final String IM_GROUP_BIZTYPE = "biztype";
	public static final String IM_GROUP_BIZCODE = "bizcode";
	/**
	 * Separate column from IM_GROUP_WSPACEURL: the names differ by the underscore, not just by
	 * case. It was added by the version-25 step and can also be added on demand by
	 * handleThrowable.
	 */
	public static final String IM_GROUP_WspaceUrl = "wspaceUrl";
	public static final String IM_GROUP_MspaceUrl = "mspaceUrl";
	public static final String MESSAGE_KEY_ID = "_id";
	public static final String MESSAGE_PACKET_ID_STRING = "packetid";
	public static final String MESSAGE_FROM_STRING = "fromid";
	public static final String MESSAGE_TO_STRING = "toid";
	public static final String MESSAGE_CONTENT_TYPE_INT = "contenttype";
	public static final String MESSAGE_TIME_LONG = "time";
	public static final String MESSAGE_TEXT_CONTENT_STRING = "textcontent";
	public static final String MESSAGE_IMAGE_NAME_STRING = "imagename";
	public static final String MESSAGE_AUDIO_NAME_STRING = "audioname";
	public static final String MESSAGE_IMAGE_PATH_STRING = "imagepath";
	public static final String MESSAGE_THUMBNAIL_PATH_STRING = "thumbnailpath";
	public static final String MESSAGE_AUDIO_PATH_STRING = "audiopath";
	public static final String MESSAGE_IMAGE_ID_STRING = "imageid";
	public static final String MESSAGE_THUMBNAIL_ID_STRING = "thumbnailid";
	public static final String MESSAGE_AUDIO_ID_STRING = "audioid";
	public static final String MESSAGE_IMAGE_SIZE_LONG = "imagesize";
	public static final String MESSAGE_AUDIO_SIZE_LONG = "audiosize";
	public static final String MESSAGE_SOURCE_TYPE_INT = "sourcetype";
	public static final String MESSAGE_SEND_STATUS_INT = "sendstatus";
	public static final String MESSAGE_SNAP_TIME = "snaptime";
	public static final String MESSAGE_DEVICE_INT = "device";
	public static final String MESSAGE_VIDEO_NAME_STRING = "videoname";
	public static final String MESSAGE_VIDEO_PATH_STRING = "videopath";
	public static final String MESSAGE_VIDEO_ID_STRING = "videoid";
	public static final String MESSAGE_VIDEO_SIZE_LONG = "videosize";
	public static final String MESSAGE_NEW_MSG_FLAG = "newmsgflag";
	public static final String MESSAGE_READ_IDS = "read_ids";
	public static final String MESSAGE_NOREAD_COUNT = "noread_count";
	public static final String MESSAGE_URGE_STATUS_INT = "urgestatus";
	public static final String MESSAGE_AT_LST = "at_list";
	/**
	 * Holds "1" while an audio message is unheard and "0" once it has been clicked.
	 * updateMessageUnClicked and updateMessageClicked write these values, and
	 * cursor2MessageClicked turns a missing value into "0".
	 */
	public static final String MESSAGE_CLICKED = "clicked";
	/**
	 * Type fragment that begins with a space, because createTableBeforInsert appends it right
	 * after the column name with no separator.
	 */
	public static final String MESSAGE_CLICKED_COLUMNTYPE = " text default '0'";
	/**
	 * Static, so every instance shares one handle, and each new instance's constructor replaces
	 * it. Instance methods read this field, while upgrade helpers take the handle as a parameter
	 * instead.
	 */
	private static SQLiteDatabase db;
	/**
	 * Compiled against the handle open at construction. It binds, in order: thread id, nickname,
	 * type ordinal string, initial newmsgcount and at_state.
	 */
	private SQLiteStatement threadInsertStatement;
	/**
	 * Adds one to newmsgcount for the bound thread id. It is used when a new unread message lands
	 * in a thread that already exists.
	 */
	private SQLiteStatement threadUpdateStatement;
	/**
	 * Sets at_state (parameter 1) for the thread id (parameter 2). insertThread binds 1 when the
	 * current user appears in a message's at-list.
	 */
	private SQLiteStatement threadUpdateAtSatateStatement;
	/**
	 * The current user's id. It names the database file, is compared with at-list entries in
	 * insertThread, and is passed to cursor2Message to fill empty from/to fields.
	 */
	private String mUsername;
	private Context mContext;

	/**
	 * Constructing the helper opens (and if needed creates or upgrades) the database immediately.
	 * Failure to open propagates out of the constructor.
	 */
	public IMDataDBHelper(Context context, String username) {
		super(context, DATABASE_NAME_STRING + username, null, DATABASE_VERSION_INT);
		// The SQLCipher native libraries must be loaded before any database call, so this precedes
		// getWritableDatabase.
		SQLiteDatabase.loadLibs(context);
		// mUsername and mContext must be set before getWritableDatabase below, because that method
		// builds the file path from them.
		mUsername = username;
		mContext = context;
		db = getWritableDatabase();
		// Statements are compiled once here and rebound on each use. This relies on the thread
		// table already existing, which onCreate or the upgrade steps guarantee.
		threadInsertStatement = db.compileStatement("insert into " + IM_THREAD_TABLE_NAME_STRING + "(" + IM_THREAD_ID_STRING + "," + IM_THREAD_NICKNAME_STRING + "," + IM_THREAD_TYPE + "," + IM_THREAD_NEWMSGCOUNT + "," + IM_THREAD_AT_STATE + ") VALUES(?,?,?,?,?)");
		threadUpdateStatement = db.compileStatement("update " + IM_THREAD_TABLE_NAME_STRING + " set " + IM_THREAD_NEWMSGCOUNT + "=" + IM_THREAD_NEWMSGCOUNT + "+1 where " + IM_THREAD_ID_STRING + "=?");
		threadUpdateAtSatateStatement = db.compileStatement("update " + IM_THREAD_TABLE_NAME_STRING + " set " + IM_THREAD_AT_STATE + "=? where " + IM_THREAD_ID_STRING + "=?");
	}

	/**
	 * Creates only the thread, group and p2p tables. Message tables and the group-prop table
	 * appear lazily through createTableBeforInsert and createGroupPropTable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db, "Create TABLE IF NOT EXISTS " + IM_THREAD_TABLE_NAME_STRING + " (" + IM_THREAD_KEY_ID + " INTEGER primary key autoincrement, " + IM_THREAD_ID_STRING + " text, " + IM_THREAD_NICKNAME_STRING + " text," + IM_THREAD_TYPE + " text," + IM_THREAD_NEWMSGCOUNT + " int," + IM_THREAD_AT_STATE + " int)");
		// The save, push and tone columns default to '1' and top defaults to '0'. Because
		// getContactGroup filters on save = '1', a freshly inserted group counts as a contact
		// group until that column is changed.
		execSQL(db, "Create TABLE IF NOT EXISTS " + IM_GROUP_TABLE_NAME_STRING + " (" + IM_GROUP_KEY_ID + " INTEGER primary key autoincrement, " + IM_GROUP_ID + " text, " + IM_GROUP_NAME + " text, " + IM_GROUP_OWNER + " text, " + IM_GROUP_SAVETOCONTACT + " text default '1'," + IM_GROUP_PUSH + " text default '1'," + IM_GROUP_TONE + " text default '1'," + IM_GROUP_TOP + " text default '0'," + IM_GROUP_MEMBERS + " text," + IM_GROUP_THDAPPID + " text," + IM_GROUP_THDROOMID + " text," + IM_GROUP_DEPID + " text," + IM_GROUP_WSPACEURL + " text," + IM_GROUP_MSPACEURL + " text," + IM_GROUP_ROOMTYPE + " text," + IM_GROUP_BIZTYPE + " text," + IM_GROUP_BIZCODE + " text," + IM_GROUP_WspaceUrl + " text," + IM_GROUP_MspaceUrl + " text)");
		execSQL(db, "Create TABLE IF NOT EXISTS " + IM_P2P_TABLE_NAME_STRING + " (" + IM_P2P_KEY_ID + " INTEGER primary key autoincrement, " + IM_P2P_ID + " text, " + IM_P2P_PUSH + " text default '1'," + IM_P2P_TONE + " text default '1'," + IM_P2P_TOP + " text default '0')");
	}

	/**
	 * Every block is an independent "oldVersion < N" check, so an old install runs all later
	 * blocks in ascending order. Most statements go through execSQL, which logs and swallows
	 * failures such as "duplicate column". A step that meets an already-present column therefore
	 * does not stop the rest of the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Cursor cursor = null;
		// Creates the group table with its earliest schema. The save, push, tone and top columns
		// are added by the following version-4 block, so these two blocks must stay in this order.
		if (oldVersion < 3) {
			execSQL(db, "Create TABLE IF NOT EXISTS " + IM_GROUP_TABLE_NAME_STRING + " (" + IM_GROUP_KEY_ID + " INTEGER primary key autoincrement, " + IM_GROUP_ID + " text, " + IM_GROUP_NAME + " text, " + IM_GROUP_OWNER + " text, " + IM_GROUP_MEMBERS + " text)");
			ArrayList<String> threadsIdList = new ArrayList<String>();
			try {
				// Thread ids are collected and the cursor closed before any ALTER runs. This keeps
				// the read of the thread table from overlapping the schema changes.
				cursor = db.rawQuery("SELECT * FROM " + IM_THREAD_TABLE_NAME_STRING, null);
				if (cursor.moveToFirst()) {
					do {
						String threadId = cursor.getString(cursor.getColumnIndex(IM_THREAD_ID_STRING));
						threadsIdList.add(threadId);
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				Log.error(t);
			} finally {
				closeCursor(cursor);
			}
			for (String threadId : threadsIdList) {
				try {
					// Message table names are always prefix plus this hex suffix of the thread
					// id's bytes (platform default charset). Any code that names a message table
					// must derive it in exactly this way.
					String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
					execSQL(db, "ALTER TABLE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ADD COLUMN " + MESSAGE_FROM_STRING + " text");
					execSQL(db, "ALTER TABLE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ADD COLUMN " + MESSAGE_TO_STRING + " text");
				} catch (Throwable t) {
					Log.error(t);
				}
			}
		}
		// These ALTERs use the same defaults as onCreate, so upgraded and new installs read the
		// same values for old rows.
		if (oldVersion < 4) {
			execSQL(db, "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN " + IM_GROUP_SAVETOCONTACT + " text default '1'");
			execSQL(db, "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN " + IM_GROUP_PUSH + " text default '1'");
			execSQL(db, "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN " + IM_GROUP_TONE + " text default '1'");
			execSQL(db, "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN " + IM_GROUP_TOP + " text default '0'");
		}
		if (oldVersion < 6) {
			// 会话消息表新增snaptime字段
			ArrayList<String> threadsIdList = new ArrayList<String>();
			try {
				// The cursor field is reused after the version-3 block closed it. Each query
				// reassigns it and the finally closes it again.
				cursor = db.rawQuery("SELECT * FROM " + IM_THREAD_TABLE_NAME_STRING, null);
				if (cursor.moveToFirst()) {
					do {
						String threadId = cursor.getString(cursor.getColumnIndex(IM_THREAD_ID_STRING));
						threadsIdList.add(threadId);
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				Log.error(t);
			} finally {
				closeCursor(cursor);
			}
			for (String threadId : threadsIdList) {
				try {
					String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
					// The default '2' matches insertMessage and updateMessage, which store 2
					// whenever a message's snapTime is 0.
					execSQL(db, "ALTER TABLE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ADD COLUMN " + MESSAGE_SNAP_TIME + " text default '2'");
				} catch (Throwable t) {
					Log.error(t);
				}
			}

			// 群消息表新增snaptime字段
			ArrayList<String> groupIdList = new ArrayList<String>();
			try {
				// Group ids also name message tables, so the same hashed-suffix scheme applies to
				// every group's table.
				cursor = db.rawQuery("SELECT * FROM " + IM_GROUP_TABLE_NAME_STRING, null);
				if (cursor.moveToFirst()) {
					do {
						String groupId = cursor.getString(cursor.getColumnIndex(IM_GROUP_ID));
						groupIdList.add(groupId);
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				Log.error(t);
			} finally {
				closeCursor(cursor);
			}
			for (String groupId : groupIdList) {
				try {
					String uniqGroupId = MD5.bytes2hex(MD5.md5(groupId.getBytes()));
					execSQL(db, "ALTER TABLE " + MESSAGE_TABLE_NAME_STRING + uniqGroupId + " ADD COLUMN " + MESSAGE_SNAP_TIME + " text default '2'");
				} catch (Throwable t) {
					Log.error(t);
				}
			}
		}

		if (oldVersion < 7) {
			// Same statement as in onCreate, so a file upgraded from before version 7 ends with an
			// identical p2p table.
			execSQL(db, "Create TABLE IF NOT EXISTS " + IM_P2P_TABLE_NAME_STRING + " (" + IM_P2P_KEY_ID + " INTEGER primary key autoincrement, " + IM_P2P_ID + " text, " + IM_P2P_PUSH + " text default '1'," + IM_P2P_TONE + " text default '1'," + IM_P2P_TOP + " text default '0')");
		}
		// 新增视频多媒体通信
		if (oldVersion < 17) {
			// addMessageColumn only alters message tables whose stored CREATE text lacks each
			// name. Tables created later by createTableBeforInsert already contain these columns.
			String[] columns = new String[] { MESSAGE_VIDEO_NAME_STRING, 
											  MESSAGE_VIDEO_PATH_STRING, 
											  MESSAGE_VIDEO_ID_STRING, 
											  MESSAGE_VIDEO_SIZE_LONG };
			String[] columnsType = new String[] { "text", 
												  "text", 
												  "text", 
												  "int" };
			addMessageColumn(db, columns, columnsType);
		}
		if(oldVersion < 24){	
 			// Older thread rows get NULL here. queryThread and queryAllThreads then fall back to
 			// inferring the type from the group table or a comma in the id.
 			execSQL(db, "alter table " + IM_THREAD_TABLE_NAME_STRING + " add column " + IM_THREAD_TYPE + " text");
 			//GroupTable
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_THDAPPID + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_THDROOMID + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_DEPID + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_WSPACEURL + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_MSPACEURL + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_ROOMTYPE + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_BIZTYPE + " text");
 			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_BIZCODE + " text");
 			//MessageTable
 			String[] columns = new String[] { 	MESSAGE_NEW_MSG_FLAG, 
												MESSAGE_READ_IDS,
												MESSAGE_NOREAD_COUNT};
 			// newmsgflag defaults to '0', so messages that existed before the upgrade count as
 			// already viewed.
 			String[] columnsType = new String[] { 	"text default '0'", 
													"text",
													"text"};
 			addMessageColumn(db, columns, columnsType);	

 			// This runs after the roomtype ALTER above because getContactGroup selects roomtype.
 			// Without that column its query fails and returns an empty list, and nothing would be
 			// marked read.
 			onUpgrade15(db);
 			
			// createMsgIdx builds a non-unique IDX1 on packetid. addUniqueIdx below drops and
			// rebuilds it as unique, so the two calls must stay in this order.
			createMsgIdx(db);
			
			boolean addNewMsgCountColumn = false;
			String[] tColumns = new String[] { 	IM_THREAD_NEWMSGCOUNT};
 			String[] tColumnsType = new String[] { 	"int"};
 			// True only if newmsgcount was missing from the thread table's CREATE text. It decides
 			// whether the counts are backfilled at the end of this block.
 			addNewMsgCountColumn = addThreadColumn(db, tColumns, tColumnsType);	
			
 			String[] appColumns = new String[] { 	MESSAGE_URGE_STATUS_INT};
 			String[] appColumnsType = new String[] { 	"int default 0"};
 			addMessageColumn(db, appColumns, appColumnsType);
			
			// Deduplicates thread, message and group rows before building unique indexes. A CREATE
			// UNIQUE INDEX over duplicate keys would fail.
			addUniqueIdx(db);
			
			String[] appColumns2 = new String[] { 	MESSAGE_AT_LST};
 			String[] appColumnsType2 = new String[] { 	"text"};
 			addMessageColumn(db, appColumns2, appColumnsType2);
 			
 			String[] appColumns3 = new String[] { 	IM_THREAD_AT_STATE};
 			String[] appColumnsType3 = new String[] { 	"int"};
 			addThreadColumn(db, appColumns3, appColumnsType3);
 			
 			// The backfill runs last so that newmsgflag, sourcetype and threadtype already exist
 			// for qryNewMsgCount and queryAllThreads(db). For example, a thread with three
 			// received rows whose flag is '1' gets newmsgcount 3.
 			if(addNewMsgCountColumn){
 				// Uses the handle passed to onUpgrade, because the static db field is only
 				// assigned after getWritableDatabase returns to the constructor.
 				List<SIXmppThreadInfo> threads = queryAllThreads(db);
 	 			if(threads != null && threads.size() > 0){
 	 				for (SIXmppThreadInfo siXmppThreadInfo : threads) {
						int msgCount = qryNewMsgCount(db, siXmppThreadInfo.username);
						updNewMsgCount(db, siXmppThreadInfo.username, msgCount);
					}
 	 			}
 			}
		}
		
		if(oldVersion < 25){
			// These wspaceUrl/mspaceUrl columns are separate from the wspace_url/mspace_url
			// columns added in the version-24 block.
			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_WspaceUrl + " text");
			execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_MspaceUrl + " text");
		}
	}
	
	/*
	 * 将通讯录群的消息表中已发送的消息状态置为已读
	 */
	private void onUpgrade15(SQLiteDatabase db) {
		// Only tables whose name equals prefix plus the hashed id of a contact group (save = '1')
		// are touched. In those, every sent message not yet marked read is set to STATUS_READED;
		// received rows are left alone.
		Cursor cursor = null;
		try{
			List<SIXmppGroupInfo > groupinfo = getContactGroup(db);
			// With no contact groups there is nothing to match, so the sqlite_master scan is
			// skipped entirely.
			if(groupinfo== null || groupinfo.size() == 0)
				return;
			
			// Lists all message tables once. Each table name is then compared with every contact
			// group's derived name, so the cost is tables times groups.
			cursor = db.rawQuery("select * from sqlite_master WHERE type='table' and tbl_name like 'm_%'", null);	
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));	
					
						for (SIXmppGroupInfo temp : groupinfo) {
							String groupId = MD5.bytes2hex(MD5.md5(temp.groupid.getBytes()));
							if (tableName.equals(MESSAGE_TABLE_NAME_STRING + groupId)) {
								String sql = "UPDATE " + tableName + " SET " + MESSAGE_SEND_STATUS_INT + "="
										+ SendStatus.STATUS_READED.ordinal() + " WHERE "
										+ MESSAGE_SOURCE_TYPE_INT + "=" + SourceType.SEND_MESSAGE.ordinal() + " AND " + MESSAGE_SEND_STATUS_INT
										+ "<>" + SendStatus.STATUS_READED.ordinal();
								db.execSQL(sql);
								// Table names are unique, so once one group matches, the remaining
								// groups cannot match this table.
								break;
							}
						}
				} while (cursor.moveToNext());
			}
	 	} catch (Throwable e) {
	 		Log.error(e);
	 	}finally {
	 		closeCursor(cursor);
	 	}
	}
	
	/*
	 * 建立消息表的索引 IDX1:packetid,IDX2:sendstatus，IDX3:time
	 */
	private void createMsgIdx(SQLiteDatabase db){
		// Every existing message table gets the three indexes. IF NOT EXISTS makes re-running
		// harmless, and a failure on any table aborts the loop for the tables after it.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master WHERE type='table' and tbl_name like 'm_%'", null);	
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));			
					db.execSQL("CREATE INDEX IF NOT EXISTS IDX1_" + tableName + " ON " + tableName + " (packetid)");
					db.execSQL("CREATE INDEX IF NOT EXISTS IDX2_" + tableName + " ON " + tableName + " (sendstatus)");
					db.execSQL("CREATE INDEX IF NOT EXISTS IDX3_" + tableName + " ON " + tableName + " (time)");
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.error(e);
		} finally {
			closeCursor(cursor);
		}
	}
	
	
	/*
	 * 表的唯一性约束
	 */
	private void addUniqueIdx(SQLiteDatabase db){
		// Keeps the row with the smallest _id for each onconid. For example, rows _id 3 and _id 7
		// with the same onconid leave only _id 3, which lets the unique index below be built.
		execSQL(db, "delete from " + IM_THREAD_TABLE_NAME_STRING + " where _id not in (select min(_id) from " + IM_THREAD_TABLE_NAME_STRING + " group by " + IM_THREAD_ID_STRING + ")");
		execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS IDX1_" + IM_THREAD_TABLE_NAME_STRING + " ON " + IM_THREAD_TABLE_NAME_STRING + "(" + IM_THREAD_ID_STRING + ")");
			
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master WHERE type='table' and tbl_name like 'm_%'", null);	
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));			
					// Keeps the first stored row per packetid. Rows with a NULL packetid form a
					// single group under GROUP BY, so only the lowest of those survives.
					String delIdx = "delete from " + tableName + " where " + MESSAGE_KEY_ID + " not in (select min(" + MESSAGE_KEY_ID + ") from " + tableName + " group by " + MESSAGE_PACKET_ID_STRING + ")";
					execSQL(db, delIdx);
					// The dedicated drop is needed because createMsgIdx may already have made a
					// non-unique IDX1, and IF NOT EXISTS would otherwise keep it.
					execSQL(db, "DROP INDEX IF EXISTS IDX1_" + tableName);
					execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS IDX1_" + tableName + " ON " + tableName + " ("+ MESSAGE_PACKET_ID_STRING +")");
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.error(e);
		} finally {
			closeCursor(cursor);
		}
		
		// The group table gets the same treatment: duplicates by group id are removed before the
		// unique index replaces any older IDX1.
		execSQL(db, "delete from " + IM_GROUP_TABLE_NAME_STRING + " where _id not in (select min(_id) from " + IM_GROUP_TABLE_NAME_STRING + " group by " + IM_GROUP_ID + ")");
		execSQL(db, "DROP INDEX IF EXISTS IDX1_" + IM_GROUP_TABLE_NAME_STRING);
		execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS IDX1_" + IM_GROUP_TABLE_NAME_STRING + " ON " + IM_GROUP_TABLE_NAME_STRING + " (" + IM_GROUP_ID + ")");
		
	}
	
	/**
	 * Works in two passes. First it reads each message table's stored CREATE text and records, per
	 * column, the tables whose text does not contain the name (a case-insensitive substring test).
	 * Then, after the cursor is closed, it ALTERs those tables. A name embedded in a longer column
	 * name counts as present. Once a column has been added, the stored text includes it, so a
	 * repeat call skips it.
	 */
	private void addMessageColumn(SQLiteDatabase db, String[] columns, String[] columnstype){
		HashMap<String, ArrayList<String>> allColums = new HashMap<String, ArrayList<String>>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master WHERE type='table' and tbl_name like 'm_%'", null);	
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));
					String sql = cursor.getString(cursor.getColumnIndex("sql"));		
					for (String column : columns) {
						if(sql.toLowerCase().indexOf(column.toLowerCase()) < 0){
							ArrayList<String> tblNames = allColums.get(column);
							if (tblNames == null){
								tblNames = new ArrayList<String>();
								allColums.put(column, tblNames);
							}
							tblNames.add(tableName);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.error(e);
		} finally {
			closeCursor(cursor);
		}
		// columnstype is read by the same index as columns, so both arrays must have equal length
		// and matching order.
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			ArrayList<String> tblNames = allColums.get(column);
			if (tblNames != null){
				for (String tblName : tblNames) {
					execSQL(db, "ALTER TABLE " + tblName + " ADD COLUMN " + column + " " + columnstype[i]);
				}
			}
		}
	}
	
	/**
	 * Same two-pass scheme as addMessageColumn, limited to the thread table. The pattern has no
	 * '%', so it matches only names of that exact length whose other characters match; '_' still
	 * matches any one character.
	 */
	private boolean addThreadColumn(SQLiteDatabase db, String[] columns, String[] columnstype){
		HashMap<String, ArrayList<String>> allColums = new HashMap<String, ArrayList<String>>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master WHERE type='table' and tbl_name like 'oncon_im_thread'", null);	
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));
					String sql = cursor.getString(cursor.getColumnIndex("sql"));		
					for (String column : columns) {
						if(sql.toLowerCase().indexOf(column.toLowerCase()) < 0){
							ArrayList<String> tblNames = allColums.get(column);
							if (tblNames == null){
								tblNames = new ArrayList<String>();
								allColums.put(column, tblNames);
							}
							tblNames.add(tableName);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.error(e);
		} finally {
			closeCursor(cursor);
		}
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			ArrayList<String> tblNames = allColums.get(column);
			if (tblNames != null){
				for (String tblName : tblNames) {
					execSQL(db, "ALTER TABLE " + tblName + " ADD COLUMN " + column + " " + columnstype[i]);
				}
			}
		}
		// True when at least one requested column was missing and an ALTER was attempted, even if
		// that ALTER then failed and was logged.
		return allColums.size() > 0;
	}
	
	
	
	/**
	 * Swallows every failure after logging it. Callers cannot tell whether a statement ran, which
	 * is why upgrade steps can repeat ALTERs safely.
	 */
	private void execSQL(SQLiteDatabase db, String sql){
		try{
			db.execSQL(sql);
		}catch(Throwable e){
			Log.error(e);
		}
	}

	/**
	 * Takes the hashed suffix without the "m_" prefix. IF NOT EXISTS makes this a no-op for an
	 * existing table, so older tables keep their old column set; handleMessageThrowable and
	 * cursor2MessageClicked add the clicked column when it is missing.
	 */
	public void createTableBeforInsert(SQLiteDatabase db, String uniqThreadId) {
		try {
			execSQL(
					db,
					new StringBuffer("CREATE TABLE IF NOT EXISTS ")
							.append(MESSAGE_TABLE_NAME_STRING)
							.append(uniqThreadId)
							.append(" (")
							.append(MESSAGE_KEY_ID)
							.append(" INTEGER primary key autoincrement, ")
							.append(MESSAGE_PACKET_ID_STRING)
							.append(" text, ")
							.append(MESSAGE_FROM_STRING)
							.append(" text, ")
							.append(MESSAGE_TO_STRING)
							.append(" text, ")
							.append(MESSAGE_CONTENT_TYPE_INT)
							.append(" int, ")
							.append(MESSAGE_TIME_LONG)
							.append(" int, ")
							.append(MESSAGE_TEXT_CONTENT_STRING)
							.append(" text, ")
							.append(MESSAGE_IMAGE_NAME_STRING)
							.append(" text, ")
							.append(MESSAGE_AUDIO_NAME_STRING)
							.append(" text, ")
							.append(MESSAGE_VIDEO_NAME_STRING)
							.append(" text, ")
							.append(MESSAGE_IMAGE_PATH_STRING)
							.append(" text, ")
							.append(MESSAGE_THUMBNAIL_PATH_STRING)
							.append(" text, ")
							.append(MESSAGE_AUDIO_PATH_STRING)
							.append(" text, ")
							.append(MESSAGE_VIDEO_PATH_STRING)
							.append(" text, ")
							.append(MESSAGE_IMAGE_ID_STRING)
							.append(" text, ")
							.append(MESSAGE_THUMBNAIL_ID_STRING)
							.append(" text, ")
							.append(MESSAGE_AUDIO_ID_STRING)
							.append(" text, ")
							.append(MESSAGE_VIDEO_ID_STRING)
							.append(" text, ")
							.append(MESSAGE_IMAGE_SIZE_LONG)
							.append(" int, ")
							.append(MESSAGE_AUDIO_SIZE_LONG)
							.append(" int, ")
							.append(MESSAGE_VIDEO_SIZE_LONG)
							.append(" int, ")
							.append(MESSAGE_SOURCE_TYPE_INT)
							.append(" int, ")
							.append(MESSAGE_SEND_STATUS_INT)
							.append(" int, ")
							.append(MESSAGE_DEVICE_INT)
							.append(" int,")
							.append(MESSAGE_SNAP_TIME)
							.append(" text default '2', ")
							.append(MESSAGE_NEW_MSG_FLAG)
							.append(" text default '0',")
							.append(MESSAGE_READ_IDS)
							.append(" text, ")
							.append(MESSAGE_NOREAD_COUNT)
							.append(" text,")
							.append(MESSAGE_URGE_STATUS_INT)
							.append(" int default 0,")
							.append(MESSAGE_AT_LST)
							.append(" text,")
							.append(MESSAGE_CLICKED)
							.append(MESSAGE_CLICKED_COLUMNTYPE)
							.append(")").toString());
			// Indexes created here are not unique, unlike IDX1 on tables processed by addUniqueIdx
			// during an upgrade. insertMessage therefore relies on its own packetid lookup to
			// avoid duplicates.
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX1_" + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ON " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " (packetid)");
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX2_" + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ON " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " (sendstatus)");
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX3_" + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ON " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " (time)");
		} catch (Throwable t) {
			Log.error(t);
		}
	}
    
    /**
     * Returns null when the packet is not stored. Otherwise, in one transaction, it blanks the
     * text and sets the type to TYPE_REPEAL. If the message was still counted as unread, it also
     * clears the flag and decrements the thread's newmsgcount so the count matches the flags. The
     * returned object carries the same changes.
     */
    public synchronized SIXmppMessage repealMessage(String threadId, String packetId){
    	SIXmppMessage msg = null;
    	try {
			// The lookup also creates the message table if missing, so the createTableBeforInsert
			// call below is a no-op on this path.
			msg = queryMessageOfThreadById(threadId, packetId, mUsername);
			if(msg == null) 
				return null;
			
			db.beginTransaction();
			
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			
			ContentValues values = new ContentValues();
			values.put(MESSAGE_TEXT_CONTENT_STRING, "");					// 内容为空
			values.put(MESSAGE_CONTENT_TYPE_INT, ContentType.TYPE_REPEAL.ordinal()); // 消息类型为撤回
			
			msg.textContent = "";
			msg.contentType = ContentType.TYPE_REPEAL;
			
			if("1".equals(msg.newMsgFlag)){									// 会话新消息未读为防止重复读，设置成为已读
				msg.newMsgFlag = "0";
				values.put(MESSAGE_NEW_MSG_FLAG, "0");
				// This decrement is tied to the flag check above. Running it unconditionally would
				// make newmsgcount drift below the number of rows still flagged '1'.
				db.execSQL("update " + IM_THREAD_TABLE_NAME_STRING + " set " + IM_THREAD_NEWMSGCOUNT + "=" + IM_THREAD_NEWMSGCOUNT + "-1 where " + IM_THREAD_ID_STRING + "=?", new String[]{threadId});
			}
			
			// Matches by packetid, so if several rows share the id (possible where IDX1 is not
			// unique), all of them are repealed.
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, MESSAGE_PACKET_ID_STRING + "=?", new String[]{packetId});
			
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			try {
				// The early return when msg is null reaches this finally without a transaction.
				// The resulting exception from endTransaction is swallowed here.
				db.endTransaction();
			} catch (Exception e) {
			}
		}
    	
    	return msg;
    }

	/**
	 * Returns true when the packetid is already stored or the insert commits, and false on insert
	 * failure or any thrown error. The message row, the audio clicked flag and the thread
	 * insert/update share one transaction on the shared handle, so a failed insert rolls back
	 * together with them.
	 */
	public synchronized boolean insertMessage(String threadId, String nickName, SIXmppMessage message, Type type) {
		String uniqThreadId = "";
		try {
			SIXmppMessage dbMsg = queryMessageOfThreadById(threadId, message.id, mUsername);
			if(dbMsg!=null)
				return true;
			// Checked before the transaction so insertThread knows whether to insert a new thread
			// row or update the counters of an existing one.
			boolean insertThread = isThreadExists(threadId);
			db.beginTransaction();
			String hashedThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			// Unlike most methods, this variable holds the full table name with prefix, because
			// handleMessageThrowable passes it straight to ALTER TABLE.
			uniqThreadId = MESSAGE_TABLE_NAME_STRING + hashedThreadId;
			createTableBeforInsert(db, hashedThreadId);
			ContentValues values = new ContentValues();
			if (message.id != null) {
				values.put(MESSAGE_PACKET_ID_STRING, message.id);
			}
			if (message.from != null) {
				values.put(MESSAGE_FROM_STRING, message.from);
			}
			if (message.to != null) {
				values.put(MESSAGE_TO_STRING, message.to);
			}
			// Enums are stored by ordinal, and cursor2Message maps them back by position.
			// Reordering the constants of ContentType, SourceType, SendStatus, Device or
			// UrgeStatus changes what existing rows mean.
			values.put(MESSAGE_CONTENT_TYPE_INT, message.contentType.ordinal());
			values.put(MESSAGE_TIME_LONG, message.time);
			if (message.textContent != null) {
				values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
			}
			if (message.imageName != null) {
				values.put(MESSAGE_IMAGE_NAME_STRING, message.imageName);
			}
			if (message.audioName != null) {
				values.put(MESSAGE_AUDIO_NAME_STRING, message.audioName);
			}
			if (message.videoName != null) {
				values.put(MESSAGE_VIDEO_NAME_STRING, message.videoName);
			}
			if (message.imagePath != null) {
				values.put(MESSAGE_IMAGE_PATH_STRING, message.imagePath);
			}
			if (message.thumbnailPath != null) {
				values.put(MESSAGE_THUMBNAIL_PATH_STRING, message.thumbnailPath);
			}
			if (message.audioPath != null) {
				values.put(MESSAGE_AUDIO_PATH_STRING, message.audioPath);
			}
			if (message.videoPath != null) {
				values.put(MESSAGE_VIDEO_PATH_STRING, message.videoPath);
			}
			if (message.imageFileId != null) {
				values.put(MESSAGE_IMAGE_ID_STRING, message.imageFileId == null ? "" : message.imageFileId);
			}
			if (message.thumbnailFileId != null) {
				values.put(MESSAGE_THUMBNAIL_ID_STRING, message.thumbnailFileId == null ? "" : message.thumbnailFileId);
			}
			if (message.audioFileId != null) {
				values.put(MESSAGE_AUDIO_ID_STRING, message.audioFileId);
			}
			if (message.videoFileId != null) {
				values.put(MESSAGE_VIDEO_ID_STRING, message.videoFileId);
			}
			values.put(MESSAGE_IMAGE_SIZE_LONG, message.imageFileSize);
			values.put(MESSAGE_AUDIO_SIZE_LONG, message.audioFileSize);
			values.put(MESSAGE_VIDEO_SIZE_LONG, message.videoFileSize);
			values.put(MESSAGE_SOURCE_TYPE_INT, message.sourceType.ordinal());
			values.put(MESSAGE_SEND_STATUS_INT, message.status.ordinal());
			values.put(MESSAGE_DEVICE_INT, message.device.ordinal());
			// A snapTime of 0 is stored as "2", the same value as the column default. For example,
			// snapTime 0 is written as "2" and snapTime 5 as "5".
			values.put(MESSAGE_SNAP_TIME, String.valueOf(message.snapTime == 0 ? 2 : message.snapTime));
			// Written as given. A null flag becomes SQL NULL rather than the column default '0',
			// and then matches neither '1' nor '0' in the unread queries.
			values.put(MESSAGE_NEW_MSG_FLAG, message.newMsgFlag);
			values.put(MESSAGE_URGE_STATUS_INT, message.urgestatus.ordinal());
			// Joined with commas and no trailing comma, for example ["a","b"] becomes "a,b".
			// cursor2Message splits this back on commas.
			if(message.atList != null && message.atList.size() > 0){
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < message.atList.size(); i++) {
					if(i == (message.atList.size() - 1)){
						buffer.append(message.atList.get(i));
					}
					else{
						buffer.append(message.atList.get(i) + ",");
					}
				}
				values.put(MESSAGE_AT_LST, buffer.toString());
			}
			// Returning here leaves the transaction unmarked, so the finally block's
			// endTransaction rolls back the work done so far.
			if (db.insert(uniqThreadId, null, values) == -1) {
				return false;
			}
			
			//发送语音的时候消息自己的点击状态为未听
			if(SIXmppMessage.ContentType.TYPE_AUDIO == message.contentType){
				// Runs on the same shared handle and so inside this transaction. A newly inserted
				// audio message starts with clicked "1".
				updateMessageUnClicked(threadId, message.id);
			}
			
			// insertThread catches its own errors, so a failure updating the thread row does not
			// stop the message from committing.
			insertThread(insertThread, threadId, nickName, message, type);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.error(t);
			handleMessageThrowable(t, uniqThreadId);
			return false;
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * For an existing thread it increments newmsgcount when the message's flag is "1". It sets
	 * at_state to 1 when the current user is in the at-list and returns after the at-list check;
	 * nickname and type are never changed here. For a new thread it inserts one row whose initial
	 * count is 1 or 0 and whose at_state is 1 or 0, from the same two tests.
	 */
	private void insertThread(boolean exists, String threadId, String nickName, SIXmppMessage message, Type type){
		try {
			if(exists){
				if ("1".equals(message.newMsgFlag)) {
					// The shared compiled statements are rebound on every call, so concurrent
					// callers on the same instance must not interleave here.
					threadUpdateStatement.bindString(1, threadId);
					threadUpdateStatement.executeUpdateDelete();
				}

				if (message.atList != null && message.atList.size() > 0) {
					for (int i = 0; i < message.atList.size(); i++) {
						if(message.atList.get(i).equals(mUsername)){
							threadUpdateAtSatateStatement.bindLong(1, 1);
							threadUpdateAtSatateStatement.bindString(2, threadId);
							threadUpdateAtSatateStatement.executeUpdateDelete();
							return;
						}
					}
					return;
				}
			}
			else{
                threadInsertStatement.bindString(1, threadId);
                // TextUtils.isEmpty treats null and "" alike, so a thread with no nickname shows
                // its own id as the nickname.
                threadInsertStatement.bindString(2, TextUtils.isEmpty(nickName) ? threadId : nickName);
                // Type is stored as its ordinal text, for example "0", and an absent type as "",
                // which the readers resolve by inference.
                threadInsertStatement.bindString(3, (null == type) ? "" : "" + type.ordinal());
                threadInsertStatement.bindLong(4, !"1".equals(message.newMsgFlag) ? 0 : 1);
                threadInsertStatement.bindLong(5, (message.atList != null && message.atList.contains(mUsername)) ? 1 : 0);
                threadInsertStatement.executeInsert();				
			}
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Any query error reads as "not existing", which sends insertMessage down the insert branch of
	 * insertThread.
	 */
	private boolean isThreadExists(String threadId){
		boolean exists = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + IM_THREAD_ID_STRING + " FROM "
					+ IM_THREAD_TABLE_NAME_STRING + " WHERE "
					+ IM_THREAD_ID_STRING + "=?", new String[] {threadId});
			if (cursor.getCount() > 0) {
				exists = true;
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}	
		return exists;
	}

	/**
	 * A null type is stored as "", which makes queryThread and queryAllThreads infer the type. A
	 * null nickname is written as NULL.
	 */
	public void updateThread(String threadId, String nickName,
			Type type) {
		try {
			String whereArgs[] = { threadId };
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NICKNAME_STRING, nickName);
			if (null == type) {
				values.put(IM_THREAD_TYPE, "");
			} else {
				values.put(IM_THREAD_TYPE, "" + type.ordinal());
			}
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + " = ?", whereArgs);
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Writes the given value as is. The value 1 matches what insertThread sets when the user is
	 * mentioned.
	 */
	public void updateThreadAtStatus(String threadId, int atStatus) {
		try {
			String whereArgs[] = { threadId };
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_AT_STATE, atStatus);
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + " = ?", whereArgs);
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	/**
	 * Overwrites the row with the same packetid. String fields that are null are skipped and keep
	 * their stored values, while enum and numeric fields are always written. newmsgflag, read_ids,
	 * noread_count, at_list and clicked are never touched. The table is not created here, so an
	 * unknown thread only logs an error.
	 */
	public synchronized void updateMessage(String threadId,
			SIXmppMessage message) {
		try {
			String whereArgs[] = { message.id };
			ContentValues values = new ContentValues();
			if (message.id != null) {
				values.put(MESSAGE_PACKET_ID_STRING, message.id);
			}
			if (message.from != null) {
				values.put(MESSAGE_FROM_STRING, message.from);
			}
			if (message.to != null) {
				values.put(MESSAGE_TO_STRING, message.to);
			}
			values.put(MESSAGE_CONTENT_TYPE_INT, message.contentType.ordinal());
			values.put(MESSAGE_TIME_LONG, message.time);
			if (message.textContent != null) {
				values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
			}
			if (message.imageName != null) {
				values.put(MESSAGE_IMAGE_NAME_STRING, message.imageName);
			}
			if (message.audioName != null) {
				values.put(MESSAGE_AUDIO_NAME_STRING, message.audioName);
			}
			if (message.videoName != null) {
				values.put(MESSAGE_VIDEO_NAME_STRING, message.videoName);
			}
			if (message.imagePath != null) {
				values.put(MESSAGE_IMAGE_PATH_STRING, message.imagePath);
			}
			if (message.thumbnailPath != null) {
				values.put(MESSAGE_THUMBNAIL_PATH_STRING, message.thumbnailPath);
			}
			if (message.audioPath != null) {
				values.put(MESSAGE_AUDIO_PATH_STRING, message.audioPath);
			}
			if (message.videoPath != null) {
				values.put(MESSAGE_VIDEO_PATH_STRING, message.videoPath);
			}
			if (message.imageFileId != null) {
				values.put(MESSAGE_IMAGE_ID_STRING, message.imageFileId == null ? "" : message.imageFileId);
			}
			if (message.thumbnailFileId != null) {
				values.put(MESSAGE_THUMBNAIL_ID_STRING, message.thumbnailFileId == null ? "" : message.thumbnailFileId);
			}
			if (message.audioFileId != null) {
				values.put(MESSAGE_AUDIO_ID_STRING, message.audioFileId);
			}
			if (message.videoFileId != null) {
				values.put(MESSAGE_VIDEO_ID_STRING, message.videoFileId);
			}
			values.put(MESSAGE_IMAGE_SIZE_LONG, message.imageFileSize);
			values.put(MESSAGE_AUDIO_SIZE_LONG, message.audioFileSize);
			values.put(MESSAGE_VIDEO_SIZE_LONG, message.videoFileSize);
			values.put(MESSAGE_SOURCE_TYPE_INT, message.sourceType.ordinal());
			values.put(MESSAGE_SEND_STATUS_INT, message.status.ordinal());
			values.put(MESSAGE_DEVICE_INT, message.device.ordinal());
			values.put(MESSAGE_SNAP_TIME, String.valueOf(message.snapTime == 0 ? 2 : message.snapTime));
			values.put(MESSAGE_URGE_STATUS_INT, message.urgestatus.ordinal());
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values,
					MESSAGE_PACKET_ID_STRING + " = ?", whereArgs);
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	/**
	 * Only a row still in STATUS_DRAFT becomes STATUS_ERROR, so a message that already progressed
	 * further keeps its status.
	 */
	public void updateMessageStatusError(String threadId, String packetId) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_SEND_STATUS_INT + "="
					+ SendStatus.STATUS_ERROR.ordinal() + " WHERE " + MESSAGE_PACKET_ID_STRING + "=?"
					+ " AND " + MESSAGE_SEND_STATUS_INT + "=" + SendStatus.STATUS_DRAFT.ordinal();
			db.execSQL(sql, new Object[]{packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Never downgrades: a row already ARRIVED or READED stays as it is when a late sent
	 * acknowledgement comes in.
	 */
	public void updateMessageStatusSended(String threadId, String packetId) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_SEND_STATUS_INT
					+ "=" + SendStatus.STATUS_SENT.ordinal() + " WHERE " + MESSAGE_PACKET_ID_STRING
					+ "=? AND " + MESSAGE_SEND_STATUS_INT + "<>"
					+ SendStatus.STATUS_ARRIVED.ordinal() + " AND " + MESSAGE_SEND_STATUS_INT + "<>"
					+ SendStatus.STATUS_READED.ordinal();
			db.execSQL(sql, new Object[]{packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Upgrades any status except READED to ARRIVED, including rows still in DRAFT or ERROR.
	 */
	public void updateMessageStatusArrived(String threadId, String packetId) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_SEND_STATUS_INT + "="
					+ SendStatus.STATUS_ARRIVED.ordinal() + " WHERE " + MESSAGE_PACKET_ID_STRING + "=?"
					+ " AND " + MESSAGE_SEND_STATUS_INT + "<>" + SendStatus.STATUS_READED.ordinal();
			db.execSQL(sql, new Object[]{packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Uses the read packet's time as a cut-off. All sent messages in SENT or ARRIVED with time at
	 * or before it become READED. For example, if the packet's time is 1000, own messages at 900
	 * and 1000 become read and one at 1100 does not. A missing packet or a time of 0 changes
	 * nothing.
	 */
	public void updateMessageStatusReaded(String threadId, String packetId) {
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			cursor = db.rawQuery("select " + MESSAGE_TIME_LONG + " from " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " where " + MESSAGE_PACKET_ID_STRING + " = ?", new String[]{packetId});
			long timeLong = 0;
			if(cursor != null && cursor.moveToFirst()){
				timeLong = cursor.getLong(0);
			}
			if(timeLong == 0){
				return;
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, 
					"("+MESSAGE_SEND_STATUS_INT + " = ? or "+MESSAGE_SEND_STATUS_INT + " = ?) and "+MESSAGE_TIME_LONG +" <= ? and "+MESSAGE_SOURCE_TYPE_INT + " = ?", new String[]{SendStatus.STATUS_SENT.ordinal()+ "", SendStatus.STATUS_ARRIVED.ordinal() + "", timeLong + "", SourceType.SEND_MESSAGE.ordinal() +""});
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Sets the stored flag to '1' and then runs the existing-thread branch of insertThread. That
	 * branch bumps newmsgcount only if message.newMsgFlag in memory is "1", so the caller's object
	 * must carry that flag for the count to follow.
	 */
	public void updateMessageStatusUnReaded(String threadId, SIXmppMessage message, SIXmppThreadInfo.Type type) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_NEW_MSG_FLAG + "= '1' WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[]{message.id});
			insertThread(true, threadId, threadId, message, type);
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	/**
	 * The new time shifts where this message sorts in the time-ordered queries.
	 */
	public void updateMessageSendTime(String threadId, String packetId, long time) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			ContentValues values = new ContentValues();
			values.put(MESSAGE_TIME_LONG, time);
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, MESSAGE_PACKET_ID_STRING + "=?", new String[]{packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	/**
	 * Each path setter targets rows by packetid in the hashed table and does not create the table.
	 * An unknown thread only logs the error.
	 */
	public void updateMessageThumbnailPath(String threadId, String packetId,
			String thumbnailPath) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_THUMBNAIL_PATH_STRING + "=?"
					+ " WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[]{thumbnailPath, packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	public void updateMessageImagePath(String threadId, String packetId,
			String imagePath) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_IMAGE_PATH_STRING + "=?"
					+ " WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[]{imagePath, packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	public void updateMessageAudioPath(String threadId, String packetId,
			String audioPath) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_AUDIO_PATH_STRING + "=?"
					+ " WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[]{audioPath, packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Stores the text as given, with no substitution for 0, unlike insertMessage and
	 * updateMessage.
	 */
	public void updateMessageSnaptime(String threadId, String packetId,
			String snaptime) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " SET " + MESSAGE_SNAP_TIME + "=?"
					+ " WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[]{snaptime, packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	/**
	 * Always stores the raw readids text. When it parses as JSON with a non-null "noreadlist"
	 * array, the array length is stored as text and a length of 0 also sets STATUS_READED. For
	 * example, {"noreadlist":["a","b"]} stores "2". Invalid JSON throws before the update, so
	 * nothing is written.
	 */
	public synchronized void updateMessageReadids(String threadId, String packetId, String readids){
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			ContentValues values = new ContentValues();
			values.put(MESSAGE_READ_IDS, readids);
			
			if(!TextUtils.isEmpty(readids)){
				JSONObject jobj = new JSONObject(readids);
				if (jobj.has("noreadlist") && !jobj.isNull("noreadlist")) {
					values.put(MESSAGE_NOREAD_COUNT, jobj.getJSONArray("noreadlist").length() + "");
					if (jobj.getJSONArray("noreadlist").length() == 0) {
						values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
					}
				}
			}
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, MESSAGE_PACKET_ID_STRING + "=?", new String[]{packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	/**
	 * 功能：单聊/群聊 根据消息id查询单条消息
	 * @param threadId			单聊/群聊线程id
	 * @param packetId			消息id
	 * @param username			自己的id
	 * @return 
	 */
	public SIXmppMessage queryMessageOfThreadById(String threadId, String packetId, String username) {
		// The table is created first, so a lookup on a brand-new thread returns null instead of
		// failing, and leaves an empty message table behind.
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " where " + MESSAGE_PACKET_ID_STRING + "=?", new String[]{packetId});
			if (cursor != null && cursor.moveToFirst()) {
				return cursor2Message(threadId, cursor, username);
			}
		} catch (Throwable t) {
		} finally {
			closeCursor(cursor);
		}
		// Errors are caught without logging, so a failed query looks the same as a missing
		// message.
		return null;
	}
	/**
	 * 功能：单聊/群聊 查询最新一条消息
	 * @param threadId			单聊/群聊线程id
	 * @param username			自己的id
	 * @return 
	 */
	public SIXmppMessage getLatestMsgById(String threadId, String username) {
		SIXmppMessage msg = null;
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			// Ties on time are broken by the larger _id, so of two messages with the same time the
			// later insert is returned. This query does not create the table, so an unknown thread
			// logs an error and returns null.
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
					+ uniqThreadId + " order by " + MESSAGE_TIME_LONG + " desc, _id desc limit 1"
					, null);
			if (cursor != null && cursor.moveToFirst()) {
				msg = cursor2Message(threadId, cursor, username);
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return msg;
	}
	
	/**
	 * 功能：单聊/群聊 消息计数
	 * @param threadId			单聊/群聊线程id
	 * @return 
	 */
	public synchronized int queryMsgCount(String threadId){
		int nRet = 0;
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			// Counts by fetching every _id and taking the cursor size, so the cost grows with the
			// thread's history.
			cursor = db.rawQuery("SELECT "+MESSAGE_KEY_ID+" FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId, null);
			if(cursor != null){
				nRet = cursor.getCount();
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return nRet;
	}
	/**
	 * 功能：单聊/群聊 加载某页消息
	 * @param threadId			单聊/群聊线程id
	 * @param username			自己的id
	 * @param size 				返回的记录集大小
	 * @return 
	 */
	public synchronized ArrayList<SIXmppMessage> queryMsgByPage(String threadId, String username, int size) {
		ArrayList<SIXmppMessage> list = null;
		Cursor cursor = null;
		try {
			list = new ArrayList<SIXmppMessage>();
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			// Without ORDER BY, which size rows come back, and in what order, is whatever SQLite
			// yields for this table.
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
					+ uniqThreadId + " LIMIT " + size, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					list.add(cursor2Message(threadId, cursor, username));
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
			list = null;
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * 功能：单聊/群聊 加载某段位置下消息
	 * @param threadId			单聊/群聊线程id
	 * @param username			自己的id
	 * @param start 			起始位置，从0开始起步  
	 * @param size 				返回的记录集大小
	 * @return 
	 */
	public synchronized ArrayList<SIXmppMessage> queryMsgByLimit(String threadId, String username, int start, int size,  String order) {
		// Never returns null: on error the list holds whatever rows were mapped before the
		// failure.
		ArrayList<SIXmppMessage> msgActList = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			// order is inserted as SQL text and applies to both time and _id. For example, start
			// 20, size 10 and "desc" return the 21st to 30th newest messages.
			String sql = "SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " ORDER BY " + MESSAGE_TIME_LONG + " " + order +"," + MESSAGE_KEY_ID + " " + order + " "
					+ " LIMIT " + start + "," + size;
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					msgActList.add(cursor2Message(threadId, cursor, username));
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return msgActList;
	}

	/**
	 * 功能：单聊/群聊 加载最后pageSize条消息
	 * @param threadId			单聊/群聊线程id
	 * @param pageSize			查询的消息条数
	 * @param username			自己的id
	 * @return 
	 */
	public synchronized ArrayList<SIXmppMessage> queryAllMessageOfThread(
			String threadId, int pageSize, String username) {

		ArrayList<SIXmppMessage> list = null;
		Cursor cursor = null;
		try {
			list = new ArrayList<SIXmppMessage>();
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			// Rows are read in ascending time and walked back from the last. Inserting each at
			// index 0 keeps the result ascending: with times 1 to 5 and pageSize 3 the list is
			// [3,4,5]. Equal times have no _id tie-break here.
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
					+ uniqThreadId + " order by " + MESSAGE_TIME_LONG, null);
			if (cursor != null && cursor.moveToLast()) {
				int count = 0;
				do {
					if (count < pageSize) {
						list.add(0, cursor2Message(threadId, cursor, username));
						count++;
					} else {
						break;
					}
				} while (cursor.moveToPrevious());
			}
		} catch (Throwable t) {
			Log.error(t);
			list = null;
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	public synchronized ArrayList<SIXmppMessage> queryAllImageMsgOfThread(
				String threadId, String username) {
	
			ArrayList<SIXmppMessage> list = null;
			Cursor cursor = null;
			try {
				list = new ArrayList<SIXmppMessage>();
				String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
				// Returns all image messages, oldest first, since the backward walk with add(0)
				// restores ascending order. Returns null on error.
				cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
						+ uniqThreadId + " where " + MESSAGE_CONTENT_TYPE_INT + " = " + ContentType.TYPE_IMAGE.ordinal() + " order by " + MESSAGE_TIME_LONG, null);
				if (cursor != null && cursor.moveToLast()) {
					do {
						list.add(0, cursor2Message(threadId, cursor, username));
					} while (cursor.moveToPrevious());
				}
			} catch (Throwable t) {
				Log.error(t);
				list = null;
			} finally {
				closeCursor(cursor);
			}
			return list;
	}
	public synchronized ArrayList<SIXmppMessage> queryAllUnreadLuckyPacketMsgOfThread(
				String threadId, String username) {
	
			ArrayList<SIXmppMessage> list = null;
			Cursor cursor = null;
			try {
				list = new ArrayList<SIXmppMessage>();
				String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
				// The quoted ordinal still matches the int sourcetype column because SQLite
				// applies the column's numeric affinity to the text operand. The same holds for
				// the other quoted ordinals and string-bound arguments compared with int columns
				// in this class.
				cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
						+ uniqThreadId + " where " + MESSAGE_CONTENT_TYPE_INT + " = " + ContentType.TYPE_LUCKY_PACKET_SEND.ordinal()
						+ " and " +MESSAGE_NEW_MSG_FLAG + " = " + "'1' and " + MESSAGE_SOURCE_TYPE_INT + " = '"
						+ SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() + "' order by " + MESSAGE_TIME_LONG, null);
				if (cursor != null && cursor.moveToLast()) {
					do {
						list.add(0, cursor2Message(threadId, cursor, username));
					} while (cursor.moveToPrevious());
				}
			} catch (Throwable t) {
				Log.error(t);
				list = null;
			} finally {
				closeCursor(cursor);
			}
			return list;
	}

	/**
	 * 功能：根据会话线程id查询会话信息
	 * @param threadId			单聊/群聊线程id
	 * @return 
	 */
	public SIXmppThreadInfo queryThread(String threadId) {
		// Returns null when the thread is absent or on error. The stored type wins when it is a
		// GROUP, BATCH or P2P ordinal. Otherwise the thread is GROUP if the group table has this
		// id, BATCH if the id contains a comma (for example "a,b"), and P2P in every other case.
		SIXmppThreadInfo info = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer("SELECT ")
					.append(IM_THREAD_ID_STRING).append(", ")
					.append(IM_THREAD_NICKNAME_STRING).append(", ")
					.append(IM_THREAD_NEWMSGCOUNT).append(", ")
					.append(IM_THREAD_TYPE)
					.append(" FROM ").append(IM_THREAD_TABLE_NAME_STRING)
					.append(" WHERE ")
					.append(IM_THREAD_ID_STRING).append("=?");
			cursor = db.rawQuery(buffer.toString(), new String[]{threadId});
			if (cursor.moveToFirst()) {
				info = new SIXmppThreadInfo();
				info.username = cursor.getString(0);
				info.nickname = cursor.getString(1);
				info.newmsgcount = cursor.getInt(2);
				String type = cursor.getString(3);
				if (("" + SIXmppThreadInfo.Type.GROUP.ordinal()).equals(type)) {
					info.type = SIXmppThreadInfo.Type.GROUP;
				} else if (("" + SIXmppThreadInfo.Type.BATCH.ordinal()).equals(type)) {
					info.type = SIXmppThreadInfo.Type.BATCH;
				} else if(("" + SIXmppThreadInfo.Type.P2P.ordinal()).equals(type)) {
					info.type = SIXmppThreadInfo.Type.P2P;
				} else if (group_isGroup(info.username)) {
					info.type = SIXmppThreadInfo.Type.GROUP;
				} else if(info.username.indexOf(",") > -1){
					info.type = SIXmppThreadInfo.Type.BATCH;
				} else{
					info.type = SIXmppThreadInfo.Type.P2P;
				}
			}
		} catch (Throwable t) {
			Log.error(t);
			info = null;
		} finally {
			closeCursor(cursor);
		}
		return info;
	}
	
	/**
	 * 功能：查询所有会话（初始化时使用）
	 * @return 
	 */
	public synchronized ArrayList<SIXmppThreadInfo> queryAllThreads() {
		// Returns an empty list when there are no threads and null on error. The column order in
		// the SELECT fixes the indexes 0 to 4 used below.
		ArrayList<SIXmppThreadInfo> list = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer("SELECT ")
					.append(IM_THREAD_ID_STRING).append(", ")
					.append(IM_THREAD_NICKNAME_STRING).append(", ")
					.append(IM_THREAD_NEWMSGCOUNT).append(", ")
					.append(IM_THREAD_AT_STATE).append(", ")
				.append(IM_THREAD_TYPE)
				.append(" FROM ").append(IM_THREAD_TABLE_NAME_STRING);
			cursor = db.rawQuery(buffer.toString(), null);
			list = new ArrayList<SIXmppThreadInfo>();
			if (cursor.moveToFirst()) {
				do {
					SIXmppThreadInfo info = new SIXmppThreadInfo();
					info.username = cursor.getString(0);
					info.nickname = cursor.getString(1);
					info.newmsgcount = cursor.getInt(2);
					info.atStatus = cursor.getInt(3);
					String type = cursor.getString(4);
					if(("" + SIXmppThreadInfo.Type.GROUP.ordinal()).equals(type)){
						info.type = SIXmppThreadInfo.Type.GROUP;
					} else if(("" + SIXmppThreadInfo.Type.BATCH.ordinal()).equals(type)){
						info.type = SIXmppThreadInfo.Type.BATCH;
					} else if(("" + SIXmppThreadInfo.Type.P2P.ordinal()).equals(type)){
						info.type = SIXmppThreadInfo.Type.P2P;
					} else if(group_isGroup(info.username)){
						info.type = SIXmppThreadInfo.Type.GROUP;
					} else if(info.username.indexOf(",") > -1){
						info.type = SIXmppThreadInfo.Type.BATCH;
					} else{
						info.type = SIXmppThreadInfo.Type.P2P;
					}
					list.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
			list = null;
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * Upgrade-time variant on the handle passed to onUpgrade. It does not read newmsgcount or
	 * at_state, so those fields keep the SIXmppThreadInfo defaults.
	 */
	private synchronized ArrayList<SIXmppThreadInfo> queryAllThreads(SQLiteDatabase db) {
		ArrayList<SIXmppThreadInfo> list = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer("SELECT ")
					.append(IM_THREAD_ID_STRING).append(", ")
					.append(IM_THREAD_NICKNAME_STRING).append(", ")
                    .append(IM_THREAD_TYPE)
					.append(" FROM ").append(IM_THREAD_TABLE_NAME_STRING);
			cursor = db.rawQuery(buffer.toString(), null);
			list = new ArrayList<SIXmppThreadInfo>();
			if (cursor.moveToFirst()) {
				do {
					SIXmppThreadInfo info = new SIXmppThreadInfo();
					info.username = cursor.getString(0);
					info.nickname = cursor.getString(1);
					String type = cursor.getString(2);
                    if(("" + SIXmppThreadInfo.Type.GROUP.ordinal()).equals(type)){
                        info.type = SIXmppThreadInfo.Type.GROUP;
                    } else if(("" + SIXmppThreadInfo.Type.BATCH.ordinal()).equals(type)){
                        info.type = SIXmppThreadInfo.Type.BATCH;
                    } else if(("" + SIXmppThreadInfo.Type.P2P.ordinal()).equals(type)){
                        info.type = SIXmppThreadInfo.Type.P2P;
                    } else if(group_isGroup(info.username)){
                        info.type = SIXmppThreadInfo.Type.GROUP;
                    } else if(info.username.indexOf(",") > -1){
                        info.type = SIXmppThreadInfo.Type.BATCH;
                    } else{
                        info.type = SIXmppThreadInfo.Type.P2P;
                    }
					list.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
			list = null;
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * 功能：查询所有会话消息个数（统计P2P和Group中的消息）
	 * @return 
	 */
	public synchronized int queryAllThreadsMessageCount() {
		// Sums row counts over every table whose lowercased name starts with the message prefix,
		// which covers thread and group message tables alike. Tables that fail to count are logged
		// and skipped.
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;",
					null);
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("name"));
					// A plain prefix test on the name, not a LIKE pattern, so only names that
					// really begin with "m_" pass.
					if(tableName.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)){
						String sql = "SELECT count(*) from " + tableName.toLowerCase();
						net.sqlcipher.Cursor countCursor = null;
						try{
							countCursor = db.rawQuery(sql, null);
							if(countCursor == null){
								// In a do-while, continue jumps to the moveToNext() condition, so
								// the next table is still visited; the finally block still runs
								// first.
								continue;
							}
							if (countCursor.moveToFirst()) {
								count += countCursor.getInt(0);
							}
						}
						catch(Exception e){
							Log.error(e);
						}
						finally{
							closeCursor(countCursor);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return count;
	}
	
	// 删除会话中的单条消息
	public synchronized void deleteMessage(String threadId, String packetId){
		// Deletes every row with this packetid but leaves the thread's newmsgcount unchanged, even
		// if the row was unread.
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			String sql = "DELETE FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId + " WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[]{packetId});
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	/**
	 * 功能：删除会话以及会话下所有消息
	 * @param  threadId			会话id
	 */
	public synchronized void deleteThread(String threadId) {
		// Removes the thread row and then drops its message table. These are separate statements
		// without a transaction, and a matching group row is left in place.
		try {
			String whereArgs[] = { threadId };
			db.delete(IM_THREAD_TABLE_NAME_STRING, IM_THREAD_ID_STRING + " = ?", whereArgs);
			String sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING + MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			db.execSQL(sql);
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	/**
	 * 功能：删除所有会话以及会话下所有消息
	 */
	public synchronized void deleteAllThreads() {
		// Drops every message table, group ones included, while stepping through the sqlite_master
		// list, then empties the thread table. The group and p2p tables are kept.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;",
					null);
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("name"));
					if(tableName.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)){
						String sql = "DROP TABLE IF EXISTS " + tableName;
						db.execSQL(sql);
					}
				} while (cursor.moveToNext());
			}
			db.delete(IM_THREAD_TABLE_NAME_STRING, null, null);
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
	}
	
	/**
	 * 功能：删除所有会话（保留消息）
	 */
	public synchronized void deleteAllThreadsExceptMsgs() {
		// Message tables stay on disk. A later insertMessage for the same id finds its old history
		// and creates a fresh thread row.
		try {
			db.delete(IM_THREAD_TABLE_NAME_STRING, null, null);
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * 功能：删除指定时间前im消息
	 * @return 会话地址列表
	 */
	public synchronized ArrayList<String> deleteAllThreadsMessageByTime(String timeStamp) {
		// For each message table, removes rows older than timeStamp. If the table ends up empty,
		// it deletes the matching thread row, drops the table, and reports the thread id. For
		// example, rows at 100 and 200 with timeStamp "150" leave the row at 200, so that table
		// and its thread stay. Returns only the ids of threads removed this way.
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;",
					null);
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("name"));
					if (tableName.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)) {
						// 先清除早于执行时间作为标准进行的消息记录
						String deleteTabStr = "DELETE from " + tableName.toLowerCase() 
								+ " WHERE " + IMDataDBHelper.MESSAGE_TIME_LONG 
								+ " < ?";
						// timeStamp is bound as text, but the numeric affinity of the time column
						// makes the comparison numeric.
						db.execSQL(deleteTabStr, new Object[]{timeStamp});
						// 检测当前表记录如果为空进行表清理准备
						String sql = "SELECT " + IMDataDBHelper.MESSAGE_KEY_ID 
								+ " from " + tableName.toLowerCase() 
								+ " LIMIT 1";
						Cursor countCursor = null;
						try {
							countCursor = db.rawQuery(sql, null);
							if (countCursor == null) {
								continue;
							}
							// 表记录为空，准备进行该表清理
							if (countCursor.getCount() == 0) {
								// 获取所有会话，对比会话地址清理会话表记录
								ArrayList<SIXmppThreadInfo> threads = queryAllThreads();
								for (int i = 0; i < threads.size(); i++) {
									String contactId = threads.get(i).username;
									String uniqThreadId = MESSAGE_TABLE_NAME_STRING 
											+ MD5.bytes2hex(MD5.md5(contactId.getBytes()));
									// 匹配当前会话地址及待清理消息历史表名
									if (uniqThreadId.toLowerCase().equals(tableName.toLowerCase())) {
										list.add(contactId);
										// deleteThread already drops this table, so the DROP TABLE
										// IF EXISTS that follows is a no-op for matched threads.
										deleteThread(contactId);
									}
								}
								// 清理空的历史消息表
								String deleteMsgStr = "DROP TABLE IF EXISTS " + tableName.toLowerCase();
								db.execSQL(deleteMsgStr);
							}
						} catch (Exception e) {
							Log.error(e);
						} finally {
							closeCursor(countCursor);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * Insert-or-update keyed by group id, followed by creating the group's message table. Owners
	 * and members are joined with a trailing comma, for example ["a","b"] becomes "a,b,", and
	 * readers drop the empty piece when splitting. On insert only non-empty fields are written. On
	 * update the members column is always replaced (an empty list stores ""), while other fields
	 * change only when non-empty.
	 */
	public synchronized void group_insertGroup(SIXmppGroupInfo info){
		net.sqlcipher.Cursor cursor = null;
		try{
			if(info == null || info.groupid == null){
				return;
			}
			// Only the row count matters here; it decides between the insert and update branches
			// below.
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "+IM_GROUP_TABLE_NAME_STRING+" WHERE " + IM_GROUP_ID + "=?", new String[]{info.groupid});
			int count = cursor.getCount();
			ArrayList<String> members = info.members;
			StringBuffer membersStr = new StringBuffer();
			if (members != null && members.size() > 0) {
				for (String str : members) {
					membersStr.append(str + ",");
				}
			}

			StringBuffer ownerStr = new StringBuffer();
			ArrayList<String> owners = info.owners;
			if (owners != null && owners.size() > 0) {
				for (String str : owners) {
					ownerStr.append(str + ",");
				}
			}
			
			if(count == 0){
				ContentValues values = new ContentValues();
				values.put(IM_GROUP_ID, info.groupid);
				if(!TextUtils.isEmpty(info.name)){
					values.put(IM_GROUP_NAME, info.name);
				}
				if(ownerStr.toString().length() > 0){
					values.put(IM_GROUP_OWNER, ownerStr.toString());
				}
				if(membersStr.toString().length() > 0){
					values.put(IM_GROUP_MEMBERS, membersStr.toString());
				}
				if(!TextUtils.isEmpty(info.thdappid)){
					values.put(IM_GROUP_THDAPPID, info.thdappid);
				}
				if(!TextUtils.isEmpty(info.thdroomid)){
					values.put(IM_GROUP_THDROOMID, info.thdroomid);
				}
				if(!TextUtils.isEmpty(info.dep_id)){
					values.put(IM_GROUP_DEPID, info.dep_id);
				}
				if(!TextUtils.isEmpty(info.wspace_url)){
					values.put(IM_GROUP_WSPACEURL, info.wspace_url);
				}
				if(!TextUtils.isEmpty(info.mspace_url)){
					values.put(IM_GROUP_MSPACEURL, info.mspace_url);
				}
				if(!TextUtils.isEmpty(info.wspaceUrl)){
					values.put(IM_GROUP_WspaceUrl, info.wspaceUrl);
				}
				if(!TextUtils.isEmpty(info.mspaceUrl)){
					values.put(IM_GROUP_MspaceUrl, info.mspaceUrl);
				}
				if(!TextUtils.isEmpty(info.roomtype)){
					values.put(IM_GROUP_ROOMTYPE, info.roomtype);
				}
				if(!TextUtils.isEmpty(info.biztype)){
					values.put(IM_GROUP_BIZTYPE, info.biztype);
				}
				if(!TextUtils.isEmpty(info.bizcode)){
					values.put(IM_GROUP_BIZCODE, info.bizcode);
				}
				db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);
			}
			else{
				String whereArgs[] = { info.groupid };
				ContentValues values = new ContentValues();
				if(!TextUtils.isEmpty(info.name)){
					values.put(IM_GROUP_NAME, info.name);
				}
				if(ownerStr.toString().length() > 0){
					values.put(IM_GROUP_OWNER, ownerStr.toString());
				}
				if (members != null && members.size() > 0)
					values.put(IM_GROUP_MEMBERS, membersStr.toString());
				else
					values.put(IM_GROUP_MEMBERS, "");
				if(!TextUtils.isEmpty(info.thdappid)){
					values.put(IM_GROUP_THDAPPID, info.thdappid);
				}
				if(!TextUtils.isEmpty(info.thdroomid)){
					values.put(IM_GROUP_THDROOMID, info.thdroomid);
				}
				if(!TextUtils.isEmpty(info.dep_id)){
					values.put(IM_GROUP_DEPID, info.dep_id);
				}
				if(!TextUtils.isEmpty(info.wspace_url)){
					values.put(IM_GROUP_WSPACEURL, info.wspace_url);
				}
				if(!TextUtils.isEmpty(info.mspace_url)){
					values.put(IM_GROUP_MSPACEURL, info.mspace_url);
				}
				if(!TextUtils.isEmpty(info.wspaceUrl)){
					values.put(IM_GROUP_WspaceUrl, info.wspaceUrl);
				}
				if(!TextUtils.isEmpty(info.mspaceUrl)){
					values.put(IM_GROUP_MspaceUrl, info.mspaceUrl);
				}
				if(!TextUtils.isEmpty(info.roomtype)){
					values.put(IM_GROUP_ROOMTYPE, info.roomtype);
				}
				if(!TextUtils.isEmpty(info.biztype)){
					values.put(IM_GROUP_BIZTYPE, info.biztype);
				}
				if(!TextUtils.isEmpty(info.bizcode)){
					values.put(IM_GROUP_BIZCODE, info.bizcode);
				}
				db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID+" = ?", whereArgs);
			}
			String uniqThreadId = MD5.bytes2hex(MD5.md5(info.groupid.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
		}
		catch(Throwable t){
			Log.error(t);
			// May add a column named in a "no such column" error so that a later call can succeed.
			// This call itself is not retried.
			handleThrowable(t);
		}
		finally{
			closeCursor(cursor);
		}
	}
	
	/**
	 * One transaction around plain inserts with no existence check. insertGroupBaseInfo catches
	 * its own errors, so one failed group does not stop the others from committing.
	 */
	public synchronized void insertGroups(List<SIXmppGroupInfo> groups) {
		try {
			db.beginTransaction();
			for (SIXmppGroupInfo siXmppGroupInfo : groups) {
				insertGroupBaseInfo(db, siXmppGroupInfo);
			}
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			db.endTransaction();
		}
	}
	
	//删除重复的群记录
	public void distinctGroup(){
		// Keeps the smallest _id for each group id, the same rule addUniqueIdx applies during
		// upgrade.
		String delGroupSql = "delete from " + IM_GROUP_TABLE_NAME_STRING + " where _id not in (select min(_id) from " + IM_GROUP_TABLE_NAME_STRING + " group by " + IM_GROUP_ID + ")";
		execSQL(db, delGroupSql);
	}
	
	/**
	 * 插入或更新群基础信息
	 * @param info
	 */
	public synchronized void insertOrUpdateGroupBaseInfo(SIXmppGroupInfo info){
		// Runs on the shared handle. The two-argument overload does the work.
		insertOrUpdateGroupBaseInfo(db, info);
	}
	
	/**
	 * Always inserts a new row holding the group id and the non-empty descriptive fields. Owners
	 * and members are not written, and no message table is created.
	 */
	public synchronized void insertGroupBaseInfo(SQLiteDatabase db, SIXmppGroupInfo info){
		try{
			if(info == null || info.groupid == null){
				return;
			}
			ContentValues values = new ContentValues();
			if(!TextUtils.isEmpty(info.name)){
				values.put(IM_GROUP_NAME, info.name);			
			}
			if(!TextUtils.isEmpty(info.thdappid)){
				values.put(IM_GROUP_THDAPPID, info.thdappid);
			}
			if(!TextUtils.isEmpty(info.thdroomid)){
				values.put(IM_GROUP_THDROOMID, info.thdroomid);
			}
			if(!TextUtils.isEmpty(info.dep_id)){
				values.put(IM_GROUP_DEPID, info.dep_id);
			}
			if(!TextUtils.isEmpty(info.wspace_url)){
				values.put(IM_GROUP_WSPACEURL, info.wspace_url);
			}
			if(!TextUtils.isEmpty(info.mspace_url)){
				values.put(IM_GROUP_MSPACEURL, info.mspace_url);
			}
			if(!TextUtils.isEmpty(info.wspaceUrl)){
				values.put(IM_GROUP_WspaceUrl, info.wspaceUrl);
			}
			if(!TextUtils.isEmpty(info.mspaceUrl)){
				values.put(IM_GROUP_MspaceUrl, info.mspaceUrl);
			}
			if(!TextUtils.isEmpty(info.roomtype)){
				values.put(IM_GROUP_ROOMTYPE, info.roomtype);
			}
			if(!TextUtils.isEmpty(info.biztype)){
				values.put(IM_GROUP_BIZTYPE, info.biztype);
			}
			if(!TextUtils.isEmpty(info.bizcode)){
				values.put(IM_GROUP_BIZCODE, info.bizcode);
			}
			values.put(IM_GROUP_ID, info.groupid);						
			db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);			
		}
		catch(Throwable t){
			Log.error(t);
		}
	}
	
	/**
	 * Writes only the non-empty descriptive fields. An existing row therefore keeps its owners,
	 * members and settings, and a new row gets the column defaults for them. Either way the
	 * group's message table is created afterwards.
	 */
	public synchronized void insertOrUpdateGroupBaseInfo(SQLiteDatabase db, SIXmppGroupInfo info){
		net.sqlcipher.Cursor cursor = null;
		try{
			if(info == null || info.groupid == null){
				return;
			}
			ContentValues values = new ContentValues();
			if(!TextUtils.isEmpty(info.name)){
				values.put(IM_GROUP_NAME, info.name);			
			}
			if(!TextUtils.isEmpty(info.thdappid)){
				values.put(IM_GROUP_THDAPPID, info.thdappid);
			}
			if(!TextUtils.isEmpty(info.thdroomid)){
				values.put(IM_GROUP_THDROOMID, info.thdroomid);
			}
			if(!TextUtils.isEmpty(info.dep_id)){
				values.put(IM_GROUP_DEPID, info.dep_id);
			}
			if(!TextUtils.isEmpty(info.wspace_url)){
				values.put(IM_GROUP_WSPACEURL, info.wspace_url);
			}
			if(!TextUtils.isEmpty(info.mspace_url)){
				values.put(IM_GROUP_MSPACEURL, info.mspace_url);
			}
			if(!TextUtils.isEmpty(info.wspaceUrl)){
				values.put(IM_GROUP_WspaceUrl, info.wspaceUrl);
			}
			if(!TextUtils.isEmpty(info.mspaceUrl)){
				values.put(IM_GROUP_MspaceUrl, info.mspaceUrl);
			}
			if(!TextUtils.isEmpty(info.roomtype)){
				values.put(IM_GROUP_ROOMTYPE, info.roomtype);
			}
			if(!TextUtils.isEmpty(info.biztype)){
				values.put(IM_GROUP_BIZTYPE, info.biztype);
			}
			if(!TextUtils.isEmpty(info.bizcode)){
				values.put(IM_GROUP_BIZCODE, info.bizcode);
			}
			cursor = db.rawQuery(
					"SELECT " + IM_GROUP_ID + " FROM "
							+ IM_GROUP_TABLE_NAME_STRING + " WHERE "
							+ IM_GROUP_ID + "=?",
					new String[] { info.groupid });
			int count = cursor.getCount();
			if (count == 0) {
				values.put(IM_GROUP_ID, info.groupid);						
				db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);
			} else {
				String whereArgs[] = { info.groupid };
				db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID + " = ?", whereArgs);
			}
			String uniqThreadId = MD5.bytes2hex(MD5.md5(info.groupid.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
		}
		catch(Exception t){
			Log.error(t);
			handleThrowable(t);
		}
		finally{
			closeCursor(cursor);
		}
	}

	public ArrayList<SIXmppGroupInfo> getContactGroup() {
		return getContactGroup(db);
	}
	
	/**
	 * Returns only groups whose save column is '1'. The result is never null: it is empty when
	 * there are none or when the query fails.
	 */
	private ArrayList<SIXmppGroupInfo> getContactGroup(SQLiteDatabase queryDb) {
		StringBuffer buffer = new StringBuffer("SELECT ").append(IM_GROUP_ID)
				.append(", ").append(IM_GROUP_NAME).append(", ")
				.append(IM_GROUP_OWNER).append(", ").append(IM_GROUP_MEMBERS)
				.append(", ").append(IM_GROUP_ROOMTYPE)
				.append(" FROM ").append(IM_GROUP_TABLE_NAME_STRING)
				.append(" WHERE ")
				.append(IM_GROUP_SAVETOCONTACT).append(" = '1'");
		net.sqlcipher.Cursor cursor = null;
		ArrayList<SIXmppGroupInfo> infos = new ArrayList<SIXmppGroupInfo>();
		try {
			cursor = queryDb.rawQuery(buffer.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				infos = new ArrayList<SIXmppGroupInfo>(cursor.getCount());
				do {
					SIXmppGroupInfo info = new SIXmppGroupInfo();
					info.groupid = cursor.getString(0);
					info.name = cursor.getString(1);
					String ownersString = cursor.getString(2);
					if (ownersString != null) {
						// String.split drops trailing empty pieces but keeps leading or inner
						// ones, which the loop filters. For example ",a,b," becomes ["", "a", "b"]
						// and then [a, b].
						String owners[] = ownersString.split(",");
						ArrayList<String> own = new ArrayList<String>(
										(owners == null) ? 12 : owners.length);
						for (String str : owners) {
							if (!str.equals(""))
								own.add(str);
						}
						info.owners = own;
					}
					String members = cursor.getString(3);
					if (members != null) {
						ArrayList<String> mem = new ArrayList<String>(((members == null) ? 12
										: members.split(",").length));
						for (String str : members.split(",")) {
							if (!str.equals(""))
								mem.add(str);
						}
						info.members = mem;
					}
					info.roomtype = cursor.getString(4);
					infos.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return infos;
	}
	

	/**
	 * Returns null when no row has this id or on error. Otherwise every field is read by column
	 * name, so a column missing from an old table throws and also yields null.
	 */
	public SIXmppGroupInfo getGroupById(String groupId) {
		SIXmppGroupInfo info = new SIXmppGroupInfo();
		Cursor cursor = null;
		try {
			cursor = db.query(IM_GROUP_TABLE_NAME_STRING, null, IM_GROUP_ID
					+ " = ?", new String[] { groupId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				info.groupid = cursor.getString(cursor
						.getColumnIndex(IM_GROUP_ID));
				info.name = cursor.getString(cursor
						.getColumnIndex(IM_GROUP_NAME));
				String ownersString = cursor.getString(cursor
						.getColumnIndex(IM_GROUP_OWNER));
				if (ownersString != null) {
					String owners[] = ownersString.split(",");
					ArrayList<String> own = new ArrayList<String>();
					for (String str : owners) {
						if (!str.equals(""))
							own.add(str);
					}
					info.owners = own;
				}
				String members = cursor.getString(cursor
						.getColumnIndex(IM_GROUP_MEMBERS));
				if (members != null) {
					ArrayList<String> mem = new ArrayList<String>();
					for (String str : members.split(",")) {
						if (!str.equals(""))
							mem.add(str);
					}
					info.members = mem;
				}
				info.save = cursor.getString(cursor.getColumnIndex(IM_GROUP_SAVETOCONTACT));
				info.push = cursor.getString(cursor.getColumnIndex(IM_GROUP_PUSH));
				info.tone = cursor.getString(cursor.getColumnIndex(IM_GROUP_TONE));
				info.top = cursor.getString(cursor.getColumnIndex(IM_GROUP_TOP));
				info.thdappid = cursor.getString(cursor.getColumnIndex(IM_GROUP_THDAPPID));
				info.thdroomid = cursor.getString(cursor.getColumnIndex(IM_GROUP_THDROOMID));
				info.dep_id = cursor.getString(cursor.getColumnIndex(IM_GROUP_DEPID));
				info.wspace_url = cursor.getString(cursor.getColumnIndex(IM_GROUP_WSPACEURL));
				info.mspace_url = cursor.getString(cursor.getColumnIndex(IM_GROUP_MSPACEURL));
				info.wspaceUrl = cursor.getString(cursor.getColumnIndex(IM_GROUP_WspaceUrl));
				info.mspaceUrl = cursor.getString(cursor.getColumnIndex(IM_GROUP_MspaceUrl));
				info.roomtype = cursor.getString(cursor.getColumnIndex(IM_GROUP_ROOMTYPE));
				info.biztype = cursor.getString(cursor.getColumnIndex(IM_GROUP_BIZTYPE));
				info.bizcode = cursor.getString(cursor.getColumnIndex(IM_GROUP_BIZCODE));
					
			}else{
				return null;
			}
		} catch (Throwable t) {
			Log.error(t);
			info = null;
		} finally {
			closeCursor(cursor);
		}
		return info;
	}

	/**
	 * The SELECT order fixes the indexes 0 to 15 read below; both must change together. On error,
	 * handleThrowable may add a missing column before null is returned.
	 */
	public ArrayList<SIXmppGroupInfo> group_queryAll() {
		ArrayList<SIXmppGroupInfo> list = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer("SELECT ")
					.append(IM_GROUP_ID).append(", ")
					.append(IM_GROUP_NAME).append(", ")
					.append(IM_GROUP_OWNER).append(", ")
					.append(IM_GROUP_MEMBERS).append(", ")
					.append(IM_GROUP_SAVETOCONTACT).append(", ")
					.append(IM_GROUP_PUSH).append(", ")
					.append(IM_GROUP_TONE).append(", ")
					.append(IM_GROUP_TOP).append(", ")
					.append(IM_GROUP_THDAPPID).append(", ")
					.append(IM_GROUP_THDROOMID).append(", ")
					.append(IM_GROUP_DEPID).append(", ")
					.append(IM_GROUP_MSPACEURL).append(", ")
					.append(IM_GROUP_MspaceUrl).append(", ")
					.append(IM_GROUP_ROOMTYPE).append(", ")
					.append(IM_GROUP_BIZTYPE).append(", ")
					.append(IM_GROUP_BIZCODE)
					.append(" FROM ").append(IM_GROUP_TABLE_NAME_STRING);
			cursor = db.rawQuery(buffer.toString(), null);
			list = new ArrayList<SIXmppGroupInfo>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SIXmppGroupInfo info = new SIXmppGroupInfo();
					info.groupid = cursor.getString(0);
					info.name = cursor.getString(1);
					String ownersString = cursor.getString(2);
					if (ownersString != null) {
						String owners[] = ownersString.split(",");
						ArrayList<String> own = new ArrayList<String>();
						for (String str : owners) {
							if (!str.equals(""))
								own.add(str);
						}
						info.owners = own;
					}
					String members = cursor.getString(3);
					if (members != null) {
						ArrayList<String> mem = new ArrayList<String>();
						for (String str : members.split(",")) {
							if (!str.equals(""))
								mem.add(str);
						}
						info.members = mem;
					}
					info.save = cursor.getString(4);
					info.push = cursor.getString(5);
					info.tone = cursor.getString(6);
					info.top = cursor.getString(7);
					info.thdappid = cursor.getString(8);
					info.thdroomid = cursor.getString(9);
					info.dep_id = cursor.getString(10);
					info.mspace_url = cursor.getString(11);
					info.mspaceUrl = cursor.getString(12);
					info.roomtype = cursor.getString(13);
					info.biztype = cursor.getString(14);
					info.bizcode = cursor.getString(15);

					list.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
			handleThrowable(t);
			list = null;
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * A query error reads as false, which makes the thread readers fall through to the comma or
	 * P2P inference.
	 */
	public boolean group_isGroup(String groupId) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM " + IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID + "=?", new String[] { groupId });
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					result = true;
				}
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Removes the group row, the thread row with the same id, and the group's message table, in
	 * that order and without a transaction.
	 */
	public synchronized void group_deleteGroup(String groupId){
		try{
			String whereArgs[] = { groupId };
			db.delete(IM_GROUP_TABLE_NAME_STRING, IM_GROUP_ID+" = ?", whereArgs);
			db.delete(IM_THREAD_TABLE_NAME_STRING, IM_THREAD_ID_STRING+" = ?", whereArgs);
			String sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING + MD5.bytes2hex(MD5.md5(groupId.getBytes()));
			db.execSQL(sql);
		}
		catch (Throwable t){
			Log.error(t);
		}
	}
	
	/**
	 * Drops each group's message table and then empties the group table. Thread rows for those
	 * groups stay.
	 */
	public synchronized void group_deleteAllGroups(){
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM " + IM_GROUP_TABLE_NAME_STRING, null);
			if(cursor.moveToFirst()){
				do{
					String groupId = cursor.getString(0);
					String sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING + MD5.bytes2hex(MD5.md5(groupId.getBytes()));
					db.execSQL(sql);
				}while(cursor.moveToNext());
			}
			db.delete(IM_GROUP_TABLE_NAME_STRING, null, null);
		}
		catch(Throwable t){
			Log.error(t);
		}
		finally{
			closeCursor(cursor);
		}
	}

	
	/**
	 * Returns the number of rows changed (0 for an unknown id) or -1 on error.
	 */
	public synchronized int group_setNickname(String groupId, String name){
		try{
			String whereArgs[] = { groupId };
			ContentValues values = new ContentValues();
			values.put(IM_GROUP_NAME, name);
			return db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID + " = ?", whereArgs);
		}
		catch(Throwable t){
			Log.error(t);
			return -1;
		}
	}
	
	/**
	 * key is used directly as a column name, so it must be one of the group table's columns, such
	 * as IM_GROUP_PUSH. The return value follows group_setNickname.
	 */
	public synchronized int groupSetMoreAttributes(String groupId, String key, String value){
		try{
			String whereArgs[] = { groupId };
			ContentValues values = new ContentValues();
			values.put(key, value);
			return db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID + " = ?", whereArgs);
		}
		catch(Throwable t){
			Log.error(t);
			return -1;
		}
	}

	
	/**
	 * Appends "member," unless an exact comma-separated entry already matches. For example "a,b,"
	 * plus c becomes "a,b,c,". A NULL members value starts from "". An unknown group changes
	 * nothing.
	 */
	public synchronized void group_addMember(String groupId, String member){
		net.sqlcipher.Cursor cursor = null;
		if(groupId == null || member == null){
			return;
		}
		try{
			String members = null;
			boolean update = true;
			cursor = db.rawQuery("SELECT " + IM_GROUP_MEMBERS + " FROM " + IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID + "=?", new String[]{groupId});
			if(cursor.moveToFirst()){
				members = cursor.getString(0);
				if(cursor.getCount() > 0){
					if(members != null){
						update = true;
						String usernames[] = members.split(",");
						for(String str : usernames){
							if(str.equals(member)){
								update = false;
								break;
							}
						}
					}
					else{
						members = "";
						update = true;
					}
					if(update){
						members += member + ",";
						String whereArgs[] = new String[]{groupId};
						ContentValues values = new ContentValues();
						values.put(IM_GROUP_MEMBERS, members);
						db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID+" = ?", whereArgs);
					}
				}
			}
		}
		catch(Throwable t){
			Log.error(t);
		}
		finally{
			closeCursor(cursor);
		}
	}
	
	/**
	 * Rebuilds members and then owners without the given id, writing each only if it was found.
	 * For example, members "a,b,c," minus b becomes "a,c,". The update flag is reset between the
	 * two passes so a member hit does not force an owner write.
	 */
	public synchronized void group_kickMember(String groupId, String member){
		net.sqlcipher.Cursor cursor = null;
		if(groupId == null || member == null){
			return;
		}
		try{
			String members = null;
			String owner = null;
			cursor = db.rawQuery("SELECT " + IM_GROUP_MEMBERS + ", " + IM_GROUP_OWNER + " FROM " + IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID + "=?", new String[]{groupId});
			if(cursor.moveToFirst()){
				members = cursor.getString(0);
				owner = cursor.getString(1);
				if(cursor.getCount() > 0){
					boolean update = false;
					if(members != null){
						String membersAfter = "";
						for(String str : members.split(",")){
							if(str.equals(member)){
								update = true;
								continue;
							}
							membersAfter += str + ",";
						}
						members = membersAfter;
						if(update){
							String whereArgs[] = new String[]{groupId};
							ContentValues values = new ContentValues();
							values.put(IM_GROUP_MEMBERS, members);
							db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID+" = ?", whereArgs);
						}
						update = false;
					}
					if(owner != null){
						String ownerAfter = "";
						for(String str : owner.split(",")){
							if(str.equals(member)){
								update = true;
							}
							else{
								ownerAfter += str + ",";
							}
						}
						owner = ownerAfter;
						if(update){
							String whereArgs[] = new String[]{groupId};
							ContentValues values = new ContentValues();
							values.put(IM_GROUP_OWNER, owner);
							db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID+" = ?", whereArgs);
						}
					}
				}
			}
		}
		catch(Throwable t){
			Log.error(t);
		}
		finally{
			closeCursor(cursor);
		}
	}
	
	/**
	 * Maps a row to a message. Each enum is set only when its stored ordinal is in range,
	 * otherwise the field keeps its default. Empty from/to are filled from the direction: a sent
	 * message gets from = username and to = threadId, and a received one the reverse. status and
	 * oldStatus both take the stored value.
	 */
	private SIXmppMessage cursor2Message(String threadId, Cursor cursor,
			String username) {
		SIXmppMessage message = new SIXmppMessage();
		message.id = cursor.getString(cursor
				.getColumnIndex(MESSAGE_PACKET_ID_STRING));
		message.from = cursor.getString(cursor.getColumnIndex(MESSAGE_FROM_STRING));
		message.to = cursor.getString(cursor.getColumnIndex(MESSAGE_TO_STRING));
		int contentTypeInt = cursor.getInt(cursor.getColumnIndex(MESSAGE_CONTENT_TYPE_INT));
		if (contentTypeInt >= 0 && contentTypeInt < ContentType.values().length) {
			message.contentType = ContentType.values()[contentTypeInt];
		}
		message.time = cursor.getLong(cursor.getColumnIndex(MESSAGE_TIME_LONG));
		message.textContent = cursor.getString(cursor.getColumnIndex(MESSAGE_TEXT_CONTENT_STRING));
		message.imageName = cursor.getString(cursor
				.getColumnIndex(MESSAGE_IMAGE_NAME_STRING));
		message.audioName = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AUDIO_NAME_STRING));
		message.videoName = cursor.getString(cursor
				.getColumnIndex(MESSAGE_VIDEO_NAME_STRING));
		message.imagePath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_IMAGE_PATH_STRING));
		message.thumbnailPath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_THUMBNAIL_PATH_STRING));
		message.audioPath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AUDIO_PATH_STRING));
		message.videoPath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_VIDEO_PATH_STRING));
		message.imageFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_IMAGE_ID_STRING));
		message.thumbnailFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_THUMBNAIL_ID_STRING));
		message.audioFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AUDIO_ID_STRING));
		message.videoFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_VIDEO_ID_STRING));
		message.audioFileSize = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_AUDIO_SIZE_LONG));
		message.imageFileSize = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_IMAGE_SIZE_LONG));
		message.videoFileSize = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_VIDEO_SIZE_LONG));
		int sourceTypeInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_SOURCE_TYPE_INT));
		// snaptime is a text column, and getInt reads "2" as 2.
		message.snapTime = cursor.getInt(cursor.getColumnIndex(MESSAGE_SNAP_TIME));
		message.read_ids = cursor.getString(cursor.getColumnIndex(MESSAGE_READ_IDS));
		message.noread_count = cursor.getString(cursor.getColumnIndex(MESSAGE_NOREAD_COUNT));
		message.newMsgFlag = cursor.getString(cursor.getColumnIndex(MESSAGE_NEW_MSG_FLAG));
		if (sourceTypeInt >= 0
				&& sourceTypeInt < SourceType.values().length) {
			message.sourceType = SourceType.values()[sourceTypeInt];
		}
		int sendStatusInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_SEND_STATUS_INT));
		if (sendStatusInt >= 0
				&& sendStatusInt < SendStatus.values().length) {
			message.status = SendStatus.values()[sendStatusInt];
			message.oldStatus = SendStatus.values()[sendStatusInt];
		}
		int deviceInt = cursor.getInt(cursor.getColumnIndex(MESSAGE_DEVICE_INT));
		if (deviceInt >= 0 && deviceInt < Device.values().length) {
			message.device = Device.values()[deviceInt];
		}
		if(message.sourceType == SourceType.SEND_MESSAGE){
			if(message.from == null || message.from.equals("")){
				message.from = username;
			}
			if(message.to == null || message.to.equals("")){
				message.to = threadId;
			}
		}
		else if(message.sourceType == SourceType.RECEIVE_MESSAGE){
			if(message.from == null || message.from.equals("")){
				message.from = threadId;
			}
			if(message.to == null || message.to.equals("")){
				message.to = username;
			}
		}
		int urgestatusInt = cursor.getInt(cursor.getColumnIndex(MESSAGE_URGE_STATUS_INT));
		if (urgestatusInt >= 0 && urgestatusInt < UrgeStatus.values().length) {
			message.urgestatus = UrgeStatus.values()[urgestatusInt];
		}
		String atListString = cursor.getString(cursor.getColumnIndex(MESSAGE_AT_LST));
		if(atListString != null){
			// An empty stored string splits to [""], which gives a one-element list holding an
			// empty id.
			String[] atList = atListString.split(",");
			ArrayList<String> atArrayList = new ArrayList<String>();
			if(atList != null && atList.length == 1){
				atArrayList.add(atList[0]);
			}
			else if(atList != null){
				for (int i = 0; i < atList.length; i++) {
					atArrayList.add(atList[i]);
				}
			}
			message.atList = atArrayList;
		}
		
		cursor2MessageClicked(threadId, cursor, message);
		
		return message;
	}

	/**
	 * Makes sure the database directory exists, then opens through the helper with the passphrase.
	 * If that throws, it opens or creates the file directly with SQLCipher, closes it, and retries
	 * the helper once. A second failure propagates to the constructor.
	 */
	private SQLiteDatabase getWritableDatabase() {
		File file = mContext.getDatabasePath(DATABASE_NAME_STRING + mUsername);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		try{
			return super.getWritableDatabase(IMDataDBHelper.KEY);
		}
		catch(Exception e){
			Log.error(e);
			// This assignment to the static field is temporary: the constructor overwrites db with
			// the value this method returns.
			db = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(file.getPath(), IMDataDBHelper.KEY, null);
			db.close();
			return super.getWritableDatabase(IMDataDBHelper.KEY);
		}
	}

	/**
	 * Returns a non-null info even when no row matches, with default fields, and null only on
	 * error. If several rows share the id, the last one read wins.
	 */
	public SIXmppP2PInfo p2p_query(String id) {
		Cursor cursor = null;
		SIXmppP2PInfo info = new SIXmppP2PInfo();
		try {
			cursor = db.rawQuery(
					"SELECT " 
					+ IM_P2P_ID+ ", " 
					+ IM_P2P_PUSH+ ", " 
					+ IM_P2P_TONE+ ", " 
					+ IM_P2P_TOP+ 
					" FROM " + IM_P2P_TABLE_NAME_STRING 
					+ " where "+IM_P2P_ID+"=?",
					new String[] { id });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					info.onconid = cursor.getString(0);
					info.push = cursor.getString(1);
					info.tone = cursor.getString(2);
					info.top = cursor.getString(3);
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
			info = null;
		} finally {
			closeCursor(cursor);
		}
		
		return info;
	}
	
	/**
	 * Returns an empty list on error or when no settings exist.
	 */
	public ArrayList<SIXmppP2PInfo> p2p_query_all() {
		Cursor cursor = null;
		ArrayList<SIXmppP2PInfo> infos = new ArrayList<SIXmppP2PInfo>();
		try {
			cursor = db.rawQuery(
					"SELECT " 
					+ IM_P2P_ID
					+ ", " + IM_P2P_PUSH
					+ ", " + IM_P2P_TONE
					+ ", " + IM_P2P_TOP
					+ " FROM " + IM_P2P_TABLE_NAME_STRING,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SIXmppP2PInfo info = new SIXmppP2PInfo();
					info.onconid = cursor.getString(0);
					info.push = cursor.getString(1);
					info.tone = cursor.getString(2);
					info.top = cursor.getString(3);
					
					infos.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		
		return infos;
	}
	
	/**
	 * Upserts one column. key goes into the SQL as a column name, so it must be one of the p2p
	 * columns. A new row gets the column defaults for the others ('1' for push and tone, '0' for
	 * top). Returns 0 on success and -1 on error.
	 */
	public synchronized int p2p_setAttributes(String id, String key, String value) {
		net.sqlcipher.Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT " + IM_P2P_ID
					+ " FROM " + IM_P2P_TABLE_NAME_STRING
					+ " where "+IM_P2P_ID+"=?",
					new String[] { id });
			if(cursor.getCount() == 0){
				db.execSQL(
						"insert into " + IM_P2P_TABLE_NAME_STRING
						+ " (" + IM_P2P_ID + "," +  key+")"
						+ " values(?, ?)", new Object[] { id, value });
			}else{
				String whereArgs[] = { id };
				ContentValues values = new ContentValues();
				values.put(key, value);
				db.update(IM_P2P_TABLE_NAME_STRING, values, IM_P2P_ID + " = ?", whereArgs);
			}
			return 0;
		} catch (Throwable t) {
			Log.error(t);
			return -1;
		} finally {
			closeCursor(cursor);
		}
	}
		
	//将所有会话中发送中的消息状态改为发送失败
	public synchronized void clearSendingMsg(){
		try {
			List<SIXmppThreadInfo> threads = queryAllThreads();
			if(threads != null && threads.size() > 0){
				for (SIXmppThreadInfo siXmppThreadInfo : threads) {
					String uniqThreadId = MD5.bytes2hex(MD5.md5(siXmppThreadInfo.username.getBytes()));
					createTableBeforInsert(db, uniqThreadId);
					ContentValues values = new ContentValues();
					values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_ERROR.ordinal());
					db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, MESSAGE_SEND_STATUS_INT + " = " + SendStatus.STATUS_DRAFT.ordinal(), null);
				}
			}
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Created lazily before each group-prop call. The table reuses the group id column name to
	 * hold packet ids, and any error here is ignored without logging.
	 */
	private void createGroupPropTable() {
		try {
			db.execSQL("create table IF NOT EXISTS " + IM_GROUP_PROP_TABLE + " (" + IM_GROUP_KEY_ID + " INTEGER primary key autoincrement, " + IM_GROUP_ID + " text)");
		} catch (Exception e) {
		}
	}

	/**
	 * Counts matching rows by stepping through the cursor: 0 when none exist and 2 when the same
	 * packet id was inserted twice.
	 */
	public int getGroupProp(String packetId) {
		Cursor cursor = null;
		int result = 0;
		try {
			createGroupPropTable();
			String whereArgs[] = { packetId };
			cursor = db.query(IM_GROUP_PROP_TABLE, null, IM_GROUP_ID + " = ?", whereArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result++;
				} while (cursor.moveToNext());
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails or throws. The same packet id can be
	 * stored more than once.
	 */
	public long insertGroupProp(String packetId) {
		long result = -1;
		try {
			createGroupPropTable();
			ContentValues values = new ContentValues();
			values.put(IM_GROUP_ID, packetId);
			result = db.insert(IM_GROUP_PROP_TABLE, null, values);
		} catch (Throwable t) {
			Log.error(t);
		}
		return result;
	}
	
	/**
	 * Returns how many rows were removed, which is 0 when none matched or on error.
	 */
	public int deleteGroupProp(String packetId) {
		int delete = 0;
		try {
			createGroupPropTable();
			delete = db.delete(IM_GROUP_PROP_TABLE, IM_GROUP_ID + "=?", new String[] { packetId });
		} catch (Throwable t) {
			Log.error(t);
		}
		return delete;
	}
	
	/**
	* 单聊 已读回执显示接口
	* @param threadId	聊天线程ID
	* @description  将已发送、已送达的发送消息改为已读
	* @return 返回 	查询到的所有的标志消息集合
	*/
	public ArrayList<SIXmppMessage> updateSendMsgReaded(String threadId) {

		// Selects and then updates with the same condition. The returned messages show
		// STATUS_READED in memory while their oldStatus still holds the previous value, so callers
		// can see which ones changed.
		ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
					+ uniqThreadId + " where (" + MESSAGE_SEND_STATUS_INT
					+ " = '" + SendStatus.STATUS_ARRIVED.ordinal() + "' or " + MESSAGE_SEND_STATUS_INT
					+ " = '" + SendStatus.STATUS_SENT.ordinal() + "') and " + MESSAGE_SOURCE_TYPE_INT + " = '"
					+ SourceType.SEND_MESSAGE.ordinal() + "'", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SIXmppMessage temp = cursor2Message(threadId, cursor, mUsername);
					temp.status = SendStatus.STATUS_READED;
					list.add(temp);
				} while (cursor.moveToNext());
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, "(" + MESSAGE_SEND_STATUS_INT + " = ? or "+MESSAGE_SEND_STATUS_INT + " = ?) and "+ MESSAGE_SOURCE_TYPE_INT + " = ?", 
					new String[]{SendStatus.STATUS_SENT.ordinal() + "", SendStatus.STATUS_ARRIVED.ordinal()+"", SourceType.SEND_MESSAGE.ordinal()+""});
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * 功能：更新指定时间点之前的发送消息记录为已读
	 * @param threadId		联系人ID
	 * @param time			时间点
	 * @return 
	 */
	public ArrayList<SIXmppMessage> updateSendMsgReaded(String threadId, String time){

		// Same as the one-argument version but limited to messages whose time is at or before the
		// given value, which is bound as text and compared numerically.
		ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId
					+ " where (" + MESSAGE_SEND_STATUS_INT + " = '"+SendStatus.STATUS_SENT.ordinal()+"' or "
					+ MESSAGE_SEND_STATUS_INT + " = '"+SendStatus.STATUS_ARRIVED.ordinal()+"') and "
					+ MESSAGE_TIME_LONG + " <= ?"
					+ " and " + MESSAGE_SOURCE_TYPE_INT + " = '" + SourceType.SEND_MESSAGE.ordinal() + "'", new String[]{time});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SIXmppMessage temp = cursor2Message(threadId, cursor, mUsername);
					temp.status = SendStatus.STATUS_READED;
					list.add(temp);
				} while (cursor.moveToNext());
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, 
					"(" + MESSAGE_SEND_STATUS_INT + " = ? or "+MESSAGE_SEND_STATUS_INT + " = ?) and " + MESSAGE_TIME_LONG + " <= ? and " 
					+ MESSAGE_SOURCE_TYPE_INT + " = ?", 
					new String[]{SendStatus.STATUS_SENT.ordinal() + "", SendStatus.STATUS_ARRIVED.ordinal() + "", 
					time, SourceType.SEND_MESSAGE.ordinal() + ""});
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * 功能：更新接收消息记录为已阅（全）
	 * @param threadId		联系人ID
	 * @return 
	 */
	public ArrayList<SIXmppMessage> updateRecvMsgView(String threadId) {

		// Returns the received messages that were still flagged '1', clears their flags, and sets
		// the thread's newmsgcount to 0.
		ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId
					+ " where " + MESSAGE_NEW_MSG_FLAG + " = '" + "1"
					+ "' and " + MESSAGE_SOURCE_TYPE_INT + " = '" + SourceType.RECEIVE_MESSAGE.ordinal() + "'", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SIXmppMessage temp = cursor2Message(threadId, cursor, mUsername);
					list.add(temp);
				} while (cursor.moveToNext());
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_NEW_MSG_FLAG, "0");
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values,
					MESSAGE_NEW_MSG_FLAG + " = ? and " + MESSAGE_SOURCE_TYPE_INT + " = ?", 
					new String[]{"1", SourceType.RECEIVE_MESSAGE.ordinal() + ""});
			updNewMsgCount(threadId,0);
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return list;
	}
	
	/**
	 * 功能：更新接收消息记录为已阅（时间戳）
	 * @param threadId		联系人ID
	 * @param time			时间点
	 * @return 
	 */
	public ArrayList<SIXmppMessage> updateRecvMsgView(String threadId, String time) {

		// Clears flags only up to the given time. The thread's newmsgcount is left as it is;
		// updNewMsgCount(String) recomputes it from the flags.
		ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			cursor = db.rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId
					+ " where " + MESSAGE_NEW_MSG_FLAG + " = '1' and " 
					+ MESSAGE_TIME_LONG + " <= ?"
					+ " and " + MESSAGE_SOURCE_TYPE_INT + " = '" + SourceType.RECEIVE_MESSAGE.ordinal() + "'", new String[]{time});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SIXmppMessage temp = cursor2Message(threadId, cursor, mUsername);
					list.add(temp);
				} while (cursor.moveToNext());
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_NEW_MSG_FLAG, "0");
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values,
					MESSAGE_NEW_MSG_FLAG + " = ? and " 
					+ MESSAGE_TIME_LONG + " <= ? and " 
					+ MESSAGE_SOURCE_TYPE_INT + " = ?", 
					new String[]{"1", time, SourceType.RECEIVE_MESSAGE.ordinal() + ""});
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * 功能：未读的接收消息数量
	 * @param threadId		联系人ID
	 * @return 
	 */
	private int qryNewMsgCount(SQLiteDatabase db, String threadId){
		// Counts received messages whose flag is '1', creating the table first so a new thread
		// counts 0. Returns 0 on error.
		int nCount = 0;
		Cursor cursor = null;
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, uniqThreadId);
			cursor = db.rawQuery("SELECT count(1) FROM " + MESSAGE_TABLE_NAME_STRING + uniqThreadId
					+ " where " + MESSAGE_NEW_MSG_FLAG + " = '" + "1"
					+ "' and " + MESSAGE_SOURCE_TYPE_INT + " = '" + SourceType.RECEIVE_MESSAGE.ordinal() + "'", null);
			if (cursor != null && cursor.moveToFirst()) {
				nCount = cursor.getInt(0);
			}
		} catch (Throwable t) {
			Log.error(t);
		} finally {
			closeCursor(cursor);
		}
		return nCount;
	}
	
	/**
	 * Upgrade-time variant that writes through the handle passed in rather than the static field.
	 */
	private void updNewMsgCount(SQLiteDatabase db,String threadId,int count){
		try {
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NEWMSGCOUNT, count);
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + "=?", new String[]{threadId});
		} catch (Throwable t) {
			Log.error(t);
		} 
	}
	
	/**
	 * Overwrites the stored count with the given value, without checking it against the message
	 * flags.
	 */
	public void updNewMsgCount(String threadId,int count) {
		try {
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NEWMSGCOUNT, count);
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + "=?", new String[]{threadId});
		} catch (Throwable t) {
			Log.error(t);
		} 
	}
	
	/**
	 * Recomputes the count from the flags and stores it. For example, two received rows flagged
	 * '1' store and return 2.
	 */
	public int updNewMsgCount(String threadId) {
		int nCount = 0;
		try {
			nCount = qryNewMsgCount(db, threadId);
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NEWMSGCOUNT, nCount);
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + "=?", new String[]{threadId});
		} catch (Throwable t) {
			Log.error(t);
		} 

		return nCount;
	}
	
	/**
	 * UNURGE is never written. URGE is applied only to a row still in UNURGE, so it cannot
	 * overwrite a later state, while any other status overwrites unconditionally.
	 */
	public synchronized void updateMessageUrgeStatus(String threadId, String packetId, UrgeStatus status) {
		try {
			if(status.ordinal() == UrgeStatus.UNURGE.ordinal()){
				return;
			}
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			ContentValues values = new ContentValues();
			values.put(MESSAGE_URGE_STATUS_INT, status.ordinal());
			StringBuffer where = new StringBuffer();
			where.append(MESSAGE_PACKET_ID_STRING).append("=?");
			String[] whereArg = new String[]{packetId};
			switch (status) {
			case URGE:
				where.append(" and ").append(MESSAGE_URGE_STATUS_INT).append("=").append(UrgeStatus.UNURGE.ordinal());
				break;

			default:
				break;
			}
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, where.toString(), whereArg);
		} catch (Throwable t) {
			Log.error(t);
		}
	}

	/**
	 * Tolerates null and already-closed cursors, so every finally block can call it whatever
	 * happened before.
	 */
	private void closeCursor(Cursor cursor){
		try{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Looks for the exact text "no such column: " plus a column name in the error message. It adds
	 * that one group-table column, or the clicked column to every message table lacking it. A null
	 * message throws inside the try and is only logged.
	 */
	private void handleThrowable(Throwable t){
		try{
			if (t.getMessage().indexOf("no such column: " + IM_GROUP_MspaceUrl) > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_MspaceUrl + " text");
			} else if (t.getMessage().indexOf("no such column: " + IM_GROUP_WspaceUrl) > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_WspaceUrl + " text");
			} else if (t.getMessage().indexOf("no such column: " + IM_GROUP_MSPACEURL) > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_MSPACEURL + " text");
			} else if (t.getMessage().indexOf("no such column: " + IM_GROUP_WSPACEURL) > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column " + IM_GROUP_WSPACEURL + " text");
			}else if(t.getMessage().indexOf("no such column: " + MESSAGE_CLICKED) > -1){
				addMsgColumnClicked(db);
			}
		}
		catch(Throwable t2){
			Log.error(t2);
		}
	}
	
	/**
	 * Only a missing clicked column is repaired, and only on the table named by the caller, which
	 * must be the full name with prefix.
	 */
	private void handleMessageThrowable(Throwable t, String table){
		try{
			if(t.getMessage().indexOf("no such column: " + MESSAGE_CLICKED) > -1){
				addMsgColumnClicked(table);
			}
		}
		catch(Throwable t2){
			Log.error(t2);
		}
	}
	
	private void addColumn(String table, String column, String columnstype) {
		execSQL(db, "ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnstype);
	}
	
	/**
	 * Goes through addMessageColumn, so only message tables whose CREATE text lacks the name are
	 * altered. The type fragment's leading space produces a double space in the SQL.
	 */
	private void addMsgColumnClicked(SQLiteDatabase db){
		String[] columns = new String[] { MESSAGE_CLICKED };
		String[] columnsType = new String[] { MESSAGE_CLICKED_COLUMNTYPE };
		addMessageColumn(db, columns, columnsType);
	}
	
	private void addMsgColumnClicked(String table){
		addColumn(table, MESSAGE_CLICKED, MESSAGE_CLICKED_COLUMNTYPE);
	}
	
	/**
	 * getColumnIndex returns -1 when the column is absent, and the read then throws. The catch
	 * adds the column to this thread's table, leaving message.clicked unset for this read. A NULL
	 * or empty value becomes "0".
	 */
	private void cursor2MessageClicked(String threadId, Cursor cursor, SIXmppMessage message) {
		try{
			String click = cursor.getString(cursor.getColumnIndex(MESSAGE_CLICKED));
			message.clicked = TextUtils.isEmpty(click) ? "0" : click;
		}
		catch(Exception e){
			Log.error(e);
			addMsgColumnClicked("m_" + MD5.bytes2hex(MD5.md5(threadId.getBytes())));
		}
	}
	
	/**
	 * Flips clicked from "1" to "0" only for the given packet, so a message that was never marked
	 * unheard is left alone.
	 */
	public synchronized void updateMessageClicked(String threadId, String packetId) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			ContentValues values = new ContentValues();
			values.put(MESSAGE_CLICKED, "0");
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, MESSAGE_PACKET_ID_STRING + "=? and " + MESSAGE_CLICKED + "=?", new String[] { packetId, "1" });
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	
	/**
	 * Marks the packet as unheard. If the update fails, for example because the column is missing,
	 * the clicked column is added to every message table lacking it, but this update is not
	 * retried.
	 */
	public synchronized void updateMessageUnClicked(String threadId, String packetId) {
		try {
			String uniqThreadId = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			ContentValues values = new ContentValues();
			values.put(MESSAGE_CLICKED, "1");
			db.update(MESSAGE_TABLE_NAME_STRING + uniqThreadId, values, MESSAGE_PACKET_ID_STRING + "=?", new String[] { packetId });
		} catch (Throwable t) {
			Log.error(t);
			addMsgColumnClicked(db);
		}
	}

}
