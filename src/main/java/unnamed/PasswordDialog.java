package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;

/**
 * Asks for the account password: "确定" hands the typed text to the listener (which decides whether to close the
 * dialog), "取消" closes it.
 */
public class PasswordDialog extends Dialog {

    public interface OnPasswordListener {
        void onPassword(String password);
    }

    private OnPasswordListener listener;
    private EditText input;

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password);
        input = (EditText) findViewById(R.id.password_input);
        findViewById(R.id.password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPassword(input.getText().toString());
                }
            }
        });
        findViewById(R.id.password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /** the password box, null before the dialog was first shown */
    public EditText getInput() {
        return input;
    }
}
