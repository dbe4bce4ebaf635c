/*
 * Drives purchases against the store's billing service over a bound service connection. startSetup
 * binds and checks support; launchPurchaseFlow, queryInventoryAsync and consumeAsync then each run
 * as the single asynchronous operation that mAsyncOperation records, and disposeWhenFinished
 * unbinds once none is running. The purchase flow hands off to the store's activity and resumes in
 * handleActivityResult, which the caller must feed its activity results. Inventory queries and
 * consumes run on a new thread and post their listener call to the main looper through
 * finishAsync. Response Bundles are read through getResponseCode, and every purchase passes
 * verifyPurchase before it is reported or added to an Inventory.
 */
package com.alvolor.unityplugins.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Talks in-app billing API version 3 with the Play Store's billing service. One asynchronous
 * operation runs at a time, and listeners are called on the main thread. A bought or owned item
 * counts only when its purchase data carries a valid signature from the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * Codes from 0 upward are the store's own responses, indexed into RESPONSE_DESCRIPTIONS. The
     * negative codes from -1001 are raised by this class, and getResponseDesc labels all of them
     * as helper errors.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Bundle and Intent extra keys the billing service uses in its requests and answers. Each must
     * match the service's key exactly, or the matching get call finds nothing and returns null.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Indexed by response code, so the order must follow codes 0 to 8; for example, code 7 reads
     * as "7:Item already owned".
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User canceled", "Unknown",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    /**
     * Thrown by flagStartAsync when an operation starts before the previous one has ended.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase, SkuDetails details);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Set from the caller's context as its application context; bindService and unbindService both
     * go through it.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries completion work from worker threads back to the main thread, where the query and
     * consume listeners run.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while an operation runs, so that flagEndAsync disposes as that
     * operation ends.
     */
    private boolean mDisposeAfterAsync = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Name of the running asynchronous operation, or null when none runs. It is read and written
     * only inside synchronized methods and is what limits the helper to one operation at a time.
     */
    private String mAsyncOperation = null;
    /**
     * Set when the connection comes up; cleared on disconnect and in dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    // The purchase flow that waits for the store's activity result
    private int mRequestCode;
    /**
     * Stored at launch for handleActivityResult, which builds the Purchase with this type and
     * hands these details to the listener.
     */
    private String mPurchasingItemType;
    private SkuDetails mPurchasingSkuDetails;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key is kept as given and decoded only in verifyPurchase, so a malformed key shows up as
     * failed verification rather than here.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the store's billing service. The result is a success only once the service is
     * bound and supports in-app items; without a service it is "billing unavailable".
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // mSetupDone becomes true only when checkBillingSupported succeeds, so a call after a
        // failed setup is allowed, but a call after a successful one throws.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // The setup listener is called from this callback once the service connects, not from
        // inside startSetup.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so the listener is not
                // called for a disposed helper.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                listener.onIabSetupFinished(checkBillingSupported());
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If the service can't be bound, mService is still null, and checkBillingSupported reports
        // billing unavailable at once on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(checkBillingSupported());
        }
    }

    /**
     * Asks about in-app support first; only when that answer is 0 does it probe subscriptions. The
     * subscription answer sets mSubscriptionsSupported without failing setup. mSetupDone is set
     * only on the success path, so later operations pass checkSetupDone only after this returned
     * OK.
     */
    private IabResult checkBillingSupported() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            String packageName = mContext.getPackageName();
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error checking for billing v3 support.");
            }
            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            mSetupDone = true;
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    /** Unbinds now, or once the running asynchronous operation has finished. */
    public synchronized void disposeWhenFinished() {
        // This method is synchronized together with flagStartAsync and flagEndAsync, so no
        // operation can start or end between the check and the choice.
        if (mAsyncOperation == null) {
            dispose();
        } else {
            mDisposeAfterAsync = true;
        }
    }

    private void dispose() {
        logDebug("Disposing.");
        // Clearing mSetupDone makes later operations throw in checkSetupDone. mDisposed stops
        // finishAsync and the connection callback from calling listeners.
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // With the purchase listener gone, handleActivityResult returns false for a buy screen
        // that is still open.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // One-time products use the in-app item type; the subscription variant below differs only
        // in the type it passes.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Starts the store's buy screen for result; handleActivityResult reports its answer. A buy
     * request the store refuses is reported at once.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Setup must have succeeded before the flag is taken; otherwise IllegalStateException is
        // thrown and no operation is marked as running.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // The flag is ended before the listener runs, so the listener may start another operation
        // at once.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null, null);
            return;
        }
        SkuDetails details = null;
        try {
            // Price details are fetched first so every outcome below can pass them along; they are
            // null when the store lists none.
            details = querySkuDetails(itemType, sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null, details);
                return;
            }
            // The listener and item state are stored only after the store has accepted the
            // request. Until then, handleActivityResult ignores results.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            mPurchasingSkuDetails = details;
            // The operation stays running after this returns; only handleActivityResult or the
            // catch below ends it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The listener stored above is cleared so that a later activity result with this
            // request code is not reported a second time.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null, details);
        } catch (RemoteException | JSONException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase flow: " + e), null, details);
        }
    }

    /**
     * Asks about one sku and builds SkuDetails from the first entry. A failing code, or a missing
     * or empty list, gives null rather than an error.
     */
    private SkuDetails querySkuDetails(String itemType, String sku) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(Collections.singletonList(sku)));
        Bundle answer = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        ArrayList<String> detailsList = answer.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (getResponseCode(answer) != BILLING_RESPONSE_RESULT_OK || detailsList == null || detailsList.isEmpty()) {
            return null;
        }
        return new SkuDetails(detailsList.get(0));
    }

    /**
     * Turns the store's answer to the buy screen into the purchase listener's call. Returns false
     * for results that are not the running purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code passed to the running launch counts. Once handled, the listener is
        // cleared, so a repeat of the same result returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The operation ends before the listener runs, so the listener can launch another purchase
        // or query.
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Cases are checked in this order: cancel, then any other non-OK result or missing data, a
        // non-zero store code, missing data or signature, a failed signature, and finally
        // unparsable JSON. Only the last branch can yield a Purchase. For example, RESULT_OK with
        // RESPONSE_CODE 7 gives "Problem purchasing item. (response: 7:Item already owned)" and a
        // null purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else {
            // getExtras may be null; getResponseCode then reads that as OK, and the data and
            // signature checks below decide the outcome.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        // The sku details stored at launch reach the listener on every outcome, including a
        // cancel.
        listener.onIabPurchaseFinished(result, purchase, mPurchasingSkuDetails);
        return true;
    }

    /** Reads the owned in-app items and, where supported, subscriptions. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Setup is checked and the flag taken on the caller's thread, so both exceptions reach the
        // caller rather than the worker thread.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result = queryPurchases(inventory, ITEM_TYPE_INAPP);
            // Subscriptions are queried only if the in-app query succeeded and setup found them
            // supported. Both kinds land in the same Inventory, keyed by sku.
            if (result.isSuccess() && mSubscriptionsSupported) {
                result = queryPurchases(inventory, ITEM_TYPE_SUBS);
            }
            // Copied into a final local so the posted lambda can capture it.
            IabResult finalResult = result;
            finishAsync(() -> listener.onQueryInventoryFinished(finalResult, inventory));
        }).start();
    }

    /**
     * Pages through owned items. Each call passes the previous page's continuation token (null at
     * first), and the loop stops when the token is null or empty. A non-OK code or missing lists
     * stops the loop with an error, but items added from earlier pages stay in the inventory.
     */
    private IabResult queryPurchases(Inventory inventory, String itemType) {
        String continueToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                if (purchaseDataList == null || signatureList == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                // The two lists are read in parallel by index. An item whose signature fails is
                // logged and left out without failing the query.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                        inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification failed, not adding item: " + purchaseDataList.get(i));
                    }
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * The listener gets back the same Purchase it passed in, together with the outcome, on the
     * main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result = consume(purchase);
            finishAsync(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Any type other than in-app is refused before the store is called, and so is a purchase
        // without a token.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error consuming sku " + purchase.getSku());
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /** Ends the operation, then calls its listener on the main thread unless disposed. */
    private void finishAsync(final Runnable callListener) {
        // A deferred dispose happens inside flagEndAsync, so if disposeWhenFinished was called
        // during the operation, the check below sees mDisposed and the listener is skipped.
        mMainHandler.post(() -> {
            flagEndAsync();
            if (!mDisposed) callListener.run();
        });
    }

    /** SHA1withRSA over the purchase data, checked with the X.509 public key given in Base64. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The key is decoded and rebuilt on every call. Bad Base64 raises
            // IllegalArgumentException and a bad key raises GeneralSecurityException; both end in
            // false.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
            // The signature covers the purchase data string exactly as the store returned it, so
            // the check runs on that string before any parsing.
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * A null bundle, or one without RESPONSE_CODE, counts as OK (0). A present code is read
     * through Number, so both an Integer and a Long work.
     */
    static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /**
     * Codes 0 to 8 get their description, other non-negative codes get "Unknown", and negative
     * codes get "IAB Helper error". For example, -1005 gives "-1005:IAB Helper error" and 12 gives
     * "12:Unknown".
     */
    static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) return code + ":" + RESPONSE_DESCRIPTIONS[code];
        return code + ":" + (code < 0 ? "IAB Helper error" : "Unknown");
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Throws instead of waiting, so the caller learns at once that another operation holds the
     * flag.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Also where a deferred dispose happens, so it runs on whichever thread ends the operation.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
        if (mDisposeAfterAsync) dispose();
    }

    private void logDebug(String message) {
        if (mDebugLog) Log.d(TAG, message);
    }
}
