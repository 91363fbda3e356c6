/*
 * A built-in plugin: attach() supplies the activity and must come before open() is called for a
 * member.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

/**
 * 内置插件：先挂到当前界面（attach），再为某个成员打开（open）
 */
public interface PluginEntry {

    void attach(Activity activity);

    void open(PersonAppData app, MemberData member);
}
