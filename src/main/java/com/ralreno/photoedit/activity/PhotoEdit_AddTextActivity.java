/*
 * Builds its screen in code rather than from a layout file: a vertical column with the text field
 * above the button.
 */
package com.ralreno.photoedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * The words to put on a picture: "完成" answers RESULT_OK with them as the extra text.
 */
public class PhotoEdit_AddTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        // With an id, Android's saved view state keeps the typed text when the activity is
        // recreated.
        text.setId(R.id.photoedit_text);
        text.setHint(R.string.photo_edit_text_hint);
        layout.addView(text);
        Button done = new Button(this);
        // The button takes the title bar's right-button id.
        done.setId(R.id.common_title_TV_right);
        done.setText(R.string.confirm);
        done.setOnClickListener(v -> {
            // The text is read when the button is clicked; an empty field sends an empty string
            // rather than leaving the extra out.
            setResult(RESULT_OK, new Intent().putExtra("text", text.getText().toString()));
            finish();
        });
        layout.addView(done);
        setContentView(layout);
    }
}
