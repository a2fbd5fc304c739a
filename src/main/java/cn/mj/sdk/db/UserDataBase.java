/*
 * Stores login sessions in a single SQLite table and reads them back as UserInfo objects. A lazily
 * created singleton opens one writable database through the inner helper and keeps it in mDb for
 * every call. Writes go through update. It builds ContentValues with parseContenValues, which
 * encodes user name and password with StrUtil and stamps the current time, then updates by user id
 * or encoded user name and inserts when nothing matched. Reads map cursor rows back through
 * getSession or getNoRepeateSession, which decode the same two columns. Single-row lookups return
 * the row with the latest login time.
 */
package cn.mj.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDataBase {

    /**
     * Shared instance, created on the first getInstance call and reused for the life of the
     * process.
     */
    private static UserDataBase instance;
    private static final String TABLE_NAME_SESSION = "session";
    /**
     * Column names used in queries and ContentValues. Each must match a column in the create
     * statement in DatabaseHelper.onCreate, or queries fail at runtime.
     */
    private static final String MOBILE = "mobile";
    private static final String USERID = "user_id";
    private static final String EMAIL = "email";
    private static final String OLDID = "old_id";
    private static final String USERNAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String MONEY = "money";
    private static final String AUTOLOGIN = "auto_login";
    private static final String LASTLOGINTIME = "last_login_time";
    /**
     * Opened once in the constructor and shared by every method. The null checks below return
     * false or null instead of querying when it is missing.
     */
    private SQLiteDatabase mDb;

    /**
     * Only the context passed on the first call is used. Later calls get the existing instance,
     * whatever context they pass.
     */
    public static UserDataBase getInstance (Context context) {
        if (instance == null) {
            instance = new UserDataBase(context);
        }
        return instance;
    }

    private UserDataBase(Context context) {
        // getWritableDatabase creates the file and runs onCreate on first use. It runs onUpgrade
        // when DB_VERSION is higher than the stored version.
        mDb = new DatabaseHelper(context).getWritableDatabase();
    }


    // 创建表结构
    class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "user_db";
        /**
         * Raising this number makes onUpgrade run on existing installs, which drops every stored
         * session.
         */
        private static final int DB_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Creates the session table. The if-not-exists guard keeps a repeated call harmless,
         * including the call from onUpgrade after its drop. _id is only an autoincrement key; rows
         * are found by user_id or user_name instead.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建一个session表
            db.execSQL("create table if not exists " + TABLE_NAME_SESSION + " ( _id integer primary key autoincrement , mobile String, user_id String, user_name String, old_id String, password String , email String , money integer, auto_login integer, last_login_time long );");
        }

        /**
         * Upgrading discards data rather than migrating it: the table is dropped and recreated
         * empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("android__log", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS session");
            onCreate(db);
        }
    }

    public UserInfo getSessionByUserName(String userName){
        // A null name returns null without querying, since binding a null selection argument would
        // throw.
        if(userName==null){
            return null;
        }
        return getSessionBySeletion(USERNAME + "=?", new String[] { userName });
    }

    public UserInfo getSessionByAutoLogin(){
        // Returns the most recently logged-in session whose auto_login column is 1, or null if
        // there is none.
        return getSessionBySeletion(AUTOLOGIN + "=?", new String[] { "1" });
    }

    public UserInfo getSessionBySeletion(String selection, String[] selectionArgs){
        if(mDb==null)return null;
        UserInfo user = null;
        // 从数据库中根据查询条件获取最近登录的会话
        Cursor cursor = mDb.query(TABLE_NAME_SESSION, null, selection, selectionArgs, null, null, LASTLOGINTIME + " desc ");
        // Only the first row is read. Because rows are ordered by last_login_time descending, that
        // is the latest login among the matches; for example, rows with times 100 and 200 yield
        // the row with 200.
        if (cursor.moveToFirst() && !cursor.isAfterLast()) {
            user = getSession(cursor);
        }
        cursor.close();
        Logger.d("getSessionBySeletion");
        return user;
    }

    public boolean isHasAccount(String userName) {
        if(mDb==null)return false;

        // 从数据库中根据用户名获取会话
        Logger.d("string"+userName);
        // Counts matching rows; any count of 1 or more means the account exists.
        Cursor cursor = mDb.query(TABLE_NAME_SESSION, null, USERNAME+"=?", new String[]{userName}, null, null, LASTLOGINTIME + " desc ");
        int count = cursor.getCount();
        Logger.d("query.getCount()"+count);
        cursor.close();
        if(count>=1){
            return true;
        }else{
            return false;
        }
    }

    public List<UserInfo> getAllNotRepeatSession() {
        // With distinct set and only user name, password, money and email selected, rows that
        // agree in all four collapse into one. An account saved under several user ids therefore
        // appears once. No ORDER BY is given, so the list comes back in whatever order SQLite
        // returns.
        Cursor query = mDb.query(true,TABLE_NAME_SESSION,new String[]{  USERNAME,PASSWORD,MONEY,EMAIL}, null, null, null, null, null, null);
        List<UserInfo> list=new ArrayList<UserInfo>();
        if(query.moveToFirst()){
            while(!query.isAfterLast()){
                list.add(getNoRepeateSession(query));
                query.moveToNext();
            }
        }
        query.close();
        // Unlike getAllSessions, an empty result yields null rather than an empty list, so callers
        // must check for null.
        if(list.size()>0) {
            return list;
        }else{
            Logger.d("数据"+query.getCount());
            return null;
        }
    }

    public List<UserInfo> getAllSessions() {
        // Returns every row, newest login first. An empty table gives an empty list, never null.
        Cursor query = mDb.query(TABLE_NAME_SESSION, null, null, null, null, null, LASTLOGINTIME + " desc ");
        List<UserInfo> list=new ArrayList<UserInfo>();
        if(query.moveToFirst()){
            while(!query.isAfterLast()){
                list.add(getSession(query));
                query.moveToNext();
            }
        }
        query.close();
        return list;
    }


    public boolean update(UserInfo user) {
        if(user==null || mDb==null)return false;
        // 更新用户登陆的时间信息
        long count = 0;
        ContentValues values = parseContenValues(user);
        // Matches by user_id when the object has one. Otherwise it matches by the encoded user
        // name, which is the form parseContenValues stores.
        if (TextUtils.isEmpty(user.getUserId())) {
            count = mDb.update(TABLE_NAME_SESSION, values, USERNAME + "=?", new String[] { StrUtil.encode(user.getUserName()) });
        } else {
            count = mDb.update(TABLE_NAME_SESSION, values, USERID + "=?", new String[] { user.getUserId() });
        }
        // Nothing was updated, so the session is saved as a new row. insert returns the new row
        // id, or -1 on failure, so count is positive only on success.
        if (count <= 0) {
            count = mDb.insert(TABLE_NAME_SESSION, null, values);
        }
        // Every successful save stores the current time, which moves this session to the front of
        // the descending reads.
        return count>0?true:false;
    }

    public boolean removeSessionByAccountId(String uid) {
        if(mDb==null)return false;
        // True only if at least one row with this user id was removed.
        int delete = mDb.delete(TABLE_NAME_SESSION, USERID + "=?", new String[] { uid });
        return delete>0?true:false;
    }

    public boolean deleteAllSessions() {
        if(mDb==null)return false;
        // A null where clause deletes every row. The method returns false for an already empty
        // table as well as for a missing database.
        int delete = mDb.delete(TABLE_NAME_SESSION, null, null);
        if(delete>0)return true;
        return false;
    }

    private UserInfo getSession(Cursor cursor) {
        // Reads each column by name from the cursor's current row. User name and password go
        // through StrUtil.decode to undo the encoding applied on write.
        UserInfo user = new UserInfo();
        user.setUserId(cursor.getString(cursor.getColumnIndex(UserDataBase.USERID)));
        user.setUserName(StrUtil.decode(cursor.getString(cursor.getColumnIndex(UserDataBase.USERNAME))));
        user.setUserPassword(StrUtil.decode(cursor.getString(cursor.getColumnIndex(UserDataBase.PASSWORD))));
        user.setOldId(cursor.getString(cursor.getColumnIndex(UserDataBase.OLDID)));
        user.setPhone(cursor.getString(cursor.getColumnIndex(UserDataBase.MOBILE)));
        user.setMoney(cursor.getInt(cursor.getColumnIndex(UserDataBase.MONEY)));
        user.setEmail(cursor.getString(cursor.getColumnIndex(UserDataBase.EMAIL)));
        user.setAutoLogin(cursor.getInt(cursor.getColumnIndex(UserDataBase.AUTOLOGIN)));
        user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex(UserDataBase.LASTLOGINTIME)));
        return user;
    }

    private UserInfo getNoRepeateSession(Cursor cursor) {
        // Reads only the four columns selected in getAllNotRepeatSession; any other column would
        // get index -1 from getColumnIndex.
        UserInfo user = new UserInfo();
        user.setUserName(StrUtil.decode(cursor.getString(cursor.getColumnIndex(UserDataBase.USERNAME))));
        user.setUserPassword(StrUtil.decode(cursor.getString(cursor.getColumnIndex(UserDataBase.PASSWORD))));
        user.setMoney(cursor.getInt(cursor.getColumnIndex(UserDataBase.MONEY)));
        user.setEmail(cursor.getString(cursor.getColumnIndex(UserDataBase.EMAIL)));
        return user;
    }

    private ContentValues parseContenValues(UserInfo user) {
        if (user == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // Puts every column except _id, so the same values serve both the update and the insert in
        // update().
        values.put(USERID, user.getUserId());
        values.put(USERNAME, StrUtil.encode(user.getUserName()));
        values.put(PASSWORD, StrUtil.encode(user.getUserPassword()));
        values.put(MOBILE, user.getPhone());
        values.put(MONEY, Double.valueOf(user.getMoney()));
        values.put(OLDID, user.getOldId());
        values.put(EMAIL, user.getEmail());
        values.put(AUTOLOGIN, user.getAutoLogin());
        // The stored login time is always the clock at save time, never a value from the UserInfo.
        values.put(LASTLOGINTIME, System.currentTimeMillis());
        return values;
    }
}
