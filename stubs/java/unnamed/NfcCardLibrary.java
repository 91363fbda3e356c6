package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the NXP MIFARE SDK's NxpNfcLibLite (renamed), a small working replacement over android.nfc.tech:
 * reader mode for the registered activity, and the kind of a tapped card. The MIFARE Ultralight family and the NTAG
 * chips are told apart by their GET_VERSION answer (vendor, product type, subtype, major version, memory size);
 * a chip that answers none is a first Ultralight or an Ultralight C; MIFARE Classic by its technology. Every other
 * tag is unknown.
 */
public class NfcCardLibrary {

    static final int NXP = 0x04;

    private static NfcCardLibrary instance;

    private Activity activity;
    private NfcAdapter.ReaderCallback readerCallback;
    private int readerFlags;
    private Bundle readerExtras;

    public static synchronized NfcCardLibrary getInstance() {
        if (instance == null) {
            instance = new NfcCardLibrary();
        }
        return instance;
    }

    public void registerActivity(Activity activity) {
        this.activity = activity;
        readerCallback = null;
    }

    /** reader mode for the registered activity, the presence check every delay ms, on the NfcAdapter FLAG_READER_ technologies */
    public void enableReaderMode(int delay, NfcAdapter.ReaderCallback callback, int flags) throws SmartCardException {
        readerExtras = new Bundle();
        readerExtras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, delay);
        readerCallback = callback;
        readerFlags = flags;
        try {
            adapter().enableReaderMode(activity, callback, flags, readerExtras);
        } catch (RuntimeException e) {
            readerCallback = null;
            throw new SmartCardException("reader mode not available", e);
        }
    }

    /** the registered activity came to the front: its reader mode again */
    public void onActivityResumed() {
        if (readerCallback != null) {
            NfcAdapter.getDefaultAdapter(activity).enableReaderMode(activity, readerCallback, readerFlags, readerExtras);
        }
    }

    public void onActivityPaused() {
        if (readerCallback != null) {
            NfcAdapter.getDefaultAdapter(activity).disableReaderMode(activity);
        }
    }

    /** a tag that foreground dispatch delivered */
    public void processIntent(Intent intent, CardDetectedCallback callback) throws CloneDetectedException {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            processTag(tag, callback);
        }
    }

    public void processTag(Tag tag, CardDetectedCallback callback) throws CloneDetectedException {
        List<String> techs = Arrays.asList(tag.getTechList());
        if (techs.contains(MifareUltralight.class.getName())) {
            ultralightFamily(tag, callback);
        } else if (techs.contains(MifareClassic.class.getName())) {
            callback.onClassicDetected(new ClassicCard(tag));
        } else {
            callback.onUnknownTagDetected(tag);
        }
    }

    private void ultralightFamily(Tag tag, CardDetectedCallback callback) throws CloneDetectedException {
        MifareUltralight tech = MifareUltralight.get(tag);
        byte[] version = null;
        try {
            tech.connect();
            version = tech.transceive(new byte[]{0x60});
        } catch (IOException e) {
            // no GET_VERSION: a first Ultralight or an Ultralight C
        } finally {
            try {
                tech.close();
            } catch (IOException e) {
                // already gone
            }
        }
        if (version == null || version.length < 8) {
            if (tech.getType() == MifareUltralight.TYPE_ULTRALIGHT_C) {
                callback.onUltralightCDetected(new UltralightCCard(tag));
            } else {
                callback.onUltralightDetected(new UltralightCard(tag));
            }
            return;
        }
        if (tag.getId()[0] == NXP && version[1] != NXP) {
            throw new CloneDetectedException("NXP UID " + ByteUtils.toHexString(tag.getId()) + " on vendor " + version[1], null);
        }
        int product = version[2];
        int subtype = version[3];
        int storage = version[6] & 0xff;
        if (product == 0x03) {
            callback.onUltralightEV1Detected(new UltralightEV1Card(tag));
        } else if (product == 0x04 && subtype == 0x05) {
            if (version[4] == 0x02) {
                callback.onNTagI2CPlusDetected(new NTagI2CPlusCard(tag));
            } else {
                callback.onNTagI2CDetected(new NTagI2CCard(tag));
            }
        } else if (product == 0x04 && subtype == 0x04) {
            callback.onNTag213F216FDetected(new NTag213F216FCard(tag));
        } else if (product == 0x04 && (storage == 0x0F || storage == 0x11 || storage == 0x13)) {
            callback.onNTag213215216Detected(new NTag213215216Card(tag, tech, version));
        } else if (product == 0x04 && (storage == 0x0B || storage == 0x0E)) {
            callback.onNTag210Detected(new NTag210Card(tag));
        } else {
            callback.onUnknownTagDetected(tag);
        }
    }

    private NfcAdapter adapter() throws SmartCardException {
        NfcAdapter adapter = activity == null ? null : NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) {
            throw new SmartCardException("no NFC adapter", null);
        }
        return adapter;
    }
}
