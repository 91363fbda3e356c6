package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * 读取保存在应用文件目录中的皮肤配置（按种类一个序列化的对象）
 */
public class SkinLoader {

    /** 该种类的皮肤配置，没有时为 null */
    public static Object load(ParserType type, Context context) {
        File file = new File(context.getFilesDir(), "skin_" + type.name().toLowerCase());
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "皮肤配置无法读取: " + file, e);
            return null;
        }
    }
}
