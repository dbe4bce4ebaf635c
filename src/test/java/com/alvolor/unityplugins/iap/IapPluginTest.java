/*
 * Checks IapPlugin's purchase flow against three billing setups. PlayStoreBillingService never
 * lets a buy succeed, in one case no service is bound at all, and PaidStore prices the first
 * requested item and signs purchases with its own RSA keys. start registers the service, launches
 * the app and sets billing up with a public key, then waits for the inventory query when setup
 * succeeded. storeAnswers plays the part of the store's buy screen, and sent reads back the JSON
 * the plugin passed to Unity. A purchase signed with PaidStore's keys is sent on for verification,
 * one signed with other keys fails, and consuming removes the purchase from PaidStore's owned map.
 */
package com.alvolor.unityplugins.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alvolor.unity.Host;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IapPluginTest {
    private Activity activity;

    /** A store whose user pays: it lists prices, and owns what it signed with its own keys. */
    static class PaidStore extends IInAppBillingService.Stub {
        /**
         * Each store gets a fresh RSA key pair. publicKey() hands its public half to the plugin,
         * and purchase() signs with this pair or with any other one.
         */
        final KeyPair keys = newKeys();
        /**
         * Purchases the store holds, keyed by SKU, each as {purchase data, signature};
         * getPurchases lists them and consumePurchase removes them.
         */
        final Map<String, String[]> owned = new HashMap<>();
        /**
         * Purchase type of the last getBuyIntent call, so a test can tell an item buy from a
         * subscription ("subs").
         */
        String lastBuyType;

        static KeyPair newKeys() {
            try {
                return KeyPairGenerator.getInstance("RSA").generateKeyPair();
            } catch (Exception e) {
                // Key generation throws checked exceptions; rethrowing them as AssertionError lets
                // newKeys serve as a field initializer and fails the test.
                throw new AssertionError(e);
            }
        }

        String publicKey() {
            // Base64 of the key's X.509 encoding, in the form passed to initBilling as the app's
            // key.
            return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        }

        /** Purchase data and its signature, as the store hands them over. */
        static String[] purchase(String sku, KeyPair signer) throws Exception {
            // For gems_100 the data is {"productId":"gems_100","purchaseToken":"token-gems_100"};
            // consumePurchase later matches against that token.
            String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
            // Signed with SHA1withRSA, so signing with any pair other than the store's makes the
            // plugin's signature check fail.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signer.getPrivate());
            signature.update(data.getBytes());
            return new String[] {data, Base64.getEncoder().encodeToString(signature.sign())};
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Returns code 0 for every version and type, so both items and subscriptions count as
            // supported.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Gives details only for the first requested id, always priced at 990000 micros in
            // EUR; these prices reach VerifyTransaction.
            details.add("{\"productId\":\"" + skus.getStringArrayList("ITEM_ID_LIST").get(0)
                    + "\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}");
            Bundle answer = new Bundle();
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            lastBuyType = type;
            Bundle answer = new Bundle();
            // Every buy request returns a PendingIntent. The plugin starts it as an intent sender,
            // and storeAnswers reads that sender's request code.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
            Bundle answer = new Bundle();
            // Owned purchases are listed only for type inapp; any other type gets empty lists.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", type.equals("inapp") ? data : new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", type.equals("inapp") ? signatures : new ArrayList<>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Removes every owned purchase whose data contains the token and returns 0; returns 8
            // when none matched.
            return owned.values().removeIf(purchase -> purchase[0].contains(token)) ? 0 : 8;
        }
    }

    @After
    public void closeGame() {
        // Tells the plugin the activity is gone after every test, before the next test calls
        // initBilling.
        IapPlugin.onActivityDestroy();
    }

    private void start(IBinder store, String key) throws Exception {
        // With no store, nothing is registered for the bind, and IsHelperSetup() then reports
        // false.
        if (store != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "BillingService"), store);
        }
        activity = Host.launch();
        IapPlugin.initBilling(key, "gems_100,gems_500", "no_ads");
        Host.idle();
        // The wait for the inventory query happens only after a successful setup. Without setup,
        // as in noBillingServiceFailsWithEmptyResponse, the test goes straight on.
        if (IapPlugin.IsHelperSetup()) {
            Host.await(() -> Host.logs("IapPlugin").contains("Query inventory finished."));
        }
    }

    private JSONObject sent(String method) throws Exception {
        String prefix = "kaIAPPlugin." + method + "(";
        Host.await(() -> Host.unity().stream().anyMatch(m -> m.startsWith(prefix)));
        String message = Host.unity().stream().filter(m -> m.startsWith(prefix)).findFirst().get();
        // Strips the prefix and the closing parenthesis and parses what lies between, so
        // kaIAPPlugin.OnTransactionFailed({}) yields {}. The first matching message is used, so an
        // earlier message for the same method wins.
        return new JSONObject(message.substring(prefix.length(), message.length() - 1));
    }

    /** The store's buy screen answers with this purchase. */
    private void storeAnswers(String[] purchase) {
        // The buy screen's answer goes back under the request code the plugin used to start the
        // intent sender.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[0])
                .putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
    }

    @Test
    public void unpaidStoreFailsTheBuy() throws Exception {
        start(new PlayStoreBillingService(), "key");
        assertTrue(IapPlugin.IsHelperSetup());
        IapPlugin.buyProduct("gems_100");
        // PlayStoreBillingService answers the buy with code 1, which the error text carries as
        // 1:User canceled.
        assertTrue(sent("OnTransactionFailed").getString("Error").contains("1:User canceled"));
    }

    @Test
    public void noBillingServiceFailsWithEmptyResponse() throws Exception {
        start(null, "key");
        assertFalse(IapPlugin.IsHelperSetup());
        IapPlugin.buyProduct("gems_100");
        // Without setup, the failure carries an empty JSON object.
        assertEquals("{}", sent("OnTransactionFailed").toString());
    }

    @Test
    public void paidBuyIsVerifiedThenConsumed() throws Exception {
        PaidStore store = new PaidStore();
        start(store, store.publicKey());
        IapPlugin.buyProduct("gems_100");
        String[] purchase = PaidStore.purchase("gems_100", store.keys);
        // Put into owned before the answer, so consumeProduct later finds its token and gets code
        // 0.
        store.owned.put("gems_100", purchase);
        storeAnswers(purchase);

        JSONObject verify = sent("VerifyTransaction");
        assertEquals("gems_100", verify.getString("SkuID"));
        assertEquals("token-gems_100", verify.getString("Token"));
        assertEquals(purchase[1], verify.getString("Signature"));
        assertEquals(purchase[0], verify.getString("PurchaseData"));
        // The price comes from getSkuDetails: 990000 micros, in EUR.
        assertEquals(990000, verify.getLong("PriceAmountMicros"));
        assertEquals("EUR", verify.getString("PriceCurrencyCode"));

        IapPlugin.consumeProduct("gems_100");
        assertEquals("gems_100", sent("OnTransactionComplete").getString("SkuID"));
        // consumePurchase matched token-gems_100 and removed the purchase.
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void purchaseSignedByAnotherKeyFails() throws Exception {
        PaidStore store = new PaidStore();
        start(store, store.publicKey());
        IapPlugin.buyProduct("gems_100");
        // Signed by a fresh key pair, not the one whose public key the plugin holds.
        storeAnswers(PaidStore.purchase("gems_100", PaidStore.newKeys()));
        assertTrue(sent("OnTransactionFailed").getString("Error").contains("Signature verification failed"));
        // After the failed check, the purchase is never sent for verification.
        assertFalse(Host.unity().stream().anyMatch(m -> m.contains("VerifyTransaction")));
    }

    @Test
    public void ownedConsumableIsFoundAtSetup() throws Exception {
        PaidStore store = new PaidStore();
        // Owned before setup, so the setup's getPurchases lists it and it is sent for verification
        // without any buy.
        store.owned.put("gems_500", PaidStore.purchase("gems_500", store.keys));
        start(store, store.publicKey());
        assertEquals("gems_500", sent("VerifyTransaction").getString("SkuID"));
    }

    @Test
    public void subscriptionGoesThroughTheSubscriptionFlow() throws Exception {
        PaidStore store = new PaidStore();
        start(store, store.publicKey());
        IapPlugin.subscribeProduct("vip");
        // The buy request went out with type subs.
        assertEquals("subs", store.lastBuyType);
        storeAnswers(PaidStore.purchase("vip", store.keys));
        assertEquals("vip", sent("VerifyTransaction").getString("SkuID"));
    }
}
