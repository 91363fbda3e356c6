/*
 * Shows one business card in one of three modes held in the mode string: "1" creates a card, "2"
 * shows it read-only with dial, mail, chat or invite, edit and delete actions, and "3" edits an
 * existing card. onCreate needs its order: the controller is built and the layout set and bound
 * before loadData, because loadData calls refreshView, which touches every view. refreshView is
 * the one place that maps the mode and the card's fields onto enabled states, visibility, title
 * and text, and each mode change or applied scan calls it again. Save, update and delete go
 * through BusiCardController and close the screen with RESULT_OK only when the controller reports
 * success.
 */
package com.ralreno.oncon.app.busicard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.BusiCard;
import com.ralreno.oncon.widget.TitleView;

import java.util.List;

import unnamed.AppConstants;
import unnamed.BusiCardController;
import unnamed.CallDialer;
import unnamed.ChatStateManager;
import unnamed.DataCleaner;

public class BusiCardDetailActivity extends BaseActivity implements
        ChatStateManager.OnStateListener {

    private TitleView titleView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText enterpriseEdit;
    private EditText emailEdit;
    private EditText deptEdit;
    private EditText positionEdit;
    RadioGroup styleGroup;
    RadioButton styleButton1;
    RadioButton styleButton2;
    RadioButton styleButton3;
    RadioButton styleButton4;
    private ImageView dialButton;
    private ImageView mailButton;
    private TextView saveButton;
    private TextView chatButton;
    private TextView editButton;
    private TextView deleteButton;

    private BusiCardController manager;
    private BusiCard card;
    /**
     * loadData replaces this with the intent's "mode" extra, which can be null; a null mode
     * matches neither "1" nor "2" and refreshView shows it like mode "3".
     */
    private String mode = "1";
    /**
     * Result of the chat-state query. Only a value equal to ChatStateManager.STATE_REGISTERED
     * makes the chat button open a chat; anything else, including the initial empty string, means
     * invite.
     */
    private String chatUserId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createManager();
        setContentView(R.layout.app_busi_card_detail_activity);
        bindViews();
        loadData();
        bindListeners();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK == resultCode) {
            // A RESULT_OK for request 1001 is passed on to this screen's caller and the screen
            // closes. For 1002 the "path" extra is scanned: in read-only mode a successful scan
            // opens a new detail screen in create mode, otherwise the scanned text fields are
            // copied into the card on screen.
            if (1001 == requestCode) {
                setResult(RESULT_OK);
                finish();
            } else if (1002 == requestCode) {
                manager.scanCard(intent.getStringExtra("path"),
                        new BusiCardController.OnScanListener() {
                            @Override
                            public void scanBusiCard(boolean success, BusiCard card) {
                                if (success) {
                                    if ("2".equalsIgnoreCase(mode)) {
                                        BusiCardController.openDetail(BusiCardDetailActivity.this, card,
                                                "1");
                                    } else {
                                        // Only these six text fields are overwritten; the existing
                                        // card object and its style are kept.
                                        BusiCardDetailActivity.this.card.name = card.name;
                                        BusiCardDetailActivity.this.card.mobile = card.mobile;
                                        BusiCardDetailActivity.this.card.enterName = card.enterName;
                                        BusiCardDetailActivity.this.card.email = card.email;
                                        BusiCardDetailActivity.this.card.positionName = card.positionName;
                                        BusiCardDetailActivity.this.card.deptName = card.deptName;
                                        refreshView();
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void createManager() {
        manager = new BusiCardController(this);
    }

    @SuppressLint("WrongViewCast")
    public void bindViews() {
        titleView = (TitleView) findViewById(R.id.title);
        nameEdit = (EditText) findViewById(R.id.name);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        enterpriseEdit = (EditText) findViewById(R.id.enterprise);
        emailEdit = (EditText) findViewById(R.id.email);
        deptEdit = (EditText) findViewById(R.id.dept);
        positionEdit = (EditText) findViewById(R.id.position);
        styleGroup = (RadioGroup) findViewById(R.id.style);
        saveButton = (TextView) findViewById(R.id.save);
        chatButton = (TextView) findViewById(R.id.chat);
        editButton = (TextView) findViewById(R.id.edit);
        deleteButton = (TextView) findViewById(R.id.del);
        styleButton1 = (RadioButton) findViewById(R.id.style1);
        styleButton2 = (RadioButton) findViewById(R.id.style2);
        styleButton3 = (RadioButton) findViewById(R.id.style3);
        styleButton4 = (RadioButton) findViewById(R.id.style4);
        dialButton = (ImageView) findViewById(R.id.to_dial);
        mailButton = (ImageView) findViewById(R.id.to_mail);
    }

    public void loadData() {
        // The "data" extra is optional; without it a blank BusiCard is made, and refreshView
        // writes its fields into the edit boxes.
        card = (BusiCard) getIntent().getSerializableExtra("data");
        mode = getIntent().getStringExtra("mode");
        if (null == card) {
            card = new BusiCard();
        }
        refreshView();
    }

    private void refreshView() {
        // Mode "2" locks every input, hides save and the style picker, and shows edit, delete and
        // dial. The mail button appears only when the card has an email, and the chat button only
        // when chat is enabled, after a chat-state query.
        if ("2".equalsIgnoreCase(mode)) {
            nameEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            enterpriseEdit.setEnabled(false);
            emailEdit.setEnabled(false);
            deptEdit.setEnabled(false);
            positionEdit.setEnabled(false);
            styleButton1.setEnabled(false);
            styleButton2.setEnabled(false);
            styleButton3.setEnabled(false);
            styleButton4.setEnabled(false);
            saveButton.setVisibility(View.GONE);
            findViewById(R.id.style_l).setVisibility(View.GONE);
            styleGroup.setVisibility(View.GONE);
            if (AppConstants.CHAT_ENABLED) {
                queryChatState();
            } else {
                chatButton.setVisibility(View.GONE);
            }
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            dialButton.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(card.email)) {
                mailButton.setVisibility(View.GONE);
            } else {
                mailButton.setVisibility(View.VISIBLE);
            }
            titleView.setTitle(getString(R.string.busicard_detail));
        } else {
            nameEdit.setEnabled(true);
            mobileEdit.setEnabled(true);
            enterpriseEdit.setEnabled(true);
            emailEdit.setEnabled(true);
            deptEdit.setEnabled(true);
            positionEdit.setEnabled(true);
            styleButton1.setEnabled(true);
            styleButton2.setEnabled(true);
            styleButton3.setEnabled(true);
            styleButton4.setEnabled(true);
            saveButton.setVisibility(View.VISIBLE);
            findViewById(R.id.style_l).setVisibility(View.VISIBLE);
            styleGroup.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            dialButton.setVisibility(View.GONE);
            mailButton.setVisibility(View.GONE);
            // Among editable modes only "1" hides delete and uses the new-card title; any other
            // value, "3" included, shows delete and the edit title.
            if ("1".equalsIgnoreCase(mode)) {
                titleView.setTitle(getString(R.string.busicard_new_card));
                deleteButton.setVisibility(View.GONE);
            } else {
                titleView.setTitle(getString(R.string.busicard_edit));
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
        // Runs in every mode, so switching to edit or applying a scan resets the boxes to the
        // card's values and drops unsaved typing.
        nameEdit.setText(card.name);
        mobileEdit.setText(card.mobile);
        enterpriseEdit.setText(card.enterName);
        emailEdit.setText(card.email);
        deptEdit.setText(card.deptName);
        positionEdit.setText(card.positionName);
        // A null style or one outside "1" to "4" checks no button here.
        if ("1".equalsIgnoreCase(card.style)) {
            styleButton1.setChecked(true);
        } else if ("2".equalsIgnoreCase(card.style)) {
            styleButton2.setChecked(true);
        } else if ("3".equalsIgnoreCase(card.style)) {
            styleButton3.setChecked(true);
        } else if ("4".equalsIgnoreCase(card.style)) {
            styleButton4.setChecked(true);
        }
    }

    /**
     * Each button writes its style code into the card at once, before any save, then calls
     * selectStyle so that only one button stays checked.
     */
    public void bindListeners() {
        styleButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                card.style = "1";
                selectStyle(R.id.style1);
            }
        });
        styleButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                card.style = "2";
                selectStyle(R.id.style2);
            }
        });
        styleButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                card.style = "3";
                selectStyle(R.id.style3);
            }
        });
        styleButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                card.style = "4";
                selectStyle(R.id.style4);
            }
        });
    }

    /**
     * Takes a view id, not a style code. It checks the matching button and clears the other three;
     * an id that matches none changes nothing.
     */
    private void selectStyle(int style) {
        if (R.id.style1 == style) {
            styleButton1.setChecked(true);
            styleButton2.setChecked(false);
            styleButton3.setChecked(false);
            styleButton4.setChecked(false);
        } else if (R.id.style2 == style) {
            styleButton1.setChecked(false);
            styleButton2.setChecked(true);
            styleButton3.setChecked(false);
            styleButton4.setChecked(false);
        } else if (R.id.style3 == style) {
            styleButton1.setChecked(false);
            styleButton2.setChecked(false);
            styleButton3.setChecked(true);
            styleButton4.setChecked(false);
        } else if (R.id.style4 == style) {
            styleButton1.setChecked(false);
            styleButton2.setChecked(false);
            styleButton3.setChecked(false);
            styleButton4.setChecked(true);
        }
    }

    /**
     * The query's direct return value sets chatUserId and the button right away; a later
     * onQueryResult callback can replace it and update the button again.
     */
    private void queryChatState() {
        ChatStateManager chatManager = new ChatStateManager(BusiCardDetailActivity.this,
                AccountData.getInstance().getUsername());
        chatManager.setOnStateListener(BusiCardDetailActivity.this);
        chatUserId = chatManager.queryState(card.mobile);
        updateChatButton();
    }

    private void updateChatButton() {
        // Posted to the UI thread so it works from the listener callback as well as from
        // refreshView. The mode is read when the runnable runs, so a result that arrives after a
        // switch to edit mode keeps the chat button hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("2".equalsIgnoreCase(mode)) {
                    chatButton.setVisibility(View.VISIBLE);
                    if (ChatStateManager.STATE_REGISTERED.equals(chatUserId)) {
                        chatButton.setText(R.string.chat);
                    } else {
                        chatButton.setText(R.string.invite);
                    }
                } else {
                    chatButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /*---------------------------------------
     * OnClickListener
     *--------------------------------------*/

    @Override
    public void onClick(View view) {
        super.onClick(view);

        final int id = view.getId();

        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            BusiCardController.openScanner(this);
        } else if (id == R.id.edit) {
            mode = "3";
            refreshView();
        } else if (id == R.id.chat) {
            // A registered state opens the message list keyed by the card's mobile number and
            // name; otherwise an invite is sent to that number.
            if (ChatStateManager.STATE_REGISTERED.equals(chatUserId)) {
                Intent intent1 = new Intent(BusiCardDetailActivity.this,
                        IMMessageListActivity.class);
                intent1.putExtra("data", card.mobile);
                intent1.putExtra("key_contactinfo_name", card.name);
                startActivity(intent1);
            } else {
                DataCleaner.getInstance(BusiCardDetailActivity.this).invite(card.mobile);
            }
        } else if (id == R.id.save) {
            // Trimmed box contents are copied into the card first; only modes "1" and "3" then
            // reach the controller, add for a new card and update for an edited one. On failure
            // the screen stays open with the typed values.
            card.name = nameEdit.getText().toString().trim();
            card.mobile = mobileEdit.getText().toString().trim();
            card.enterName = enterpriseEdit.getText().toString().trim();
            card.email = emailEdit.getText().toString().trim();
            card.deptName = deptEdit.getText().toString().trim();
            card.positionName = positionEdit.getText().toString().trim();
            if ("1".equalsIgnoreCase(mode)) {
                manager.addCard(card, new BusiCardController.OnAddListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            } else if ("3".equalsIgnoreCase(mode)) {
                manager.updateCard(card, new BusiCardController.OnUpdateListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        } else if (id == R.id.del) {
            // On success RESULT_OK is returned and the screen closes; on failure nothing changes.
            manager.deleteCard(card, new BusiCardController.OnDeleteListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        } else if (id == R.id.to_dial) {
            // Both actions use the card's stored values, not the edit boxes, which are disabled in
            // mode "2", where these buttons show.
            CallDialer.dial(BusiCardDetailActivity.this, card.mobile);
        } else if (id == R.id.to_mail) {
            CallDialer.sendMail(BusiCardDetailActivity.this, card.email);
        }
    }

    /*---------------------------------------
     * OnStateListener
     *--------------------------------------*/

    @Override
    public void onListResult(List<String[]> list) {
    }

    @Override
    public void onQueryResult(String mobileNum, String listMobile) {
        // Replaces chatUserId with the state reported for the queried number and redraws the
        // button.
        chatUserId = listMobile;
        updateChatButton();
    }

}
