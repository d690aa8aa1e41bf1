/*
 * Runs the doctor's home screen. A bottom navigation bar swaps fragments into one frame, while a
 * side drawer and the toolbar menu open other activities. The drawer header shows the cached
 * profile and coin balance. onCreate builds the controllers that every later step reads, then
 * starts background syncs of conversations, profile, medical notes and auto responses; some of
 * these AsyncTasks redraw the header or the session tab when they finish. A started and bound
 * local service and a LocalBroadcastManager receiver deliver notification and invoice events,
 * which refresh the badge or show a snackbar. Version checks run on a cached model and on an
 * online fetch, and either one can replace this screen with an update prompt.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.CoinController;
import com.galvevik.controllers.gatewayController;
import com.galvevik.controllers.homeController;
import com.galvevik.controllers.mednotesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.controllers.versionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.MedicalNote;
import com.galvevik.models.NotificationModel;
import com.galvevik.models.UserModel;
import com.galvevik.models.VersionModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.tasks.SendFeedBackTask;
import com.galvevik.tasks.SyncAutoResponse;
import com.galvevik.utils.RoundedImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * The activity itself handles drawer item clicks through onNavigationItemSelected; the bottom bar,
 * the options menu, the service connection and the receiver each use their own anonymous objects.
 */
public class doctor_home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private FrameLayout frameLayout;
    private BottomNavigationView bottomnavigation;
    /**
     * Supplies the cached user through getU for the header and the certifications extras, and
     * refreshes it in the background through SyncProfileServer.
     */
    private homeController controller;
    /**
     * Used for unread notifications, the user record and the bank and office syncs. It is assigned
     * in onCreate, so every lifecycle callback that runs after onCreate can use it.
     */
    private AccountController account;
    private TextView txtuserid,txtfullname,txtstatus, txtCoinBalance;
    private RoundedImageView profile_pix;
    private sessionController sessioncontroller;
    private mednotesController medicalnotescontroller;
    private gatewayController gatewaycontroller;
    private versionController versioncontroller;
    private CoinController coinController;
    /**
     * Set to true only in onServiceConnected and reset on disconnect or unbind. onPause and onStop
     * check it so unbindService is called once per established connection.
     */
    private boolean bound = false;
    private dermservice mdermservice;

    /**
     * The badge count is the size of the unread list; for example, four unread models show "4".
     */
    private void updatenotifications(List<NotificationModel> notificationModels){
        updateHotCount(notificationModels.size());
    }

    @Override
    public void onResume(){
        super.onResume();
        versionCheck();
        loadprofile();
        new syncServerProfileTask().execute();
        updatenotifications(account.getunreadnotifications());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_update_upload_item);
        intentFilter.addAction(databaseconstants.intent_filter_new_notification);
        intentFilter.addAction(databaseconstants.intent_filter_upload_invoice);
        final Intent intent = new Intent(this, dermservice.class);
        // Starting the service, as well as binding it, keeps it running after the unbind in
        // onPause; a service that is only bound with BIND_AUTO_CREATE would stop once it is
        // unbound.
        startService(intent);
        // LocalBroadcastManager.unregisterReceiver drops every filter registered for this
        // receiver, so the unregister in onPause also removes the actions added in onStart; they
        // are registered again here, in place of the onStart ones so that none is received twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // Binding here, as well as in onStart, is needed because a return from onPause comes
        // straight to onResume without passing through onStart.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This filter holds message_sent instead of update_upload_item. Because onResume always
        // follows and replaces this registration, onResume's set of actions is the one in effect
        // while the screen is visible.
        IntentFilter intentFilter = new IntentFilter(databaseconstants.intent_filter_message_sent);
        intentFilter.addAction(databaseconstants.intent_filter_new_notification);
        intentFilter.addAction(databaseconstants.intent_filter_upload_invoice);
        final Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same teardown as onPause. After a pause, bound is already false, so no second unbind
        // happens, and LocalBroadcastManager ignores unregistering a receiver that is no longer
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // The notifications item uses a custom action view. ui_hot is its badge TextView and stays
        // null until this point, which is why updateHotCount skips drawing before the menu exists.
        final MenuItem menuItem = menu.findItem(R.id.action_notifications);

        View actionView = menuItem.getActionView();
        ui_hot = actionView.findViewById(R.id.hotlist_hot);
        // Reapplies the unread count now that the badge view exists; the count stored by earlier
        // calls would otherwise never be shown.
        if(account != null) {
            updatenotifications(account.getunreadnotifications());
        }
        // Clicks on a custom action view go to its own listener and not to onOptionsItemSelected,
        // so the notifications screen is opened here.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(doctor_home.this, notifications.class);
                startActivity(i);
            }
        });

        return true;
    }
    private int hot_number =0;
    private TextView ui_hot = null;
    /**
     * Stores the count even when the badge is missing, then posts the view change through
     * runOnUiThread so that it can be called from any thread. For example, 0 hides the badge but
     * keeps its space (INVISIBLE), while 12 fades the badge in showing "12".
     */
    public void updateHotCount(final int new_hot_number) {
        hot_number = new_hot_number;
        if (ui_hot == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (new_hot_number == 0)
                    ui_hot.setVisibility(View.INVISIBLE);
                else {
                    ui_hot.setAnimation(AnimationUtils.loadAnimation(doctor_home.this, android.R.anim.fade_in));
                    ui_hot.setVisibility(View.VISIBLE);
                    ui_hot.setText(Integer.toString(new_hot_number));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(doctor_home.this, profile_settings.class);
            startActivity(i);
        }
        else if(id == R.id.action_notifications){
            Intent i = new Intent(doctor_home.this, notifications.class);
            startActivity(i);
        }
        else if(id == R.id.action_dermcareweb){
            Intent i = new Intent(doctor_home.this, desktop_web.class);
            startActivity(i);
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_home);
        // The controllers are created before anything that reads them; versionCheck,
        // updatenotifications, loadprofile and the sync tasks all depend on these fields being
        // set.
        controller = new homeController(this);
        bottomnavigation = findViewById(R.id.BottomNavigation_doc);
        sessioncontroller = new sessionController(this);
        gatewaycontroller = new gatewayController(this);
        coinController= new CoinController(this);
        account = new AccountController(this);
        medicalnotescontroller = new mednotesController(this);
        versioncontroller = new versionController(this);
        versionCheck();
        // On first launch the menu is not inflated yet, so this call only stores the count in
        // hot_number.
        updatenotifications(account.getunreadnotifications());

        Toolbar toolbar = findViewById(R.id.toolbar_doctor_home);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_doctor_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Builds and shows the rating dialog on every onCreate; any feedback typed into its form
        // is sent through SendFeedBackTask.
        new RatingDialog.Builder(this)
                .session(7)
                .threshold(3)
                .title(getString(R.string.how_has_been_your_experience_with_us))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.not_now))
                .onRatingBarFormSumbit(new RatingDialog.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        new SendFeedBackTask(doctor_home.this).execute(feedback);

                    }
                })
                .negativeButtonText(getString(R.string.never))
                .positiveButtonTextColor(R.color.grey_500)
                .negativeButtonTextColor(R.color.grey_500)
                .formTitle(getString(R.string.submit_feedbak))
                .formHint(getString(R.string.tell_us_how_we_can_improve))
                .formSubmitText(getString(R.string.submit))
                .formCancelText(getString(R.string.cancel))
                .ratingBarColor(R.color.rating_bar_color)
                .build()
                .show();

        View header = navigationView.inflateHeaderView(R.layout.nav_header_menu);

        // Conversations are synced only when the session controller reports that they are not
        // synced yet. The snackbar announces the sync, and updateconversationTask reports the
        // outcome when it ends.
        if (!sessioncontroller.isSynced()){
            displaymessage(getString(R.string.session_update_progress));
            new updateconversationTask().execute();
        }
        // On first display this sync and the one started in onResume both run.
        new syncServerProfileTask().execute();

        new updateMedicalNotesTask().execute();

        new SyncAutoResponse(this).execute();

        // These views come from the inflated drawer header, not from the activity layout.
        // loadprofile needs all five of them, so it must run only after these lookups.
        txtuserid = header.findViewById(R.id.tv_nav_header_userid);
        txtfullname = header.findViewById(R.id.tv_nav_header_fullname);
        txtstatus = header.findViewById(R.id.tv_nav_header_status);
        profile_pix = header.findViewById(R.id.imageView_nav_header_profile);
        txtCoinBalance= header.findViewById(R.id.txt_coin_count);

        profile_pix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(doctor_home.this, profile_settings.class);
                startActivity(i);
            }
        });

        loadprofile();

        // The item is selected before its listener is attached, so the listener does not run; the
        // transaction below places the session fragment instead.
        bottomnavigation.setSelectedItemId(R.id.session);

        frameLayout = findViewById(R.id.maindocframe);
        Fragment fragment = new session();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.maindocframe,fragment);
        transaction.commit();
        setTitle(getString(R.string.buttom_nav_chat_session));
        
        
        // Each tab creates a new fragment instance, replaces the one in maindocframe and sets the
        // matching title.
        bottomnavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                int menu_id = menuItem.getItemId();
                Fragment fragment = null;

                switch (menu_id){
                    case R.id.doclist:
                        fragment = new doctor_list();
                        setTitle(getString(R.string.buttom_nav_doctors));
                        break;
                    case R.id.session:
                        fragment = new session();
                        setTitle(getString(R.string.buttom_nav_chat_session));
                        break;
                    case R.id.explore:
                        fragment = new explore();
                        setTitle(getString(R.string.buttom_nav_explore_doctors));
                        break;
                    case R.id.patientlist:
                        fragment = new patient_list();
                        setTitle(getString(R.string.buttom_nav_patients));
                        break;
                    case R.id.mailing:
                        fragment = new mail();
                        setTitle(getString(R.string.buttom_nav_in_app_mailing));
                        break;
                    case R.id.more:
                        final DrawerLayout drawer = findViewById(R.id.doctor_drawer_layout);

                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            drawer.openDrawer(GravityCompat.START);
                        }
                        break;

                }

                // The more item only toggles the drawer, so no fragment is swapped for it.
                // Returning true still marks the tapped item as selected.
                if(menu_id != R.id.more) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.maindocframe, fragment);
                    transaction.commit();
                }

                return true;
            }
        });


        // Reselecting a fragment tab does nothing, so its fragment is not recreated; only more
        // toggles the drawer again.
        bottomnavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem menuItem) {

                int id = menuItem.getItemId();

                if(id == R.id.more){
                    final DrawerLayout drawer = findViewById(R.id.doctor_drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }

            }
        });

    }

    /**
     * Decides at once from the cached version, and also starts an online fetch whose result is
     * checked the same way later. For example, a cached minimum of 70 is above 65, so the update
     * prompt opens and this activity finishes; a minimum of 65 lets it continue. A null cached
     * model skips the immediate check.
     */
    private void versionCheck(){
        VersionModel versionModel = versioncontroller.getOfflineVersion();
        new VersionControllAsyncTask().execute();
        if(versionModel != null){
            // 65 is this build's version number
            if(65 < versionModel.getMinimumsupportedversionnumber()){
                Intent updateIntent = new Intent(this, update_prompt.class);
                startActivity(updateIntent);
                finish();
            }
        }
    }
    /**
     * On Allow, the cached user gets allowAutoStart set to true and is saved through updateuser;
     * Cancel leaves the user unchanged.
     */
    private void loadAutostartPermissions(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(doctor_home.this);
        alertDialog.setIcon(R.mipmap.dermcarelogo);
        alertDialog.setTitle(getString(R.string.action_confirm_action));
        alertDialog.setMessage(R.string.action_confirm_auto_start);

        alertDialog.setPositiveButton(R.string.action_allow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UserModel user = account.getUser();
                user.setAllowAutoStart(true);
                account.updateuser(user);
            }
        });
        alertDialog.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void displaymessage(String message){
        // Anchoring the snackbar to the content root lets it appear over whichever fragment is
        // showing.
        View view = findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.RED);
        snackbar.show();
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_invoices) {
            Intent i = new Intent(this, invoice_list.class);
            startActivity(i);
        } else if (id == R.id.nav_transactions) {
            Intent i = new Intent(this, transactions.class);
            startActivity(i);
        }
        else if (id == R.id.nav_request) {
            Intent i = new Intent(this, requests.class);
            startActivity(i);
        }
        else if (id == R.id.nav_auto_responder) {
            Intent i = new Intent(this, auto_responder.class);
            startActivity(i);
        }
        else if (id == R.id.nav_invoices_template) {
            Intent i = new Intent(this, create_invoice.class);
            // The same create_invoice screen is opened in template mode through this extra.
            i.putExtra("is_template", true);
            startActivity(i);
        }
        else if (id == R.id.nav_profile_settings) {
            Intent i = new Intent(this, profile_settings.class);
            startActivity(i);
        }
        else if (id == R.id.nav_doctor_analytics) {
            Intent i = new Intent(this, analytics.class);
            startActivity(i);
        }
        else if (id == R.id.nav_office) {
            Intent i = new Intent(this, office_settings.class);
            startActivity(i);
        }

        else if (id == R.id.nav_bank_settings) {
            Intent i = new Intent(this, bank_account.class);
            startActivity(i);
        }


        else if (id == R.id.nav_about) {
            Intent i = new Intent(this, about.class);
            startActivity(i);
        }
        else if (id == R.id.nav_request_payout) {
            Intent i = new Intent(doctor_home.this, request_payout.class);
            startActivity(i);
        }


        else if (id == R.id.nav_report) {
            Intent i = new Intent(doctor_home.this, report_problem.class);
            startActivity(i);
        }

        else if (id == R.id.nav_transferpipe) {
            Intent i = new Intent(doctor_home.this, transfers.class);
            startActivity(i);
        }
        else if (id == R.id.nav_tutorial) {
            Intent i = new Intent(doctor_home.this, Tutorial.class);
            startActivity(i);
        }
        else if (id == R.id.nav_certifications) {
            Intent i = new Intent(doctor_home.this, certifications.class);
            // Passes the cached user's identity and image fields so that the certifications screen
            // has them on arrival; getU is read once for each field.
            i.putExtra("servid", controller.getU().getServerid());
            i.putExtra("firstname", controller.getU().getFirstname());
            i.putExtra("lastname", controller.getU().getLastname());
            i.putExtra("email", controller.getU().getEmail());
            i.putExtra("dermpin", controller.getU().getDermpin());
            i.putExtra("profilepix", controller.getU().getProfilepix());
            i.putExtra("thumbnail", controller.getU().getThumbnail());
            startActivity(i);
        }

        return true;
    }
    /**
     * Needs the header views from onCreate and a cached user whose rolename is non-null, because
     * toUpperCase is called on it.
     */
    private void loadprofile(){

        // The placeholder avatar shows until DownloadProfileTask2 replaces it with the thumbnail.
        profile_pix.setImageResource(R.drawable.avatar);
        new DownloadProfileTask2(profile_pix,controller.getU().getThumbnail(), this).execute();
        txtuserid.setText(controller.getU().username);
        txtfullname.setText(controller.getU().firstname + " " + controller.getU().lastname);
        txtstatus.setText(controller.getU().rolename.toUpperCase());
        txtCoinBalance.setText(String.valueOf(coinController.getCoins()));
    }
    

    /**
     * Refreshes account-related data in the background and redraws the header once the server
     * profile arrives.
     */
    private class syncServerProfileTask extends AsyncTask<Void, Void, UserModel> {

        @Override
        protected UserModel doInBackground(Void... voids) {
            account.getbankaccountonline();
            gatewaycontroller.getbanks();
            account.syncOffice();
            // The bank, bank list and office syncs run first, in this order, on the same
            // background thread; only the returned profile decides whether the header is redrawn.
            return controller.SyncProfileServer();
        }

        @Override
        protected void onPostExecute(UserModel u) {
            super.onPostExecute(u);
            // A null profile leaves the header showing the cached values.
            if(u != null){
                loadprofile();
            }
        }


    }


    /**
     * Runs the conversation sync started in onCreate and reports its message in a snackbar.
     */
    private class updateconversationTask extends AsyncTask<Void, Void, ActionResponseModel> {
        public updateconversationTask(){

        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return sessioncontroller.updateconversations();
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
           // the screen may be gone by the time the conversations are synced
           if (isDestroyed()) return;
           displaymessage(actionResponseModel.message);
            // Recreating the session fragment only while its tab is selected makes it reload the
            // synced conversations. Other tabs get them later, because every tab selection creates
            // a new fragment.
            if(bottomnavigation.getSelectedItemId() == R.id.session) {
                Fragment fragment = new session();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.maindocframe, fragment);
                transaction.commit();
            }
        }
    }


    /**
     * Syncs medical notes through getsyncnotes. There is no onPostExecute, so nothing on screen
     * changes when the sync ends.
     */
    private class updateMedicalNotesTask extends AsyncTask<Void, Void, List<MedicalNote>>{
        public updateMedicalNotesTask(){

        }

        @Override
        protected List<MedicalNote> doInBackground(Void... voids) {
            return medicalnotescontroller.getsyncnotes();
        }
    }



    /**
     * Links the bind calls in onStart and onResume to the bound flag and to mdermservice.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        /** Called when a connection to the Service has been established, with the IBinder of the communication channel to the Service. */
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its LocalBinder, the way an in-process bound
            // service hands back its own instance.
            final dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service that this screen is now bound to it.
            mdermservice.setBounded(true);

        }



    };

    /**
     * Registered and unregistered by the lifecycle callbacks above, so it only receives broadcasts
     * between onStart and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case. update_upload_item and message_sent also reach
            // this receiver but match neither branch.
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_new_notification)) {
                updatenotifications(account.getunreadnotifications());
            }

            else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_upload_invoice)) {
                // upload_invoice broadcasts must carry extras, because getExtras() is
                // dereferenced. The invoice is looked up in the offline store by its guid, and
                // only paid invoices produce a message of the form "type #id" followed by the paid
                // text.
                int task_id = intent.getExtras().getInt("id", 0);
                String clientid = intent.getExtras().getString("guid");
                boolean isPaid = intent.getBooleanExtra("ispaid", false);
                if(isPaid) {
                    InvoiceModel invoiceModel = sessioncontroller.getofflineinvoice(clientid);
                    displaymessage(invoiceModel.getInvoicetype() + " #" + invoiceModel.getInvid() + " " + getString(R.string.invoice_paid));
                }
            }



        }
    };


    /**
     * Fetches the online version model off the main thread. Each versionCheck call starts a new
     * instance, so one runs in both onCreate and onResume.
     */
    class VersionControllAsyncTask extends AsyncTask<Void, Void, VersionModel> {

        @Override
        protected VersionModel doInBackground(Void... voids) {
            return versioncontroller.getOnlineVersionModel();

        }

        @Override
        protected void onPostExecute(VersionModel versionModel) {
            super.onPostExecute(versionModel);
            if(versionModel != null){
                // Applies the same rule as versionCheck to the fresh model: any minimum above 65
                // opens the update prompt and finishes this screen.
                if(65 < versionModel.getMinimumsupportedversionnumber()){
                    Intent updateIntent = new Intent(doctor_home.this, update_prompt.class);
                    startActivity(updateIntent);
                    finish();
                }

            }
        }
    }

    /**
     * Subclasses supply onClick; long presses show the hint given at construction as a short
     * toast.
     */
    abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
        private String hint;
        private View view;

        MyMenuItemStuffListener(View view, String hint) {
            this.view = view;
            this.hint = hint;
        }

        @Override public boolean onLongClick(View v) {
            Toast.makeText(v.getContext(), hint, Toast.LENGTH_SHORT).show();
            // Returning false leaves the long click unconsumed, so other long-click handling still
            // runs after the toast.
            return false;
        }
    }
}
