/*
 * Drives the coin, payout, bank-account, transfer and transaction screens through Robolectric
 * against a running backend, then checks what the server reports through the app's own
 * controllers. Most tests sign in a freshly registered patient or one of two shared doctor
 * accounts, start the background service, build a screen, and poll with waitFor until its
 * asynchronous loads settle. In these tests a store purchase is credited when the static
 * BillingClient.paid flag is set and refused when it is not, so each test that sets the flag
 * clears it in a finally block. Helpers at the end flatten view trees into "|"-separated text so
 * table rows can be matched as plain strings.
 */
package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galvevik.adapter.CoinPurchaseDataAdapter;
import com.galvevik.adapter.CoinRecordsDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.CoinController;
import com.galvevik.controllers.transferController;
import com.galvevik.db.dbadapter;
import com.galvevik.models.BankModel;
import com.galvevik.models.CoinPayoutExchangeRate;
import com.galvevik.models.CoinPurchaseBundle;
import com.galvevik.models.CoinRecordModel;
import com.galvevik.models.PayoutRequestModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.SortableCoinRecordsTableView;
import com.galvevik.utils.httputils;
import com.galvevik.views.bank_account;
import com.galvevik.views.buy_coins;
import com.galvevik.views.doctor_home;
import com.galvevik.views.payout_request_record;
import com.galvevik.views.request_payout;
import com.galvevik.views.transactions;
import com.galvevik.views.transfers;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Finance;

public class FinanceTest extends AppTest {

    @Test
    public void patientSeesBundlesAndTheStoreRefusesThePurchase() throws Exception {
        // A freshly registered patient holds no coins, which is why the balance is expected to
        // stay at "0" after the refused purchase.
        patient();
        service();
        buy_coins screen = Robolectric.buildActivity(buy_coins.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.purchase_list);
        // The adapter is set only once the bundles have loaded, so the test polls for it instead
        // of reading the list straight after setup.
        waitFor(() -> list.getAdapter() != null);
        // The backend is expected to offer exactly three bundles to the purchase list.
        assertEquals(3, list.getAdapter().getItemCount());
        // RecyclerView creates its child rows only during layout; without this measure and layout
        // pass, getChildAt(0) would return null.
        layout(list);
        // The label is the product id followed by parentheses; here they are empty, unlike the
        // "(...)" the adapter shows in the last test for a bundle built without store details.
        assertEquals("coins_100 ()", ((Button) list.getChildAt(0).findViewById(R.id.button_buy)).getText().toString());

        // BillingClient.paid is still false here, so this purchase is expected to be refused and
        // credit nothing.
        list.getChildAt(0).findViewById(R.id.button_buy).performClick();
        waitFor(() -> true);
        assertEquals("0", text(screen, R.id.txt_coins));
        // The refused purchase leaves the screen open instead of finishing it.
        assertFalse(screen.isFinishing());
        // The server balance is checked as well as the label, so a label that merely failed to
        // refresh cannot pass.
        assertEquals(Integer.valueOf(0), new CoinController(app()).getCoinBalanceOnline());
    }

    @Test
    public void doctorConvertsPartOfBoughtCoinsIntoAPayout() throws Exception {
        // The doctor account is shared with other tests, so its starting balance is read first and
        // every later check is made relative to it.
        signIn("dr.ada", "doctor1");
        service();
        int before = new CoinController(app()).getCoinBalanceOnline();
        buy_coins shop = Robolectric.buildActivity(buy_coins.class).setup().get();
        RecyclerView list = shop.findViewById(R.id.purchase_list);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        // Setting the static flag lets the store flow report a paid purchase; the finally block
        // clears it even if the wait fails, so later tests in the same JVM still see refused
        // purchases.
        BillingClient.paid = true;
        try {
            list.getChildAt(0).findViewById(R.id.button_buy).performClick();
            // The first bundle adds 100 coins, so the label must reach before + 100.
            waitFor(() -> text(shop, R.id.txt_coins).equals(String.valueOf(before + 100)));
        } finally {
            BillingClient.paid = false;
        }

        request_payout screen = Robolectric.buildActivity(request_payout.class).setup().get();
        Button payout = screen.findViewById(R.id.button_payout);
        waitFor(() -> payout.isEnabled());
        assertEquals(String.valueOf(before + 100), text(screen, R.id.txt_coin_balance));
        ((EditText) screen.findViewById(R.id.txt_coin_count)).setText("40");
        // 40 coins at the rate of 4.5 NGN per coin shown in the payout record give 40 × 4.5 = 180,
        // displayed as "N180.00".
        assertEquals("N180.00", text(screen, R.id.tv_cashout_amount));
        payout.performClick();
        // The payout removes 40 of the before + 100 coins, leaving before + 60; the button being
        // enabled again marks the request as finished.
        waitFor(() -> text(screen, R.id.txt_coin_balance).equals(String.valueOf(before + 60)) && payout.isEnabled());

        ((EditText) screen.findViewById(R.id.txt_coin_count)).setText(String.valueOf(before + 61));
        payout.performClick();
        // The toast is read straight after the click with no wait, so the refusal comes from the
        // balance the screen already shows.
        assertEquals(app().getString(R.string.insufficient_coins), ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // The refused request leaves the server balance unchanged.
        assertEquals(Integer.valueOf(before + 60), new CoinController(app()).getCoinBalanceOnline());

        payout_request_record records = Robolectric.buildActivity(payout_request_record.class).setup().get();
        // The record row joins the coin count and rate, the cash amount and the status, and the
        // new request is still Pending.
        waitFor(() -> texts(records.findViewById(R.id.table_payouts)).contains("40 coins at 4.5 NGN|NGN 180.00|Pending"));
        // The doctor home screen shows the same reduced balance.
        assertEquals(String.valueOf(before + 60), text(Robolectric.buildActivity(doctor_home.class).setup().get(), R.id.txt_coin_count));
    }

    @Test
    public void doctorSavesABankAccountAfterTheNameLookup() throws Exception {
        signIn("dr.ben", "doctor2");
        service();
        bank_account screen = Robolectric.buildActivity(bank_account.class).setup().get();
        Spinner banks = screen.findViewById(R.id.spinner_banks);
        // The bank spinner is filled asynchronously; five banks are expected from the backend's
        // list.
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 5);
        // Banks are picked by code rather than by position, so the test does not depend on the
        // order of the list.
        selectBank(banks, "058");
        ((EditText) screen.findViewById(R.id.edit_account_number)).setText("2233445566");
        Button save = screen.findViewById(R.id.btn_save);
        // Typing the account number triggers a name lookup; the test waits until the resolved name
        // fills the name field and saving is enabled.
        waitFor(() -> text(screen, R.id.edit_account_name).equals("BEN EZE") && save.isEnabled());
        save.performClick();
        // The success toast is the sign that the save has finished; the resource name keeps its
        // spelling.
        waitFor(() -> app().getString(R.string.sucessful_update_changes).equals(ShadowToast.getTextOfLatestToast()));
        // The number is read back from the server and the name from the local store, so both
        // copies must have been written.
        assertEquals("2233445566", new AccountController(app()).getbankaccountonline().getNumber());
        assertEquals("BEN EZE", new AccountController(app()).getBankAccount().getName());
    }

    @Test
    public void bankRefusesUnknownNumbersAndNamesNotOnItsRegister() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        bank_account screen = Robolectric.buildActivity(bank_account.class).setup().get();
        Spinner banks = screen.findViewById(R.id.spinner_banks);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 5);
        selectBank(banks, "044");
        ((EditText) screen.findViewById(R.id.edit_account_number)).setText("9999999999");
        // A number the bank cannot resolve shows the error text and keeps the save button
        // disabled.
        waitFor(() -> text(screen, R.id.txterror).equals(app().getString(R.string.failed_to_resolve_account)));
        assertFalse(screen.findViewById(R.id.btn_save).isEnabled());

        ((EditText) screen.findViewById(R.id.edit_account_number)).setText("0123456789");
        waitFor(() -> text(screen, R.id.edit_account_name).equals("ADA OBI"));
        ((EditText) screen.findViewById(R.id.edit_account_name)).setText("SOMEONE ELSE");
        screen.findViewById(R.id.btn_save).performClick();
        // The server rejects the mismatch with this message, and nothing is stored locally.
        waitFor(() -> "The account name does not match the bank's records".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new AccountController(app()).getBankAccount());
    }

    @Test
    public void doctorConfirmsATransferOfAPaidInvoice() throws Exception {
        // The payer is registered but never signed in; the paid invoice is recorded directly
        // through the backend's Finance class.
        String payer = register();
        // nanoTime modulo 1000000 gives an invoice id from 0 to 999999 that differs between runs,
        // so rows left by other runs are unlikely to match.
        long invoice = System.nanoTime() % 1000000;
        // Passes payer, doctor, invoice id, an amount of 1500, a second amount of 150, currency, a
        // reference built from the id, and the four digits the masked card shows.
        Finance.invoicePaid(payer, "dr.ben", invoice, 1500, 150, "NGN", "ref-" + invoice, "4081");
        signIn("dr.ben", "doctor2");
        service();
        transfers screen = Robolectric.buildActivity(transfers.class).setup().get();
        View table = screen.findViewById(R.id.table_transfers);
        // The row prefix holds the id, the description and the 1,500.00 amount; only the status
        // cell changes, so the same prefix serves both waits.
        String row = invoice + "|Invoice " + invoice + " paid by " + payer + "|NGN1,500.00|";
        waitFor(() -> texts(table).contains(row + "Pending"));

        // Clicking the row opens a confirmation dialog whose positive button confirms receipt.
        rowOf(table, row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(table).contains(row + "Confirmed"));
        // The confirmed transfer is looked up in the local store by invoice id to get its server
        // id.
        int id = new transferController(app()).getofflinetransfers().stream().filter(t -> t.getInvoiceid() == invoice).findFirst().get().getServerid();
        // Confirming the same transfer a second time is refused with a message.
        assertEquals("This transfer was already confirmed", new transferController(app()).confirmreception(id, false).message);
    }

    @Test
    public void patientSeesTheCardTransactionOfAPaidInvoice() throws Exception {
        // The patient's username is kept because it is the payer of the invoice.
        String payer = patient();
        long invoice = System.nanoTime() % 1000000;
        Finance.invoicePaid(payer, "dr.ada", invoice, 2000, 200, "NGN", "ref-" + invoice, "1234");
        service();
        transactions screen = Robolectric.buildActivity(transactions.class).setup().get();
        // The card shows masked except for its last four digits, and the 2000 and 200 passed to
        // invoicePaid add up to the NGN2,200.00 shown.
        waitFor(() -> texts(screen.findViewById(R.id.table_transactions)).contains("ref-" + invoice + "|XXXX-XXXX-XXXX-1234|Invoice " + invoice + " to dr.ada|NGN2,200.00|"));
    }

    @Test
    public void verifyPurchaseCreditsEachStorePurchaseOnce() throws Exception {
        patient();
        CoinController coins = new CoinController(app());
        // The second bundle is the one sold as coins_250, which the request body and the store
        // query below both use.
        List<CoinPurchaseBundle> bundles = coins.getCoinPurchaseBundle();
        // a token the store never issued credits nothing
        JSONObject madeUp = new JSONObject().put("bundleid", bundles.get(1).getServerId()).put("productid", "coins_250")
                .put("token", "made-up-" + System.nanoTime()).put("orderid", "GPA.0").put("purchasestate", 1);
        // The body is posted straight to the verify endpoint with the signed-in user's Basic
        // credentials, without going through the controller.
        String refused = httputils.HttpAction(app().getString(R.string.derm_api) + "api/coin/android/verify-purchase/", madeUp,
                "POST", "Basic " + new AccountController(app()).getUser().authentication);
        assertEquals("The store has no such purchase", new JSONObject(refused).getString("Message"));
        List<Purchase> bought = new ArrayList<>();
        // The listener collects the purchases the store reports and skips a null list.
        BillingClient store = BillingClient.newBuilder(app()).setListener((result, purchases) -> {
            if (purchases != null) bought.addAll(purchases);
        }).build();
        List<SkuDetails> details = new ArrayList<>();
        // details and bought are read right after these calls, so the test relies on both
        // callbacks having run before the calls return.
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("coins_250")).setType(BillingClient.SkuType.INAPP).build(), (r, d) -> details.addAll(d));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As in the payout test, the flag is cleared in finally whether or not the billing flow
        // throws.
        BillingClient.paid = true;
        try {
            store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        } finally {
            BillingClient.paid = false;
        }

        // The first verification of a purchase the store really issued succeeds.
        assertTrue(coins.verifyPurchase(bundles.get(1), bought.get(0)).isStatus());
        // Verifying the same purchase again is refused, so each store purchase credits coins once.
        assertEquals("This purchase was already used", coins.verifyPurchase(bundles.get(1), bought.get(0)).message);
        // A fresh patient starts at 0, so the single credited 250-coin bundle gives exactly 250.
        assertEquals(Integer.valueOf(250), coins.getCoinBalanceOnline());
    }

    @Test
    public void serverRefusesPayoutsAboveTheBalanceOrOfNoCoins() {
        patient();
        CoinController coins = new CoinController(app());
        // The rate object also carries the coin count that requestPayout sends.
        CoinPayoutExchangeRate rate = coins.getPayoutExchangeRate();
        // A new patient holds no coins, so even a single coin is above the balance.
        rate.setCoinCount(1);
        assertFalse(coins.requestPayout(rate.getCurrencyid(), rate).isStatus());
        // A count of zero is refused as well.
        rate.setCoinCount(0);
        assertFalse(coins.requestPayout(rate.getCurrencyid(), rate).isStatus());
        // Neither refused request left a payout record on the server.
        assertTrue(coins.getOnlinePayoutRecords().isEmpty());
    }

    @Test
    public void storedPayoutKeepsItsAmount() {
        // The amount has eight integer digits and two decimals; it is read back with a delta of 0,
        // so any loss of precision in local storage fails the test.
        new dbadapter(app()).savePayoutRequest(new PayoutRequestModel(-1, "NGN", "NGN", 1, "tid-1", 1L, 0L, 0L, 0, 0, 0, "", 12345678.95, 7L), false);
        assertEquals(12345678.95, new CoinController(app()).getOfflinePayoutRecords().get(0).getAmount(), 0);
    }

    @Test
    public void payoutScreenSurvivesAFailedSetupAndAnEmptyCount() throws Exception {
        signIn("dr.ben", "doctor2");
        AccountController account = new AccountController(app());
        UserModel user = account.getUser();
        user.authentication = "c3KlvCT4eQSbd2hrmcI="; // password changed elsewhere: every fetch fails
        // The bad credentials are written to the stored user before the service starts, so both
        // the service and the screen use them.
        account.updateuser(user);
        service();
        request_payout screen = Robolectric.buildActivity(request_payout.class).setup().get();
        Button payout = screen.findViewById(R.id.button_payout);
        // Even when every fetch fails, the screen must reach the state with the payout button
        // enabled.
        waitFor(() -> payout.isEnabled());
        // The balance shows "0" when it cannot be loaded.
        assertEquals("0", text(screen, R.id.txt_coin_balance));
        // The first click is made with the count field empty and the second with "0"; neither may
        // crash the screen.
        payout.performClick();
        ((EditText) screen.findViewById(R.id.txt_coin_count)).setText("0");
        payout.performClick();
        // The button becomes enabled again after the request with a zero count.
        waitFor(() -> payout.isEnabled());
    }

    @Test
    public void bundlesTheStoreDidNotReturnAndLedgerCellsShowAsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bundle built locally has no store details attached, unlike the bundles the purchase
        // screen loads.
        CoinPurchaseBundle unsold = new CoinPurchaseBundle(1, 1, 500, 100, "NGN", "coins_100", "inapp");
        // The click handler does nothing, because only the label and the lookup are checked.
        CoinPurchaseDataAdapter adapter = new CoinPurchaseDataAdapter(Arrays.asList(unsold), bundle -> { }, activity);
        FrameLayout parent = new FrameLayout(activity);
        // The view holder is created and bound by hand without a RecyclerView, so no layout pass
        // is needed.
        CoinPurchaseDataAdapter.CoinPurchaseAdapter holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // A bundle with no store details shows "(...)" after its product id.
        assertEquals("coins_100 (...)", ((Button) holder.itemView.findViewById(R.id.button_buy)).getText().toString());
        // Looking up by product id returns the very bundle passed to the adapter.
        assertEquals(unsold, adapter.getCoinPurchase("coins_100"));

        // The ledger table is built directly with one payout record to check how its cells render.
        SortableCoinRecordsTableView ledger = new SortableCoinRecordsTableView(activity);
        ledger.setDataAdapter(new CoinRecordsDataAdapter(activity, Arrays.asList(
                new CoinRecordModel(-1, 1, 40, 0, "Payout", 0L, 0L)), ledger));
        // The count 40 and the 0 show as plain text cells in the flattened row.
        assertTrue(texts(ledger).contains("Payout|40|0|"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new patient through the app's AccountController; returns the username. */
    private static String register() {
        // nanoTime makes each username unique, so repeated runs never collide with an existing
        // account.
        String name = "pat" + System.nanoTime();
        // Registration must succeed, otherwise the test fails here rather than at sign-in.
        assertTrue(new AccountController(app()).createaccount("Pat", "Payer", name, "secret1", name + "@example.com", "patient").isStatus());
        return name;
    }

    /** A new patient, signed in. */
    private static String patient() {
        String name = register();
        // Signs in with the same password used at registration.
        signIn(name, "secret1");
        return name;
    }

    private static void selectBank(Spinner banks, String code) {
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            // Every matching entry sets the selection, so with no match the current selection
            // stays as it was.
            if (((BankModel) banks.getAdapter().getItem(i)).getCode().equals(code)) banks.setSelection(i);
        }
    }

    private static void layout(View v) {
        // Measures at exactly 1000 by 2000 pixels so the list has room to lay out its first rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 2000);
    }

    private static String text(Activity a, int id) {
        // The id must belong to a TextView in the activity; any other view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a view's TextViews in order, each followed by "|". */
    private static String texts(View v) {
        // A TextView ends the recursion; a view that is neither text nor a group adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            // Children are visited in order, depth first, so a row with cells "a" and "b" gives
            // "a|b|".
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The data row of a table whose texts start with the given ones. */
    private static View rowOf(View table, String start) {
        // The first ScrollView found holds a single child whose children are the data rows, so
        // header rows outside it are skipped.
        ViewGroup rows = (ViewGroup) find(table, ScrollView.class).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).startsWith(start)) return rows.getChildAt(i);
        }
        // Failing with the row text makes a missing row clear in the test report.
        throw new AssertionError("no row " + start);
    }

    private static ViewGroup find(View v, Class<? extends ViewGroup> type) {
        // Pre-order search: the view itself first, then each child left to right; returns the
        // first match, or null when none is found.
        if (type.isInstance(v)) return (ViewGroup) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewGroup f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
