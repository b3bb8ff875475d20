/*
 * Checks the IAuthService wire format by pushing both the service and the listener through
 * Proxies. remote wraps each Stub in a plain Binder with no local interface, so asInterface
 * returns a Proxy. Its calls are marshalled into Parcels, forwarded by transact and unmarshalled
 * by the Stub's onTransact. The test registers app 9, expects the access-exists status, reads the
 * token, then unregisters and expects null.
 */
package com.telvevel.authservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAuthServiceTest {

    /** A Binder as another process sees it: no local interface, so asInterface hands back a Proxy. */
    private static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards the same Parcels straight to the real Stub, which unmarshals them.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void callsThroughProxiesReachTheStubsAndBringResultsBack() throws RemoteException {
        AuthService service = Robolectric.setupService(AuthService.class);
        service.token = "token-remote";
        final List<Integer> statuses = new ArrayList<>();
        IAuthListener listener = IAuthListener.Stub.asInterface(remote(new IAuthListener.Stub() {
            @Override
            public void onStatusReceive(int status) {
                statuses.add(status);
            }
        }));
        IAuthService proxy = IAuthService.Stub.asInterface(
                remote(service.onBind(new Intent("com.telvevel.authservice.AuthService"))));

        assertTrue(proxy.register(9, listener));
        // The status is already recorded when register returns, because the listener call is a
        // synchronous transact here with no looper to idle.
        assertEquals(Arrays.asList(AuthManager.AUTH_IND_OP_ACCESS_EXIST), statuses);
        assertEquals("token-remote", proxy.getToken());
        assertTrue(proxy.unregister(9, listener));
        assertNull(proxy.getToken());
    }
}
