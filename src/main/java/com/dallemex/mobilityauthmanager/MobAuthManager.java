package com.dallemex.mobilityauthmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.telvevel.authservice.AuthStatusListener;

/**
 * Talks to the auth service through Messengers; the token arrives asynchronously after binding,
 * not from register.
 */
public class MobAuthManager {
    
    private static final String TAG = "@@@MobAuthManager";

	// Messages to Auth Service
	private static final int MSG_REGISTER_OPER_APP = 12;
	private static final int MSG_SEND_SIGNED_TOKEN_TO_OPER_APP = 13;
	private static final int MSG_UNREGISTER_OPER_APP = 14;

	private Messenger mBoundService = null;
	private boolean mIsServiceBound = false;

	private AuthStatusListener mAppStatusHandler = null;
	IAuthListener iAuthListener = null;
	
	private ComponentName authServiceComponentName ;
	private Messenger mMessenger;

	Context mContext;
	private int mAppID;

	private boolean mIsServiceConnected = false;

	 /* Indication / Error codes */
    public static final int AUTH_IND_OP_ACCESS_NOT_EXIST   = 0;
    public static final int AUTH_IND_OP_ACCESS_EXIST       = 1;

	private String mSignedToken = "";
	boolean isCertExist = false;
	boolean isTokenValid = false;
	
	public MobAuthManager(ComponentName serviceComponentName) {
		super();
		// Handler's no-arg constructor uses the calling thread's Looper, so construct this on a
		// thread that has one; replies are handled on that thread.
		mMessenger = new Messenger(new IncomingHandler());
		authServiceComponentName = serviceComponentName;
	}

	// Handler of incoming messages from the auth service.
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The only reply handled; it carries a cert flag, a validity flag and the token, and
			// only the validity flag decides the status reported.
			case MSG_SEND_SIGNED_TOKEN_TO_OPER_APP:
				Bundle bundle = (Bundle) msg.obj;
				isCertExist = bundle.getBoolean("isCertValid");
				isTokenValid = bundle.getBoolean("isValid");
				mSignedToken = bundle.getString("token");
				if (isTokenValid) {
					statusListener.onStatusReceive(AUTH_IND_OP_ACCESS_EXIST);
				} else {
					statusListener.onStatusReceive(AUTH_IND_OP_ACCESS_NOT_EXIST);
				}

				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private final IAuthListener statusListener = new IAuthListener() {
		@Override
		public void onStatusReceive(int status) {
			Log.d(TAG, "onStatusReceive status:" + status);
			if (null != mAppStatusHandler) {
				mAppStatusHandler.onStatusReceive(status);
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = new Messenger(service);
			mIsServiceBound = true;
			try {
				Message msg = Message.obtain(null,
						MSG_REGISTER_OPER_APP);
				// replyTo gives the service the Messenger to answer on.
				msg.replyTo = mMessenger;
				mBoundService.send(msg);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mIsServiceBound = false;
		}
	};


	/**
	 * Registers the specific application to the auth service
	 * 
	 * @param appID
	 *            The application Id
	 * @param appStatusHandler
	 *            Receiver of status updates; must also be a Context.
	 * @return true if successful.
	 */
	public boolean register(int appID, AuthStatusListener appStatusHandler) {
		Log.d(TAG,"register appId=" + appID);
		Context context = (Context)appStatusHandler;
		
		if (context == null){
			Log.e(TAG, "register: context cannot be null !!!");
			return false;
		}
		
		mContext = context;
		mAppID = appID;
		mAppStatusHandler = appStatusHandler;

		Intent intent = new Intent();
		intent.setComponent(authServiceComponentName);
		
		// The context, id and listener were already replaced above, so a second register while
		// bound updates them and still returns false.
		if (!mIsServiceBound) {
			return mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			Log.d(TAG,"service is already bound");
			return false;
		}
	}

	
	/**
	 * UnRegisters the specific application from the auth service.
	 */
	public void unregister() {
		Log.d("AuthManager", "unregister");

		if (mIsServiceBound && null != mContext) {
			// The unregister message goes out before unbinding, while the service Messenger is
			// still reachable.
			Message msg = Message.obtain(null, MSG_UNREGISTER_OPER_APP);
			msg.replyTo = mMessenger;
			try {
				mBoundService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Unbinds also before the connection came or after the service died, so none registers late.
		if (null != mContext) {
			mContext.unbindService(mServiceConnection);
		}

		mAppStatusHandler = null;
		mContext = null;
		mAppID = 0;
		// Makes getToken return null afterwards, although the old token string stays stored.
		isTokenValid = false;
		mIsServiceBound = false;
	}

	/**
	 * Gets the signed token received from the auth service.
	 * 
	 * @return Authentication token, or null if no valid token was received.
	 */
	public String getToken() {
		// Null until a reply with a valid token arrives after register.
		if (!isTokenValid) {
			Log.e("AuthManager", "Failed to get token. No service.");
			return null;
		}
		return mSignedToken;
	}
}
