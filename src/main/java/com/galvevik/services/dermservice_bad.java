/*
 * A started and bound Android service that opens a SignalR hub connection for the stored user and
 * sends chat messages over it. onStartCommand calls connect unless the service is already
 * connected or a connection is still connecting. connect loads the user, builds the connection,
 * registers the state callback, creates the proxy, subscribes to hub events and then starts the
 * connection. On Connected it invokes the hub's connect with the user's authentication.
 * sendmessage reports each result as an intent broadcast with the message guid, and clients reach
 * the instance through localBinder.
 */
package com.galvevik.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;
import com.galvevik.utils.ConsoleLogger;
import com.galvevik.utils.httputils;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

public class dermservice_bad extends Service {


	/**
	 * Created once per service instance; onBind hands the same binder to every client.
	 */
	private final IBinder mbinder = new localBinder();


	/**
	 * Only the state callback sets this flag. onStartCommand reads it to decide whether to call
	 * connect again.
	 */
	private boolean connected =false;

	/**
	 * getdermservice returns the outer service object directly, so callers can invoke sendmessage
	 * on it.
	 */
	public class localBinder extends Binder {
		public dermservice_bad getdermservice( ){
			// Return this instance so clients can call public methods
			return dermservice_bad.this;
		}
	}




	public dermservice_bad() {
	}


	Binder binder;

	int mNoteId = 0;

	/**
	 * Assigned in connect. proxy is assigned only inside the branch where this is non-null, and
	 * sendmessage relies on that when it reads u.username.
	 */
	UserModel u;

	HubConnection connection;
	HubProxy proxy;

	ConsoleLogger logger;

	@Override
	public void onCreate() {
	}

	private void sendbroadcast (Intent intent){
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}




	@Override
	public IBinder onBind(Intent intent) {
		return mbinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The flag turns true only once the hub reports Connected. A start command that arrives
		// while still connecting keeps the connection that is connecting.
		if(!connected && (connection == null || connection.getState() != ConnectionState.Connecting)){
			connect();
		}


		// Returns the base Service's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A null check is needed because connect may never have built a connection, for example
		// when offline or when no user is stored.
		if (connection != null)
			connection.stop();
		super.onDestroy();
	}

	private void connect()
	{

		try {


			// When offline, nothing happens. connected stays false, so the next start command
			// tries again.
			if (httputils.isConnected(dermservice_bad.this)) {


				u = new dbadapter(dermservice_bad.this).getuser();


				logger = new ConsoleLogger();

				// A null user means there is nothing to connect as, and no connection is created.
				if(u!=null) {


					// The query string carries the username; for example, username "ann" gives
					// "u=ann".
					connection = new HubConnection(getString(R.string.derm_api), "u=" + u.username, true, logger);


					// Registered before start so that the transition to Connected is observed.
					connection.stateChanged(new StateChangedCallback() {

						@Override
						public void stateChanged(ConnectionState oldState, ConnectionState newState) {

							if (newState.equals(ConnectionState.Connected)) {
								connected = true;
								// This uses proxy, which is assigned below before start is called,
								// so it is set by the time the state becomes Connected.
								proxy.invoke("connect", u.authentication);

							} else if (newState.equals(ConnectionState.Disconnected)) {
								// Clearing the flag lets a later start command reconnect.
								connected = false;

							} else if (newState.equals(ConnectionState.Connecting)) {

							} else if (oldState.equals(ConnectionState.Reconnecting)) {

							} else {

							}
						}
					});


					proxy = connection.createHubProxy(getString(R.string.derm_api_hub));

					proxy.on("recievemessage", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

						}
					}, String.class);

					proxy.on("connectresult", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

						}
					}, String.class);

					proxy.on("sendmessageconfirm", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

							// This broadcast carries no msgguid extra, unlike the one sent from
							// sendmessage's done callback.
							Intent intent = new Intent(databaseconstants.intent_filter_message_sent);
							sendBroadcast(intent);

						}
					}, String.class);


					proxy.on("notifycurrentcallid", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

						}
					}, String.class);


					proxy.on("notifycallrejected", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

						}
					}, String.class);

					proxy.on("notifycallaccepted", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

						}
					}, String.class);

					proxy.on("notifybeginCall", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {

						}
					}, String.class);

					proxy.on("notifyans", new SubscriptionHandler1<String>() {
						@Override
						public void run(String s) {


						}
					}, String.class);


					// Starts only after every subscription is registered, so events arriving right
					// after the connection opens reach a handler.
					connection.start();
				}
			}

		}
		catch(Exception ex){
			// Any setup exception is logged and swallowed, which can leave connection assigned
			// while proxy is still null.
			ex.printStackTrace();
			Log.e("dddd_service",ex.toString());
		}

	}

	public void uploadissue(String [] path,String type, String providerId)
	{

	}

	public void videocall(String callid)
	{

	}


	/**
	 * Does nothing while proxy is null. Otherwise it sends username, recipient, body and guid, in
	 * that order, to the hub's sendmessage.
	 */
	public void sendmessage(String msgbody, String guid, String to, int messagetype)
	{



		dbadapter d = new dbadapter(this);
		if(proxy!=null)
		{

			// An error or a cancellation broadcasts the failed filter, and success broadcasts the
			// sent filter. Each one carries msgguid so receivers can match the message.
			proxy.invoke("sendmessage",u.username,to, msgbody,guid).onError(new ErrorCallback() {

				@Override
				public void onError(Throwable error) {

					Intent intent = new Intent(databaseconstants.intent_filter_message_failed);
					intent.putExtra("msgguid", guid);
					sendBroadcast(intent);

				}
			}).done(new Action<Void>() {

				@Override
				public void run(Void aVoid) throws Exception {

					Intent intent = new Intent(databaseconstants.intent_filter_message_sent);
					intent.putExtra("msgguid", guid);
					sendBroadcast(intent);

				}
			}).onCancelled(new Runnable() {
				@Override
				public void run() {

					// Send message failed
					Intent intent = new Intent(databaseconstants.intent_filter_message_failed);
					intent.putExtra("msgguid", guid);
					sendBroadcast(intent);
				}
			});



		}
	}

}
