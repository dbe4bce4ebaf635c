/*
 * Connects a Unity game to Android in-app billing through one static IapPlugin instance, and sends
 * results back as JSON to the Unity object kaIAPPlugin. initBilling must run first: it builds the
 * instance, and the helper's setup callback registers a purchase-update receiver and starts an
 * inventory scan for owned consumables. A purchase runs launch flow, then purchase listener, then
 * a VerifyTransaction message. A later consumeProduct call queries inventory, and the inventory
 * listener consumes the matching item, ending in OnTransactionComplete or OnTransactionFailed.
 * mStep is shared state that tells the inventory listener which of these flows started the query.
 */
package com.alvolor.unityplugins.iap;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alvolor.unityplugins.iap.util.IabBroadcastReceiver;
import com.alvolor.unityplugins.iap.util.IabHelper;
import com.alvolor.unityplugins.iap.util.IabHelper.IabAsyncInProgressException;
import com.alvolor.unityplugins.iap.util.IabResult;
import com.alvolor.unityplugins.iap.util.Inventory;
import com.alvolor.unityplugins.iap.util.Purchase;
import com.alvolor.unityplugins.iap.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin implements IabBroadcastReceiver.IabBroadcastListener
{
	// Debug tag, for logging
	private static final String TAG = "IapPlugin";
	/**
	 * Created by initBilling and cleared by onActivityDestroy; buyProduct, consumeProduct,
	 * subscribeProduct and IsHelperSetup use it without a null check, so initBilling must have run
	 * first.
	 */
	private static IapPlugin s_Instance = null;

	/**
	 * Set only in the setup callback; while false, both launch methods report OnTransactionFailed
	 * with an empty JSON object instead of starting a flow.
	 */
	private boolean mIsHelperSetup = false;
    private IabHelper mHelper;
    /**
     * Comma-split consumable SKUs from initBilling; the inventory listener looks only at these, so
     * an owned SKU missing here is never verified or consumed by it.
     */
    private String[] mConsumableSkuList = {};
    private String[] mNoncomsumableSkuList = {};
    
    // request code for the purchase flow
    private static final int RC_REQUEST = 11323;

    private IabBroadcastReceiver mBroadcastReceiver;

    // Which operation triggered the current inventory query
    enum StepEnum 
    {
    	/**
    	 * Used for broadcast-triggered queries; the inventory listener selects no purchase in this
    	 * step, so the query only logs.
    	 */
    	Null,
    	/**
    	 * Set by buyProduct; a later consumeProduct query consumes the owned purchase whose SKU
    	 * equals mConsumeSku.
    	 */
    	Buy,
    	/**
    	 * Startup scan: the first owned consumable is sent for verification, not consumed, and the
    	 * step moves to CheckConsume2.
    	 */
    	CheckConsume1,
    	/**
    	 * After that verification, a consumeProduct query consumes the SKU in mConsumeSku, as in
    	 * Buy.
    	 */
    	CheckConsume2
    }
    private StepEnum mStep = StepEnum.Null;
    
    /** Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(Purchase purchase) 
    {
        @SuppressWarnings("unused")
		String payload = purchase.getDeveloperPayload();
        // Every purchase passes here, so the payload checks in both listeners never reject a
        // purchase.
        return true;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) 
            {
                complain("Failed to query inventory: " + result);
                return;
            }

            // Pick the first owned consumable that fits the current step
            Purchase purchase = null;
            // Only the first match is kept because of the purchase == null test; in CheckConsume1
            // that is the first owned SKU in list order, e.g. list [gems, coins] with both owned
            // picks gems.
            for(String skuname : mConsumableSkuList)
            {
                Purchase p = inventory.getPurchase(skuname);
                if (p != null && verifyDeveloperPayload(p))
                {
                	if(purchase == null)
                	{
                		if(mStep == StepEnum.Buy || mStep == StepEnum.CheckConsume2)
                			if(p.getSku().equals(mConsumeSku))
                				purchase = p;
                		if(mStep == StepEnum.CheckConsume1)
                			purchase = p;
                	}
                }
            }

            	// Buy and CheckConsume2 consume, with the outcome arriving in
            	// mConsumeFinishedListener; CheckConsume1 changes the step before verifying so the
            	// next consumeProduct query consumes instead of verifying again.
            	if(purchase != null)
            	{
            		if(mStep == StepEnum.Buy || mStep == StepEnum.CheckConsume2)
            		{
	            		try 
	            		{
	                        Log.d(TAG, "start consumeAsync...");
		            		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		                } catch (IabAsyncInProgressException e) 
		                {
		                    complain("Error consuming purchased item. Another async operation in progress.");
		                }
            		}
            		else if(mStep == StepEnum.CheckConsume1)
            		{
                		mStep = StepEnum.CheckConsume2;
	            		verifyTransaction(purchase, result, null);
            		}
            	}
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase, SkuDetails details)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Response 7 takes the verification path like a success, passing whatever purchase was
            // returned, while every other failure is reported to Unity as failed.
            if (result.isFailure())
            {
            	// 7: item already owned
            	if(result.getResponse() == 7)
            	{
            		complain("Error purchasing [" + result.getResponse() + "]:" + result);
            		verifyTransaction(purchase, result, details);
            		return;
            	}
            	else
            	{
            		complain("Error purchasing [" + result.getResponse() + "]:" + result);
            		onTransactionFailed(purchase, result);
            		return;
            	}
            }
            if (!verifyDeveloperPayload(purchase)) 
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            // A successful purchase is only sent for verification here; consumption waits for a
            // consumeProduct call.
            Log.d(TAG, "Purchase successful.");
            
            // need verify transaction
            verifyTransaction(purchase, result, details);
        }
    };

    
    /**
     * Set by consumeProduct; in the Buy and CheckConsume2 steps the inventory listener consumes
     * only the purchase with this SKU.
     */
    private String mConsumeSku;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			// if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Both outcomes are reported to Unity with the purchase and result, so every consume
            // that reaches this listener ends in exactly one of the two messages.
            if (result.isSuccess()) 
            {
            	onTransactionComplete(purchase, result);
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else 
            {
                complain("Error while consuming: " + result);
                onTransactionFailed(purchase, result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    public static void onActivityDestroy()
    {
    	if(s_Instance == null)
    		return;
    	
        if (s_Instance.mBroadcastReceiver != null) 
        {
        	try
        	{
                // Exceptions from unregistering are logged and swallowed so the helper is still
                // disposed and the instance cleared.
                UnityPlayer.currentActivity.unregisterReceiver(s_Instance.mBroadcastReceiver);
                s_Instance.mBroadcastReceiver = null;
        	}
        	catch(Exception e)
        	{
        		Log.d(TAG, e.getMessage());
        	}
        }
        
        Log.d(TAG, "Destroying helper.");
        if (s_Instance.mHelper != null) 
        {
        	// Clearing mHelper makes any listener callback that arrives later return at its null
        	// check.
        	s_Instance.mHelper.disposeWhenFinished();
            s_Instance.mHelper = null;
        }
        
        s_Instance = null;
    }

    public static void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
    	try
    	{
	    	if(s_Instance == null)
	    		return;
	    	
	    	if(s_Instance.mHelper == null)
	    		return;
	    		
            // Passes activity results to the helper so it can finish a purchase flow launched with
            // RC_REQUEST; it returns quietly before initBilling or after destruction.
            s_Instance.mHelper.handleActivityResult(requestCode, resultCode, data);
    	}
    	catch(Exception e)
    	{
    		Log.d(TAG, e.getMessage());
    	}
    }

    private static final String s_SkuID = "SkuID";
    private static final String s_Token = "Token";
    private static final String s_Signature = "Signature";
    private static final String s_PurchaseData = "PurchaseData";
    private static final String s_Error = "Error";
    private static final String s_PriceAmountMicros = "PriceAmountMicros";
    private static final String s_PriceCurrencyCode = "PriceCurrencyCode";
    
    /**
     * Each group is added only when its argument is non-null, so onTransactionFailed(null, null)
     * sends "{}"; PriceAmountMicros is the price in millionths, e.g. 990000 for 0.99.
     */
    private static String getResponseFromPurchase(Purchase purchase, IabResult result, SkuDetails skuDetails)
    {
    	JSONObject jsonObject = new JSONObject();
		try
		{
			if(purchase != null)
			{
				jsonObject.put(s_SkuID, purchase.getSku());
				jsonObject.put(s_Token, purchase.getToken());
				jsonObject.put(s_Signature, purchase.getSignature());
				jsonObject.put(s_PurchaseData, purchase.getOriginalJson());
			}
			if(result != null)
			{
				jsonObject.put(s_Error, result.toString());
			}
			if(skuDetails != null)
			{
				jsonObject.put(s_PriceAmountMicros, skuDetails.getPriceAmountMicros());
				jsonObject.put(s_PriceCurrencyCode, skuDetails.getPriceCurrencyCode());
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		return jsonObject.toString();
    }
    
    private void verifyTransaction(Purchase purchase, IabResult result, SkuDetails skuDetails)
    {
    	UnityPlayer.UnitySendMessage("kaIAPPlugin", "VerifyTransaction", getResponseFromPurchase(purchase, result, skuDetails));
    }
    
    private void onTransactionFailed(Purchase purchase, IabResult result)
    {
    	UnityPlayer.UnitySendMessage("kaIAPPlugin", "OnTransactionFailed", getResponseFromPurchase(purchase, result, null));	
    }

    private void onTransactionComplete(Purchase purchase, IabResult result)
    {
    	UnityPlayer.UnitySendMessage("kaIAPPlugin", "OnTransactionComplete", getResponseFromPurchase(purchase, result, null));	
    }
    
    /**
     * Sets the step before launching so the inventory query started by a later consumeProduct call
     * consumes this SKU.
     */
    public static void buyProduct(String productId)
    {
    	Log.d(TAG, "buyProduct: productId="+productId);
	    s_Instance.mStep = StepEnum.Buy;
	    s_Instance.launchPurchaseFlow(productId);
    }

    /**
     * Leaves mStep unchanged, so what happens depends on the last step set: Buy or CheckConsume2
     * consume this SKU, CheckConsume1 verifies the first owned consumable, Null does nothing.
     */
    public static void consumeProduct(String productId)
    {
    	Log.d(TAG, "consumeProduct: productId="+productId);
    	try 
    	{
    		s_Instance.mConsumeSku = productId;
	        s_Instance.mHelper.queryInventoryAsync(s_Instance.mGotInventoryListener);
	    } catch (IabAsyncInProgressException e) 
	    {
	        s_Instance.complain("Error querying inventory. Another async operation in progress.");
	    }
    }
    
    public static void subscribeProduct(String productId)
    {
    	Log.d(TAG, "subscribeProduct: productId="+productId);
    	s_Instance.launchSubscriptionPurchaseFlow(productId);
    }
    
    /**
     * Called from the setup callback once setup succeeds, and returns quietly when no instance
     * exists.
     */
    public static void checkConsumeProduct() 
    {
    	if (s_Instance == null) return;
        Log.d(TAG, "checkConsumeProduct");
        
        // query market for comsumable Item
        // if the item is found consume it
        try 
        {
        	s_Instance.mStep = StepEnum.CheckConsume1;
            s_Instance.mHelper.queryInventoryAsync(s_Instance.mGotInventoryListener);
        } catch (IabAsyncInProgressException e) 
        {
            s_Instance.complain("Error querying inventory. Another async operation in progress.");
        }
        catch (IllegalStateException e) 
        {
        	s_Instance.complain("Error can't perform operation.");
        }
    }
    
    public static void initBilling(String key, String skus, String noncomsumableSkus)
    {
    	s_Instance = new IapPlugin();
    	
    	// Split on commas with no trimming, e.g. "a,b" gives [a, b], and an empty string gives one
    	// empty SKU.
    	String[] skuArray = skus.split(",");
    	String[] noncomsumableSkuArray = noncomsumableSkus.split(",");
    	
    	s_Instance.initialize(key, skuArray, noncomsumableSkuArray);
    }

    public static boolean IsHelperSetup()
    {
    	return s_Instance.mIsHelperSetup;
    }
    
    /**
     * Helper setup completes asynchronously, so mIsHelperSetup stays false until the callback
     * runs.
     */
    private void initialize(String key, String[] skuList, String[] noncomsumableSkuList)
    {
    	mConsumableSkuList = skuList;
    	mNoncomsumableSkuList = noncomsumableSkuList;
    	
		Log.i(TAG, "Initialize: "+skuList);
		
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(UnityPlayer.currentActivity, key);

        // disable debug logging
        mHelper.enableDebugLogging(false);
       
        Log.d(TAG, "Starting setup.");
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {                                                   
            	Log.d(TAG, "Setup finished.");

                // Recorded before the disposal check so IsHelperSetup reflects the result even if
                // the helper was disposed meanwhile.
                mIsHelperSetup = result.isSuccess();
            	if (!mIsHelperSetup)
            	{
                    complain("Problem setting up in-app billing: " + result);
            		return;
                }
            	
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
            	// The receiver calls receivedBroadcast when the purchases-updated broadcast
            	// arrives.
            	mBroadcastReceiver = new IabBroadcastReceiver(IapPlugin.this);
            	
            	IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            	UnityPlayer.currentActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // Starts the startup scan that looks for owned consumables.
                checkConsumeProduct();
            }
            
        });
    }
    
    private void launchPurchaseFlow(String skuname)
    {
    	if(mIsHelperSetup == false)
    	{
    		onTransactionFailed(null, null);    		
    		return;
    	}
    	
    	try 
    	{
            mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, skuname,
                RC_REQUEST, mPurchaseFinishedListener, ""); 
        } catch (IabAsyncInProgressException e) 
        {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }
    
	private void launchSubscriptionPurchaseFlow(String productId)
    {
    	if(mIsHelperSetup == false)
    	{
    		onTransactionFailed(null, null);    		
    		return;
    	}
    	
    	try
    	{
			// Any launch error, including a busy helper, is reported to Unity as
			// OnTransactionFailed with empty data.
			mHelper.launchSubscriptionPurchaseFlow(UnityPlayer.currentActivity, productId,
			    RC_REQUEST, mPurchaseFinishedListener, "");
    	} catch (IabAsyncInProgressException e)
		{
			complain("Error launching subscription purchase flow. Another async operation in progress.");
			onTransactionFailed(null, null);    		
		}
		catch (Exception e)
		{
			onTransactionFailed(null, null); 
		}
    }
    
    public void receivedBroadcast() 
    {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try 
        {
        	// Null step means the refreshed inventory is only logged; nothing is verified or
        	// consumed.
        	mStep = StepEnum.Null;
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabAsyncInProgressException e) 
        {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }
    
    /**
     * Only logs at warning level; callers that need Unity to know send a separate message.
     */
    void complain(String message) 
    {
        Log.w(TAG, message);
    }
} // end of class
