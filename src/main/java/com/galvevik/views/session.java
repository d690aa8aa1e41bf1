/*
 * Shows the user's chat session threads in a vertical RecyclerView and keeps that list current
 * while the screen is visible. onCreateView builds the sessionController and the adapter, and the
 * lifecycle methods, the receiver and the tasks all depend on them. While the fragment is visible
 * it listens for local message broadcasts and updates single rows, and it binds to dermservice,
 * asking it to update threads once connected. The adapter calls back through
 * OnSessionThreadListener, which starts background tasks that refresh a thread or cache its
 * thumbnail and then push the row back to the adapter.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.session_listDataAdapter;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.OnSessionThreadListener;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The adapter is given this fragment as its listener in onCreateView, so its rows can request the
 * background refreshes below.
 */
public class session  extends Fragment implements OnSessionThreadListener {

    session_listDataAdapter dataAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private sessionController controller;
    /**
     * True only between onServiceConnected and the next disconnect or unbind; it stops onPause and
     * onStop from unbinding a connection that is not live.
     */
    private boolean bound = false;
    private RecyclerView recyclerView;
    private TextView empty;
    /**
     * Stays null until the first onServiceConnected, so it may only be used while bound is true.
     */
    private dermservice mdermservice;

    /**
     * Picks a branch by action, ignoring case; an intent whose action matches no branch has no
     * effect.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_message_sent)) {
                intent.getExtras().getString("msgguid");
                intent.getExtras().getLong("datesent");
            } else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_messages_new_message)) {
                // The conversation id defaults to 0 when the convid extra is absent; the fetched
                // thread replaces its matching row, and a null lookup leaves the list unchanged.
                long messageid = intent.getExtras().getLong("servid");
                long threadid = intent.getExtras().getLong("convid",0);
                controller.getmessageserverid(messageid);
                SessionThreadModel sessionThread = controller.getsessionthread(threadid);
                if (sessionThread != null) {
                    dataAdapter.updatedataitem(sessionThread);
                }
            } else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_update_session_list)) {
                // The same thread lookup is keyed here by the int user_id extra, and a found
                // thread goes through the adapter's update rather than updatedataitem.
                int chat_user_id = intent.getExtras().getInt("user_id");
                SessionThreadModel newThreadData = controller.getsessionthread(chat_user_id);
                if (newThreadData != null) {
                    dataAdapter.update(newThreadData);
                }
            }
        }
    };
    private FrameLayout fragmentContainer;

    /**
     * Supplies an empty arguments Bundle, so the fragment needs no parameters to be created.
     */
    public static session newInstance() {
        session fragment = new session();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the whole list on every resume so changes made while paused appear; controller
        // and dataAdapter must already exist from onCreateView.
        List<SessionThreadModel> newthreads = controller.getthreads();
        dataAdapter.updatedata(newthreads);

        IntentFilter i = new IntentFilter();
        i.addAction(databaseconstants.intent_filter_message_sent);
        i.addAction(databaseconstants.intent_filter_message_failed);
        i.addAction(databaseconstants.intent_filter_messages_new_message);
        i.addAction(databaseconstants.intent_filter_update_session_list);
        // Starting the service before binding lets it keep running after this fragment unbinds,
        // until it is stopped.
        Intent intent = new Intent(getContext(), dermservice.class);
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, i);

        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
        // so bound stays false until onServiceConnected runs.
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the same four actions as onResume and binds without starting the service.
        IntentFilter i = new IntentFilter();
        i.addAction(databaseconstants.intent_filter_message_sent);
        i.addAction(databaseconstants.intent_filter_message_failed);
        i.addAction(databaseconstants.intent_filter_messages_new_message);
        i.addAction(databaseconstants.intent_filter_update_session_list);

        Intent intent = new Intent(getContext(), dermservice.class);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, i);

        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onStop() {
        super.onStop();


        // onPause and onStop run the same teardown; because bound is cleared, the second run skips
        // the service part.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if (bound) {
            // The service is told it is unbound before the connection is released, and bound is
            // reset so the next pause or stop does not unbind again.
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }


    }

    @Override
    public void onPause() {
        super.onPause();


        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_session_list, container, false);
        // A new controller is made each time the view is created, and every later data access goes
        // through it.
        controller = new sessionController(getContext());
        recyclerView = rootView.findViewById(R.id.rv_session_list);
        empty = rootView.findViewById(R.id.empty);

        List<SessionThreadModel> threadList = controller.getthreads();
        // The empty label is only ever shown here, from the first load; no later update hides it.
        if (threadList.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            empty.setText(R.string.no_chat_sessions);
        }

        // Passing this as the listener is what routes row requests to updateProfileTask and
        // updateUserTask.
        dataAdapter = new session_listDataAdapter(getContext(), threadList, this);

        recyclerView.setAdapter(dataAdapter);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        return rootView;
    }

    @Override
    public void updateProfileTask(SessionThreadModel threadModel, int position) {
        // Each request starts a separate AsyncTask, so several rows can refresh at the same time.
        new UpdateProfileTask(threadModel, position).execute();
    }

    @Override
    public void updateUserTask(SessionThreadModel threadModel, int position) {
        new UpdateThreadTask(threadModel, position).execute();
    }

    /**
     * Fetches a fresh thread record off the main thread and updates the row only if the result
     * differs from the model it started with.
     */
    private class UpdateThreadTask extends AsyncTask<Void, Void, SessionThreadModel> {
        private SessionThreadModel sthr;
        private int position;

        public UpdateThreadTask(SessionThreadModel sthr, int position) {
            super();
            this.sthr = sthr;
            this.position = position;
        }

        @Override
        protected SessionThreadModel doInBackground(Void... voids) {

            // Runs on a background thread and is keyed by the other user's id, not by the thread
            // id.
            return controller.updateSessionThread(sthr.getOtheruser_id());
        }

        @Override
        protected void onPostExecute(SessionThreadModel sessionThreadModel) {
            // A null or unchanged result leaves the row alone, which avoids needless rebinding.
            if ((sessionThreadModel != null) && (!sessionThreadModel.equals(sthr))) {
                dataAdapter.update(sessionThreadModel);
            }
        }
    }


    // Caches the thread's thumbnail; if the image cannot be found, the default avatar is stored instead.
    private class UpdateProfileTask extends AsyncTask<Void, Void, Boolean> {
        private SessionThreadModel sthr;
        private int position;

        public UpdateProfileTask(SessionThreadModel sthr, int position) {
            super();
            this.sthr = sthr;
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays false when the file is already cached, so a row whose thumbnail exists is not
            // updated again.
            boolean isSucceded = false;

            try {
                String url = sthr.getThumbnail();
                String[] urlparts = url.split("/");
                // The cache name is the last slash-separated part of the URL, for example a URL
                // ending in /img/u42.png is saved as u42.png; two URLs with the same final part
                // share one file.
                String filename = urlparts[urlparts.length - 1];
                File path = new File(getContext().getCacheDir(), filename);
                if (!path.exists()) {
                    // The stream is opened before the file is created, so a missing remote image
                    // throws before any local file exists.
                    InputStream in = new URL(url).openStream();
                    path.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(path);
                    try {
                        IOUtils.copy(in, outputStream);
                    } catch (IOException e) {
                        // A broken download is not kept, so a later load fetches it again.
                        path.delete();
                        throw e;
                    } finally {
                        // Both streams are closed whether the copy succeeds or fails.
                        in.close();
                        outputStream.close();
                    }
                    isSucceded = true;
                }
            } catch (FileNotFoundException e) {
                // When the image cannot be found, the bundled avatar is written as a full-quality
                // PNG under the same name, so the row still gets an image.
                try {
                    String url = sthr.getThumbnail();
                    String[] urlparts = url.split("/");
                    String filename = urlparts[urlparts.length - 1];
                    File path = new File(getContext().getCacheDir(), filename);
                    if (!path.exists()) {
                        if (path.createNewFile()) {
                            BitmapFactory.decodeResource(getResources(), R.drawable.avatar).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
                        }
                        // Set whenever the file was absent at the check, even if createNewFile
                        // returned false.
                        isSucceded = true;
                    }
                } catch (Exception f) {
                }
            } catch (IOException e) {
                // Other I/O failures are only logged; the false result means the row is not
                // updated.
                e.printStackTrace();
            }
            return isSucceded;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread and pushes the same model back to the adapter only after a
            // file was written.
            if (aBoolean) {
                dataAdapter.update(sthr);
            }
        }
    }

    /**
     * The same connection object is passed to every bindService and unbindService call, which
     * Android needs in order to match them.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process ends unexpectedly; clearing bound
            // makes the later teardown skip unbindService.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            // Asks the service to update its threads first, then marks both sides as bound.
            mdermservice.updatethreads();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

}
