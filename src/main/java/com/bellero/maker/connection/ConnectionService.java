/*
 * Runs connection events on a fixed pool of five worker threads and, once an Activity has been
 * registered, offers a retry dialog for a failed event. Callers queue work with addAction, so each
 * event's post() runs off the UI thread. pushErrorMsg switches back to the UI thread, and the
 * dialog's positive button queues the same event again.
 */
package com.bellero.maker.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.ConnectionPostEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectionService {
	private static final int MAX_CONNECTION = 5;

	/**
	 * Set by the constructor, so getInstance returns the most recently constructed instance. Each
	 * new instance also builds its own pool.
	 */
	private static ConnectionService mConnectionService = null;
	private Executor mConnectionPool = Executors
			.newFixedThreadPool(MAX_CONNECTION);

	/**
	 * Set by setErrorMsg; while it is null, pushErrorMsg returns without showing anything.
	 */
	Activity mActivity;

	public static ConnectionService getInstance() {
		if (mConnectionService == null)
			new ConnectionService();
		return mConnectionService;
	}

	public ConnectionService() {
		mConnectionService = this;
	}

	public void addAction(final ConnectionEvent event) {
		mConnectionPool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				event.post();
			}
		}));
	}
	
	public void addAction(final ConnectionPostEvent event) {
		mConnectionPool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				event.post();
			}
		}));
	}
	
	public void setErrorMsg(Activity activity) {
		mActivity = activity;
	}
	
	public void pushErrorMsg(final ConnectionEvent event) {
		if (mActivity == null)
			return;
		
		// The dialog has to be built on the UI thread, while this method may be called from a pool
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
			    .setTitle("注意")
			    .setMessage("連線錯誤")
			    .setPositiveButton("重新連線",new DialogInterface.OnClickListener(){
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	ConnectionService.getInstance().addAction(event);
			        }
			    })
			    .setNegativeButton("取消",new DialogInterface.OnClickListener(){
			        @Override
			        public void onClick(DialogInterface dialog, int which) {

			        }
			    })
			    .show();
			}
		});

	}
}
