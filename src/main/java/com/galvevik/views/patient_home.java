/*
 * Runs the patient's main screen: a drawer header with profile and coin balance, a bottom bar that
 * swaps fragments in the main frame, an action-bar notification badge, and a rating dialog built
 * on each create. onCreate sets up the controllers and views, picks the first fragment from the
 * launching intent's command extra, and starts background sync tasks. onResume refreshes the
 * header, checks the version, starts and binds the service and re-registers the local broadcast
 * receiver; onPause and onStop undo the receiver and the binding. The receiver and the badge share
 * hot_number and ui_hot, which updateHotCount keeps in step. AsyncTasks report back on the main
 * thread by reloading the header, replacing the fragment or finishing the activity when the
 * minimum supported version is above 65.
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
import com.galvevik.controllers.homeController;
import com.galvevik.controllers.sessionController;
import com.galvevik.controllers.versionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.InvoiceModel;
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
 * The activity is itself the drawer's item listener, so onNavigationItemSelected below handles the
 * side menu, while an anonymous listener set in onCreate handles the bottom bar.
 */
public class patient_home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Created in onCreate before anything reads them; controller supplies the current user through
     * getU() and runs the server profile sync.
     */
    private homeController controller;
    private AccountController account;
    private versionController versioncontroller;
    private CoinController coinController;


    /**
     * Header views found inside the inflated drawer header and filled by loadprofile.
     */
    private   TextView txtuserid,txtfullname, txtstatus, txtCoinBalance;
    private  RoundedImageView  profile_pix;
    private sessionController sessioncontroller;
    /**
     * True only between onServiceConnected and the next unbind or disconnect; it guards
     * unbindService, which throws if the connection is not bound.
     */
    private boolean bound = false;
    private dermservice mdermservice = null;
    /**
     * Holds the last unread count even while ui_hot is null, so onCreateOptionsMenu can show a
     * count that arrived before the menu existed.
     */
    private int hot_number = 0;
    /**
     * Null until onCreateOptionsMenu inflates the notification action view.
     */
    private TextView ui_hot = null;
    private FrameLayout frameLayout;
    private BottomNavigationView  bottomNavigation;





    /**
     * The badge shows the list size, so every entry returned as unread counts once.
     */
    private void updatenotifications(List<NotificationModel> result){
        updateHotCount(result.size());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fills the header from locally stored data at once; the sync task started below reloads
        // it again if the server returns a user.
        loadprofile();
        versionCheck();
        new syncServerProfileTask().execute();
        updatenotifications(account.getunreadnotifications());


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_update_upload_item);
        intentFilter.addAction(databaseconstants.intent_filter_new_notification);
        intentFilter.addAction(databaseconstants.intent_filter_upload_invoice);
        // The service is started as well as bound, so it keeps running after onPause unbinds,
        // until it is stopped.
        Intent mintent = new Intent(this, dermservice.class);
        startService(mintent);
        // The same receiver object is also registered in onStart. onPause unregisters all of its
        // actions at once, so the ones it handles are registered again here, in place of the
        // onStart ones so that none is received twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),   intentFilter);
        // bound only becomes true later, when onServiceConnected is called back on the main
        // thread.
        bindService(mintent, mConnection, Context.BIND_AUTO_CREATE);



    }
    @Override
    protected void onStart() {
        super.onStart();
        // Besides the two actions also registered in onResume, this filter adds the message-sent
        // action.
        IntentFilter intentFilters = new IntentFilter(databaseconstants.intent_filter_message_sent);
        intentFilters.addAction(databaseconstants.intent_filter_new_notification);
        intentFilters.addAction(databaseconstants.intent_filter_upload_invoice);
        Intent mintent = new Intent(patient_home.this, dermservice.class);
        LocalBroadcastManager.getInstance(patient_home.this).registerReceiver((broadcastReceiver),   intentFilters);
        bindService(mintent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // LocalBroadcastManager ignores a receiver that is not registered, so repeating this after
        // onPause does no harm.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Since onPause runs first and clears bound, this block only unbinds if a connection came
        // up after that.
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops both badge updates and paid-invoice messages until onResume registers
        // again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A new notification does not carry a count; the unread list is read again from local
            // storage and its size becomes the badge.
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_new_notification)) {
                updatenotifications(account.getunreadnotifications());

            }else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_upload_invoice)) {
                int id = intent.getExtras().getInt("id", 0);
                String guid = intent.getExtras().getString("guid");
                // A missing extra reads as false, so only broadcasts that say the invoice is paid
                // produce a message.
                boolean ispaid = intent.getBooleanExtra("ispaid",false);


                if(ispaid) {
                    // The invoice is looked up locally by guid, and the message reads like "<type>
                    // #<invid> <paid text>".
                    InvoiceModel invoicemodel = sessioncontroller.getofflineinvoice(guid);
                    displaymessage(invoicemodel.getInvoicetype()+" #"+invoicemodel.getInvid() +" "+getString(R.string.invoice_paid));
                }




            }

        }
    };
    /**
     * Both callbacks run on the main thread and are the only places that set bound, apart from the
     * unbind calls.
     */
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process is lost, not on a normal unbind;
            // clearing bound skips a later unbindService.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because the service runs in this process and returns its
            // LocalBinder.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service that a client holds a connection to it.
            mdermservice.setBounded(true);

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Controllers are built first because versionCheck, updatenotifications and loadprofile
        // all read from them.
        controller = new homeController(this);
        account= new AccountController(this);
        versioncontroller=new versionController(this);
        coinController = new CoinController(this);
        versionCheck();
        // ui_hot is still null here, so this only stores the count in hot_number for when the menu
        // is created.
        updatenotifications(account.getunreadnotifications());

        final Toolbar toolbar = findViewById(R.id.toolbar_patient_home);
        setSupportActionBar(toolbar);




        NavigationView navigationView = findViewById(R.id.nav_patient_view);
        navigationView.setNavigationItemSelectedListener(this);





        // The header is inflated in code, so its views must be looked up in headerView rather than
        // in the activity layout.
        View headerView =  navigationView.inflateHeaderView(R.layout.nav_header_menu);


        bottomNavigation = findViewById(R.id.BottomNavigation);




        txtuserid=headerView.findViewById(R.id.tv_nav_header_userid);
        txtfullname=headerView.findViewById(R.id.tv_nav_header_fullname);
        txtstatus=headerView.findViewById(R.id.tv_nav_header_status);
        profile_pix=headerView.findViewById(R.id.imageView_nav_header_profile);
        txtCoinBalance = headerView.findViewById(R.id.txt_coin_count);
        profile_pix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileview = new Intent(patient_home.this,profile_settings.class);
                startActivity(profileview);

            }
        });



        // Needs the header views found above; it reads only controller and coinController, so it
        // may run before sessioncontroller exists.
        loadprofile();
        sessioncontroller =new sessionController(this);
        // An unsynced session shows a progress message, opens narrator on top and refreshes
        // conversations in the background; a synced one only refreshes the profile from the
        // server.
        if(!sessioncontroller.isSynced()){

            displaymessage(getString(R.string.session_update_progress));
            startActivity(new Intent(this, narrator.class));
           new updateconversationTask().execute();
        }else{
            new syncServerProfileTask().execute();
        }
        // Auto responses are synced in both branches.
        new SyncAutoResponse(this).execute();




       frameLayout = findViewById(R.id.mainframe);




            Fragment f=null;

            // The launching intent's command extra picks the first fragment: the doctor-list
            // command opens doctor_list, the normal command opens explore or session.
            String stringcommand = getIntent().getStringExtra(databaseconstants.intent_open_home_view_command);
            if(stringcommand.equalsIgnoreCase(databaseconstants.intent_open_patient_doctor_list_command)){

                f= new doctor_list();
                this.setTitle(getString(R.string.buttom_nav_doctors));
                // The bottom-bar selection listener is attached further down, so this only
                // highlights the item and does not create a second fragment.
                bottomNavigation.setSelectedItemId(R.id.doclist);
            }else  if (stringcommand.equalsIgnoreCase(databaseconstants.intent_open_normal_command)){

                // Example: synced with zero threads opens explore; an unsynced session opens
                // session even with no threads, and updateconversationTask later replaces it with
                // a fresh one.
                if (sessioncontroller.getthreads().size() == 0 && sessioncontroller.isSynced()) {
                    f= new explore();
                    this.setTitle(getString(R.string.buttom_nav_explore));
                    bottomNavigation.setSelectedItemId(R.id.explore);

                }else{
                    f = new session();
                    bottomNavigation.setSelectedItemId(R.id.session);
                    this.setTitle(getString(R.string.buttom_nav_chat_session));
                }
            }



            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainframe, f);
            fragmentTransaction.commit();


        // Reselecting "more" toggles the drawer; reselecting any other tab does nothing, so the
        // shown fragment is not recreated.
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

                if (item.getItemId() == R.id.more) {


                    DrawerLayout drawer = findViewById(R.id.patient_drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
            }



        });
        // Each selection builds a new fragment instance and sets the matching title.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                Fragment fragment = null;
                switch (menuItem.getItemId()) {
                    case R.id.session:
                        fragment = new session();
                        setTitle(getString(R.string.buttom_nav_chat_session));
                        break;

                    case R.id.doclist:
                        fragment = new doctor_list();
                        setTitle(getString(R.string.buttom_nav_doctors));
                        break;

                    case R.id.explore:
                        fragment = new explore();
                        setTitle(getString(R.string.buttom_nav_explore));
                        break;

                    case R.id.issue:
                        fragment = new issues();
                        setTitle(getString(R.string.buttom_nav_issue));
                        break;

                    case R.id.more:

                        DrawerLayout drawer = findViewById(R.id.patient_drawer_layout);
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            drawer.openDrawer(GravityCompat.START);
                        }
                        break;



                }

                // "more" only toggles the drawer and keeps the current fragment in the frame.
                if(menuItem.getItemId() != R.id.more) {
                    final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.mainframe, fragment);
                    fragmentTransaction.commit();
                }

                // Returning true lets the bar mark the item as selected, "more" included.
                return true;
            }
        });


        // Only submitting the dialog's form does anything here: the typed text is sent by
        // SendFeedBackTask.
        new RatingDialog.Builder(this)
                .session(7)
                .threshold(3)
                .title(getString(R.string.how_has_been_your_experience_with_us))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.not_now))
                .negativeButtonText(getString(R.string.never))
                .positiveButtonTextColor(R.color.grey_500)
                .negativeButtonTextColor(R.color.grey_500)
                .onRatingBarFormSumbit(new RatingDialog.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        new SendFeedBackTask(patient_home.this).execute(feedback);


                    }
                })
                .formTitle(getString(R.string.submit_feedbak))
                .formHint( getString(R.string.tell_us_how_we_can_improve))
                .formSubmitText(getString(R.string.submit))
                .formCancelText(getString(R.string.cancel))
                .ratingBarColor(R.color.rating_bar_color)


                .build()
                .show();
    }

    /**
     * The locally stored version is checked first, so an outdated build is stopped at once without
     * waiting for the network. Example: a stored minimum of 66 gives 65 < 66, opens update_prompt
     * and finishes this activity; a minimum of 65 lets it continue.
     */
    private void versionCheck() {
        VersionModel currentversion = versioncontroller.getOfflineVersion();
        new VersionControllAsyncTask().execute();
        if (currentversion!=null){

            // 65 is this build's version code
            if (65< currentversion.getMinimumsupportedversionnumber() ){
                startActivity(new Intent(this, update_prompt.class));
                this.finish();
            }else {
                new VersionControllAsyncTask().execute();

            }
        }else {
            new VersionControllAsyncTask().execute();

        }

    }
    /**
     * Same test as versionCheck, using the version fetched from the server.
     */
    class VersionControllAsyncTask extends AsyncTask<Void, Void, VersionModel> {


        @Override
        protected VersionModel doInBackground(Void... v) {
            // Runs off the main thread since it fetches from the server.
            return versioncontroller.getOnlineVersionModel();
        }

        @Override
        protected void onPostExecute(final VersionModel currentversion) {
            super.onPostExecute(currentversion);
            // A null result leaves the activity running.
            if(currentversion!=null){

                if (65< currentversion.getMinimumsupportedversionnumber() ){
                    startActivity(new Intent(patient_home.this, update_prompt.class));
                    patient_home.this.finish();
                }
            }
        }
    }
    /**
     * Choosing allow sets the stored user's auto-start flag and saves the user through
     * AccountController.
     */
    private void loadAutostartPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.dermcarelogo);
        builder.setTitle(getString(R.string.action_confirm_action));
        builder.setMessage(R.string.action_confirm_auto_start);
        builder.setPositiveButton(R.string.action_allow, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
                UserModel currentuser = account.getUser();
                currentuser.setAllowAutoStart(true);
                account.updateuser(currentuser);

            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener()
        {
            // The dialog closes on its own when a button is pressed, so cancel needs no code.
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }




    private void loadprofile(){


        // The placeholder avatar shows until the download task sets the user's thumbnail on the
        // same view.
        profile_pix.setImageResource(R.drawable.avatar);
        new DownloadProfileTask2(profile_pix, controller.getU().getThumbnail(), this).execute();
        txtuserid.setText(controller.getU().username);
        txtfullname.setText(controller.getU().firstname+" "+controller.getU().lastname);
        // toUpperCase uses the device's default locale.
        txtstatus.setText(controller.getU().rolename.toUpperCase());
        // Coins come from CoinController, so the header can show a balance that differs from the
        // server until the next reload.
        txtCoinBalance.setText(String.valueOf(coinController.getCoins()));
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is closed.
        DrawerLayout drawer = findViewById(R.id.patient_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The notification item uses a custom action view, so its clicks reach the listener below
        // and not onOptionsItemSelected.
        final View menu_hotlist = menu.findItem(R.id.action_notifications).getActionView();
        // From here on updateHotCount can change the badge; the count stored in hot_number before
        // the menu existed is shown now.
        ui_hot = menu_hotlist.findViewById(R.id.hotlist_hot);
        updateHotCount(hot_number);
        menu_hotlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(patient_home.this,notifications.class));
            }
        });


        return true;
    }

    // Call to update the hot count
    public void updateHotCount(final int new_hot_number) {
        // The count is stored before the null check so it survives until the menu creates ui_hot.
        hot_number = new_hot_number;
        if (ui_hot == null) return;
        // Posting to the UI thread lets callers on any thread update the badge. Example: 0 hides
        // it; 3 fades it in showing "3".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (new_hot_number == 0)
                    ui_hot.setVisibility(View.INVISIBLE);
                else {
                    ui_hot.setAnimation(AnimationUtils.loadAnimation(patient_home.this, android.R.anim.fade_in));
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

        // Opening settings, notifications or the web page still falls through to super, which
        // handles the Home/Up button.
        if (id == R.id.action_settings) {
            startActivity(new Intent(patient_home.this, profile_settings.class));
        }else if(id == R.id.action_notifications){
            startActivity(new Intent(patient_home.this, notifications.class));
        }else if(id == R.id.action_dermcareweb){
            startActivity(new Intent(patient_home.this, desktop_web.class));
        }


        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item opens its own activity; nav_send opens nothing.
        if (id == R.id.nav_invoices) {
            startActivity(new Intent(patient_home.this, invoice_list.class));
        } else if (id == R.id.nav_transactions) {
            startActivity(new Intent(this, transactions.class));
        }  else if (id == R.id.nav_request) {
            startActivity(new Intent(this, requests.class));
        }else if (id == R.id.nav_auto_responder) {
            startActivity(new Intent(this, auto_responder.class));
        }  else if (id == R.id.nav_profile_settings) {
            startActivity(new Intent(this, profile_settings.class));
         }
         else if (id == R.id.nav_about) {
            startActivity(new Intent(this, about.class));
        } else if (id == R.id.nav_buy_coins) {
            startActivity(new Intent(this, buy_coins.class));
        }else if (id == R.id.nav_report) {
            startActivity(new Intent(this, report_problem.class));
        } else if (id == R.id.nav_send) {

        } else if (id == R.id.nav_tutorial) {
            startActivity(new Intent(patient_home.this, Tutorial.class));
        }


        // The drawer closes after every item, nav_send included.
        DrawerLayout drawer = findViewById(R.id.patient_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Attached to the content root so any part of the activity can show a long snackbar.
     */
    private void displaymessage(String message){

        final Snackbar mshowsnackbar;


        View parentLayout = findViewById(android.R.id.content);
        mshowsnackbar =Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG);
        mshowsnackbar.setActionTextColor(Color.RED);
        mshowsnackbar.show();

    }
    /**
     * Runs only when the session is not yet synced, started from onCreate.
     */
    private class updateconversationTask extends AsyncTask<Void, Void, ActionResponseModel> {



        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            // Runs off the main thread since it calls the server.
            return sessioncontroller.updateconversations();

        }
        @Override
        protected void onPostExecute(final ActionResponseModel actionResponseModel) {
            // Any exception here, such as from a null response, is caught and ignored, so a failed
            // update leaves the screen as it is.
            try {

             // If the session tab is still selected, a new session fragment replaces the old one
             // so it shows the updated conversations.
             if (bottomNavigation!=null) {
                 displaymessage(actionResponseModel.message);
                 if(bottomNavigation.getSelectedItemId()==R.id.session){

                     Fragment f = new session();
                     FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                     fragmentTransaction.replace(R.id.mainframe, f);
                     fragmentTransaction.commit();


                 }



             }


            }catch (Exception e){

            }

        }
    }
    /**
     * Started from onCreate and from every onResume.
     */
    private class syncServerProfileTask extends AsyncTask<Void, Void, UserModel> {



        @Override
        protected UserModel doInBackground(Void... voids) {
            // Returns the synced user, or null, which leaves the header unchanged.
            return controller.SyncProfileServer();


        }
        @Override
        protected void onPostExecute(final UserModel userModel) {
            super.onPostExecute(userModel);
            if(userModel!=null) {

                loadprofile();

            }


        }
    }

    /**
     * Subclasses supply onClick; a long press shows the hint text as a short toast.
     */
    abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
        private String hint;
        private View view;

        MyMenuItemStuffListener(View view, String hint) {
            this.view = view;
            this.hint = hint;
        }

        @Override abstract public void onClick(View v);

        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(v.getContext(), hint, Toast.LENGTH_SHORT).show();
            // Returning false leaves the long click unconsumed, so other long-click handling can
            // still run.
            return false;
        }
    }
}
