/*
 * Stores a chat client's local data in one SQLite file: logins, auto-login details, server
 * connection statistics, contacts and groups, chat messages, product details attached to chat
 * sessions, quick replies, and three kinds of notices. A single shared helper opens one writable
 * handle when it is built. The data methods check that this handle is non-null and open before
 * running SQL. Most of them log and swallow failures, returning -1, null, 0 or an empty list
 * instead. Many rows are scoped to the current user's pin, which getUserPin reads from a settings
 * store that addLogin and updateLogin write. onCreate and onUpgrade build the schema with
 * repeatable CREATE IF NOT EXISTS and column checks, and release closes the handle and drops the
 * shared instance.
 */
package com.jd.im.seller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.GroupEntity;
import com.jd.im.seller.entity.QuickReplyMsgEntity;
import com.jd.im.seller.entity.RecentChatEntity;
import com.jd.im.seller.entity.SellerEntity;
import com.jd.im.seller.entity.ServerEntity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.entity.UserProfile;
import com.jd.im.seller.entity.ContactEntity;
import com.jd.im.seller.entity.MessageEntity;
import com.jd.im.seller.message.ChatInfo;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.MessageBody;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.ProductDetail;
import com.jd.im.seller.message.ShopInfo;
import com.jd.im.seller.message.ServiceGroupList;
import com.jd.im.seller.message.ChatSessionMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.utils.CacheUtils;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * As a SQLiteOpenHelper subclass it has its onCreate or onUpgrade called by the framework from
 * inside getWritableDatabase, which the constructor calls, so the schema is ready before any data
 * method runs.
 */
public class SellerDbHelper extends SQLiteOpenHelper {
	private static final String TAG = SellerDbHelper.class.getSimpleName();

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
	 * opened; onUpgrade ignores the old and new numbers, so any bump replays the same repeatable
	 * steps.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * File name in the app's database directory; a different name would give an empty database
	 * built by onCreate.
	 */
	private static final String DATABASE_NAME = "__android_jd_im__.db";

	/**
	 * The one handle used by all data methods; it stays null if opening failed in the constructor,
	 * and release sets it back to null, after which each data method skips its SQL and returns its
	 * default.
	 */
	private SQLiteDatabase database;

	/**
	 * Lazily built by getInstance and cleared by release, so the next getInstance after a release
	 * opens a fresh helper.
	 */
	private static SellerDbHelper instance;


	/**
	 * Holds the pin of the signed-in user, keyed by ChatConfig.userKey; it is created during
	 * construction, so BaseApplication.getInstance() must already return the application when the
	 * helper is first built.
	 */
	private SettingsStore userPrefs = new SettingsStore(BaseApplication
			.getInstance(), ChatConfig.userKey);

	/**
	 * getWritableDatabase may create or upgrade the file, and that work runs onCreate or
	 * onUpgrade; a SQLiteException here is swallowed, leaving database null so the helper degrades
	 * to returning defaults.
	 */
	public SellerDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		try {
			database = getWritableDatabase();
		} catch (SQLiteException e) {
		}
	}

	/**
	 * Read fresh on every call rather than cached, so a pin written by addLogin or updateLogin
	 * applies to the very next per-user query.
	 */
	private String getUserPin(){
		return userPrefs.getName();
	}

	/**
	 * 获取SQLite实例
	 */
	public synchronized static SellerDbHelper getInstance() {
		// The method is synchronized, so concurrent first calls build only one helper; the shared
		// instance then serves all callers until release clears it.
		if (instance == null) {
			instance = new SellerDbHelper(BaseApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Called once for a new file, inside the framework's transaction. Each CREATE uses IF NOT
	 * EXISTS and each added column is checked first, so rerunning is harmless. The CREATE
	 * statements sit outside any try, so a failure there leaves this method and the constructor
	 * swallows it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null && db.isOpen()) {
			// 表名： _LOIGN_INFO_  表字段：（u_id, u_pwd, u_state, RESERVED_WORD1, RESERVED_WORD2）
			db.execSQL("CREATE table IF NOT EXISTS _LOIGN_INFO_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,u_id TEXT, u_pwd TEXT, u_state INTEGER, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");

			// 表名： _USER_GROUP_ 表字段：（卖家ID, 组名称, 组状态）
			db.execSQL("CREATE table IF NOT EXISTS _USER_GROUP_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,g_name TEXT, g_seller TEXT, g_status INTEGER, g_groupId INTEGER, g_workTime TEXT, g_type INTEGER, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");

			// 表名： _USER_ 表字段：（pin, name, img, sid, isOnline, RESERVED_WORD1）
			db.execSQL("CREATE table IF NOT EXISTS _USER_ (_id INTEGER PRIMARY KEY AUTOINCREMENT, pin TEXT, name TEXT, img TEXT, sid TEXT, isOnline TEXT, _group TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");

			// A freshly created _USER_ lacks presence, groupId and type, so these ALTERs add them.
			// checkColumnExists also returns false on error, and an ALTER that then fails lands in
			// the catch block without stopping the later tables.
			try {
				if (!checkColumnExists(db, "_USER_", "presence")) {
					db.execSQL("ALTER TABLE _USER_ ADD presence INTEGER");
				}

				if (!checkColumnExists(db, "_USER_", "groupId")) {
					db.execSQL("ALTER TABLE _USER_ ADD groupId INTEGER");
				}

				if (!checkColumnExists(db, "_USER_", "type")) {
					db.execSQL("ALTER TABLE _USER_ ADD type INTEGER");
				}
			} catch (Exception e) {
				Logger.error(TAG, "新增列字段出错:  "+e.toString());
			}

			// 表名： _QUICK_REPLY_MSG_  表字段：（msg_id, msg, u_id）
			db.execSQL("CREATE table IF NOT EXISTS _QUICK_REPLY_MSG_ (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,msg TEXT, u_id TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");

			// 表名： _MESSAGES_  表字段：（所属用户的pin_号, 会话ID, 消息会话方向, 消息状态, 消息内容）
			db.execSQL("CREATE table IF NOT EXISTS _MESSAGES_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT, user_pin TEXT, user_name TEXT, user_img TEXT,localfilepath TEXT,duration TEXT,op_sid TEXT,op_date TEXT,op_direction INTEGER,op_message_type INTEGER DEFAULT 1,op_waiter_message INTEGER DEFAULT 0,op_pin TEXT,op_name TEXT,op_photo TEXT,op_state INTEGER,op_count INTEGER,_message TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");

			// DEFAULT 0 makes rows inserted without op_sid_isonline read back 0 in getMessages and
			// getRecentChats.
			try {
				if (!checkColumnExists(db, "_MESSAGES_", "op_sid_isonline")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD op_sid_isonline INTEGER DEFAULT 0");
				}
			} catch (Exception e) {
				Logger.error(TAG, "新增列字段出错:  "+e.toString());
			}

			// CREATE IF NOT EXISTS leaves an existing _MESSAGES_ with the columns it already has,
			// so these checks add localfilepath and duration only when that table lacks them. On a
			// new table both are found and skipped.
			try {
				if (!checkColumnExists(db, "_MESSAGES_", "localfilepath")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD localfilepath TEXT");
				}
				if (!checkColumnExists(db, "_MESSAGES_", "duration")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD duration TEXT");
				}
			} catch (Exception e) {
				Logger.error(TAG, "新增列字段出错:  "+e.toString());
			}

			// 表名： _MESSAGES_CHATINFO_  表字段：（goods_img_url, googs_pamUid, goods_pin, googs_pid, goods_uid, goods_productName, goods_sid）
			db.execSQL("CREATE table IF NOT EXISTS _MESSAGES_CHATINFO_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,goods_img_url TEXT, googs_pamUid TEXT, goods_pin TEXT,goods_price_url TEXT, googs_pid INTEGER, goods_uid TEXT,goods_productName TEXT,goods_sid TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
		}

		// These five helpers run even if the block above was skipped; each makes its own null and
		// open check.
		createServerInfoTable(db);

		createAutoLoginTable(db);

		createSystemNoticeTable(db);

		createOrderNoticeTable(db);

		createUnifiedNoticeTable(db);
	}

	/**
	 * One row per user pin, host and port, with success and failure counters that start at 0 and
	 * are updated only through saveOrUpdateTrackItem.
	 */
	private void createServerInfoTable(SQLiteDatabase db){
		if(db != null && db.isOpen()){
			db.execSQL("CREATE table IF NOT EXISTS _SERVER_INFO_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_pin TEXT, host TEXT, port INTEGER, success INTEGER DEFAULT 0, failure INTEGER DEFAULT 0, date TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
		}
	}

	/**
	 * saveAutoLoginEntity empties this table before inserting, so when it is the only writer the
	 * table holds at most one row, which getAutoLoginEntity reads.
	 */
	private void createAutoLoginTable(SQLiteDatabase db){
		if(db != null && db.isOpen()){
			db.execSQL("CREATE table IF NOT EXISTS _AUTO_LOGIN_INFO_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_pin TEXT, user_pwd TEXT, user_sid TEXT, host TEXT, port INTEGER, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
		}
	}


	/**
	 * unified_source splits this table: sources 2 and 3 are read as product notices and source 4
	 * as after-sale notices by the getters further down.
	 */
	private void createUnifiedNoticeTable(SQLiteDatabase db){
		if(db != null && db.isOpen()){
			db.execSQL("CREATE table IF NOT EXISTS _UNIFIED_NOTICE_MESSAGE_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_pin TEXT, unified_status INTEGER, unified_title TEXT, unified_content TEXT, unified_receiver TEXT, unified_time TEXT, unified_source INTEGER, unified_type INTEGER, unified_buz_id TEXT, unified_extend TEXT, unified_url TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
		}
	}


	/**
	 * notice_status 0 is what getSystemUnreadCount counts as unread, and updateSystemNoticeStatus
	 * rewrites it for all of a user's rows at once.
	 */
	private void createSystemNoticeTable(SQLiteDatabase db){
		if(db != null && db.isOpen()){
			db.execSQL("CREATE table IF NOT EXISTS _SYSTEM_NOTICE_MESSAGE_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_pin TEXT, notice_status INTEGER, notice_create_time TEXT, notice_id INTEGER, notice_log_id INTEGER, notice_out_id INTEGER, notice_receiver TEXT, notice_summary TEXT, notice_title TEXT, notice_type INTEGER, notice_url TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
		}
	}
	/**
	 * addOrderNotice inserts order_status 0, and getOrderUnreadCount counts rows with 0, so every
	 * new order notice starts as unread.
	 */
	private void createOrderNoticeTable(SQLiteDatabase db){
		if(db != null && db.isOpen()){
			db.execSQL("CREATE table IF NOT EXISTS _ORDER_NOTICE_MESSAGE_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_pin TEXT, order_status INTEGER, order_msg_id INTEGER, order_vender_id TEXT, order_time TEXT, order_msg_type INTEGER, order_content TEXT, order_id TEXT, order_handle_pin TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
		}
	}


	/**
	 * 保存自动登陆信息
	 */
	public void saveAutoLoginEntity(UserEntity entity) {
		// A null entity returns before any database work. Otherwise clearAutoLoginEntity removes
		// all earlier rows first, so only this entry remains for getAutoLoginEntity to read.
		Logger.info(TAG, "saveAutoLoginEntity()->");
		if(entity == null)
			return;
		Logger.info(TAG, "entity pin: "+entity.pin);
		if(database != null && database.isOpen()){
			try{
				clearAutoLoginEntity();
				database.execSQL("INSERT INTO _AUTO_LOGIN_INFO_(user_pin,user_pwd,user_sid,host,port) VALUES (?,?,?,?,?)",new Object[]{entity.pin,entity.password,entity.sid,entity.host,entity.port});
			}catch (Exception e){
				Logger.info(TAG, "saveAutoLoginEntity保存自动登陆信息出错,pin=" + entity.pin, e);
			}
		}
	}

	/**
	 * 清空自动登陆信息
	 */
	public void clearAutoLoginEntity() {
		// Deletes every row, whatever pin it belongs to, because the table is meant to hold a
		// single auto-login entry.
		Logger.info(TAG, "clearAutoLoginEntity()->");
		if(database != null && database.isOpen()){
			try{
				Logger.error(TAG, "清空登陆信息");
				database.execSQL("DELETE FROM _AUTO_LOGIN_INFO_");
			}catch (Exception e){
				Logger.info(TAG, "清空登陆信息失败", e);
			}
		}
	}

	/**
	 * 获取自动登陆信息
	 * */
	public UserEntity getAutoLoginEntity(){

		// Returns null when the database is closed, the table is empty or the query throws.
		// Otherwise only the first row is read, and the column indexes 0 to 4 follow the order of
		// the SELECT list.
		UserEntity entity = null;
		if(database != null && database.isOpen()){
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT user_pin,user_pwd,user_sid,host,port FROM _AUTO_LOGIN_INFO_", null);
				if(cursor != null){
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						entity = new UserEntity();
						entity.pin = cursor.getString(0);
						entity.password = cursor.getString(1);
						entity.sid = cursor.getString(2);
						entity.host = cursor.getString(3);
						entity.port = cursor.getInt(4);
						Logger.debug(TAG, "getAutoLoginEntity pin: " + entity.pin);
					}
				}
			}catch (Exception e){
				Logger.info(TAG, "getAutoLoginEntity 获取自动登陆信息失败", e);
			}finally {
				if(cursor != null)
				cursor.close();
			}
		}
		return entity;
	}

	/**
	 * 保存追踪信息
	 */
	private void saveTrackItem(String pin,ServerEntity entity){
		// Counters come from the entity, which saveOrUpdateTrackItem has just set to 1/0 or 0/1;
		// the timestamp comes from DateUtils.getCurrentTime.
		if(database != null && database.isOpen()){
			try {
				database.execSQL("INSERT INTO _SERVER_INFO_(user_pin,host,port,success,failure,date) VALUES (?,?,?,?,?,?)",new Object[]{pin,entity.host,entity.port,entity.success,entity.failure,DateUtils.getCurrentTime()});
			}catch (Exception e){
				Logger.info(TAG, "saveTrackItem保存Track信息出错,ServerEntity=" + entity, e);
			}
		}
	}

	/**
	 * 更新track信息
	 */
	private void updateTrackItem(String pin,ServerEntity entity,boolean hasSucc){
		if(database != null && database.isOpen()){
			try {
				// Only one of two fixed fragments is spliced into the SQL; host, port, pin and
				// date stay bound parameters. For example, hasSucc true gives "SET
				// success=success+1,date=?", so the increment happens in SQLite and the entity's
				// own counters are not read.
				String sql = String.format("UPDATE _SERVER_INFO_ SET %s,date=? WHERE user_pin=? AND host=? AND port=?",hasSucc?"success=success+1":"failure=failure+1");
				database.execSQL(sql,new Object[]{DateUtils.getCurrentTime(),pin,entity.host,entity.port});
			}catch (Exception e){
				Logger.info(TAG, "updateTrackItem更新Track信息出错,ServerEntity=" + entity, e);
			}
		}
	}

	/**
	 * 判断诊断信息是否存在
	 */
	private boolean isTrackItemExists(String pin,ServerEntity entity){
		// Returns false when the database is closed or the query throws, which makes
		// saveOrUpdateTrackItem take the insert path. The port is bound as text, and SQLite
		// converts it to compare with the INTEGER column.
		if(database == null || !database.isOpen()){
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(_id) FROM _SERVER_INFO_ WHERE user_pin=? AND host=? AND port=?",new String[]{pin,entity.host,String.valueOf(entity.port)});
			// COUNT 查询总会返回一行，需判断计数值
			if(cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0){
				return true;
			}
		}catch (Exception e){
			Logger.info(TAG, "判断诊断信息是否存在执行出错isHasTrackItem(String pin,ServerEntity entity)", e);
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return false;
	}

	/**********************************************************保存或更新track信息*****************************************************************************/
	public void saveOrUpdateTrackItem(String pin,ServerEntity entity,boolean hasSucc){
		// An empty pin or null entity is ignored. The first report for a host and port inserts a
		// row with counters 1/0 on success or 0/1 on failure, and later reports add one to a
		// counter. For example, a failure then a success gives success 1, failure 1. The insert
		// path overwrites the caller's entity counters.
		if(TextUtils.isEmpty(pin) || entity == null){
			return;
		}else if(!isTrackItemExists(pin, entity)){
			if(hasSucc){
				entity.success = 1;
				entity.failure = 0;
			}else{
				entity.success = 0;
				entity.failure = 1;
			}
			saveTrackItem(pin, entity);
		}else{
			updateTrackItem(pin,entity,hasSucc);
		}
	}

	/**
	 * 获取服务器诊断信息
	 */
	public ArrayList getTrackInfo(String pin){
		// Returns null when the database is closed or the query throws, and otherwise a list that
		// may be empty. Rows come back with the highest success count first, as ServerEntity
		// objects in a raw ArrayList.
		if(database == null || !database.isOpen()){
			return null;
		}else{
			Cursor cursor = null;
			try {
				cursor =  database.rawQuery("SELECT host,port,success,failure,date FROM _SERVER_INFO_ WHERE user_pin=? ORDER BY success DESC",new String[]{pin});
				if(cursor != null){
					ArrayList<ServerEntity> items = new ArrayList<ServerEntity>();
					while(cursor.moveToNext()){
						ServerEntity entity = new ServerEntity();
						entity.host = cursor.getString(0);
						entity.port = cursor.getInt(1);
						entity.success = cursor.getInt(2);
						entity.failure = cursor.getInt(3);
						entity.date = cursor.getString(4);
						items.add(entity);
					}
					return items;
				}
			}catch (Exception e){
				Logger.info(TAG, "getTrackInfo获取服务器诊断信息出错 pin=" + pin, e);
			}finally {
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * 清空统计信息
	 * */
	public void clearTrackInfo(String pin){
		// Removes only the given pin's statistics; other users' rows stay.
		if(database != null && database.isOpen()){
			try{
				database.execSQL("DELETE FROM _SERVER_INFO_ WHERE user_pin=?",new Object[]{pin});
			}catch (Exception e){
				Logger.info(TAG, "清空统计信息clearTrackInfo失败 pin=" + pin, e);
			}
		}
	}

	/*
	 * 检查数据表中是否已存在该字段
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		// The table name is concatenated into the SQL, and this file passes only fixed table
		// names. Any error, such as a missing table, yields false, so the caller goes on to
		// attempt the ALTER.
		boolean result = false;
		Cursor cursor = null;

		try {
			// LIMIT 0 只读取列信息
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			}
		}catch (Exception e) {
			Logger.error(TAG, "checkColumnExists1..." + e.getMessage());
		}finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return result;
	}

	/**
	 * oldVersion and newVersion are not used; every step is repeatable, so the same sequence
	 * brings any older file up to date. _LOIGN_INFO_, _USER_, _QUICK_REPLY_MSG_, _MESSAGES_ and
	 * _MESSAGES_CHATINFO_ are created only in onCreate, so here the column steps assume those
	 * tables already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createServerInfoTable(db);
		createAutoLoginTable(db);

		try {
			if (!checkColumnExists(db, "_USER_", "presence")) {
				db.execSQL("ALTER TABLE _USER_ ADD presence INTEGER");
			}

			if (!checkColumnExists(db, "_USER_", "groupId")) {
				db.execSQL("ALTER TABLE _USER_ ADD groupId INTEGER");
			}

			if (!checkColumnExists(db, "_USER_", "type")) {
				db.execSQL("ALTER TABLE _USER_ ADD type INTEGER");
			}
		} catch (Exception e) {
			Logger.error(TAG, "新增列字段出错:  "+e.toString());
		}

		// table: _USER_GROUP_
		db.execSQL("CREATE table IF NOT EXISTS _USER_GROUP_ (_id INTEGER PRIMARY KEY AUTOINCREMENT,g_name TEXT, g_seller TEXT, g_status INTEGER, g_groupId INTEGER, g_workTime TEXT, g_type INTEGER, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");

		try {
			if (!checkColumnExists(db, "_MESSAGES_", "op_sid_isonline")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD op_sid_isonline INTEGER DEFAULT 0");
			}
		} catch (Exception e) {
			Logger.error(TAG, "新增列字段出错:  "+e.toString());
		}

		try {
			if (!checkColumnExists(db, "_MESSAGES_", "localfilepath")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD localfilepath TEXT");
			}
			if (!checkColumnExists(db, "_MESSAGES_", "duration")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD duration TEXT");
			}
		} catch (Exception e) {
			Logger.error(TAG, "新增列字段出错:  "+e.toString());
		}

		createSystemNoticeTable(db);

		createOrderNoticeTable(db);
		createUnifiedNoticeTable(db);
	}

	/**
	 * 关闭数据库
	 */
	public void release() {
		// Closes the handle and the helper, then clears the shared instance so the next
		// getInstance reopens the file. A caller still holding this object afterwards finds
		// database null and gets only default results.
		if(database != null && database.isOpen())
			database.close();
		database = null;
		close();
		instance = null;
	}

	/**
	 * 取表中最大的 _id
	 */
	private long getLastInsertId(String tableName){
		// Returns the largest _id, or -1 when the database is closed or the query fails. Callers
		// invoke it right after their own insert, so it is the new row's id as long as no other
		// insert into that table comes in between. On an empty table MAX still returns one row,
		// holding NULL.
		Cursor cursor = null;
		long id = -1;
		if(database != null && database.isOpen()) {
			try {
				cursor = database.rawQuery("SELECT MAX(_id) FROM " + tableName, null);
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					id = cursor.getLong(0);
				}
			}catch (Exception e){
				Logger.info(TAG, "Execute last_insert_id Error!", e);
			}finally {
				if(cursor != null)
					cursor.close();
			}
		}
		Logger.debug(TAG, "_ID is " + id);
		return id;
	}

	/**
	 *****  消息编辑相关的操作   Begin ***************
	 */
	/**
	 * 保存消息
	 */
	public long saveMessage(SendWebMessage message) {
		// Returns -1 when the database is closed, the message is null or the insert fails, and
		// otherwise the new row's _id from getLastInsertId. The row is always stamped with the
		// current pin as user_pin.
		long id = -1;
		if(database != null && database.isOpen() && message != null) {
			ContentValues values = new ContentValues();
			try {
				if (values != null) {
					// op_direction 1 marks an incoming message and 0 an outgoing one; the status
					// updates and unread counts below filter on this value.
					int opDirection = message.isIncoming ? 1 : 0;
					values.put("user_pin", getUserPin());
					values.put("localfilepath", message.localFilePath);
					values.put("duration", message.duration);
					values.put("user_name", message.from);
					values.put("user_img", message.imageResId);
					values.put("op_sid", message.sessionId);
					values.put("op_date", message.datetime);
					values.put("op_direction", opDirection);
					// When content is null, _message is simply left out of the row and stays NULL.
					if (message.content != null) {
						values.put("_message", message.content.toString());
					}
					values.put("op_count", message.messageCount);
					values.put("op_state", message.sendStatus);
					values.put("op_message_type", message.displayType);
					values.put("op_waiter_message", message.isHidden ? 1 : 0);
					// An incoming message with no recipient gets the current user's pin as
					// op_name, because getUnreadMsgCount counts only rows whose op_name equals
					// that pin; without this such messages would be missed by the home-screen
					// badge.
					if (message.isIncoming) {
						if (message.to == null) {
							values.put("op_name", getUserPin());
						} else {
							values.put("op_name", message.to);
						}
					} else {
						values.put("op_name", message.to);
					}
					values.put("op_sid_isonline", message.sendState);
					// SQLiteDatabase.insert returns -1 instead of throwing on failure, so in that
					// case id stays -1 and no id lookup runs.
					if (database.insert("_MESSAGES_", null, values) != -1) {
						id = getLastInsertId("_MESSAGES_");
					}
				}
			}catch (Exception e){
				Logger.error(TAG, "msg_save(SendWebMessage entity),操作数据库出错: "+e.toString());
			}
		}
		return id;
	}

	/**
	 * 根据数据库编辑消息ID删除消息
	 */
	public int deleteMsg(String msgTableId) {
		// Returns the number of rows deleted (0 when the id matches nothing), or -1 when the
		// database is closed or the delete throws.
		int id = -1;
		if(database != null && database.isOpen()) {
			try {
				id =  database.delete("_MESSAGES_", "_id =?", new String[] { msgTableId });
			}catch (Exception e){
				Logger.error(TAG, "msg_deleteMsg(), 操作数据出错: "+e.toString());
			}
		}
		return id;
	}

	/**
	 * 根据数据库消息ID修改消息
	 */
	public void updateMsg(long msg_id, SendWebMessage message) {
		// message is read before the open check, so it must not be null. The id is inserted as a
		// quoted literal, which SQLite converts to compare with the integer _id. Only the sender,
		// image, date, direction, count and state change; content, type, session and hidden flag
		// keep their stored values.
		Logger.info(TAG, "msg_update --->");
		int opDirection = message.isIncoming ? 1 : 0;
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("UPDATE _MESSAGES_ SET user_pin=?,user_name=?,user_img=?,op_date=?,op_direction=?,op_count=?,op_state=? where _id = '"+msg_id+"'",
						new Object[]{getUserPin(),message.from,
								String.valueOf(message.imageResId),
								message.datetime,
								opDirection,message.messageCount,
								message.sendStatus
								});
			}catch (Exception e){
				Logger.error(TAG, "msg_update,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * 通过sessionId读取所有消息
	 */
	public List getMessages(String sid) {
		// Returns the session's messages newest first (_id DESC), or an empty list when the
		// database is closed. If a row throws, the loop stops and the rows already read are still
		// returned.
		Logger.info(TAG, "msg_gets --->");
		Cursor cursor = null;
		List<SendWebMessage> entities  = new ArrayList<SendWebMessage>();
		if(database != null && database.isOpen()) {
			try
			{
				cursor = database.rawQuery("SELECT * from _MESSAGES_ where op_sid = ? ORDER BY _id DESC", new String[]{sid});
				while (cursor.moveToNext())
				{
					SendWebMessage saveEntity = null;
					String userPin = cursor.getString(cursor.getColumnIndex("user_pin"));
					String duration = cursor.getString(cursor.getColumnIndex("duration"));
					String localFilePath = cursor.getString(cursor.getColumnIndex("localfilepath"));
					String userName = cursor.getString(cursor.getColumnIndex("user_name"));
					int userImg = cursor.getInt(cursor.getColumnIndex("user_img"));
					String opDate = cursor.getString(cursor.getColumnIndex("op_date"));
					int opDirection = cursor.getInt(cursor.getColumnIndex("op_direction"));
					String content = cursor.getString(cursor.getColumnIndex("_message"));
					int count = cursor.getInt(cursor.getColumnIndex("op_count"));
					// The row id, not a time, is what ends up in the message's timestamp field, so
					// timestamps here follow insert order.
					long timestamp = cursor.getLong(cursor.getColumnIndex("_id"));
					int opState = cursor.getInt(cursor.getColumnIndex("op_state"));
					int messageType = cursor.getInt(cursor.getColumnIndex("op_message_type"));
					int waiterType = cursor.getInt(cursor.getColumnIndex("op_waiter_message"));
					boolean isCom = false;
					if(opDirection == 1){
						isCom =true;
					}
					int sendState = cursor.getInt(cursor.getColumnIndex("op_sid_isonline"));
					int duration_ = 0;
					// A null duration becomes 0. Any non-numeric text, including an empty string,
					// makes parseInt throw, which ends reading at that row.
					if(duration != null){
						duration_ = Integer.parseInt(duration);
					}
					saveEntity = new SendWebMessage(new MessageBody(duration_, messageType, content), userPin, userName, opDate,
							content, sid, userImg, isCom, count,localFilePath,duration);
					saveEntity.timestamp = timestamp;
					saveEntity.localFilePath=localFilePath;
					saveEntity.sendStatus = opState;
					saveEntity.duration = duration;
					saveEntity.formatContent();
					saveEntity.displayType = messageType;
					// For display types other than 1 the raw stored text replaces displayContent
					// after formatContent has run; type 1 keeps whatever formatContent produced.
					if(messageType != 1){
						saveEntity.displayContent = content;
					}
					// op_waiter_message 1 restores isHidden as true, mirroring how saveMessage
					// stores it.
					saveEntity.isHidden = waiterType == 1 ? true : false;
					saveEntity.sendState = sendState;
					entities.add(saveEntity);
				}
			}
			catch (Exception e)
			{
				Logger.error(TAG, "msg_gets(String sid),操作数据库出错: "+e.toString());
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return entities;
	}

	/**
	 * 将正在发送状态中的消息标记为发送失败
	 */
	public void updateProgressToSendFail(String sessionId){
		if(database != null && database.isOpen()) {
			try {
				// State 0 on an outgoing row (direction 0) is turned into 2 for one session. For
				// example, two outgoing rows still at 0 both become 2, while incoming rows at 0
				// are left alone.
				database.execSQL("UPDATE _MESSAGES_ SET op_state=2 WHERE op_state=0 AND op_direction=0 AND op_sid=?", new String[]{sessionId});
			}catch (Exception e){
				Logger.info(TAG, "execute DBHelper.msg_updateProgressToSendFail() method 出现异常", e);
			}
		}
	}

	/**
	 * 将消息记录为已读
	 */
	public void updateMsgReaded(String sessionId){
		if(database != null && database.isOpen()) {
			try {
				// State 0 serves as both "sending" for outgoing rows and "unread" for incoming
				// ones, so the direction test keeps this from touching outgoing messages that are
				// still pending.
				database.execSQL("UPDATE _MESSAGES_ SET op_state=1 WHERE op_state=0 AND op_direction=1 AND op_sid=?",new String[]{sessionId});
			}catch (Exception e){
				Logger.error(TAG, "msg_updateReaded,操作数据库异常: "+e.toString());
			}
		}
	}

	/**
	 * 更新消息发送状态
	 */
	public void updateMsgState(long msg_id, int state) {
		if(database != null && database.isOpen()) {
			try {
				// Targets one row by its _id, such as the value returned by saveMessage.
				database.execSQL("UPDATE _MESSAGES_ SET op_state=? where _id =? ",
						new Object[]{state,msg_id});
			}catch (Exception e){
				Logger.error(TAG, "msg_updateState,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * 消息在线状态	更新
	 */
	public void updateMsgOnlineState(SendWebMessage message) {
		// A null message is ignored. Otherwise every row of the session, for any user_pin, gets
		// the same online value.
		if(message == null) return;
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("UPDATE _MESSAGES_ SET op_sid_isonline=? where op_sid =?",
						new Object[]{message.sendState, message.sessionId});
			}catch (Exception e){
				Logger.error(TAG, "msg_updateSidOnlineState,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * 清空消息
	 */
	public void deleteAllMessages() {
		if(database != null && database.isOpen()) {
			try {
				// Removes only the current user's messages; chat info rows are cleared separately
				// by deleteChatInfo.
				database.execSQL("delete from _MESSAGES_ where user_pin=?",new Object[]{getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "msg_delete from TABLE_MESSAGES,操作异常: "+e.toString());
			}
		}
	}

	/**
	 *====  消息编辑相关的操作   End ===========
	 */

	/****** 最近历史会话记录相关的操作 Begin ************/
	/**
	 * 查询最近联系人列表
	 */
	public List getRecentChats(String userPin){
		// The caller passes the pin explicitly instead of using getUserPin. An empty list is
		// returned when the database is closed, and a row that throws ends the loop with the
		// earlier sessions kept.
		List<RecentChatEntity> resultList = new ArrayList<RecentChatEntity>();
		if(database != null && database.isOpen()) {
			Cursor result = null;
			try {
				// With a bare max() next to GROUP BY, SQLite takes the other columns from the row
				// holding the maximum _id, so each session yields its latest message, and the
				// outer ORDER BY lists the most recently active session first.
				String sql = "SELECT *, max(_id) FROM _MESSAGES_ WHERE user_pin=? group by op_sid ORDER BY _id desc";

				Logger.info(TAG, "Query RecentChatEntity:" + sql);

				result		= database.rawQuery(sql, new String[]{userPin});
				while (result.moveToNext()){
					RecentChatEntity entity = null;
					String duration = result.getString(result.getColumnIndex("duration"));
					String localFilePath = result.getString(result.getColumnIndex("localfilepath"));
					String sessionId = result.getString(result.getColumnIndex("op_sid"));
					String userName = result.getString(result.getColumnIndex("user_name"));
					String userImg = result.getString(result.getColumnIndex("user_img"));
					String opDate = result.getString(result.getColumnIndex("op_date"));
					int opDirection = result.getInt(result.getColumnIndex("op_direction"));
					String message =  result.getString(result.getColumnIndex("_message"));
					// Runs one extra COUNT query per session, so the cost grows with the number of
					// sessions.
					int newMsgCount = getUnreadCountBySid(sessionId);
					int waiterType = result.getInt(result.getColumnIndex("op_waiter_message"));
					String to = result.getString(result.getColumnIndex("op_name"));
					boolean isCom = false;
					int state = result.getInt(result.getColumnIndex("op_sid_isonline"));
					if(opDirection == 1){
						isCom = true;
					}
					entity = new RecentChatEntity(duration, localFilePath, userPin, -1,
							newMsgCount, userName, opDate, message, sessionId, Boolean.valueOf(isCom), null);
					entity.duration = duration;
					entity.localFilePath = localFilePath;
					entity.muted = waiterType == 1 ? true : false;
					// user_img must hold a number as text; a null or non-numeric value makes
					// parseInt throw, which ends the loop at this session.
					entity.img = Integer.parseInt(userImg);
					entity.to = to;
					// unread here carries the op_sid_isonline value; the unread message count was
					// already passed to the constructor as newMsgCount.
					entity.unread = state;
					entity.isComMsg = isCom;
					entity.state = result.getInt(result.getColumnIndex("op_message_type"));
					resultList.add(entity);
				}
			}catch (Exception e){
				Logger.info(TAG, "execute DBHelper.msg_getRecentChatList() method 出现异常", e);
			} finally {
				if(result != null)
					result.close();
			}
		}
		return resultList;
	}

	/**
	 * 删除最近联系人列表中的单条项
	 */
	public void deleteRecentChat(String sessionId){
		// Removes the session's messages and then its chat info, for any user. The two deletes are
		// separate statements, not one transaction.
		if(database != null && database.isOpen()) {
			try {
				database.delete("_MESSAGES_", "op_sid =?", new String[]{sessionId});
				database.delete("_MESSAGES_CHATINFO_", "goods_sid =?", new String[]{sessionId});
			}catch (Exception e){
				Logger.error(TAG, "execute DBHelper.msg_deleteItemRecentChatList() method 出现异常: "+e.toString());
			}
		}
	}

	/********最近会话历史记录相关的操作  End**********/

	/**
	 * 聊天面板详细信息相关操作 Begin***********
	 */
	public void saveChatInfo(String sid, SendWebMessage saveEntity){
		// saveEntity.chatInfo is read inside the try, so a null value is logged and nothing is
		// inserted. jprice goes into RESERVED_WORD1, where getChatInfo reads it back.
		Logger.info(TAG, "chatInfo_save --->");
		if(database != null && database.isOpen()){
			try {
				database.execSQL("insert into _MESSAGES_CHATINFO_ (goods_img_url,googs_pamUid,goods_pin, goods_price_url, googs_pid,goods_uid,goods_productName,goods_sid,RESERVED_WORD1) values(?,?,?,?,?,?,?,?,?)",
								new Object[]{
										saveEntity.chatInfo.imgurl, saveEntity.chatInfo.pamsUid, saveEntity.chatInfo.pin,
										saveEntity.chatInfo.price,
										saveEntity.chatInfo.pid, saveEntity.chatInfo.uid, saveEntity.chatInfo.productName,
										sid,saveEntity.chatInfo.jprice
								});
			}catch (Exception e){
				Logger.error(TAG, "chatInfo_save,操作数据库异常: "+e.toString());
			}
		}
	}

	/**
	 * Picks the row by chatInfo.dbId, which getChatInfo fills from _id, and also rewrites
	 * goods_sid from chatInfo.sid. The id is inserted as a quoted literal.
	 */
	public void updateChatInfo(ChatInfo chatInfo){
		Logger.info(TAG, "chatInfo_update --->");
		if(database != null && database.isOpen()){
			try {
				database.execSQL("UPDATE _MESSAGES_CHATINFO_ SET goods_img_url=?,googs_pamUid=?,goods_pin=?,goods_price_url=?,googs_pid=?,goods_uid=?,goods_productName=?,goods_sid=?, RESERVED_WORD1=? where _id = '"+chatInfo.dbId+"'",
						new Object[]{chatInfo.imgurl, chatInfo.pamsUid, chatInfo.pin,
								chatInfo.price,
								chatInfo.pid, chatInfo.uid, chatInfo.productName,
								chatInfo.sid,chatInfo.jprice
						});
			}catch (Exception e){
				Logger.error(TAG, "chatInfo_update,操作数据库异常: "+e.toString());
			}
		}
	}

	/**
	 * Clears chat info whose goods_pin equals the current user's pin. Rows saved with any other
	 * goods_pin stay.
	 */
	public void deleteChatInfo(){
		if(database != null && database.isOpen()){
			try{
				database.execSQL("delete from _MESSAGES_CHATINFO_ where goods_pin=?",new Object[]{getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "chatInfo_delete from TABLE_MESSAGES_CHATINFO,操作异常: "+e.toString());
			}
		}
	}

	/**
	 * The query returns at most the newest row for the session, so the loop runs once at most. The
	 * result is null when nothing matches, the database is closed or the query fails.
	 */
	public ChatInfo getChatInfo(String sessionId){
		Logger.info(TAG, "called DBHelper.chatInfo_get() method");
		Cursor cursor = null;
		if(database != null && database.isOpen()) {
			try {
				cursor =   database.rawQuery("SELECT * from _MESSAGES_CHATINFO_ where goods_sid = ? ORDER BY _id DESC LIMIT 1",new String[]{sessionId});
				ChatInfo chatInfo = null;
				while (cursor.moveToNext())
				{
					String goods_img_url = cursor.getString(cursor.getColumnIndex("goods_img_url"));
					String googs_pamUid = cursor.getString(cursor.getColumnIndex("googs_pamUid"));
					String goods_pin = cursor.getString(cursor.getColumnIndex("goods_pin"));
					String googs_price_url = cursor.getString(cursor.getColumnIndex("goods_price_url"));
					long googs_pid = cursor.getLong(cursor.getColumnIndex("googs_pid"));
					String goods_uid = cursor.getString(cursor.getColumnIndex("goods_uid"));
					String goods_productName = cursor.getString(cursor.getColumnIndex("goods_productName"));
					long db_id = cursor.getLong(cursor.getColumnIndex("_id"));
					String sid =sessionId;
					String jprice = cursor.getString(cursor.getColumnIndex("RESERVED_WORD1"));
					chatInfo = new ChatInfo();
					chatInfo.dbId = db_id;
					chatInfo.imgurl = goods_img_url;
					chatInfo.pamsUid = googs_pamUid;
					chatInfo.pin = goods_pin;
					chatInfo.price = googs_price_url;
					chatInfo.pid = googs_pid;
					chatInfo.uid = goods_uid;
					chatInfo.productName = goods_productName;
					chatInfo.sid = sid;
					chatInfo.jprice = jprice;
				}
				return chatInfo;
			}catch (Exception e){
				Logger.info(TAG, "execute DBHelper.chatInfo_get() method 出现异常", e);
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return null;
	}

	/**
	 * 首页未读消息数
	 *
	 */
	public int getUnreadMsgCount(){
		// Counts the current user's incoming rows still at state 0 across all sessions, matched
		// through op_name, which saveMessage fills with the pin for incoming messages.
		Cursor c = null;
		int unreadCount  = 0;
		if(database != null && database.isOpen()) {
			try
			{
				c = database.rawQuery("SELECT COUNT(op_state) FROM _MESSAGES_ WHERE op_name=? AND op_state=0 AND op_direction=1", new String[]{getUserPin()});
				while (c.moveToNext())
				{
					unreadCount =  c.getInt(0);
				}
			}
			catch (Exception e)
			{
				Logger.info(TAG, "execute DBHelper.msg_getUnreadMsgCount() method 出现异常", e);
			} finally {
				if(c != null)
					c.close();
			}
		}
		return unreadCount;
	}

	/**
	 * Counts incoming rows at state 0 in one session, whatever their user_pin. getRecentChats
	 * calls it for each session.
	 */
	private int getUnreadCountBySid(String sid){
		Cursor c = null;
		int unreadCount  = 0;
		if(database != null && database.isOpen()) {
			try
			{
				c = database.rawQuery("SELECT COUNT(op_sid) FROM _MESSAGES_ WHERE op_sid=? AND op_state=0 AND op_direction=1", new String[]{sid});
				while (c.moveToNext())
				{
					unreadCount =  c.getInt(0);
				}
			}
			catch (Exception e)
			{
				Logger.info(TAG, "execute DBHelper.msg_getUnreadCount() method 出现异常", e);
			} finally {
				if(c != null)
					c.close();
			}
		}
		return unreadCount;
	}

	/**
	 * Clears only messages and chat info for the current pin; logins, contacts, groups, quick
	 * replies and notices are kept.
	 */
	public void clearUserData(){
		deleteAllMessages();
		deleteChatInfo();
	}

	/**
	 * Returns the current user's quick replies newest first. Only msg and _id are copied into the
	 * entities, so msg_id is not read here.
	 */
	public List getQuickReplyMsgs(){
		Logger.debug(TAG, "qr_getMsg() --->");
		QuickReplyMsgEntity entity = null;
		Cursor c = null;
		List<QuickReplyMsgEntity> resultList  = new ArrayList<QuickReplyMsgEntity>();
		if(database != null && database.isOpen()){
			try {
				c = database.rawQuery("select * from _QUICK_REPLY_MSG_ where u_id=? ORDER BY _id DESC", new String[]{getUserPin()});
				while (c.moveToNext()) {
					entity = new QuickReplyMsgEntity();
					entity.content = c.getString(c.getColumnIndex("msg"));
					entity.id = c.getLong(c.getColumnIndex("_id"));
					resultList.add(entity);
				}
			}catch (Exception e){
				Logger.error(TAG, "qr_getMsg(),操作数据库出错:" + e.toString());
			}finally {
				if(c!=null)
				c.close();
			}
		}
		return resultList;
	}

	/**
	 * Matches both the row id and the current pin, so an id belonging to another user gives null,
	 * as do a closed database or a query failure.
	 */
	public QuickReplyMsgEntity getQuickReplyMsg(String msgTableId){
		QuickReplyMsgEntity entity = null;
		Cursor c = null;
		if(database != null && database.isOpen()){
			try {
				c = database.rawQuery("select * from _QUICK_REPLY_MSG_ where _id=? and u_id=?", new String[]{msgTableId, getUserPin()});
				if (c.moveToFirst()) {
					entity = new QuickReplyMsgEntity();
					entity.content = c.getString(c.getColumnIndex("msg"));
					entity.id = c.getLong(c.getColumnIndex("_id"));
				}
			}catch (Exception e){
				Logger.error(TAG, "qr_SelectInfo(), Operate the DB error: " + e.toString());
			}finally {
				if(c!=null)
				c.close();
			}
		}
		return entity;
	}

	/**
	 * 批量保存快捷回复，并在同一事务中更新登陆状态
	 */
	public void addQuickReplyMsgs(ChatSessionMessage response, String uid){
		// The inserts and the login-state update share one transaction. If anything throws, for
		// example a null response.priority, setTransactionSuccessful is skipped and endTransaction
		// rolls everything back. Replies are stored under the given uid, while updateLoginState
		// keys on the current pin.
		Logger.debug(TAG, "qr_addQuickReplyMsg() --->");
		if(response != null && database != null && database.isOpen()) {
			database.beginTransaction();
			try {
				ServiceGroupList replies = response.groups;
				if(replies != null){
					ArrayList<ShopInfo> items = replies.items;
					if(items != null && items.size() > 0){
						// Each ShopInfo id becomes msg_id and each name becomes the reply text.
						for(ShopInfo item : items){
							database.execSQL("insert into _QUICK_REPLY_MSG_ (msg_id,msg,u_id) values(?,?,?)",
									new Object[]{item.id, item.name, uid});
						}
					}
				}
				updateLoginState(response.priority.intValue());
				database.setTransactionSuccessful();
			}catch (Exception e){
				Logger.info(TAG, "qr_addQuickReplyMsg:操作数据库出错! ", e);
			}finally {
				if(database != null){
					database.endTransaction();
				}
			}
		}
	}

	/**
	 * Inserts a reply owned by the current pin, with msg_id left NULL. It returns the largest _id
	 * from getLastInsertId, or -1 when the database is closed or the insert throws.
	 */
	public long addQuickReplyMsg(String msg){
		long id = -1;
		ContentValues values = new ContentValues();
		if(database != null && database.isOpen() && values != null) {
			values.put("msg", msg);
			values.put("u_id",getUserPin());
			try {
				database.insert("_QUICK_REPLY_MSG_", null, values);
				id = getLastInsertId("_QUICK_REPLY_MSG_");
			}catch (Exception e){
				Logger.error(TAG, "qr_addQuickReplyMsg,操作数据库出错: "+e.toString());
			}
		}
		return id;
	}

	/**
	 * Returns the number of rows removed, which is 0 when the id belongs to another user, or -1 on
	 * a closed database or an error.
	 */
	public int deleteQuickReplyMsg(String msgTableId){
		int result = -1;
		if(database != null && database.isOpen()) {
			try {
				result = database.delete("_QUICK_REPLY_MSG_", "_id =? and u_id=?",
						new String[] { msgTableId,getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "qr_deleteQuickReplyMsg,操作数据出错: "+e.toString());
			}
		}
		return result;
	}

	/**
	 * Removes every quick reply stored under the given uid, not under the current pin.
	 */
	public void deleteQuickReplyMsgs(String uid){
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("delete from _QUICK_REPLY_MSG_ where u_id=?", new Object[]{uid});
			}catch (Exception e){
				Logger.error(TAG, "qr_delete,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * On success it returns the id that was passed in, even if no row had that id; -1 means the
	 * database was closed or the statement threw. The id is inserted as a quoted literal.
	 */
	public long updateQuickReplyMsg(long quickReplyMsgTableId,String newMsgContent){
		Logger.info(TAG, "qr_update --->");
		long id = quickReplyMsgTableId;
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("UPDATE _QUICK_REPLY_MSG_ SET msg=?where _id = '"+quickReplyMsgTableId+"'",
						new Object[] { newMsgContent});
			}catch (Exception e){
				Logger.error(TAG, "qr_update,操作数据库出错: "+e.toString());
				id = -1;
			}
		} else {
			id = -1;
		}
		return id;
	}

	/**
	 * Unlike most list getters here, this returns null rather than an empty list when no group of
	 * that type exists for the current pin, the database is closed or the query fails, so callers
	 * must check for null.
	 */
	public List getGroups(int type){
		Cursor c = null;
		List<GroupEntity> resultList  = null;
		if(database != null && database.isOpen()){
			try {
				c = database.rawQuery("select * from _USER_GROUP_ where g_type=? and g_seller=?", new String[]{String.valueOf(type),getUserPin()});
				if(c != null) {
					if(c.getCount()>0){
						resultList  = new ArrayList<GroupEntity>();
						while(c.moveToNext()){
							GroupEntity entity = new GroupEntity();
							entity.groupName = c.getString(c.getColumnIndex("g_name"));
							entity.sellerName = c.getString(c.getColumnIndex("g_seller"));
							entity.status = c.getInt(c.getColumnIndex("g_status"));
							entity.groupId = c.getInt(c.getColumnIndex("g_groupId"));
							entity.workTime = c.getString(c.getColumnIndex("g_workTime"));
							entity.type = c.getInt(c.getColumnIndex("g_type"));
							resultList.add(entity);
						}
					}
				}
			}catch (Exception e){
				Logger.error(TAG, "lg_getLoginItem(),操作数据库失败:  "+e.toString());
			}finally {
				if(c != null)
				c.close();
			}
		}
		return resultList;
	}

	/**
	 * 通过pin查找 好友
	 */
	public UserEntity getUser(String pin){
		// RESERVED_WORD2 on a _USER_ row holds the owner's pin (addUsers writes the user's "to"
		// value there), so a contact is found only in the current user's list. presence, groupId
		// and type are not copied here.
		UserEntity resultUser = null;
		Cursor c = null;
		if(database != null && database.isOpen()){
			try
			{
				c = database.rawQuery("select * from _USER_ where pin=? and RESERVED_WORD2=?",new String[]{pin,getUserPin()});
				if (c != null) {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							resultUser = new UserEntity();
							resultUser.setImg(c.getInt(c.getColumnIndex("img")));
							resultUser.setName(c.getString(c.getColumnIndex("name")));
							resultUser.setSid(c.getString(c.getColumnIndex("sid")));
							resultUser.setPin(c.getString(c.getColumnIndex("pin")));
							resultUser.setGroup(c.getString(c.getColumnIndex("_group")));
							resultUser.onlineWeb = c.getInt(c.getColumnIndex("isOnline"));
							resultUser.status = c.getString(c.getColumnIndex("RESERVED_WORD1"));
							resultUser.to = c.getString(c.getColumnIndex("RESERVED_WORD2"));
							resultUser.state = c.getInt(c.getColumnIndex("RESERVED_WORD3"));
						}
					}
				}
			}catch (Exception e){
				Logger.info(TAG, "ur_get,操作数据库出错 ", e);
			} finally {
				if(c!=null)
				c.close();
			}
		}
		return resultUser;
	}

	/**
	 * Lists the current user's contacts without the user's own row. Ordering by presence
	 * descending puts contacts with a higher presence value first.
	 */
	public List getAllUsers(){
		List<UserEntity> list = new ArrayList<UserEntity>();
		Cursor c = null;
		UserEntity resultUser;
		Logger.info(TAG, "ur_gets()---> ");
		if(database != null && database.isOpen()){
			try
			{
				c = database.rawQuery("select * from _USER_ where RESERVED_WORD2 = ? and pin!=? ORDER BY presence desc", new String[]{getUserPin(), getUserPin()});
				while (c.moveToNext())
				{
					resultUser = new UserEntity();
					resultUser.setPin(c.getString(c.getColumnIndex("pin")));
					resultUser.setName(c.getString(c.getColumnIndex("name")));
					resultUser.setImg(c.getInt(c.getColumnIndex("img")));
					resultUser.setSid(c.getString(c.getColumnIndex("sid")));
					resultUser.setGroup(c.getString(c.getColumnIndex("_group")));
					resultUser.onlineWeb = c.getInt(c.getColumnIndex("isOnline"));
					resultUser.status = c.getString(c.getColumnIndex("RESERVED_WORD1"));
					resultUser.to = c.getString(c.getColumnIndex("RESERVED_WORD2"));
					resultUser.state = c.getInt(c.getColumnIndex("RESERVED_WORD3"));
					resultUser.presence = c.getInt(c.getColumnIndex("presence"));
					resultUser.groupId = c.getInt(c.getColumnIndex("groupId"));
					resultUser.type = c.getInt(c.getColumnIndex("type"));
					Logger.info(TAG, "ur_gets(), u: "+resultUser.toString());

					list.add(resultUser);
				}
				Logger.info(TAG, "ur_gets(), list: "+list.toString());
			}catch (Exception e){
				Logger.error(TAG, "ur_gets(),操作数据库失败:  "+e.toString());
			} finally {
				if(c != null)
					c.close();
			}
		}
		return list;
	}

	/**
	 * Plain inserts with no duplicate check, so adding the same users twice gives two rows each.
	 * There is no transaction: an error, including a null list or an element that is not a
	 * UserEntity, stops the loop, and earlier users stay inserted.
	 */
	public void addUsers(List users){
		Logger.warn(TAG, "ur_add() --->");
		if(database != null && database.isOpen()){
			try {
				for (int i = 0; i < users.size(); i++) {
					final UserEntity userEntity = (UserEntity)users.get(i);
					Logger.warn(TAG, "u: "+userEntity.toString());
					database.execSQL("insert into _USER_ (pin,name,img,sid,isOnline,_group,RESERVED_WORD1,RESERVED_WORD2,RESERVED_WORD3,presence,groupId,type) values(?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]{userEntity.getPin(), userEntity.getName(), userEntity.getImg(),
									userEntity.getSid(), userEntity.onlineWeb, userEntity.getGroup(), userEntity.status,
									userEntity.to, userEntity.state, userEntity.presence, userEntity.groupId, userEntity.type});

					// 同步该用户会话消息的在线状态
					SendWebMessage msg = new SendWebMessage();
					// The session id is derived from the contact's name by CacheUtils, so message
					// rows are updated only if they used that same id.
					msg.sessionId = CacheUtils.getSessionId(userEntity.getName());
					msg.sendState = userEntity.presence;
					SellerDbHelper.getInstance().updateMsgOnlineState(msg);
				}
			}catch (Exception e){
				Logger.error(TAG, "ur_add,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * presence != 0 also excludes NULL presence, because a comparison with NULL is not true in
	 * SQL; for example, presences 2, 0 and NULL give a count of 1.
	 */
	public int getOnlineFriendCount(String groupName){
		Cursor c = null;
		int count = 0;
		if(database != null && database.isOpen()){
			try
			{
				c = database.rawQuery("select * from _USER_ where RESERVED_WORD2 = ? and _group = ? and pin!=? and presence !=0",
						new String[]{getUserPin(), groupName, getUserPin()});
				int num = 0;
				if (c != null) {
					num = c.getCount();
				}
				count = num;
			}catch (Exception e){
				Logger.error(TAG, "ur_getOnlineFriendNum(),操作数据库失败:  "+e.toString());
			} finally {
				if(c != null)
					c.close();
			}
		}
		return count;
	}

	/**
	 * Counts every contact in the group, online or not, by stepping through all rows; it returns 0
	 * when the database is closed or the query fails.
	 */
	public int getAllFriendCount(String groupName){
		Cursor c = null;
		Logger.info(TAG, "ur_getAllFriendNum() --->");
		int count = 0;
		if(database != null && database.isOpen()){
			try
			{
				c = database.rawQuery("select * from _USER_ where RESERVED_WORD2 = ? and _group = ? and pin!=?",
						new String[]{getUserPin(), groupName, getUserPin()});
				int num = 0;
				while (c.moveToNext()) {
					num++;
				}	count = num;
			}catch (Exception e){
				Logger.error(TAG, "ur_getAllFriendNum(),操作数据库失败:  "+e.toString());
			} finally {
				if(c != null)
					c.close();
			}
		}
		return count;
	}

	/**
	 * Applies the same presence filter as getOnlineFriendCount, but across all groups, and returns
	 * full entities.
	 */
	public List getOnlineFriends(){
		Cursor c = null;
		List<UserEntity> list = new ArrayList<UserEntity>();
		UserEntity resultUser;
		if(database != null && database.isOpen()){
			try
			{
				c = database.rawQuery("select * from _USER_ where RESERVED_WORD2 = ? and presence !=0 and pin!=?",
						new String[]{getUserPin(), getUserPin()});
				while (c.moveToNext())
				{
					resultUser = new UserEntity();
					resultUser.setPin(c.getString(c.getColumnIndex("pin")));
					resultUser.setName(c.getString(c.getColumnIndex("name")));
					resultUser.setImg(c.getInt(c.getColumnIndex("img")));
					resultUser.setSid(c.getString(c.getColumnIndex("sid")));
					resultUser.setGroup(c.getString(c.getColumnIndex("_group")));
					resultUser.onlineWeb = c.getInt(c.getColumnIndex("isOnline"));
					resultUser.status = c.getString(c.getColumnIndex("RESERVED_WORD1"));
					resultUser.to = c.getString(c.getColumnIndex("RESERVED_WORD2"));
					resultUser.state = c.getInt(c.getColumnIndex("RESERVED_WORD3"));
					resultUser.presence = c.getInt(c.getColumnIndex("presence"));
					resultUser.groupId = c.getInt(c.getColumnIndex("groupId"));
					resultUser.type = c.getInt(c.getColumnIndex("type"));
					list.add(resultUser);
				}
			}catch (Exception e){
				Logger.error(TAG, "ur_getOnlineFriends(),操作数据库失败:  "+e.toString());
			} finally {
				if(c != null)
					c.close();
			}
		}
		return list;
	}

	/**
	 * The current user's own row is the one whose pin and owner pin both equal the current pin.
	 * The password comes from the login table through getLoginItem and JDToolkit.decryptString, so
	 * it is filled only when a login row with u_id equal to that pin exists.
	 */
	public UserEntity getCurrentUser(){
		Cursor c = null;
		UserEntity user = null;
		if(database != null && database.isOpen()){
			try{
				c = database.rawQuery("select * from _USER_ where RESERVED_WORD2 = ? and pin =? ", new String[]{getUserPin(), getUserPin()});
				if(c.moveToNext()){
					user = new UserEntity();
					user.setPin(c.getString(c.getColumnIndex("pin")));
					user.setName(c.getString(c.getColumnIndex("name")));
					user.setImg(c.getInt(c.getColumnIndex("img")));
					user.setSid(c.getString(c.getColumnIndex("sid")));
					user.setGroup(c.getString(c.getColumnIndex("_group")));
					user.onlineWeb = c.getInt(c.getColumnIndex("isOnline"));
					user.status = c.getString(c.getColumnIndex("RESERVED_WORD1"));
					user.to = c.getString(c.getColumnIndex("RESERVED_WORD2"));
					user.state = c.getInt(c.getColumnIndex("RESERVED_WORD3"));
					user.presence = c.getInt(c.getColumnIndex("presence"));
					user.groupId = c.getInt(c.getColumnIndex("groupId"));
					user.type = c.getInt(c.getColumnIndex("type"));
					SellerEntity entity = getLoginItem(user.pin);
					if(entity != null){
						user.password = JDToolkit.decryptString(entity.password);
					}
					Logger.debug(TAG, "ur_getCurrentUser(),user pin:  "+user.pin);
					return user;
				}
			}catch (Exception e){
				Logger.error(TAG, "ur_getCurrentUser(),操作数据库失败:  "+e.toString());
			} finally {
				if(c != null)
					c.close();
			}
		}
		Logger.error(TAG, "ur_getCurrentUser(),user:  null");
		return user;
	}

	/**
	 * GROUP BY returns one row per distinct _group for the owner, so each group name appears once;
	 * rows with a NULL group count as one more group.
	 */
	public List getGroupNamesOfUsers(){
		Cursor c = null;
		List<String> list = new ArrayList<String>();
		if(database != null && database.isOpen()){
			try
			{
				c = database.rawQuery(
						"SELECT * FROM _USER_ WHERE RESERVED_WORD2= ? GROUP BY _group",
						new String[]{getUserPin()});
				while (c.moveToNext())
				{
					String g = c.getString(c.getColumnIndex("_group"));
					list.add(g);
				}
			}catch (Exception e){
				Logger.error(TAG, "ur_getGroup()操作数据库和失败:  "+e.toString());
			} finally {
				if(c != null)
					c.close();
			}
		}
		return list;
	}

	/**
	 * Removes the current user's contacts in one group, including the user's own row if it sits in
	 * that group.
	 */
	public void deleteUsersInGroup(String groupName){
		Logger.error(TAG, "ur_delete: sellerName: "+getUserPin()+" gourpName: "+groupName);
		if(database != null && database.isOpen()){
			try {
				database.execSQL("delete from _USER_ where RESERVED_WORD2=? and _group=?", 	new Object[]{getUserPin(), groupName});
			}catch (Exception e){
				Logger.error(TAG, "delete from TABLE_USER,操作异常: "+e.toString());
			}
		}
	}

	/**
	 * Removes only the current user's system notices.
	 */
	public void deleteAllSystemNotices(){
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("delete from _SYSTEM_NOTICE_MESSAGE_ where user_pin=?",new Object[]{getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "system_notice_delete_all_item,操作数据库出错: "+e.toString());
			}
		}
	}

	/****************　消息提醒操作 Begin　*****************/
	public void addSystemNotices(HistoryMessage history){
		// Each notice field maps to a fixed column, and getSystemNotices reads them back into
		// UserProfile. For example, detail.id lands in notice_id and returns as createTime, and
		// history.messageType becomes notice_status for every item. There is no transaction, so a
		// failing item stops the loop and earlier items stay.
		Logger.info(TAG, "system_notice_add() ---->,user_pin: "+getUserPin());
		if(history != null){
			ArrayList<ProductDetail> items = history.items;
			if(items != null){
				if(database != null && database.isOpen()) {
					try {
						for(ProductDetail detail: items){
							Logger.info(TAG, "系统通知: "+detail.toString());
							database.execSQL("insert into _SYSTEM_NOTICE_MESSAGE_ (user_pin,notice_status,notice_create_time,notice_id,notice_log_id,notice_out_id,notice_receiver,notice_summary,notice_title,notice_type,notice_url) values(?,?,?,?,?,?,?,?,?,?,?)",
									new Object[]{getUserPin(), history.messageType, detail.name,
											detail.id, detail.startTime, detail.endTime, detail.brand, detail.category, detail.image, detail.status, detail.remark});
						}
					}catch (Exception e){
						Logger.error(TAG, "system_notice_add,操作数据库出错: "+e.toString());
					}
				}
			}
		}

	}

	/**
	 * Counts the current user's notices with status 0 by reading all matching rows and taking the
	 * cursor count.
	 */
	public int getSystemUnreadCount(){
		Cursor cursor = null;
		int unreadCount = 0;
		Logger.info(TAG, "system_notice_all_unread_item()----->");
		if(database != null && database.isOpen()) {
			try {
				cursor = database.rawQuery("SELECT * FROM _SYSTEM_NOTICE_MESSAGE_ WHERE user_pin=? AND notice_status=0", new String[]{getUserPin()});
				if(cursor != null && cursor.getCount() > 0){
					unreadCount =cursor.getCount();
				}
			} catch (Exception e) {
				Logger.info(TAG, "execute  system_notice_all_unread_item() method 出现异常", e);
			}finally {
				if(cursor != null)
					cursor.close();
			}
		}
		Logger.info(TAG, "system_notice_all_unread_item(), count: "+unreadCount);
		return unreadCount;
	}

	/**
	 * Returns the current user's notices newest first, using the same column-to-field mapping that
	 * addSystemNotices relies on; on a closed database it returns an empty list.
	 */
	public ArrayList getSystemNotices(){
		Logger.info(TAG, "system_notice_select_all() ---->");
		Cursor cursor = null;
		ArrayList<UserProfile> notices = new ArrayList<UserProfile>();
		if ((database != null) && (database.isOpen())) {
			try {
				String sql = "SELECT * FROM _SYSTEM_NOTICE_MESSAGE_ WHERE user_pin=? ORDER BY _id DESC";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});
				while (cursor.moveToNext()) {
					UserProfile profile = new UserProfile();
					profile.nickname = cursor.getString(cursor.getColumnIndex("notice_create_time"));
					profile.createTime = cursor.getLong(cursor.getColumnIndex("notice_id"));
					profile.updateTime = cursor.getLong(cursor.getColumnIndex("notice_log_id"));
					profile.lastLogin = cursor.getLong(cursor.getColumnIndex("notice_out_id"));
					profile.profileId = cursor.getInt(cursor.getColumnIndex("notice_status"));
					profile.avatar = cursor.getString(cursor.getColumnIndex("notice_receiver"));
					profile.signature = cursor.getString(cursor.getColumnIndex("notice_summary"));
					profile.region = cursor.getString(cursor.getColumnIndex("notice_title"));
					profile.gender = cursor.getInt(cursor.getColumnIndex("notice_type"));
					profile.birthday = cursor.getString(cursor.getColumnIndex("notice_url"));
					notices.add(profile);
				}
			} catch (Exception e) {
				Logger.error( TAG,  "system_notice_select_all(),操作数据库失败:  " + e.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return notices;
	}

	/**
	 * Reads only the first row of the newest-first query; null when the user has no system notice.
	 */
	public UserProfile getLatestSystemNotice(){
		Cursor cursor = null;
		UserProfile profile = null;
		if(database != null && database.isOpen()) {
			try {
				String sql = "SELECT * FROM _SYSTEM_NOTICE_MESSAGE_ WHERE user_pin=? ORDER BY _id desc";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});
				if(cursor.moveToNext()) {
					profile = new UserProfile();
					profile.nickname = cursor.getString(cursor.getColumnIndex("notice_create_time"));
					profile.createTime = cursor.getLong(cursor.getColumnIndex("notice_id"));
					profile.updateTime = cursor.getLong(cursor.getColumnIndex("notice_log_id"));
					profile.lastLogin = cursor.getLong(cursor.getColumnIndex("notice_out_id"));
					profile.profileId = cursor.getInt(cursor.getColumnIndex("notice_status"));
					profile.avatar = cursor.getString(cursor.getColumnIndex("notice_receiver"));
					profile.signature = cursor.getString(cursor.getColumnIndex("notice_summary"));
					profile.region = cursor.getString(cursor.getColumnIndex("notice_title"));
					profile.gender = cursor.getInt(cursor.getColumnIndex("notice_type"));
					profile.birthday = cursor.getString(cursor.getColumnIndex("notice_url"));
				}
			} catch (Exception e) {
				Logger.info(TAG,  "execute system_notice_get_latest_item(), method 出现异常",e);
			}finally {
				if(cursor  != null)
					cursor.close();
			}
		}
		return profile;
	}

	/**
	 * Sets the status of all the current user's system notices at once; no single notice can be
	 * targeted.
	 */
	public void updateSystemNoticeStatus(int status){
		Logger.info(TAG, "system_notice_update_status() ------>, read_status: "+status);
		if(database != null && database.isOpen()){
			try {
				database.execSQL("UPDATE _SYSTEM_NOTICE_MESSAGE_ SET notice_status=? where user_pin=?",new Object[]{status,getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "system_notice_update_status, 操作数据路出错: "+e.toString());
			}
		}
	}

	/**
	 * A null notice is ignored. order_status is fixed at 0 on insert, so each new order notice
	 * counts as unread until updateOrderNoticeStatus changes it.
	 */
	public void addOrderNotice(OrderNoticeMessage orderNotice){
		Logger.info(TAG, "order_notice_add() ---->,user_pin: "+getUserPin());
		if(orderNotice != null){
			Logger.error(TAG, "订单通知: "+orderNotice.toString());
			if(database != null && database.isOpen()) {
				try {
					database.execSQL("insert into _ORDER_NOTICE_MESSAGE_ (user_pin,order_status,order_msg_id,order_vender_id,order_time,order_msg_type,order_content,order_id,order_handle_pin) values(?,?,?,?,?,?,?,?,?)",
							new Object[]{getUserPin(), 0, orderNotice.message_id,
									orderNotice.venderId, orderNotice.time, orderNotice.noticeType, orderNotice.content, orderNotice.orderId, orderNotice.handlePin});
				}catch (Exception e){
					Logger.error(TAG, "system_notice_add,操作数据库出错: "+e.toString());
				}
			}
		}
	}

	/**
	 * Uses the same column mapping as getOrderNotices but does not set the pin label. The result
	 * is null when there is no row.
	 */
	public ContactEntity getLatestOrderNotice(){
		Logger.info(TAG, "order_notice_get_latest_item() ---->");
		Cursor cursor = null;
		ContactEntity orderNotice = null;
		if(database != null && database.isOpen()) {
			try {
				String sql = "SELECT * FROM _ORDER_NOTICE_MESSAGE_ WHERE user_pin=? ORDER BY _id desc";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});
				if(cursor.moveToNext()) {
					orderNotice = new ContactEntity();
					orderNotice.level = cursor.getInt(cursor.getColumnIndex("order_status"));
					orderNotice.name = cursor.getString(cursor.getColumnIndex("order_msg_id"));
					orderNotice.email = cursor.getString(cursor.getColumnIndex("order_vender_id"));
					orderNotice.phone = cursor.getString(cursor.getColumnIndex("order_time"));
					orderNotice.groupId = cursor.getInt(cursor.getColumnIndex("order_msg_type"));
					orderNotice.address = cursor.getString(cursor.getColumnIndex("order_content"));
					orderNotice.remark = cursor.getString(cursor.getColumnIndex("order_id"));
					orderNotice.avatar = cursor.getString(cursor.getColumnIndex("order_handle_pin"));
				}
			} catch (Exception e) {
				Logger.info(TAG,  "execute system_notice_get_latest_item(), method 出现异常",e);
			}finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return orderNotice;
	}

	/**
	 * Counts the current user's order notices still at status 0.
	 */
	public int getOrderUnreadCount(){
		Logger.info(TAG, "order_notice_all_unread_item() ---->");
		Cursor cursor = null;
		int unreadCount = 0;
		if(database != null && database.isOpen()) {
			try {
				cursor = database.rawQuery("SELECT * FROM _ORDER_NOTICE_MESSAGE_ WHERE user_pin=? AND order_status=0", new String[]{getUserPin()});
				if(cursor != null && cursor.getCount() >0){
					unreadCount = cursor.getCount();
				}
			} catch (Exception e) {
				Logger.info(TAG, "execute  order_notice_all_unread_item() method 出现异常",e);
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		Logger.info(TAG, "order_notice_all_unread_item(), count: "+unreadCount);
		return unreadCount;
	}

	/**
	 * Returns the current user's order notices newest first, each with a text label chosen from
	 * its message type.
	 */
	public ArrayList getOrderNotices(){
		Logger.info(TAG, "order_notice_select_all() ---->");
		Cursor cursor = null;
		ArrayList<ContactEntity> notices = new ArrayList<ContactEntity>();
		if ((database != null) && (database.isOpen())) {
			try {
				String sql = "SELECT * FROM _ORDER_NOTICE_MESSAGE_ WHERE user_pin=? ORDER BY _id DESC";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});
				while (cursor.moveToNext()) {
					ContactEntity orderNotice = new ContactEntity();
					orderNotice.level = cursor.getInt(cursor.getColumnIndex("order_status"));
					orderNotice.name = cursor.getString(cursor.getColumnIndex("order_msg_id"));
					orderNotice.email = cursor.getString(cursor.getColumnIndex("order_vender_id"));
					orderNotice.phone = cursor.getString(cursor.getColumnIndex("order_time"));
					orderNotice.groupId = cursor.getInt(cursor.getColumnIndex("order_msg_type"));
					String pin = "";
					// The type decides the label: 1 gives the new-order text, 2 the deleted-order
					// text, 3 the locked-order text, and any other value, such as 0 for a NULL
					// column, the unknown text.
					switch (orderNotice.groupId) {
						case 1:
							pin = "新订单通知";
							break;
						case 2:
							pin = "删除订单通知";
							break;
						case 3:
							pin = "锁定订单通知";
							break;
						default:
							pin = "未知订单通知";
							break;
					}
					orderNotice.pin = pin;
					orderNotice.address = cursor.getString(cursor.getColumnIndex("order_content"));
					orderNotice.remark = cursor.getString(cursor.getColumnIndex("order_id"));
					orderNotice.avatar = cursor.getString(cursor.getColumnIndex("order_handle_pin"));
					notices.add(orderNotice);
				}
			} catch (Exception e) {
				Logger.error(TAG,  "system_notice_select_all(),操作数据库失败:  "+e.toString());
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return notices;
	}

	/**
	 * Changes the status of all the current user's order notices in one statement.
	 */
	public void updateOrderNoticeStatus(int status){
		Logger.info(TAG, "order_notice_update_status() ---->, read_status: "+status);
		if(database != null && database.isOpen()){
			try {
				database.execSQL("UPDATE _ORDER_NOTICE_MESSAGE_ SET order_status=? where user_pin=?",new Object[]{status,getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "order_notice_update_status, 操作数据路出错: "+e.toString());
			}
		}
	}

	/**
	 * Removes all the current user's order notices.
	 */
	public void deleteAllOrderNotices(){
		Logger.info(TAG, "order_notice_delete_all_item() ---->");
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("delete from _ORDER_NOTICE_MESSAGE_ where user_pin=?",new Object[]{getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "order_notice_delete_all_item,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * The row's unified_source comes from the notice. Only sources 2 and 3 are read back as
	 * product notices and 4 as after-sale notices, so a row with any other source is stored but
	 * returned by none of these getters.
	 */
	public void addProductNotice(UnifiedNoticeMessage productNotice){
		Logger.info(TAG, "product_notice_add() ---->,user_pin: "+getUserPin());
		if(productNotice != null){
			Logger.info(TAG, "统一外部通知: "+productNotice.toString());
			if(database != null && database.isOpen()) {
				try {
					database.execSQL("insert into _UNIFIED_NOTICE_MESSAGE_ (user_pin,unified_status,unified_title,unified_content,unified_receiver,unified_time,unified_source,unified_type,unified_buz_id,unified_extend,unified_url) values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]{getUserPin(),productNotice.readStatus, productNotice.title,
									productNotice.content, productNotice.receiver, productNotice.time, productNotice.source,
									productNotice.noticeType,productNotice.buzId,productNotice.extend,
									productNotice.url});
				}catch (Exception e){
					Logger.error(TAG, "product_notice_add, 操作数据库出错: "+e.toString());
				}
			}
		}
	}

	/**
	 * Picks sources 2 and 3 for the current user, newest first. The columns fill MessageEntity
	 * fields by position, for example unified_time into receiver and unified_source into time.
	 */
	public ArrayList getProductNotices(){
		Logger.info(TAG, "product_notice_select_all() ---->");
		Cursor cursor = null;
		ArrayList<MessageEntity> notices = new ArrayList<MessageEntity>();
		if ((database != null) && (database.isOpen())) {
			try {
				String sql = "SELECT * FROM _UNIFIED_NOTICE_MESSAGE_ WHERE (unified_source=2 OR unified_source=3) AND user_pin=? ORDER BY _id DESC";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});
				while (cursor.moveToNext()) {
					MessageEntity productNotice = new MessageEntity();
					productNotice.msgType = cursor.getInt(cursor.getColumnIndex("unified_status"));
					productNotice.msgId = cursor.getString(cursor.getColumnIndex("unified_title"));
					productNotice.content = cursor.getString(cursor.getColumnIndex("unified_content"));
					productNotice.sender = cursor.getString(cursor.getColumnIndex("unified_receiver"));
					productNotice.receiver = cursor.getString(cursor.getColumnIndex("unified_time"));
					productNotice.time = cursor.getInt(cursor.getColumnIndex("unified_source"));
					productNotice.status = cursor.getInt(cursor.getColumnIndex("unified_type"));
					productNotice.extra = cursor.getString(cursor.getColumnIndex("unified_buz_id"));
					productNotice.mediaPath = cursor.getString(cursor.getColumnIndex("unified_extend"));
					productNotice.thumb = cursor.getString(cursor.getColumnIndex("unified_url"));
					notices.add(productNotice);
				}
			} catch (Exception e) {
				Logger.error(TAG,  "product_notice_select_all(),操作数据库失败:  "+e.toString());
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return notices;
	}

	/**
	 * Same mapping as getProductNotices, limited to source 4.
	 */
	public ArrayList getAfterSaleNotices(){
		Logger.info(TAG, "product_aftersale_notice_select_all() ---->");
		Cursor cursor = null;
		ArrayList<MessageEntity> notices = new ArrayList<MessageEntity>();
		if ((database != null) && (database.isOpen())) {
			try {
				String sql = "SELECT * FROM _UNIFIED_NOTICE_MESSAGE_ WHERE unified_source=4 AND user_pin=? ORDER BY _id DESC";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});
				while (cursor.moveToNext()) {
					MessageEntity productNotice = new MessageEntity();
					productNotice.msgType = cursor.getInt(cursor.getColumnIndex("unified_status"));
					productNotice.msgId = cursor.getString(cursor.getColumnIndex("unified_title"));
					productNotice.content = cursor.getString(cursor.getColumnIndex("unified_content"));
					productNotice.sender = cursor.getString(cursor.getColumnIndex("unified_receiver"));
					productNotice.receiver = cursor.getString(cursor.getColumnIndex("unified_time"));
					productNotice.time = cursor.getInt(cursor.getColumnIndex("unified_source"));
					productNotice.status = cursor.getInt(cursor.getColumnIndex("unified_type"));
					productNotice.extra = cursor.getString(cursor.getColumnIndex("unified_buz_id"));
					productNotice.mediaPath = cursor.getString(cursor.getColumnIndex("unified_extend"));
					productNotice.thumb = cursor.getString(cursor.getColumnIndex("unified_url"));
					notices.add(productNotice);
				}
			} catch (Exception e) {
				Logger.error(TAG,  "product_aftersale_notice_select_all(),操作数据库失败:  "+e.toString());
			} finally {
				if(cursor  != null)
					cursor.close();
			}
		}
		return notices;
	}

	/**
	 * Newest product notice (source 2 or 3) for the current user, or null when there is none.
	 */
	public MessageEntity getLatestProductNotice(){
		Logger.info(TAG, "product_notice_get_latest_item() ---->");
		Cursor cursor = null;
		MessageEntity productNotice = null;
		if(database != null && database.isOpen()) {
			try {
				String sql = "SELECT * FROM _UNIFIED_NOTICE_MESSAGE_ WHERE (unified_source=2 OR unified_source=3) AND user_pin=? ORDER BY _id desc";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});

				if(cursor.moveToNext()) {
					productNotice = new MessageEntity();
					productNotice.msgType = cursor.getInt(cursor.getColumnIndex("unified_status"));
					productNotice.msgId = cursor.getString(cursor.getColumnIndex("unified_title"));
					productNotice.content = cursor.getString(cursor.getColumnIndex("unified_content"));
					productNotice.sender = cursor.getString(cursor.getColumnIndex("unified_receiver"));
					productNotice.receiver = cursor.getString(cursor.getColumnIndex("unified_time"));
					productNotice.time = cursor.getInt(cursor.getColumnIndex("unified_source"));
					productNotice.status = cursor.getInt(cursor.getColumnIndex("unified_type"));
					productNotice.extra = cursor.getString(cursor.getColumnIndex("unified_buz_id"));
					productNotice.mediaPath = cursor.getString(cursor.getColumnIndex("unified_extend"));
					productNotice.thumb = cursor.getString(cursor.getColumnIndex("unified_url"));
				}
			} catch (Exception e) {
				Logger.info(TAG,  "execute product_notice_get_latest_item(), method 出现异常",e);
			}finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return productNotice;
	}

	/**
	 * Newest after-sale notice (source 4) for the current user, or null when there is none.
	 */
	public MessageEntity getLatestAfterSaleNotice(){
		Logger.info(TAG, "product_aftersale_notice_get_latest_item() ---->");
		Cursor cursor = null;
		MessageEntity productNotice = null;
		if(database != null && database.isOpen()) {
			try {
				String sql = "SELECT * FROM _UNIFIED_NOTICE_MESSAGE_ WHERE unified_source=4 AND user_pin=? ORDER BY _id desc";
				cursor = database.rawQuery(sql, new String[]{getUserPin()});

				if(cursor.moveToNext()) {
					productNotice = new MessageEntity();
					productNotice.msgType = cursor.getInt(cursor.getColumnIndex("unified_status"));
					productNotice.msgId = cursor.getString(cursor.getColumnIndex("unified_title"));
					productNotice.content = cursor.getString(cursor.getColumnIndex("unified_content"));
					productNotice.sender = cursor.getString(cursor.getColumnIndex("unified_receiver"));
					productNotice.receiver = cursor.getString(cursor.getColumnIndex("unified_time"));
					productNotice.time = cursor.getInt(cursor.getColumnIndex("unified_source"));
					productNotice.status = cursor.getInt(cursor.getColumnIndex("unified_type"));
					productNotice.extra = cursor.getString(cursor.getColumnIndex("unified_buz_id"));
					productNotice.mediaPath = cursor.getString(cursor.getColumnIndex("unified_extend"));
					productNotice.thumb = cursor.getString(cursor.getColumnIndex("unified_url"));
				}
			} catch (Exception e) {
				Logger.info(TAG,  "execute product_aftersale_notice_get_latest_item(), method 出现异常",e);
			}finally {
				if(cursor != null)
					cursor.close();
			}
		}
		return productNotice;
	}

	/**
	 * Counts the current user's source-4 rows still at status 0.
	 */
	public int getAfterSaleUnreadCount(){
		Logger.info(TAG, "product_aftersale_notice_all_unread_item() ---->");
		Cursor cursor = null;
		int unreadCount = 0;
		if(database != null && database.isOpen()) {
			try {
				cursor = database.rawQuery("SELECT * FROM _UNIFIED_NOTICE_MESSAGE_ WHERE unified_source=4 AND user_pin=? AND unified_status=0", new String[]{getUserPin()});
				if(cursor != null && cursor.getCount()>0){
					unreadCount = cursor.getCount();
				}
			} catch (Exception e) {
				Logger.info(TAG, "execute  product_aftersale_notice_all_unread_item() method 出现异常",e);
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}
		Logger.info(TAG, "product_aftersale_notice_all_unread_item(), count: "+unreadCount);
		return unreadCount;
	}

	/**
	 * Counts the current user's source 2 and 3 rows still at status 0.
	 */
	public int getProductUnreadCount(){
		Logger.info(TAG, "product_notice_all_unread_item() ---->");
		Cursor cursor = null;
		int unreadCount = 0;
		if(database != null && database.isOpen()) {
			try {
				cursor = database.rawQuery("SELECT * FROM _UNIFIED_NOTICE_MESSAGE_ WHERE (unified_source=2 OR unified_source=3) AND user_pin=? AND unified_status=0", new String[]{getUserPin()});
				if(cursor != null && cursor.getCount()>0){
					unreadCount = cursor.getCount();
				}
			} catch (Exception e) {
				Logger.info(TAG, "execute  product_notice_all_unread_item() method 出现异常",e);
			}finally {
				if(cursor != null)
					cursor.close();
			}
		}
		Logger.info(TAG, "product_notice_all_unread_item(), count: "+unreadCount);
		return unreadCount;
	}

	/**
	 * Sets status for every product notice of the current user, leaving after-sale rows untouched.
	 */
	public void updateProductNoticeStatus(int status){
		Logger.info(TAG, "product_notice_update_status() ---->, read_status: "+status);
		if(database != null && database.isOpen()){
			try {
				database.execSQL("UPDATE _UNIFIED_NOTICE_MESSAGE_ SET unified_status=? where (unified_source=2 OR unified_source=3) AND user_pin=?",new Object[]{status,getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "product_notice_update_status, 操作数据路出错: "+e.toString());
			}
		}
	}

	/**
	 * Deletes product notices only; after-sale rows in the same table stay.
	 */
	public void deleteAllProductNotices(){
		Logger.info(TAG, "product_notice_delete_all_item() ---->");
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("delete from _UNIFIED_NOTICE_MESSAGE_ where (unified_source=2 OR unified_source=3) AND user_pin=?",new Object[]{getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "product_notice_delete_all_item,操作数据库出错: "+e.toString());
			}
		}
	}


	/**
	 * Deletes after-sale notices only; product rows in the same table stay.
	 */
	public void deleteAllAfterSaleNotices(){
		Logger.info(TAG, "product_aftersale_notice_delete_all_item() ---->");
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("delete from _UNIFIED_NOTICE_MESSAGE_ where unified_source=4 AND user_pin=?",new Object[]{getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "product_aftersale_notice_delete_all_item,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * Sets status for every after-sale notice of the current user, leaving product rows untouched.
	 */
	public void updateAfterSaleNoticeStatus(int status){
		Logger.info(TAG, "product_aftersale_notice_update_status() ---->, read_status: "+status);
		if(database != null && database.isOpen()){
			try {
				database.execSQL("UPDATE _UNIFIED_NOTICE_MESSAGE_ SET unified_status=? WHERE unified_source=4 AND user_pin=?",new Object[]{status,getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "product_aftersale_notice_update_status, 操作数据路出错: "+e.toString());
			}
		}
	}
	/************************消息提醒操作 End********************************************/
	/**
	 *******************用户相关操作 Begin *******************
	 */

	public void addGroup(GroupEntity entity){
		// No duplicate check. The group is stored under entity.sellerName, while getGroups,
		// getGroupNames and deleteGroup filter on the current pin, so a group added under a
		// different seller name is not returned by them.
		if(database != null && database.isOpen()){
			try {
				database.execSQL("insert into _USER_GROUP_ (g_name, g_seller, g_status, g_groupId, g_workTime, g_type) values(?,?,?,?,?,?)",
								new Object[]{entity.groupName, entity.sellerName, entity.status, entity.groupId,entity.workTime, entity.type});
			}catch (Exception e){
				Logger.error(TAG, "gp_addGroup(GroupEntity group),操作数据库出错: "+e.toString());
			}
		}

	}

	/**
	 * Deletes only the current user's groups of the given type.
	 */
	public void deleteGroup(int groupType){
		if(database != null && database.isOpen()){
			try {
				database.execSQL("delete from _USER_GROUP_ where g_seller=? and g_type=?", new Object[]{getUserPin(), groupType});
			}catch (Exception e){
				Logger.error(TAG, "gp_delete,操作数据库出错: "+e.toString());
			}
		}
	}

	/**
	 * resultUser must not be null, because its pin is read outside any try. getUser checks first
	 * that the contact exists in the current user's list; only presence and status are then
	 * written, and a missing contact is just logged.
	 */
	public void updateUser(UserEntity resultUser){
		Logger.debug(TAG, "ur_update(), " + resultUser);
		if(getUser(resultUser.pin)!= null){
			if(database != null && database.isOpen()){
				try {
					database.execSQL("update _USER_ set presence =? , RESERVED_WORD1 =? where pin=? and RESERVED_WORD2=?",new Object[]{
											resultUser.presence,
											resultUser.status,
											resultUser.pin,
											getUserPin()
					});
				}catch (Exception e){
					Logger.error(TAG, "ur_update(UserEntity),操作数据库出错: "+e.toString());
				}
			}
		}else {
			Logger.warn(TAG, "ur_update(),在数据库中不存在该用户:" + resultUser);
		}
	}

	/**
	 * Returns every group name of the current user, of all types, with duplicates kept.
	 */
	public List getGroupNames(){
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		if(database != null && database.isOpen()){
			try {
				cursor = database.rawQuery("select * from _USER_GROUP_ where g_seller = ?", new String[]{getUserPin()});
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("g_name")));
				}
			}catch (Exception e){
				Logger.error(TAG, "gp_getGroupStr(),操作数据库失败:  " + e.toString());
			}finally {
				if(cursor!=null)
					cursor.close();
			}
		}
		return list;
	}
	/********************用户相关操作 End ************************
	 *****************登陆业务相关 Begin*********************
	 */
	public void updateLogin(SellerEntity user){
		// A null user is ignored. The pin is saved first and before the open check, so later
		// per-user queries use user.pin even if the database is closed. The row is matched by u_id
		// equal to user.name.
		if(user != null){
			userPrefs.setName(user.pin);
			Logger.debug(TAG, "lg_update(), pin: " + user.pin);
			if (database != null && database.isOpen()) {
				try {
					database.execSQL("update _LOIGN_INFO_ set u_pwd =?, RESERVED_WORD1=?, RESERVED_WORD2=? where u_id=? ",
							new Object[]{user.password,user.rembPwd,user.autoLogin,user.name});
				}catch (Exception e){
					Logger.error(TAG, "lg_update(SellerEntity),操作数据库出错: "+e.toString());
				}
			}
		}
	}

	/**
	 * Keys the login row on u_id equal to the current pin, so it reaches a row only when the pin
	 * and the stored u_id are the same value.
	 */
	public void updateLoginState(int state){
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("update _LOIGN_INFO_ SET u_state=? where u_id=?",new Object[]{state,getUserPin()});
			}catch (Exception e){
				Logger.error(TAG, "lg_set_state, 操作数据路出错: "+e.toString());
			}
		}
	}
	
	/**
	 * A null user is ignored. The pin is recorded first, then a row is inserted with no duplicate
	 * check; isSellerExists can tell whether a row for that name is already there.
	 */
	public void addLogin(SellerEntity user){
		
		if(user != null){
			Logger.debug(TAG, "lg_addLogin(), pin: " + user.pin);
			userPrefs.setName(user.pin);
			if (database != null && database.isOpen()) {
				try{
					database.execSQL("insert into _LOIGN_INFO_ (u_id,u_pwd,u_state,RESERVED_WORD1,RESERVED_WORD2) values(?,?,?,?,?)",
							new Object[]{user.name, user.password, user.quickReplyState, user.rembPwd, user.autoLogin});
				}catch (Exception e){
					Logger.error(TAG, "lg_addLogin(SellerEntity user),操作数据库出错: "+e.toString());
				}
			}
		}
	}

	/**
	 * Returns the number of rows removed for that name, or -1 when the database is closed or the
	 * delete fails.
	 */
	public int deleteLoginItem(String name){
		int result = -1;
		Logger.debug(TAG, "lg_delLoginItem(), name: "+name);
		if (database != null && database.isOpen()) {
			try{
				result = database.delete("_LOIGN_INFO_", "u_id=?",new String[]{name});
			}catch (Exception e){
				Logger.error(TAG, "lg_delLoginItem,操作数据出错: "+e.toString());
			}
		}
		return result;
	}
	/**
	 * Returns every stored login for all users; pin is not filled on these entities, only name.
	 */
	public List getAllLogins(){
		List<SellerEntity> list = new ArrayList<SellerEntity>();
		SellerEntity u = null;
		Cursor c = null;
		if(database != null && database.isOpen()){

			try {
				c = database.rawQuery("select * from _LOIGN_INFO_", null);
				while (c.moveToNext()) {
					u = new SellerEntity();
					u.password = c.getString(c.getColumnIndex("u_pwd"));
					u.name = c.getString(c.getColumnIndex("u_id"));
					u.quickReplyState = c.getInt(c.getColumnIndex("u_state"));
					u.rembPwd = c.getString(c.getColumnIndex("RESERVED_WORD1"));
					u.autoLogin = c.getString(c.getColumnIndex("RESERVED_WORD2"));
					list.add(u);
				}
			}catch (Exception e){
				Logger.error(TAG, "lg_getLogin(),操作数据库失败:  "+e.toString());
			}finally {
				if(c!=null)
					c.close();
			}
		}
		return list;
	}

	/**
	 * 获取登陆信息
	 * */
	public SellerEntity getLoginItem(String uname){
		// Takes the first row with u_id equal to uname and sets both name and pin to that value.
		// The result is null when there is no row, the database is closed or the query fails.
		Logger.debug(TAG, "lg_getLoginItem(), "+uname);
		Cursor c = null;
		SellerEntity u = null;
		if(database != null && database.isOpen()){
			try{
				c = database.rawQuery("select * from _LOIGN_INFO_ where u_id=?", new String[]{uname});
				if (c.moveToNext()) {
					u = new SellerEntity();
					u.password = c.getString(c.getColumnIndex("u_pwd"));
					u.name = uname;
					u.pin = c.getString(c.getColumnIndex("u_id"));
					u.quickReplyState = c.getInt(c.getColumnIndex("u_state"));
					u.rembPwd = c.getString(c.getColumnIndex("RESERVED_WORD1"));
					u.autoLogin = c.getString(c.getColumnIndex("RESERVED_WORD2"));
					Logger.debug(TAG, "lg_getLoginItem(), u pin: "+u.pin);
					return u;
				}
			}catch (Exception e){
				Logger.error(TAG, "lg_getLoginItem(),操作数据库失败:  "+e.toString());
			}finally {
				if(c!=null)
					c.close();
			}
		}
		Logger.debug(TAG, "lg_getLoginItem(), null ");
		return u;
	}

	/**
	 * true only when a login row with that u_id exists; false on no row, a closed database or an
	 * error.
	 */
	public Boolean isSellerExists(String uname){
		Cursor c = null;
		Logger.debug(TAG, "lg_isSellerExsit(), "+uname);
		if(database != null && database.isOpen()){
			try {
				c = database.rawQuery("select * from _LOIGN_INFO_ where u_id = ?", new String[]{uname});
				if (c.moveToNext()) {
					Logger.debug(TAG, "lg_isSellerExsit(), "+uname+",存在");
					return true;
				}
			}catch (Exception e){
				Logger.error(TAG, "lg_isSellerExsit(),操作数据库失败:  "+e.toString());
			}finally {
				if(c!=null)
					c.close();
			}
		}
		Logger.debug(TAG, "lg_isSellerExsit(), "+uname+",不存在");
		return false;
	}

	/**
	 * Returns the stored u_state, or -1 when there is no row, the database is closed or the query
	 * throws; the finally block closes the cursor after the value has been read.
	 */
	public int getLoginState(String uname){
		Cursor c = null;
		if(database != null && database.isOpen()) {
			try {
				c = database.rawQuery("select u_state from _LOIGN_INFO_ where u_id=?", new String[]{uname});
				if(c.moveToFirst()){
					return c.getInt(c.getColumnIndex("u_state"));
				}
			} catch (Exception e) {
				return -1;
			} finally {
				if(c != null)
					c.close();
			}
		}
		return -1;
	}
}
