/*
 * Drives ScanNFCByJSActivity through Robolectric's NFC shadows with fake tags whose chip interface
 * is a dynamic proxy. Before each test GetNFC is set up with answers::add, so every answer string
 * lands in answers, while toasts and dialogs carry the user-facing messages. The tests cover a
 * readable NTAG215, unsupported card types, NFC switched off and a device without NFC, and check
 * in each case that the screen closes.
 */
package com.ralreno.oncon;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import android.util.Base64;

import com.ralreno.core.util.js.GetNFC;
import com.ralreno.oncon.activity.ScanNFCByJSActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanNFCTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() {
        // Declares the NFC feature so the device counts as having NFC.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        GetNFC.getInstance(app, answers::add);
    }

    private ScanNFCByJSActivity scanner(boolean nfcOn) {
        ActivityController<ScanNFCByJSActivity> c = Robolectric.buildActivity(ScanNFCByJSActivity.class);
        // The enabled flag is set before setup so the screen sees it as it starts.
        shadowOf(NfcAdapter.getDefaultAdapter(c.get())).setEnabled(nfcOn);
        return c.setup().get();
    }

    /**
     * A tag as the NFC service hands it over: NfcA (ATQA 0044, SAK 00) plus techs, answering GET_VERSION with
     * version and READ with four pages of memory (page p holds four bytes p).
     */
    private static Tag tag(byte[] uid, int[] techs, final byte[] version, final int pages) {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            // Tech code 1 gets the NfcA extras, and every other tech gets an empty bundle.
            extras[i] = techs[i] == 1 ? nfcA : new Bundle();
        }
        INfcTag chip = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transceive")) {
                        byte[] cmd = (byte[]) args[1];
                        // A command starting with 0x60 is answered with the version bytes.
                        if (cmd[0] == 0x60) {
                            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, version);
                        }
                        byte[] data = new byte[16];
                        for (int i = 0; i < 16; i++) {
                            // Any other command is answered as a READ of four pages from the page
                            // in cmd[1], each page four equal bytes, wrapping at pages; page 65
                            // with 135 pages gives 65, 66, 67 and 68, each four times.
                            data[i] = (byte) ((cmd[1] + i / 4) % pages);
                        }
                        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data);
                    }
                    Class<?> type = method.getReturnType();
                    // All other interface calls answer true for a boolean, 0 for an int and null
                    // otherwise.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Tag tag = new Tag(uid, techs, extras, 1, 1, chip);
        // Robolectric's connect() only flags the technology object; the tag itself is marked connected here
        tag.setConnectedTechnology(techs[1]);
        return tag;
    }

    @Test
    public void ntag215IsReadAndHandedToThePage() throws Exception {
        ScanNFCByJSActivity screen = scanner(true);
        // With NFC on, the screen asks for a card as soon as it starts.
        assertEquals("NFC已开启，请贴卡", ShadowToast.getTextOfLatestToast());
        byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        // NfcA (1) and MifareUltralight (9); GET_VERSION of an NTAG215 (memory size 0x11), 135 pages
        Tag ntag215 = tag(uid, new int[]{1, 9}, new byte[]{0, 4, 4, 2, 1, 0, 0x11, 3}, 135);
        shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(ntag215);
        CameraTest.await(() -> !answers.isEmpty());

        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("1", answer.getString("status"));
        JSONObject main = answer.getJSONObject("mainData");
        // The uid comes back as hex, two digits per byte, with leading zeros kept.
        assertEquals("04112233445566", main.getString("uid"));
        assertEquals("NfcA 4400 00 NTAG215 NXP", main.getString("supportTech") + " " + main.getString("atqa") + " "
                + main.getString("sak") + " " + main.getString("productName") + " " + main.getString("vendorID"));
        JSONObject sub = answer.getJSONObject("subData");
        assertEquals("NTag215 ISO/IEC 14443-3", sub.getString("type") + " " + sub.getString("protocol"));
        byte[] dump = Base64.decode(sub.getString("content"), Base64.DEFAULT);
        // (last page 129 - 1) * 4 bytes: 16 for page 4, then 4 a page; only pages 65..88 are read, each giving
        // the last four of its 16 bytes (page + 3)
        assertEquals(512, dump.length);
        // Page p starts at byte 16 + (p - 5) * 4, so page 65 starts at 256 and holds 68, while
        // page 64 before the read range and page 89 after it stay zero.
        assertArrayEquals(new byte[4], Arrays.copyOfRange(dump, 16 + (64 - 5) * 4, 16 + (65 - 5) * 4));
        assertArrayEquals(new byte[]{68, 68, 68, 68}, Arrays.copyOfRange(dump, 16 + (65 - 5) * 4, 16 + (66 - 5) * 4));
        assertArrayEquals(new byte[]{91, 91, 91, 91}, Arrays.copyOfRange(dump, 16 + (88 - 5) * 4, 16 + (89 - 5) * 4));
        assertArrayEquals(new byte[4], Arrays.copyOfRange(dump, 16 + (89 - 5) * 4, 16 + (90 - 5) * 4));
        // Once it has answered, the screen closes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherCardsNfcOffAndNoAdapterEachGetTheirMessage() throws Exception {
        ScanNFCByJSActivity screen = scanner(true);
        // NfcA (1) and MifareClassic (8)
        shadowOf(NfcAdapter.getDefaultAdapter(screen))
                .dispatchTagDiscovered(tag(new byte[]{1, 2, 3, 4}, new int[]{1, 8}, null, 0));
        CameraTest.await(() -> !answers.isEmpty());
        // A MifareClassic tag is answered with status "0" and the unsupported-card toast.
        assertEquals("0", new JSONObject(answers.get(0)).getString("status"));
        assertEquals("暂不支持此类型卡片", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        screen = scanner(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NFC未开启，是否去设置中开启？", shadowOf(dialog).getMessage().toString());
        // Declining the settings dialog finishes the screen once the main looper has run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        // With no NFC hardware, the screen shows its toast and closes before any tag arrives.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        screen = Robolectric.buildActivity(ScanNFCByJSActivity.class).setup().get();
        assertEquals("此设备不支持NFC", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Neither the NFC-off case nor the no-hardware case adds an answer, so only the
        // MifareClassic answer is there.
        assertEquals(1, answers.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anUnsupportedTagIsAnsweredAndClosesTheScreen() throws Exception {
        ScanNFCByJSActivity screen = scanner(true);
        // NfcA (1) and IsoDep (3): none of the supported card types
        shadowOf(NfcAdapter.getDefaultAdapter(screen))
                .dispatchTagDiscovered(tag(new byte[]{1, 2, 3, 4}, new int[]{1, 3}, null, 0));
        CameraTest.await(() -> !answers.isEmpty());
        // IsoDep gets the same treatment as MifareClassic: status "0", the same toast, and the
        // screen closes.
        assertEquals("0", new JSONObject(answers.get(0)).getString("status"));
        assertEquals("暂不支持此类型卡片", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
