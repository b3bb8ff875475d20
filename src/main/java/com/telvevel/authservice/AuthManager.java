/*
 * Connects an app to a separate authentication service over Android binding and relays the
 * service's status codes to the app's listener. register binds with the listener cast to a
 * Context; when the connection arrives, onServiceConnected stores the remote interface and
 * registerApp passes the app id and a binder callback to the service. That callback forwards each
 * status to the app's listener, and getToken asks the connected service directly. unregister
 * reverses the steps in order: tell the service, unbind, then clear the stored state.
 */
package com.telvevel.authservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AuthManager {

    private static final String TAG = "AuthManager";
    private IAuthService        mService = null;
    private AuthStatusListener  mAppStatusHandler = null;
    private boolean             mIsServiceConnected = false;
    private int                 mAppID;
    
    /* Indication / Error codes */
    public static final int AUTH_IND_OP_ACCESS_NOT_EXIST   = 0;
    public static final int AUTH_IND_OP_ACCESS_EXIST       = 1;
 
    /**
     * Registers the specific application to the AuthService
     * @param appID The application Id
     * @param appStatusHandler  Receiver of status updates; must also be a Context.
     * 
     * @return true if successful.
     */
    public boolean register (int appID, AuthStatusListener appStatusHandler)
    {

    	// Casting null gives null without error, but a non-null listener that is not a Context
    	// throws ClassCastException here.
    	Context cn = (Context)appStatusHandler;
    	Log.d(TAG,"register appId=" + appID);
    	
        if (appStatusHandler == null){
        	Log.e(TAG,"register: appStatusHandler cannot be null !!!");
        	return false;
        }

        mAppStatusHandler = appStatusHandler;
        mAppID = appID;
        Intent intent = new Intent ("com.telvevel.authservice.AuthService");
        intent.setPackage("com.telvevel.authservice");
    	// Binding is asynchronous, so true only means the bind started; registration with the
    	// service happens later, in onServiceConnected.
    	return cn.bindService (intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * UnRegisters the specific application from the AuthService.
     * @return true if successful. 
     */
    public boolean unregister()
    {
    	// The Context is taken before mAppStatusHandler is cleared below; if register never ran,
    	// it is null and unbinding is skipped.
    	Context cn = (Context)mAppStatusHandler;
    	Log.d(TAG,"unregister");
    	
        // This must run before mService is cleared, since unregisterApp needs the remote
        // interface; it returns false if no connection ever arrived.
        boolean ret = unregisterApp();            
        if (null != cn) 
        	cn.unbindService(mConnection);
        // Once this is null, getToken returns null until a new connection arrives.
        mService = null;
        mAppStatusHandler = null;
        mAppID = 0;
        
        return ret;     
    }
    
    /**
     * Gets the authentication token from the AuthService.
     * @return Authentication token.
     */
    public String getToken()
    {
        // mService is null before the first connection and after unregister, so callers must
        // register and wait for the connection first.
        if (mService == null){
        	Log.e(TAG, "Failed to get token. No service.");
            return null;
        }
        try {
            return mService.getToken();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to register to get token from authentication service. ", e);
        }
        return null;     
    }

    /**
     * Default Constructor
     */
    public AuthManager ( )
    {
        mService = null;
        mAppStatusHandler = null;
        mIsServiceConnected = false;
    }
    
	/**
	 * A Stub is a Binder, so the service can call this object back across processes; the same
	 * instance is passed to both register and unregister.
	 */
	private final IAuthListener statusListener = new IAuthListener.Stub() {

		@Override
		public void onStatusReceive(int status) {
	        Log.d(TAG,"onStatusReceive status:" + status);
            if (null != mAppStatusHandler)
            {
                mAppStatusHandler.onStatusReceive(status);
            }
		}

	};
	
    private final ServiceConnection mConnection = new ServiceConnection() 
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
        	Log.d(TAG,"onServiceConnected");
            mService = IAuthService.Stub.asInterface(service);
            mIsServiceConnected = true;
            // Registration waits until now because the remote interface only exists once the
            // connection has arrived.
            registerApp();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
        	Log.d(TAG,"onServiceDisconnected");
            mIsServiceConnected = false;
        }
    };
 
    /**
     * registers application to the AuthService
     */
    private void registerApp() 
    {
    	Log.d(TAG,"registerApp");
        if (mService == null) {
    		Log.e(TAG, "Failed to register. No auth service.");
    		return;
		}
      
        try {
            Log.d(TAG,"calling stub register: " + statusListener); 

            // A false result from the service is only logged; register has already returned to the
            // caller.
            if (false == mService.register(mAppID, statusListener)) {
                Log.e(TAG,"calling register to IAuthSerivce return false!");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to register to authentication service. ", e);
        }
    }

    /**
     * UnRegisters the specific application from the AuthService.
     * @return true if successful. 
     */
 
    private boolean unregisterApp() 
    {
    	Log.d(TAG,"unregisterApp");
    	boolean ret = false;
    	
    	if (mService == null) {
    		Log.e(TAG, "Failed to unregister. No auth service.");
    		return ret;
		}
      
        try {
            Log.d(TAG,"calling stub unregister: " + statusListener);
            // Uses the same app id and listener object that registerApp sent, so the service sees
            // a matching pair.
            ret = mService.unregister(mAppID, statusListener);
            if (false == ret) {
                Log.e(TAG,"calling unregister to IAuthSerivce return false!");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to unregister to authentication service. ", e);
        }
    	return ret;
    }

}
