package com.dallemex.jar;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.dallemex.mobilityauthmanager.MobAuthManager;
import com.telvevel.authservice.AuthManager;
import com.telvevel.authservice.AuthStatusListener;

/**
 * Picks one backend in the constructor and forwards every call to it, so exactly one of the two
 * manager fields is non-null.
 */
public class UnitedAuthManager {

	AuthManager idfAuthManager;
	MobAuthManager mobAuthManager;

	Context mContext;
	AuthStatusListener mAuthStatusListener;
	
    /* Indication / Error codes */
    public static final int AUTH_IND_OP_ACCESS_NOT_EXIST   = 0;
    /**
     * Same values the backends report, so statuses pass through unchanged.
     */
    public static final int AUTH_IND_OP_ACCESS_EXIST       = 1;
    
    boolean isMobility;
    
	/**
	 * UnitedAuthManager constructor
	 *
	 * @param serviceComponentName the component name of the system service
	 *             needed for communication with the authorizationService
	 */
	public UnitedAuthManager(ComponentName serviceComponentName) {
		super();
		// API 22 and newer bind through MobAuthManager by component name; API 21 and older use
		// AuthManager, which ignores the component name.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			isMobility = true;
			mobAuthManager = new MobAuthManager(serviceComponentName);
		} else {
			isMobility = false;
			idfAuthManager = new AuthManager();
		}
	}

	/**
	 * UnitedAuthManager constructor
	 *
	 * @param pkg the component package name of the system service
	 *             needed for communication with the authorizationService
	 * @param cls the component class name of the system service
	 *             needed for communication with the authorizationService
	 */
	public UnitedAuthManager(String pkg, String cls) {
		super();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			ComponentName comp = new ComponentName(pkg, cls);
			isMobility = true;
			mobAuthManager = new MobAuthManager(comp);
		} else {
			isMobility = false;
			idfAuthManager = new AuthManager();
		}
	}

	/**
	 * Registers the specific application to the auth service
	 * 
	 * @param appId
	 *            The application Id
	 * @param authStatusListener
	 *            Receiver of status updates; must also be a Context.
	 * @return true if successful.
	 */
	public boolean register(int appId, AuthStatusListener authStatusListener) {
		// A listener that is not a Context throws ClassCastException here; null casts to null and
		// returns false below.
		Context context = (Context)authStatusListener;
		
		if (context == null){
			return false;
		}
		
		mContext = context;
		mAuthStatusListener = authStatusListener;
		
		if (isMobility) {
			return mobAuthManager.register(appId, mAuthStatusListener);
		} else {
			return idfAuthManager.register(appId, mAuthStatusListener);
		}
	}

	/**
	 * UnRegisters the specific application from the auth service.
	 */
	public void unregister() {
		if (isMobility) {
			mobAuthManager.unregister();
		} else {
			idfAuthManager.unregister();
		}
	}

	/**
	 * Gets the authentication token.
	 * 
	 * @return Authentication token.
	 */
	public String getToken() {
		if (isMobility) {
			return mobAuthManager.getToken();
		} else {
			return idfAuthManager.getToken();
		}
	}
	
}
