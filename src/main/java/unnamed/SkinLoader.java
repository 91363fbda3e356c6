/*
 * Stores objects with Java serialization in files under the app's files directory, one file per
 * key. load maps a ParserType to the key "skin_" plus its lower-case constant name and reads it.
 * read returns null for a missing file or any failure to read, which it logs. write replaces the
 * file, and if writing fails it deletes it, so a later read finds no file instead of a
 * half-written one.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 读取保存在应用文件目录中的皮肤配置（按种类一个序列化的对象）；也按名称保存、读回其它序列化的对象（如"我"页的应用列表）
 */
public class SkinLoader {

    /** 该种类的皮肤配置，没有时为 null */
    public static Object load(ParserType type, Context context) {
        // A constant named TITLE would read the file "skin_title".
        return read("skin_" + type.name().toLowerCase(), context);
    }

    /** 以 key 为名保存的对象，没有或无法读取时为 null */
    public static Object read(String key, Context context) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fileIn = new FileInputStream(file);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                return in.readObject();
            } finally {
                // Closing the file stream in finally releases it even when the object stream's
                // construction or readObject throws.
                fileIn.close();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "无法读取: " + file, e);
            return null;
        }
    }

    /** 以 key 为名保存对象（须可序列化），替换之前的 */
    public static void write(Object bean, String key, Context context) {
        File file = new File(context.getFilesDir(), key);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(bean);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "无法保存: " + file, e);
            // A partly written file is removed so read returns null for this key.
            file.delete();
        }
    }
}
