package rokudol.com.pswtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Small working replacement for rokudol's PswText password box (com.github.rokudol:PswText, served by no registry
 * the build uses), under the names the app calls: the input callback {@link a} (InputCallBack.onInputFinish) and
 * {@link #a()} (clearPsw). It takes digits from the keyboard, draws one box a digit with a dot for each one typed
 * and hands the password on when all six are in.
 */
public class PswText extends View {

    /** called with the password once every box is filled */
    public interface a {
        void a(String psw);
    }

    private static final int LENGTH = 6;

    private final StringBuilder psw = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a callback;

    public PswText(Context context) {
        this(context, null);
    }

    public PswText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setInputCallBack(a callback) {
        this.callback = callback;
    }

    /** clears the typed digits */
    public void a() {
        psw.setLength(0);
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && psw.length() < LENGTH) {
            psw.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            invalidate();
            if (psw.length() == LENGTH && callback != null) {
                callback.a(psw.toString());
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL && psw.length() > 0) {
            psw.setLength(psw.length() - 1);
            invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float box = getWidth() / (float) LENGTH;
        paint.setColor(0xFFCCCCCC);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * box, 0, (i + 1) * box - 1, getHeight() - 1, paint);
        }
        paint.setColor(0xFF333333);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < psw.length(); i++) {
            canvas.drawCircle(i * box + box / 2, getHeight() / 2f, Math.min(box, getHeight()) / 8, paint);
        }
    }
}
