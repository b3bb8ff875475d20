/*
 * Stand-in for the device's auth service, another app that can't be had here. It serves both
 * protocols the library speaks: IAuthService for AuthManager, which binds by action, and Messengers
 * for MobAuthManager, which binds by component. For the tests and the example only; never in the jar.
 */
package com.telvevel.authservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AuthService extends Service {

    /** The signed token handed out; with none, no access is granted. */
    public String token;
    /** Apps registered through IAuthService, by app id, with their listener's Binder. */
    public final Map<Integer, IBinder> apps = new HashMap<>();
    /** Apps registered through Messengers, by the Messenger they asked to be answered on. */
    public final Set<Messenger> clients = new HashSet<>();

    private final IAuthService.Stub binder = new IAuthService.Stub() {
        @Override
        public boolean register(int appID, IAuthListener listener) throws RemoteException {
            apps.put(appID, listener.asBinder());
            listener.onStatusReceive(token != null ? AuthManager.AUTH_IND_OP_ACCESS_EXIST
                    : AuthManager.AUTH_IND_OP_ACCESS_NOT_EXIST);
            return true;
        }

        @Override
        public boolean unregister(int appID, IAuthListener listener) {
            return apps.remove(appID, listener.asBinder());
        }

        @Override
        public String getToken() {
            return apps.isEmpty() ? null : token;
        }
    };

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12) { // register: answer with message 13
                clients.add(msg.replyTo);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCertValid", token != null);
                bundle.putBoolean("isValid", token != null);
                bundle.putString("token", token);
                try {
                    msg.replyTo.send(Message.obtain(null, 13, bundle));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 14) { // unregister
                clients.remove(msg.replyTo);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return "com.telvevel.authservice.AuthService".equals(intent.getAction()) ? binder : messenger.getBinder();
    }
}
