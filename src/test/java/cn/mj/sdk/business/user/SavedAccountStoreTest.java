/*
 * Tests UserManager's saved-account store. The store keeps accounts in the SQLite user_db session
 * table and mirrors the list into an AES-encrypted USER.DAT under external files. On first read it
 * imports an older encrypted properties file. Every check reads through names, which calls
 * getUsers and pumps the main looper until a callback comes, so with the single-thread executor
 * all earlier saves have run by then. The second test writes the legacy Mengyou file and
 * preferences and reads them back through their readers.
 */
package cn.mj.sdk.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.mengyou.MengyouInfoReaderByPref;
import cn.mj.sdk.mengyou.MengyouUser;
import cn.mj.sdk.mengyou.MengyouUserReaderByFile;
import cn.mj.sdk.mengyou.ZipString;
import cn.mj.sdk.util.AesUtil;
import cn.mj.sdk.util.FileUtil;
import cn.mj.sdk.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** J26: the saved-account store (SQLite, USER.DAT, legacy properties) and the legacy Mengyou readers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedAccountStoreTest {

    /**
     * getUsers answers through a callback. This helper spins the main looper for up to 10 seconds
     * until either callback sets done, then asserts that one came. The one-element array lets the
     * anonymous class set the flag.
     */
    private static List<String> names(UserManager manager) {
        final List<String> names = new ArrayList<>();
        final boolean[] done = {false};
        manager.getUsers(new UserLoaderInterface() {
            @Override
            public void onLoadSuccess(List<UserInfo> userInfos) {
                for (UserInfo u : userInfos) names.add(u.getUserName());
                done[0] = true;
            }

            @Override
            public void onLoadFail(String errorMes) {
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return names;
    }

    /**
     * The password is pw_ plus the name, which the database check below decodes and compares.
     */
    private static UserInfo user(String name, String id) {
        UserInfo u = new UserInfo(name, "pw_" + name);
        u.setUserId(id);
        return u;
    }

    @Test
    public void importsLegacyPropertiesThenSavesListsAndDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        SdkCenterManger.getInstance().onAppCreate(app);
        UserManager manager = UserManager.getInstance();
        // One thread runs saves and reads in the order they are made, so a later names call sees
        // every save before it.
        manager.setExcutor(Executors.newSingleThreadExecutor());
        AesUtil aes = new AesUtil();

        // The legacy file sits under external storage, in a folder named after the package.
        File legacy = new File(new File(Environment.getExternalStorageDirectory(), app.getPackageName()), "user_info.properties");
        FileUtil.writeString(aes.getEncString("{list:[{userName:\"old1\",userPassword:\"pw1\",userId:\"9\"}]}"), legacy.getAbsolutePath());
        // The first read imports the legacy account and also writes it into USER.DAT.
        assertEquals(List.of("old1"), names(manager));
        String dat = new File(app.getExternalFilesDir(null), "USER.DAT").getAbsolutePath();
        assertTrue(aes.getDesString(FileUtil.readString(dat)).contains("old1"));

        manager.saveUser(user("alice", "1"), app);
        manager.saveUser(user("bob", "2"), app);
        List<String> saved = names(manager);
        assertEquals(3, saved.size());
        assertTrue(saved.containsAll(List.of("old1", "alice", "bob")));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("user_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select user_name, password from session where user_id = ?", new String[]{"1"});
        assertTrue(c.moveToFirst());
        // Name and password go through StrUtil.encode, so the raw column differs from the plain
        // name and decodes back to it.
        assertNotEquals("alice", c.getString(0));
        assertEquals("alice", StrUtil.decode(c.getString(0)));
        assertEquals("pw_alice", StrUtil.decode(c.getString(1)));
        c.close();
        db.close();
        String datText = FileUtil.readString(dat);
        // USER.DAT is encrypted as a whole, so the plain name shows only after getDesString.
        assertFalse(datText.contains("alice"));
        assertTrue(aes.getDesString(datText).contains("alice"));

        // Deleting by id removes the account from both the database and USER.DAT, as the two
        // checks after it show.
        manager.deleteUser(user("alice", "1"), app);
        List<String> left = names(manager);
        assertEquals(2, left.size());
        assertTrue(left.containsAll(List.of("bob", "old1")));
        assertFalse(aes.getDesString(FileUtil.readString(dat)).contains("alice"));

        // An account without a user id is found again by its stored name: saved twice, one row.
        manager.saveUser(new UserInfo("carol", "pw_carol"), app);
        manager.saveUser(new UserInfo("carol", "pw_carol"), app);
        names(manager); // after both saves on the store's one thread
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("user_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The count uses the encoded name, because that is what the column holds.
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from session where user_name = ?", new String[]{StrUtil.encode("carol")}));
        db.close();

        // USER.DAT holds an account the database lacks beside ones it has: the list merges it in and stores it.
        new UserForDat().saveUser(user("dora", "5"), app);
        assertTrue(names(manager).containsAll(List.of("bob", "carol", "dora")));
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("user_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from session where user_id = ?", new String[]{"5"}));
        db.close();

        // Saves in quick succession on the store's own threads all land, the newest first, quotes and backslashes kept.
        manager.setExcutor(null);
        for (int i = 0; i < 6; i++) {
            manager.saveUser(user("quick" + i, "q" + i), app);
        }
        UserInfo erin = user("erin", "6");
        erin.setUserPassword("p\"w\\1");
        manager.saveUser(erin, app);
        names(manager);
        List<UserInfo> inDat = new UserForDat().getUsers();
        // Eleven accounts: bob, carol, dora and old1, then six quick accounts and erin. The
        // deleted account is not among them.
        assertEquals(11, inDat.size());
        // Index 0 is erin, the newest, and quick5, saved just before it, is next.
        assertEquals("quick5", inDat.get(1).getUserName());
        UserInfo last = new UserForDat().getUser(app);
        assertEquals("erin", last.getUserName());
        // The quote and the backslash come back unchanged after the round trip through USER.DAT.
        assertEquals("p\"w\\1", last.getUserPassword());
    }

    @Test
    public void mengyouReadersReadTheLegacyFileAndPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        // The legacy Mengyou file lives on external storage, which is set to mounted here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(new File(Environment.getExternalStorageDirectory(), "LKSY"), "lkfile.lk");
        // The file holds a JSON array of accounts, compressed with ZipString.
        FileUtil.writeString(ZipString.json2ZipString("[{\"account\":\"my1\",\"password\":\"mp1\",\"nick\":\"n1\"}]"), file.getAbsolutePath());
        List<MengyouUser> users = MengyouUserReaderByFile.getUsers();
        assertEquals(1, users.size());
        assertEquals("my1", users.get(0).getAccount());
        assertEquals("mp1", users.get(0).getPassword());

        // The preference reader takes the account as plain text and the password zipped with
        // ZipString. commit writes at once, before the read.
        app.getSharedPreferences("link_prefs", 0).edit().putString("login_account", "my2")
                .putString("login_pwd", ZipString.json2ZipString("mp2")).commit();
        MengyouUser pref = MengyouInfoReaderByPref.getMengyouUser(app);
        assertEquals("my2", pref.getAccount());
        assertEquals("mp2", pref.getPassword());
    }
}
