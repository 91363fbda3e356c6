/*
 * Keeps the signed-in user's business cards in a public in-memory list, backed by a per-account
 * helper store, and syncs them with the server through BusiCardProtocol. Each server call runs in
 * its own AsyncTask: the network request runs in doInBackground, then the result handler updates
 * the helper store and list on the main thread and reports back through a one-method listener.
 * initHelper must run before any load, save or query, because the helper stays null until then. A
 * language-change broadcast forces a reload from the server, and unregisterReceiver releases that
 * subscription. The static helpers open the detail and scanner screens.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.busicard.BusiCardDetailActivity;
import com.ralreno.oncon.app.busicard.BusiCardScanActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.BusiCard;
import com.ralreno.oncon.data.db.BusiCardHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片夹
 */
public class BusiCardController
        extends BaseController
        implements OnNotiReceiver.NotiListener {
    /**
     * Per-account store, built in initHelper from the current username; the tasks write to it only
     * after the server reports success.
     */
    private BusiCardHelper helper;
    /**
     * List shared with the UI; it is cleared and refilled in place, so adapters holding this
     * reference see the new contents.
     */
    public ArrayList<BusiCard> cardList = new ArrayList<>();
    /**
     * Receives the language-change action; the constructor both adds this controller as a listener
     * and registers the receiver.
     */
    private OnNotiReceiver notiReceiver = new OnNotiReceiver();

    public interface OnDataChangedListener {

        void onDataChanged(boolean success);

    }

    public BusiCardController(Context context) {
        super(context);
        notiReceiver.addListener(
                "ONCON_LANGUAGE_CHANGEED", BusiCardController.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ONCON_LANGUAGE_CHANGEED");
        BroadcastHelper.registerReceiver(context,
                notiReceiver,filter);
    }

    /**
     * Called by the receiver; a language change always forces a server reload rather than reusing
     * local data.
     */
    @Override
    public void finishNoti(String action) {
        if ("ONCON_LANGUAGE_CHANGEED".equals(action)) {
            loadCards(true);
        }
    }

    @Override
    public void initHelper() {
        helper = new BusiCardHelper(AccountData.getInstance().getUsername());
    }

    /**
     * Must be paired with construction, or the broadcast registration made in the constructor
     * stays active.
     */
    @Override
    public void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(context, notiReceiver);
    }

    /**
     * Receives load results only; add, update, delete and scan take their own listener per call.
     */
    public OnDataChangedListener listener;

    /**
     * Example: a sync time of 0 goes straight to the server; a sync time 25 hours old shows the
     * stored cards at once and then starts a server reload; one 2 hours old shows stored cards
     * only.
     */
    public void loadCards(boolean isReload) {
        if (isReload) {
            new LoadTask().execute();
        } else {
            // The sync time is in milliseconds, because it is subtracted from
            // System.currentTimeMillis().
            long time = MyApplication.getInstance().appSettings.getBusiCardSyncTime();
            // Zero means no successful sync yet, so there is no local copy worth showing.
            if (time == 0) {
                new LoadTask().execute();
            } else {
                // The listener fires with the stored cards before any reload, so a reload
                // triggered below notifies it a second time.
                ArrayList<BusiCard> cards = helper.findAll();
                if (cardList != null) {
                    cardList.clear();
                }
                cardList.addAll(cards);
                if (listener != null) {
                    listener.onDataChanged(true);
                }
                // reload from the server once the local copy is older than a day
                if (System.currentTimeMillis() - time > DateUtils.DAY_IN_MILLIS) {
                    new LoadTask().execute();
                }
            }
        }

    }

    /**
     * Fetches the full card list; a thrown exception is logged and leaves the result null, which
     * takes the failure branch.
     */
    class LoadTask extends AsyncTask<String, Integer, NetResult> {

        @Override
        protected NetResult doInBackground(String... strings) {
            NetResult body = null;
            try {
                BusiCardProtocol protocol = new BusiCardProtocol(context);
                body = protocol.getBusiCards();
            } catch (Exception e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return body;

        }

        /**
         * Runs on the main thread, so touching cardList and the listener here is done on the UI
         * thread.
         */
        protected void onPostExecute(NetResult result) {
            onLoadResult(result);
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        /**
         * Does nothing; nothing in these tasks publishes progress.
         */
        protected void onProgress(Integer... values) {}

        protected void onLoadResult(NetResult result) {
            // Success needs code "0" and a List payload; any other shape, including a null result,
            // is treated as failure.
            if (result != null && "0".equals(result.getCode())
                    && result.getData() instanceof List) {
                ArrayList<BusiCard> cards =
                        (ArrayList<BusiCard>) result.getData();
                cardList.clear();
                cardList.addAll(cards);
                // The helper receives the same cards that were just placed in cardList.
                helper.init(cards);
                listener.onDataChanged(true);
                // Stamps the sync time only on success, so a failed load leaves the next loadCards
                // still deciding by the old time.
                MyApplication.getInstance().appSettings.setBusiCardSyncTime(new Date());
            } else {
                // cardList keeps its previous contents; the listener is still called and a toast
                // shows the server message or the generic failure text.
                listener.onDataChanged(true);
                showToast(result == null || StringUtil2.isEmpty(result.getMessage())
                        ? context.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    public interface OnAddListener {


        void onResult(boolean success);

    }

    /**
     * Name is checked before mobile, so at most one prompt shows; on a missing field the task
     * never starts and the listener is not called.
     */
    public void addCard(BusiCard card, OnAddListener listener) {
        if (TextUtils.isEmpty(card.name)) {
            showToast(context.getString(R.string.please_enter)
                    + context.getString(R.string.name));
            return;
        }
        if (TextUtils.isEmpty(card.mobile)) {
            showToast(context.getString(R.string.please_enter)
                    + context.getString(R.string.mobile));
            return;
        }
        // Shown before the task starts and hidden in onAddResult on every outcome.
        showProgressDialog(R.string.wait, true);
        AddTask task = new AddTask();
        task.listener = listener;
        task.execute(card);
    }

    class AddTask extends AsyncTask<BusiCard, Integer, NetResult> {

        BusiCard card;

        OnAddListener listener;

        @Override
        protected NetResult doInBackground(BusiCard... cards) {
            NetResult body = null;
            try {
                // Stored on the task so onAddResult, on the main thread, can reach the same card
                // object.
                card = cards[0];
                BusiCardProtocol protocol = new BusiCardProtocol(context);
                body = protocol.addBusiCard(card);
            } catch (Exception e) {
                Log.e(e);
            }
            return body;
        }

        protected void onPostExecute(NetResult result) {
            onAddResult(result);
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) {}

        protected void onAddResult(NetResult result) {
            hideProgressDialog();
            // Success only needs code "0"; the card goes to the local store only after the server
            // accepts it.
            if (result != null && "0".equals(result.getCode())) {
                try {
                    // Copies the server's key onto the card; if the key cannot be read, the error
                    // is logged and the card is still stored with its old key.
                    card.primarykey = ((JSONObject) result.getData())
                            .getString("primarykey");
                } catch (JSONException e) {
                    Log.e(e);
                }
                helper.add(card);
                listener.onResult(true);
            } else {
                listener.onResult(false);
                showToast(result == null || StringUtil2.isEmpty(result.getMessage())
                        ? context.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    public interface OnUpdateListener {


        void onResult(boolean success);

    }

    /**
     * Same validation and progress handling as addCard, but the server and helper update an
     * existing card.
     */
    public void updateCard(BusiCard card, OnUpdateListener listener) {
        if (TextUtils.isEmpty(card.name)) {
            showToast(context.getString(R.string.please_enter)
                    + context.getString(R.string.name));
            return;
        }
        if (TextUtils.isEmpty(card.mobile)) {
            showToast(context.getString(R.string.please_enter)
                    + context.getString(R.string.mobile));
            return;
        }
        showProgressDialog(R.string.wait, true);
        UpdateTask task = new UpdateTask();
        task.listener = listener;
        task.execute(card);
    }

    class UpdateTask extends AsyncTask<BusiCard, Integer, NetResult> {

        BusiCard card;

        OnUpdateListener listener;

        @Override
        protected NetResult doInBackground(BusiCard... cards) {
            NetResult body = null;
            try {
                card = cards[0];
                BusiCardProtocol protocol = new BusiCardProtocol(context);
                body = protocol.updateBusiCard(card);
            } catch (Exception e) {
                Log.e(e);
            }
            return body;
        }

        protected void onPostExecute(NetResult result) {
            onUpdateResult(result);
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) {}

        protected void onUpdateResult(NetResult result) {
            hideProgressDialog();
            if (result != null && "0".equals(result.getCode())) {
                // The local copy changes only after the server reports code "0"; on failure it is
                // left untouched.
                helper.upd(card);
                listener.onResult(true);
            } else {
                listener.onResult(false);
                showToast(result == null || StringUtil2.isEmpty(result.getMessage())
                        ? context.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    public interface OnDeleteListener {


        void onResult(boolean success);

    }

    /**
     * No field checks here; the card's primarykey alone identifies it to the server and to the
     * local store.
     */
    public void deleteCard(BusiCard card,
                           OnDeleteListener listener) {
        showProgressDialog(R.string.wait, true);
        DeleteTask task = new DeleteTask();
        task.listener = listener;
        task.execute(card);
    }

    class DeleteTask extends AsyncTask<BusiCard, Integer, NetResult> {

        BusiCard card;

        OnDeleteListener listener;

        @Override
        protected NetResult doInBackground(BusiCard... cards) {
            NetResult body = null;
            try {
                card = cards[0];
                BusiCardProtocol protocol = new BusiCardProtocol(context);
                body = protocol.deleteBusiCard(card.primarykey);
            } catch (Exception e) {
                Log.e(e);
            }
            return body;
        }

        protected void onPostExecute(NetResult result) {
            onDeleteResult(result);
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) {}

        protected void onDeleteResult(NetResult result) {
            hideProgressDialog();
            if (result != null && "0".equals(result.getCode())) {
                // Deletes locally by the same key sent to the server, and only on success.
                helper.delById(card.primarykey);
                listener.onResult(true);
            } else {
                listener.onResult(false);
                showToast(result == null || StringUtil2.isEmpty(result.getMessage())
                        ? context.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    public interface OnScanListener {


        void scanBusiCard(boolean success, BusiCard card);

    }

    /**
     * The image at path is encoded, sent for recognition, and then deleted through the file cache
     * whether or not recognition succeeds.
     */
    public void scanCard(String path, OnScanListener listener) {
        showProgressDialog(R.string.wait, true);
        ScanTask task = new ScanTask();
        task.listener = listener;
        task.execute(path);
    }

    class ScanTask extends AsyncTask<String, Integer, NetResult> {

        OnScanListener listener;

        @Override
        protected NetResult doInBackground(String... strings) {
            NetResult body = null;
            // Declared outside the try so the finally block can delete the file even when encoding
            // or the request throws.
            String path = null;
            try {
                path = strings[0];
                BusiCardProtocol protocol = new BusiCardProtocol(context);
                // Runs on the background thread; encodeImage catches its own errors and returns an
                // empty string instead.
                String imgBas64 = encodeImage(path);
                body = protocol.recognizeBusiCard(imgBas64);
            } catch (Exception e) {
                Log.e(e);
            } finally {
                try {
                    // Any error while deleting is logged and ignored, so cleanup cannot replace
                    // the recognition result.
                    FileCacheManager.getInstance(context).delete(new File(path));
                } catch (Throwable t) {
                    Log.e(t);
                }
            }
            return body;
        }

        protected void onPostExecute(NetResult result) {
            onScanResult(result);
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) {}

        protected void onScanResult(NetResult result) {
            hideProgressDialog();
            // Success needs code "0" and a BusiCard payload; the card is passed back to the caller
            // and is not stored here.
            if (result != null && "0".equals(result.getCode())
                    && result.getData() instanceof BusiCard) {
                listener.scanBusiCard(true, (BusiCard) result.getData());
            } else {
                listener.scanBusiCard(false, null);
                showToast(result == null || StringUtil2.isEmpty(result.getMessage())
                        ? context.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    /**
     * The card and mode are passed as extras; the result comes back to the activity's
     * onActivityResult with request code 1001.
     */
    public static void openDetail(final Activity activity,
                                  BusiCard data,
                                  String mode) {
        Intent i = new Intent(activity, BusiCardDetailActivity.class);
        i.putExtra("data", data);
        i.putExtra("mode", mode);
        activity.startActivityForResult(i,
                1001);
    }

    /**
     * Asks for camera and storage permissions together; the scanner starts, with request code
     * 1002, only from the granted callback.
     */
    public static void openScanner(final Activity activity) {
        CallDialer.requestPermissions(new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] grantedPermissions) {
                Intent i = new Intent(activity,
                        BusiCardScanActivity.class);
                activity.startActivityForResult(i,
                        1002);
            }

            // Denial does nothing, so the menu closes without any message.
            @Override
            public void onDenied(String[] deniedPermissions) {
            }
        }, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * An empty filter returns every stored card; otherwise the text is passed to the helper's
     * filtered findAll.
     */
    public List queryCards(String data) {
        List result;
        if (StringUtil2.isEmpty(data)) {
            result = helper.findAll();
        } else {
            result = helper.findAll(data);
        }
        return result;
    }

    /**
     * Resizes the image, compresses it as JPEG and Base64-encodes the bytes; any Throwable is
     * logged and leaves the result empty.
     */
    private String encodeImage(String path) {
        String imgBase64 = "";
        Bitmap imgBitmap = null;
        ByteArrayOutputStream imgBaos = null;
        try {
            File file = new File(path);
            ImageResize resize = new ImageResize(context);
            imgBitmap = resize.resizeImage(file);
            imgBaos = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality; the size of the upload depends only on the
            // resize step above.
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    imgBaos);
            byte[] imgBytes = imgBaos.toByteArray();
            imgBase64 = Base64Util.encode(imgBytes);
        } catch (Throwable e) {
            Log.e(e);
        } finally {

            // Runs on every outcome, so the bitmap and stream are released even when compression
            // or encoding fails.
            if (imgBitmap != null && !imgBitmap.isRecycled()) {
                imgBitmap.recycle();
            }
            if (imgBaos != null) {
                try {
                    imgBaos.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }

        return imgBase64;
    }

}
