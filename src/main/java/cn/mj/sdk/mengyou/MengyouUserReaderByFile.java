/*
 * Keeps a list of MengyouUser in LKSY/lkfile.lk on external storage. The file holds a JSON array
 * that ZipString has zipped and Base64-encoded. getUsers decodes the whole file. saveUser reads
 * the list, updates or appends by account and rewrites the entire file.
 */
package cn.mj.sdk.mengyou;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * File 读写SDCard上用户信息
 *
 */
public class MengyouUserReaderByFile {
    private static String getAFDir() {
        File dir = new File(getMountedPath() + "/LKSY");
        if (!dir.exists())
            dir.mkdir();
        // The returned path ends with "/" and getAFFile adds another. java.io.File collapses the
        // doubled separator.
        return getMountedPath() + "/LKSY/";
    }

    private static File getAFFile() {
        File file = null;
        try {
            file = new File(getAFDir() + "/lkfile.lk");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            System.err.println("无SDCard，获取AF失败");
            e.printStackTrace();
            // On failure an empty-path File is returned. Reading it in getUsers then fails, and
            // the call comes out as null.
            return new File("");
        }
        return file;
    }

    public static List<MengyouUser> getUsers(){
        File file = getAFFile();
        StringBuffer sb = new StringBuffer();
        BufferedReader bfReader = null;
        try {
            bfReader = new BufferedReader(new FileReader(file));
            String str;
            // Lines are joined without separators. Base64.DEFAULT output is split into lines, and
            // the decoder ignores line breaks, so joining is harmless.
            while ((str = bfReader.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bfReader != null) {
                    bfReader.close();
                }
            } catch (Exception e) {
            }
        }
        // An empty file returns null instead of an empty list. saveUser relies on that null to
        // start a new list.
        if(sb.toString().equals("")){
            return null;
        }else{
            List<MengyouUser> datas = new ArrayList<>();
            try {
                String json = ZipString.zipString2Json(sb.toString());
                // If decompression yields null, jsonToObjs hits its own exception and returns an
                // empty list.
                datas = JsonTool.jsonToObjs(json, MengyouUser.class);
                return datas;
            } catch (Exception e) {
                e.printStackTrace();
                return datas;
            }
        }
    }


    public static void saveUser(MengyouUser user){
        List<MengyouUser> users = new ArrayList<>();
        try {
            List<MengyouUser> savedUsers = getUsers();
            File file = getAFFile();
            if (savedUsers == null) {
                users.add(user);
            } else {
                // 查询是否有相同账号
                boolean isHave = false;
                for (int i = 0; i < savedUsers.size(); i++) {
                    // Every saved entry with the same account gets the new password, while its
                    // other fields such as the nickname are kept. A saved entry with a null
                    // account throws, and the catch below then skips the write.
                    if (savedUsers.get(i).getAccount().equals(
                            user.getAccount())) {
                        savedUsers.get(i).setPassword(
                                user.getPassword());
                        isHave = true;
                    }
                }
                // Saved users keep their order, and a new account is appended at the end.
                users.addAll(savedUsers);
                // 如果没有
                if (!isHave) {
                    users.add(user);
                }
            }
            String dataJsonStr = JsonTool.toJsonArrayString(users);
            // false truncates the file, so the full list written here replaces all earlier
            // content.
            FileWriter fileWritter = new FileWriter(file.getAbsolutePath(), false);
            fileWritter.write(ZipString.json2ZipString(dataJsonStr));
            fileWritter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getMountedPath() {
        // When external storage is not mounted, the method returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/");
            try {
                if (!sdcardDir.exists() || sdcardDir.isDirectory()) {
                    sdcardDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sdcardDir.getAbsolutePath();
        }
        return null;
    }
}
