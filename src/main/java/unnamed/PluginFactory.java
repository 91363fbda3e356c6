/*
 * Maps a plugin name to a built-in plugin. Only "ymt_zhlw" is known; any other name, null
 * included, gives null.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

/**
 * 按名称创建内置插件。"ymt_zhlw"（一码通）在对话框中出示成员的通行码：姓名、手机号与企业号，
 * 以及由它们算出的码（MD5 的前 12 位）
 */
public class PluginFactory {

    /** 名称对应的内置插件，没有时为 null */
    public static PluginEntry create(String name) {
        if ("ymt_zhlw".equals(name)) {
            return new PassCodePlugin();
        }
        return null;
    }

    static class PassCodePlugin implements PluginEntry {

        private Activity activity;

        @Override
        public void attach(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void open(PersonAppData app, MemberData member) {
            // A null member shows empty fields and the code derived from "|" alone.
            String name = member == null ? "" : StringUtil.normalize(member.name);
            String mobile = member == null ? "" : StringUtil.normalize(member.mobile);
            String enterCode = member == null ? "" : StringUtil.normalize(member.enter_code);
            // Only the mobile number and enter code feed the code; the name is shown but not
            // digested. The digest text needs at least 12 characters for substring to succeed.
            String code = DigestUtil.digest(mobile + "|" + enterCode).substring(0, 12).toUpperCase();
            // attach() must have run first, because the dialog is built on that activity.
            new AlertDialog.Builder(activity)
                    .setTitle(app.app_name)
                    .setMessage(activity.getString(R.string.ymt_pass_code, name, mobile, enterCode, code))
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        }
    }
}
