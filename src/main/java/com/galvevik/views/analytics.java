/*
 * Shows analytics for a date range the user picks. The picked range is formatted as day/month/year
 * strings, and a background task passes them to analyticsController.geAnalytics. The returned
 * AnalyticsModel is drawn as three line graphs and a ratings pie chart. A null result reveals a
 * try-again button that reruns the same range. While the screen is visible, the activity also
 * binds to dermservice and listens for local online-status broadcasts, and the bound flag records
 * whether an unbind is owed.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.galvevik.R;
import com.galvevik.controllers.analyticsController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.AnalyticsItemModel;
import com.galvevik.models.AnalyticsModel;
import com.galvevik.services.dermservice;
import com.google.android.material.snackbar.Snackbar;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class analytics extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private analyticsController controller;
    private ProgressBar progressBar;
    private Button buttonTryagain;
    private GraphView graphViewPatientStats;
    private GraphView graphViewAllocationStats;
    private PieChart pieChartRatings;
    private TextView tv_rating_stats;
    private TextView tvAnalysticsNotes;
    /**
     * Ends of the last picked range; tryAgain reuses them, so they keep their initial values until
     * onDateSet has run once.
     */
    private String startdate = "";
    private String enddate = "";
    private dermservice mdermservice;
    private GraphView graphViewFinanceStats;
    /**
     * True only from onServiceConnected until the next unbind or disconnect; the pause and stop
     * paths check it so setBounded(false) and unbindService run only for a live binding.
     */
    private boolean bound = false;
    /**
     * Receives the local online-status broadcasts registered in onStart and onResume, and reads
     * the online flag, last-seen time and conversation id from their extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // intent can contain anydata
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                boolean state = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a dermservice.LocalBinder; any other binder type makes
            // this cast throw ClassCastException.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service a client is attached; onPause and onStop pass false before
            // unbinding.
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // onPause and onStop both run this teardown, and once the first has cleared bound the
        // second skips it, since unbinding a connection that is not bound throws.
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Binds this activity to the service
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected fires later and
        // asynchronously, so mdermservice is not yet set when this returns.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds this activity from the service
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Starting as well as binding keeps the service running after this activity unbinds, until
        // something stops it.
        startService(intent);
        // Binds this activity to the service
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);
        graphViewPatientStats = findViewById(R.id.graph_patients_stats);
        graphViewFinanceStats = findViewById(R.id.graph_financestats);
        graphViewAllocationStats = findViewById(R.id.graph_allocationstats);
        pieChartRatings = findViewById(R.id.piechart_ratings);
        progressBar = findViewById(R.id.progress_analytics_loading);
        buttonTryagain = findViewById(R.id.button_analytics_tryagain);
        tvAnalysticsNotes = findViewById(R.id.tv_anlaytics_notes);
        graphViewFinanceStats.setTitle(getString(R.string.graph_finance_stats));
        graphViewPatientStats.setTitle(getString(R.string.graph_patientstats));
        graphViewAllocationStats.setTitle(getString(R.string.graph_allocation_stats));
        progressBar = findViewById(R.id.progress_analytics_loading);
        buttonTryagain = findViewById(R.id.button_analytics_tryagain);
        // The download task calls this controller from its background thread.
        controller = new analyticsController(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections are consumed here even though only
        // home has an effect.
        return true;
    }

    /**
     * Opens the range picker seeded with today's date; because this activity is the listener, the
     * chosen range arrives in onDateSet.
     */
    public void selecttimerange(View view) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAutoHighlight(true);
        dpd.show(getFragmentManager(), getString(R.string.analytics_pick_date_range));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        // Months arrive zero-based, hence the +1: start day 5 with month index 0 becomes "5/1/"
        // followed by the year.
        startdate = dayStart + "/" + (monthStart + 1) + "/" + yearStart;
        enddate = dayEnd + "/" + (monthEnd + 1) + "/" + yearEnd;
        tvAnalysticsNotes.setText(String.format(getString(R.string.showing_analytics), startdate, enddate));
        displaymessage(getString(R.string.analytics_loading) + " " + startdate + " - " + enddate);
        // The strings travel as varargs, with index 0 as the start and index 1 as the end,
        // matching doInBackground.
        new DownloadAnalyticsTask().execute(startdate, enddate);
    }

    private void displaymessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.RED)
                .show();
    }

    public void tryAgain(View v) {
        // v is the try-again button itself, hidden so that it reappears only if this retry also
        // returns null.
        v.setVisibility(View.GONE);
        displaymessage(getString(R.string.analytics_loading) + " " + startdate + " - " + enddate);
        new DownloadAnalyticsTask().execute(startdate, enddate);
    }


    /**
     * Runs one analytics download: the spinner shows on the main thread, the controller call runs
     * in the background, and the result is drawn back on the main thread.
     */
    private class DownloadAnalyticsTask extends AsyncTask<String, Void, AnalyticsModel> {

        public DownloadAnalyticsTask() {
            // The task is constructed on the main thread, so the spinner already shows before
            // execute; onPreExecute shows it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected AnalyticsModel doInBackground(String... strings) {
            String startdate = strings[0];
            String enddate = strings[1];
            // A null return is the failure signal that onPostExecute turns into the try-again
            // button.
            return controller.geAnalytics(startdate, enddate);
        }

        @Override
        protected void onPostExecute(AnalyticsModel model) {
            super.onPostExecute(model);
            if (model != null) {
                plot(graphViewFinanceStats, model.getFinancialstats());
                plot(graphViewPatientStats, model.getPatientstats());
                plot(graphViewAllocationStats, model.getAllocationstats());
                // Cleared first so that a new range replaces the slices instead of adding to them.
                pieChartRatings.clearChart();
                for (AnalyticsItemModel stat : model.getRatingstats()) {
                    // The hue steps 53 degrees for each slice already added and wraps at 360,
                    // giving hues 0, 53, 106 and so on, with the eighth slice at 371 % 360 = 11.
                    // Each getData value must be a Number, or the cast throws.
                    pieChartRatings.addPieSlice(new PieModel(stat.getLabel(), ((Number) stat.getData()).floatValue(), Color.HSVToColor(new float[]{pieChartRatings.getData().size() * 53 % 360, 0.6f, 0.9f})));
                }
            } else {
                buttonTryagain.setVisibility(View.VISIBLE);
            }
            // Hidden on both the success path and the failure path.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one stat list as a line in the graph, one point per entry in the order given.
     */
    private void plot(GraphView graph, List<AnalyticsItemModel> stats) {
        List<DataPoint> series = new ArrayList<>();
        for (AnalyticsItemModel stat : stats) {
            // x is the entry's position, not a date: data 3, 7, 2 plots as (0,3), (1,7), (2,2).
            series.add(new DataPoint(series.size(), ((Number) stat.getData()).doubleValue()));
        }
        // Old series are dropped so each new range redraws the graph rather than stacking lines.
        graph.removeAllSeries();
        graph.addSeries(new LineGraphSeries<>(series.toArray(new DataPoint[0])));
    }
}
