/*
 * Scans an NFC tag and returns what it read to GetNFC before closing itself. onCreate checks the
 * NFC state and, if NFC is on, starts reader mode through NfcCardLibrary; foreground dispatch in
 * onResume also routes tags to onNewIntent. Each discovered tag is stored in nfcTag and passed to
 * the library together with cardCallback. Only onNTag213215216Detected reads data: it fills
 * mainCardData from the card details, then reads pages on a worker thread into subCardData. Every
 * path ends in finishWithResult, which hands both data objects to GetNFC and finishes the activity
 * on the UI thread.
 */
package com.ralreno.oncon.activity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetNFC;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.NFCCardMainData;
import com.ralreno.oncon.data.NFCCardSubData;

import java.io.IOException;

import unnamed.AppConstants;
import unnamed.ByteUtils;
import unnamed.CardDetectedCallback;
import unnamed.CardInfo;
import unnamed.ClassicCard;
import unnamed.ClassicEV1Card;
import unnamed.CloneDetectedException;
import unnamed.ConfirmDialog;
import unnamed.DESFireEV1Card;
import unnamed.ICodeSLICard;
import unnamed.ICodeSLILCard;
import unnamed.ICodeSLISCard;
import unnamed.ICodeSLIX2Card;
import unnamed.ICodeSLIXCard;
import unnamed.ICodeSLIXLCard;
import unnamed.ICodeSLIXSCard;
import unnamed.NTag203xCard;
import unnamed.NTag210Card;
import unnamed.NTag213215216Card;
import unnamed.NTag213F216FCard;
import unnamed.NTagCard;
import unnamed.NTagI2CCard;
import unnamed.NTagI2CPlusCard;
import unnamed.NfcCardLibrary;
import unnamed.PlusCard;
import unnamed.PlusSL1Card;
import unnamed.ReaderException;
import unnamed.SmartCardException;
import unnamed.UltralightCCard;
import unnamed.UltralightCard;
import unnamed.UltralightEV1Card;

public class ScanNFCByJSActivity extends BaseActivity {
    private TextView tipText;
    private ImageView tipImage;
    /**
     * Created in initViews and shown by checkNfcState only when an adapter exists but is disabled;
     * both buttons dismiss it and usually end the activity.
     */
    private ConfirmDialog confirmDialog;
    //NFC adapter
    private NfcAdapter nfcAdapter;
    /**
     * pendingIntent, intentFilters and techLists are built in initNfc and are used only by
     * enableForegroundDispatch in onResume.
     */
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    /**
     * Last discovered tag. It is written by the reader-mode callback and by onNewIntent, and read
     * on the main thread by the handler and by onNTag213215216Detected for its tech list.
     */
    private Tag nfcTag;
    /**
     * Stays null until an NTag213215216 card is handled, and finishWithResult passes it on as is,
     * so GetNFC can receive null here.
     */
    private NFCCardMainData mainCardData;
    /**
     * Set only inside readNtagCard on the worker thread; on every other path it is still null when
     * finishWithResult runs.
     */
    private NFCCardSubData subCardData;
    // NFC Reader Library Reference Class to use Smart Card Services
    private NfcCardLibrary cardReader = null;
    // NFC Card Type reference
    private NfcCardType cardType = NfcCardType.EnumNone;
    /**
     * Busy variable to indicate whether some operations are going to happen
     * for the card tapped by the user.
     */
    private boolean busy = false;

    /**
     * Holds the type of the handler that ran last; cardType starts at EnumNone, and together with
     * busy it drives the duplicate check in each handler.
     */
    enum NfcCardType {
        EnumUltraLight,
        EnumClassic,
        EnumUltraLightC,
        EnumUltraLightEV1,
        EnumPlus,
        EnumPlusSL1,
        EnumNTag203x,
        EnumNTag210,
        EnumNTag213215216,
        EnumNTag213F216F,
        EnumNTagI2C,
        EnumNTagI2CPLUS,
        EnumICodeSLI,
        EnumICodeSLIS,
        EnumICodeSLIL,
        EnumICodeSLIX,
        EnumICodeSLIXS,
        EnumICodeSLIXL,
        EnumICodeSLIX2,
        EnumDESFireEV1,
        EnumPlusX,
        EnumPlusS,
        EnumClassicEV1,
        EnumNone
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before checkNfcState because that method may show confirmDialog, and
        // initNfc must run before it because it sets nfcAdapter.
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initNfc();
        checkNfcState();
    }

    public void initLayout() {
        setContentView(R.layout.activity_scannfcbyjs);
    }

    public void initViews() {
        tipText = (TextView) findViewById(R.id.tip_txt);
        tipImage = (ImageView) findViewById(R.id.tip_img);
        tipText.setVisibility(View.VISIBLE);
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(R.string.nfc_not_open);
        // The positive button opens the system NFC settings and closes this screen, so the user
        // has to scan again after turning NFC on.
        confirmDialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Settings.ACTION_NFC_SETTINGS exists only from API 16, so on older systems this
                // button only dismisses the dialog and the activity stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Intent setNFC = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(setNFC);
                    finish();
                }
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
    }

    @RequiresApi
    public void initNfc() {
        // getDefaultAdapter returns null on a device without NFC hardware; checkNfcState and the
        // lifecycle methods test for that null.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach this running instance through
        // onNewIntent instead of starting a new copy of the activity.
        pendingIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, ScanNFCByJSActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Matches any NDEF MIME type, and the highest priority lets this filter win over other
        // matching activities.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
            ndef.setPriority(Integer.MAX_VALUE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.error(AppConstants.LOG_TAG, "MalformedMimeTypeException", e);
            // finishWithResult only posts finish to the UI thread, so the method still goes on to
            // build the filter arrays below.
            finishWithResult(false);
        }
        intentFilters = new IntentFilter[]{ndef,};
        // Limits tech-based foreground dispatch to tags that expose NfcA.
        techLists = new String[][]{new String[]{NfcA.class.getName()}};
    }

    /**
     * There are three outcomes: below API 19 it shows a toast and finishes; with no adapter it
     * shows a toast and finishes; with an adapter it either starts the reader or asks the user to
     * enable NFC. For example, on API 21 with NFC disabled, only the dialog appears.
     */
    public void checkNfcState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (nfcAdapter != null) {
                if (nfcAdapter.isEnabled()) {
                    toastToMessage(R.string.nfc_is_open);
                    startCardReader();
                } else {
                    // The isShowing check keeps repeated calls from stacking a second copy of the
                    // same dialog.
                    if (!confirmDialog.isShowing()) {
                        confirmDialog.show();
                    }
                }
            } else {
                toastToMessage(R.string.nfc_not_avaliable);
                finish();
            }
        } else {
            toastToMessage(R.string.nfc_system_lower);
            finish();
        }
    }

    private void startCardReader() {
        // registerActivity is called before enableReaderMode, which ties the shared library
        // instance to this activity.
        cardReader = NfcCardLibrary.getInstance();
        cardReader.registerActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // startCardReader runs from onCreate on the main thread, so this Handler posts to the
            // main thread; the platform calls onTagDiscovered on a binder thread, and the handler
            // moves the view work and the processTag call back to the UI thread.
            final Handler handler = new Handler(tagHandlerCallback);
            try {
                cardReader.enableReaderMode(1000,
                        new NfcAdapter.ReaderCallback() {
                            @Override
                            public void onTagDiscovered(Tag tag) {
                                Log.info(AppConstants.LOG_TAG, "TAG is Discovered from ReaderCallBack...");
                                // The tag is stored before the message is sent, because the
                                // message carries no data; a second tag that arrives before the
                                // message is handled replaces the first one.
                                nfcTag = tag;
                                handler.sendEmptyMessage(0);
                            }
                        }, 15);
            } catch (SmartCardException e) {
                Log.info(AppConstants.LOG_TAG, "SmartCardException !!");
                finishWithResult(false);
            }
        }
    }

    /**
     * Shows the spinning image in place of the hint text, then has the library classify nfcTag and
     * call the matching cardCallback method.
     */
    private Handler.Callback tagHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                tipText.setVisibility(View.GONE);
                tipImage.setVisibility(View.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(ScanNFCByJSActivity.this, R.anim.rotate);
                tipImage.startAnimation(rotate);
                cardReader.processTag(nfcTag, cardCallback);
            } catch (CloneDetectedException e) {
                Log.error(AppConstants.LOG_TAG,
                        "handleMessage CloneDetectedException", e);
                finishWithResult(false);
            } catch (Exception e) {
                Log.error(AppConstants.LOG_TAG, "handleMessage Exception", e);
                finishWithResult(false);
            }
            // Returning false leaves the message unconsumed, and the Handler's default
            // handleMessage does nothing with it.
            return false;
        }
    };


    /**
     * To Detect different our supported card types of Callback method which
     * will get executed whenever associated card is tapped on device.
     */
    private CardDetectedCallback cardCallback = new CardDetectedCallback() {
        // Every handler here except NTag213215216 ends with
        // finishWithResult(true), which shows the nfc_not_support toast. busy is set and cleared
        // within the same call, so the duplicate check only matters for re-entrant calls.
        @Override
        public void onClassicDetected(ClassicCard mifare) {
            // Skip the callback if an operation is already running for
            // this card type.
            if (cardType == NfcCardType.EnumClassic && busy) {
                // The message names the card type whose repeated callback is being dropped.
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            // cardType keeps its value after busy is cleared, so a later detection of the same
            // type passes the check once the earlier call has returned.
            cardType = NfcCardType.EnumClassic;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onClassicEV1Detected(ClassicEV1Card mifare4k) {
            if (cardType == NfcCardType.EnumClassicEV1 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumClassicEV1;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onUltralightDetected(UltralightCard ntag203x) {
            if (cardType == NfcCardType.EnumUltraLight && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumUltraLight;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onUltralightCDetected(UltralightCCard ntagC) {
            if (cardType == NfcCardType.EnumUltraLightC && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumUltraLightC;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onUltralightEV1Detected(UltralightEV1Card ntag203x) {
            if (cardType == NfcCardType.EnumUltraLightEV1 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumUltraLightEV1;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onDESFireEV1Detected(DESFireEV1Card desfireEV1) {
            if (cardType == NfcCardType.EnumDESFireEV1 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumDESFireEV1;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onPlusDetected(PlusCard plusX) {
            if (cardType == NfcCardType.EnumPlus && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumPlus;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onPlusSL1Detected(PlusSL1Card plusX) {
            if (cardType == NfcCardType.EnumPlusSL1 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumPlusSL1;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLIDetected(ICodeSLICard iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLI && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLI;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLILDetected(ICodeSLILCard iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLIL && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLIL;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLISDetected(ICodeSLISCard iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLIS && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLIS;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLIXDetected(ICodeSLIXCard iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLIX && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLIX;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLIXLDetected(ICodeSLIXLCard iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLIXL && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLIXL;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLIXSDetected(ICodeSLIXSCard iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLIXS && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLIXS;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onICodeSLIX2Detected(ICodeSLIX2Card iCodeSLI) {
            if (cardType == NfcCardType.EnumICodeSLIX2 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumICodeSLIX2;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onNTag203xDetected(NTag203xCard ntag222) {
            if (cardType == NfcCardType.EnumNTag203x && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumNTag203x;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onNTag210Detected(NTag210Card ntag222) {
            if (cardType == NfcCardType.EnumNTag210 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumNTag210;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onNTag213215216Detected(NTag213215216Card ntag222) {
            if (cardType == NfcCardType.EnumNTag213215216 && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumNTag213215216;
            // A new object per detection, so fields from an earlier card never carry over;
            // mainCardData is replaced before the reader connects.
            mainCardData = new NFCCardMainData();
            try {
                // The connection stays open on success because readNtagCard reuses it; that method
                // connects again only if the reader reports it is not connected.
                ntag222.getReader().connect();
                CardInfo.Details cardinfo = ntag222.getCardDetails();
                // Below API 16 supportTech is never assigned and keeps its default value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    String[] techList = nfcTag.getTechList();
                    if (techList != null && techList.length > 0) {
                        for (String tech : techList) {
                            // Takes the first entry containing NfcA and keeps only the text after
                            // the last dot; for example, android.nfc.tech.NfcA becomes NfcA. If no
                            // entry matches, supportTech is left unset. lastIndexOf returns -1 for
                            // a name with no dot, and substring(0) then keeps the whole name.
                            if (tech.contains("NfcA")) {
                                int dot = tech.lastIndexOf(".");
                                mainCardData.supportTech = tech.substring(dot + 1);
                                break;
                            }
                        }
                    } else {
                        mainCardData.supportTech = "";
                    }
                }
                mainCardData.atqa = (cardinfo.atqa);
                mainCardData.sak = (cardinfo.sak);
                // A missing or empty UID is treated as an unreadable card and skips the page read
                // altogether.
                if (cardinfo.uid != null && cardinfo.uid.length > 0) {
                    mainCardData.uid = (ByteUtils.toHexString(cardinfo.uid));
                    mainCardData.productName = (cardinfo.productName);
                    // Chooses a fixed vendor string for cards the library flags with isNxpCard;
                    // for any other card the numeric vendorId is turned into text by string
                    // concatenation.
                    if (ntag222.isNxpCard()) {
                        mainCardData.vendorID = "NXP";
                    } else {
                        mainCardData.vendorID = "" + cardinfo.vendorId;
                    }
                    // Reading goes on in the background, and that thread closes the reader and
                    // finishes the activity, so this handler returns without waiting for it.
                    startNtagTest(ntag222);
                } else {
                    // Blank strings rather than nulls, so GetNFC still gets a filled mainCardData,
                    // while subCardData is still null on this path.
                    mainCardData.uid = "";
                    mainCardData.productName = "";
                    mainCardData.vendorID = "";
                    ntag222.getReader().close();
                    finishWithResult(false);
                }
            } catch (Exception e) {
                Log.info(AppConstants.LOG_TAG, "gt MainData Error!");
                // Closing is best effort; the finally block makes sure finishWithResult(false)
                // runs even if close throws.
                try {
                    if (ntag222.getReader() != null) {
                        ntag222.getReader().close();
                    }
                } catch (Exception ee) {
                    Log.info(AppConstants.LOG_TAG, "gt MainData Error!");
                } finally {
                    finishWithResult(false);
                }
            }
            // Cleared as soon as the worker thread starts, so busy does not cover the page read
            // still running in the background.
            busy = false;
        }


        @Override
        public void onNTag213F216FDetected(NTag213F216FCard ntag203x) {
            if (cardType == NfcCardType.EnumNTag213F216F && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = NfcCardType.EnumNTag213F216F;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onNTagI2CDetected(NTagI2CCard ntagI2C) {
            if (cardType == NfcCardType.EnumNTagI2C && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = false;
            cardType = NfcCardType.EnumNTagI2C;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onNTagI2CPlusDetected(NTagI2CPlusCard ntagI2CPlus) {
            if (cardType == NfcCardType.EnumNTagI2CPLUS && busy) {
                Log.info(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, " +
                        "discard the callback: " + cardType.toString());
                return;
            }
            busy = false;
            cardType = NfcCardType.EnumNTagI2CPLUS;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onUnknownTagDetected(Tag unknownTag) {
            // Called for a tag that matches none of the supported card types.
            tipText.setText(R.string.nfc_not_support);
            // finishWithResult(true) also shows the nfc_not_support toast, so the unsupported
            // message appears both in tipText and as a toast.
            finishWithResult(true);
        }
    };

    @Override
    protected void onResume() {
        // cardReader is null until startCardReader has run, which happens only when NFC was
        // enabled in onCreate.
        if (cardReader != null) {
            cardReader.onActivityResumed();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && nfcAdapter != null) {
            // Foreground dispatch is allowed only while the activity is in the foreground, so it
            // is enabled here and disabled in onPause, and both calls use the same API 19 and
            // null-adapter guard.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the library is told about the pause, and dispatch is turned off before
        // super.onPause so the activity leaves the foreground with dispatch disabled.
        if (cardReader != null) {
            cardReader.onActivityPaused();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The left view in the common title bar works as a back button and closes the screen
        // without calling GetNFC.
        if (view.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The pattern alternates off and on durations starting with off: wait 50 ms, vibrate 100
        // ms, pause 200 ms, vibrate 300 ms. An index of -1 plays it once with no repeat.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] ttt = {50, 100, 200, 300};
        vibrator.vibrate(ttt, -1);
        try {
            tipText.setVisibility(View.GONE);
            tipImage.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(ScanNFCByJSActivity.this, R.anim.rotate);
            tipImage.startAnimation(rotate);
            // Stored before processing because onNTag213215216Detected reads the tech list from
            // nfcTag, not from the intent.
            nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // If reader mode never started, cardReader is null; the resulting exception is caught
            // by the generic catch, and the activity finishes with false.
            cardReader.processIntent(intent, cardCallback);
        } catch (CloneDetectedException e) {
            Log.error(AppConstants.LOG_TAG,
                    "handleMessage CloneDetectedException", e);
            finishWithResult(false);
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, "handleMessage Exception", e);
            finishWithResult(false);
        }
    }

    /**
     * Runs readNtagCard on a new thread so the page reads stay off the UI thread; nothing waits
     * for the thread or keeps a reference to it.
     */
    private void startNtagTest(final NTagCard ntag) {
        Log.info(AppConstants.LOG_TAG, "testBasicNtagFunctionality, start");

        new Thread(new Runnable() {
            @Override
            public void run() {
                readNtagCard(ntag);
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void readNtagCard(NTagCard ntag) {
        try {
            subCardData = new NFCCardSubData();
            // The detection handler leaves the reader connected, so connect is called here only
            // when that connection was lost.
            if (!ntag.getReader().isConnected()) {
                ntag.getReader().connect();
            }
            // dump for each page: the first page contributes 16 bytes, every
            // following page its last 4; only pages 65 to 88 are read, the
            // others stay zero
            int start = ntag.getFirstPage();
            int end = ntag.getLastPage();
            // The buffer is sized from the last page number, and index advances as pages are
            // copied in.
            byte[] data = new byte[(end - 1) * 4];
            int index = 0;
            for (int page = start; page < end; page++) {
                byte[] b = new byte[16];
                // Only pages in this range are read from the card; any other page keeps a
                // zero-filled 16-byte array. For example, page 10 adds four zero bytes while page
                // 70 adds the last four bytes returned by readPage(70).
                if (page >= 65 && page <= 88) {
                    b = ntag.readPage(page);
                }
                if (page == start) {
                    System.arraycopy(b, 0, data, 0, b.length);
                    index += b.length;
                } else {
                    System.arraycopy(b, b.length - 4, data, index, 4);
                    index += 4;
                }
            }
            // type and content are set only after every page copy succeeds, so an exception leaves
            // subCardData with just the fields set before it.
            subCardData.type = ntag.getCardType().name();
            subCardData.protocol = "ISO/IEC 14443-3";
            // NO_WRAP keeps the Base64 text on one line, and because Base64 output is ASCII, the
            // String built with the default charset keeps it unchanged.
            byte[] encodeStr = Base64.encode(data, Base64.NO_WRAP);
            subCardData.content = new String(encodeStr);
            Log.info(AppConstants.LOG_TAG, "testBasicNtagFunctionality, End");
        } catch (TagLostException e) {
            Log.info(AppConstants.LOG_TAG, "TagLost Exception - Tap Again!");
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.info(AppConstants.LOG_TAG, "IO Exception - Check logcat!");
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (SmartCardException e) {
            Log.info(AppConstants.LOG_TAG, "SmartCard Exception - Check logcat!");
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (Throwable e) {
            Log.info(AppConstants.LOG_TAG, "Exception - Check logcat!");
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            try {
                if (ntag != null && ntag.getReader() != null) {
                    ntag.getReader().close();
                }
                // The false argument only stops the unsupported-card toast; GetNFC receives
                // whatever mainCardData and subCardData hold, whether or not the read succeeded.
                finishWithResult(false);
            } catch (ReaderException e) {
                Log.info(AppConstants.LOG_TAG, "ReaderException - Check logcat!");
                finishWithResult(false);
            }
        }
    }

    /**
     * Can be called from the main thread or from the worker thread, so returnNFCContent runs on
     * the caller's thread, while toast and view changes are posted to the UI thread. A result of
     * true shows the nfc_not_support toast before finishing.
     */
    private void finishWithResult(final boolean result) {
        // Both arguments may be null here, for example subCardData on every path except
        // readNtagCard, and mainCardData on every card type except NTag213215216.
        GetNFC.getInstance(this, null).returnNFCContent(mainCardData, subCardData);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    toastToMessage(R.string.nfc_not_support);
                }
                // The spinner is hidden and its animation cleared, and the hint text is shown
                // again, just before finish.
                tipImage.setVisibility(View.GONE);
                tipImage.clearAnimation();
                tipText.setVisibility(View.VISIBLE);
                finish();
            }
        });
    }
}
