/*
 * Keeps a user's coin balance and coin payouts in step between a remote API and the local
 * database, and passes in-app purchase bundles and purchase verification through to that API. The
 * constructor loads the stored user once. Each remote call builds its URL from the API base string
 * resource plus a path that often holds that user's server id, and sends the user's stored
 * authentication value prefixed with "Basic ". The online record fetchers parse the JSON response,
 * upsert each row locally by server id and return the parsed list, while the offline fetchers read
 * the local tables directly. Balances are computed from a record list as credits minus debits
 * rather than read from a stored total.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.CoinPayoutExchangeRate;
import com.galvevik.models.CoinPurchaseBundle;
import com.galvevik.models.CoinRecordModel;
import com.galvevik.models.PayoutRequestModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinController {

    /**
     * Path segments appended to the API base string: rootCoinApi leads to the exchange, bundle and
     * purchase endpoints, and rootUserApi is followed by the user's server id for per-user
     * records.
     */
    private final String rootCoinApi = "api/coin/android/";
    private final String rootUserApi = "api/user/";
    /**
     * Signed-in user read once in the constructor; its server id and authentication value go into
     * the remote requests, and it is not reloaded afterwards.
     */
    private UserModel u;

    /**
     * Database adapter shared by the methods below; each method that uses it opens it first.
     */
    dbadapter dba;
    private Context context;

    /**
     * Opens the database only long enough to read the stored user and then closes it, so later
     * methods must reopen it themselves.
     */
    public CoinController(Context context){
        this.context = context;

        dba = new dbadapter(context);
        dba.open();
        u = dba.getuser();
        dba.closedb();
    }

    /**
     * Local balance: reads every stored coin record (a null filter) and nets them, with no network
     * call.
     */
    public int getCoins(){

        dba.open();
        List<CoinRecordModel> coinRecordModels = dba.getCoinRecords(null);
        dba.closedb();

        return getBalance(coinRecordModels);
    }

    /**
     * Sums debits and credits separately across the records and returns credits minus debits. For
     * records credit 50, debit 20 and credit 10 the result is 60 - 20 = 40. An empty list gives 0,
     * and the result can be negative.
     */
    private int getBalance(List<CoinRecordModel> coinRecordModels) {
        int dr = 0,cr = 0;

        for(CoinRecordModel record : coinRecordModels){
            dr += record.getDebit();
            cr += record.getCredit();
        }

        return cr - dr;
    }

    /**
     * Returns null rather than 0 when the online fetch failed, so callers can tell a failed
     * request from an empty account.
     */
    public Integer getCoinBalanceOnline(){



        List<CoinRecordModel> coinRecordModels = getOnlineCoinRecords();

        if(coinRecordModels != null){
            return getBalance(coinRecordModels);
        }

        return null;
    }

    /**
     * Fetches the user's coin records as a JSON array and mirrors each one into the local table
     * before returning them. Any failure in the request, parsing or saving closes the database and
     * yields null, and rows saved before the failure stay stored.
     */
    public List<CoinRecordModel> getOnlineCoinRecords(){
        try{
            dba.open();

            List<CoinRecordModel> coinRecordModels = new ArrayList<>();
            String connectURL = this.context.getString(R.string.derm_api) + rootUserApi + u.getServerid() + "/coin-records";


            String getCoinRecordsResponse = httputils.HttpAction(connectURL,null,"GET","Basic " + u.authentication);
            JSONArray coinRecordsArray = new JSONArray(getCoinRecordsResponse);

            for(int i = 0; i < coinRecordsArray.length(); i++){
                JSONObject coinRecordsObj = coinRecordsArray.getJSONObject(i);

                // The local id starts at -1 and the server id comes from the JSON id; dateadded is
                // converted through dateutils.processdate.
                CoinRecordModel coinRecordModel = new CoinRecordModel(
                        -1,
                        coinRecordsObj.getLong("id"),
                        coinRecordsObj.getInt("debit"),
                        coinRecordsObj.getInt("credit"),
                        coinRecordsObj.getString("notes"),
                        coinRecordsObj.getLong("consultid"),
                        dateutils.processdate(coinRecordsObj.getString("dateadded"))
                );

                // Upsert keyed on server id. If a local row already has this server id, its local
                // id is copied in and the row is updated (true); otherwise a new row is inserted
                // (false). Repeated syncs therefore do not duplicate records.
                List<CoinRecordModel> localExistingCoin = dba.getCoinRecords("serverid=" + coinRecordModel.getServerid());
                if(localExistingCoin.size() > 0){
                    coinRecordModel.setId(localExistingCoin.get(0).getId());
                    dba.saveCoinRecord(coinRecordModel,true);
                }else{
                    dba.saveCoinRecord(coinRecordModel,false);
                }


                // The returned list holds only the server's records, not merged with any
                // local-only rows.
                coinRecordModels.add(coinRecordModel);

            }
            dba.closedb();

            return coinRecordModels;
        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }


        return null;
    }

    /**
     * Reads all local coin records without a network call.
     */
    public List<CoinRecordModel> getOfflineCoinRecords(){
        dba.open();
        return dba.getCoinRecords(null);
    }

    /**
     * Fetches the current payout exchange offer as a single JSON object and maps its fields into a
     * CoinPayoutExchangeRate whose server id is the JSON id. On any exception it closes the
     * database and returns null.
     */
    public CoinPayoutExchangeRate getPayoutExchangeRate(){
        try{
            dba.open();


            String connectURL = this.context.getString(R.string.derm_api) + rootCoinApi + "payout-exchange";

            String getCoinPayoutExchangeResponse = httputils.HttpAction(connectURL,null,"GET","Basic " + u.authentication);
            JSONObject exchangeObj = new JSONObject(getCoinPayoutExchangeResponse);

            return new CoinPayoutExchangeRate(
                    exchangeObj.getInt("currencyid"),
                    exchangeObj.getString("currencycode"),
                    exchangeObj.getString("currencysymbol"),
                    exchangeObj.getDouble("conversionrate"),
                    exchangeObj.getInt("coincount"),
                    exchangeObj.getLong("id")
            );
        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }

        return null;
    }

    /**
     * Posts a payout of the exchange's coin count against the exchange's server id, then stores
     * the server's resulting payout record locally as a new row. Success means only that the
     * request, parse and save raised no exception.
     */
    public ActionResponseModel requestPayout(int currencyId, CoinPayoutExchangeRate coinPayoutExchangeRate ){
        try{
            JSONObject payoutObj = new JSONObject();
            payoutObj.put("exchangeid",coinPayoutExchangeRate.getServerId());
            payoutObj.put("coins", coinPayoutExchangeRate.getCoinCount());

            String connectURL = this.context.getString(R.string.derm_api) + rootUserApi + u.getServerid() + "/coin-payout";
            String payoutResponse = httputils.HttpAction(connectURL,payoutObj,"POST", "Basic " + u.getAuthentication());

            JSONObject payoutObject = new JSONObject(payoutResponse);
            // The request time comes from the device clock here, whereas the online list uses the
            // server's dateadded; the boolean flags are stored as 1 or 0.
            PayoutRequestModel payoutRequestModel = new PayoutRequestModel(
                    -1,
                    payoutObject.getString("currency"),
                    payoutObject.getString("currencycode"),
                    payoutObject.getInt("currencyid"),
                    payoutObject.getString("tid"),
                    System.currentTimeMillis(),
                    dateutils.processdate(payoutObject.getString("dateattendedto")),
                    dateutils.processdate(payoutObject.getString("dateagreed")),
                    payoutObject.getBoolean("isattendedto") ? 1 : 0,
                    payoutObject.getBoolean("isconfirmed") ? 1 : 0,
                    payoutObject.getBoolean("isagreed") ? 1 : 0,
                    payoutObject.getString("notes"),
                    payoutObject.getDouble("amount"),
                    payoutObject.getLong("id")
            );

            dba.savePayoutRequest(payoutRequestModel,false);

            return new ActionResponseModel("",true);
        }catch (Exception e){
            e.printStackTrace();
        }

        return new ActionResponseModel("",false);
    }

    /**
     * Reads all locally stored payout requests with no filter.
     */
    public List<PayoutRequestModel> getOfflinePayoutRecords(){
        dba.open();

        return dba.getPayoutRequests(null);
    }

    /**
     * Follows the same sync pattern as getOnlineCoinRecords, applied to payout requests: each JSON
     * item is mapped, upserted by server id and collected. Any exception closes the database and
     * returns null.
     */
    public List<PayoutRequestModel> getOnlinePayoutRecords(){
        try{
            dba.open();

            List<PayoutRequestModel> payouts = new ArrayList<>();
            String connectURL = this.context.getString(R.string.derm_api) + rootUserApi + u.getServerid() + "/coin-payout";


            String getPayoutRecordsResponse = httputils.HttpAction(connectURL,null,"GET","Basic " + u.authentication);
            JSONArray payoutRecordsArray = new JSONArray(getPayoutRecordsResponse);

            for(int i = 0; i < payoutRecordsArray.length(); i++){
                JSONObject payoutObject = payoutRecordsArray.getJSONObject(i);

                PayoutRequestModel payoutRequestModel = new PayoutRequestModel(
                        -1,
                        payoutObject.getString("currency"),
                        payoutObject.getString("currencycode"),
                        payoutObject.getInt("currencyid"),
                        payoutObject.getString("tid"),
                        dateutils.processdate(payoutObject.getString("dateadded")),
                        dateutils.processdate(payoutObject.getString("dateattendedto")),
                        dateutils.processdate(payoutObject.getString("dateagreed")),
                        payoutObject.getBoolean("isattendedto") ? 1 : 0,
                        payoutObject.getBoolean("isconfirmed") ? 1 : 0,
                        payoutObject.getBoolean("isagreed") ? 1 : 0,
                        payoutObject.getString("notes"),
                        payoutObject.getDouble("amount"),
                        payoutObject.getLong("id")
                );

                // A local row with the same server id keeps its local id and is updated; otherwise
                // a new row is inserted.
                List<PayoutRequestModel> identicalLocal = dba.getPayoutRequests("serverid=" + payoutRequestModel.getServerid());
                if(identicalLocal.size() > 0){
                    payoutRequestModel.setId(identicalLocal.get(0).getId());
                    dba.savePayoutRequest(payoutRequestModel,true);
                }else{
                    dba.savePayoutRequest(payoutRequestModel,false);
                }

                payouts.add(payoutRequestModel);
            }

            dba.closedb();

            return payouts;
        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }


        return null;
    }

    public  ActionResponseModel buyCoin(CoinPurchaseBundle coinPurchaseBundle){
        return null;
    }

    /**
     * Fetches the purchasable coin bundles, each with cost, coin value, currency name and the
     * store product id and type. Nothing is stored locally, and any failure returns null instead
     * of an empty list.
     */
    public List<CoinPurchaseBundle> getCoinPurchaseBundle(){
        try{
            List<CoinPurchaseBundle> bundles = new ArrayList<>();

            String connectURL = this.context.getString(R.string.derm_api) + rootCoinApi + "bundle/";

            String getBundleResponse = httputils.HttpAction(connectURL, null, "GET", "Basic " + u.authentication);
            JSONArray bundleArray = new JSONArray(getBundleResponse);

            for(int i = 0; i < bundleArray.length(); i++){
                JSONObject bundleObj = bundleArray.getJSONObject(i);
                CoinPurchaseBundle coinPurchaseBundle = new CoinPurchaseBundle(
                        bundleObj.getInt("id"),
                        bundleObj.getInt("currencyid"),
                        bundleObj.getDouble("cost"),
                        bundleObj.getInt("coinvalue"),
                        bundleObj.getString("currencyname"),
                        bundleObj.getString("play_product_id"),
                        bundleObj.getString("play_product_type")
                );
                bundles.add(coinPurchaseBundle);
            }

            return bundles;
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the billing library Purchase details (token, order id, package, time, state and
     * developer payload), together with the bundle's server id and product id, to the server for
     * verification. The result succeeds only when the response Status equals "success" ignoring
     * case; otherwise the server's Message is passed back, and an exception yields a failure with
     * an empty message.
     */
    public ActionResponseModel verifyPurchase(CoinPurchaseBundle bundle, Purchase purchase){
        try{
            JSONObject purchasePayload = new JSONObject();
            purchasePayload.put("bundleid",bundle.getServerId());
            purchasePayload.put("productid",bundle.getProductID());
            purchasePayload.put("token",purchase.getPurchaseToken());
            purchasePayload.put("devpayload",purchase.getDeveloperPayload());
            purchasePayload.put("orderid",purchase.getOrderId());
            purchasePayload.put("packagename",purchase.getPackageName());
            purchasePayload.put("purchasetime",purchase.getPurchaseTime());
            purchasePayload.put("purchasestate",purchase.getPurchaseState());

            String url = this.context.getString(R.string.derm_api) + rootCoinApi + "/verify-purchase/";
            String verifyResponse = httputils.HttpAction(url,purchasePayload,"POST","Basic " + u.getAuthentication());

            JSONObject verifyResponseObj = new JSONObject(verifyResponse);

            if(verifyResponseObj.getString("Status").equalsIgnoreCase("success")){
                return new ActionResponseModel("",true);
            }else{
                return new ActionResponseModel(verifyResponseObj.getString("Message"),false);
            }
        }catch (Exception e){
            e.printStackTrace();
            return new ActionResponseModel("",false);
        }
    }

}
