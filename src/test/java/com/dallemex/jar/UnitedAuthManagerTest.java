/*
 * Robolectric tests for UnitedAuthManager against the AuthService in this tree, on both of the
 * service's protocols. serve picks which binder the component yields through the intent passed to
 * onBind: one with no action gives the Messenger binder, and the service's action gives the
 * IAuthService Stub. Each test registers app id 4 or 6 with an App that records statuses, then
 * idles the main looper so queued answers are delivered. It then checks the status list, the
 * token, the service's registries and, after unregister, that no connection stays bound.
 */
package com.dallemex.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.telvevel.authservice.AuthService;
import com.telvevel.authservice.AuthStatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnitedAuthManagerTest {

    /** The app's side: a Context that records the statuses it is told. */
    static class App extends ContextWrapper implements AuthStatusListener {
        /**
         * Statuses are kept in arrival order; register() checks that the list holds exactly one,
         * so a repeated delivery fails the test.
         */
        final List<Integer> statuses = new ArrayList<>();

        App() {
            // Wraps the Robolectric application, so the manager can use this object as its Context
            // while the test also uses it as the listener.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onStatusReceive(int status) {
            statuses.add(status);
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private final App app = new App();
    private AuthService service;
    private ComponentName component;

    @Before
    public void setUp() {
        service = Robolectric.setupService(AuthService.class);
        component = new ComponentName(service, AuthService.class);
    }

    /** The device binds the service with the intent the library sends, as it would on a phone. */
    private void serve(Intent intent) {
        // Robolectric hands this binder to any bindService for the component without calling
        // onBind itself, so calling onBind here with the given intent decides which protocol the
        // test exercises.
        shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(intent));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where the service's Messenger handler runs, so
        // Messenger answers only arrive after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the app, lets the service answer, and checks the status told and the token got. */
    private void register(UnitedAuthManager auth, int status, String token) {
        assertTrue(auth.register(4, app));
        idle();
        assertEquals(Arrays.asList(status), app.statuses);
        assertEquals(token, auth.getToken());
    }

    @Test
    public void messengerBackendRegistersGetsTokenAndUnregisters() {
        service.token = "token-22";
        serve(new Intent().setComponent(component));
        UnitedAuthManager auth = new UnitedAuthManager(component);

        // With a token set, the service reports that access exists and getToken returns that
        // token.
        register(auth, UnitedAuthManager.AUTH_IND_OP_ACCESS_EXIST, "token-22");
        assertEquals(1, service.clients.size());

        auth.unregister();
        idle();
        // The unregister message reached the service only after idling, and the service then
        // dropped the client's Messenger.
        assertTrue(service.clients.isEmpty());
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
        assertNull(auth.getToken());

        // Unregistering before the service connects still drops the binding.
        assertTrue(auth.register(4, app));
        auth.unregister();
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void messengerBackendWithoutAccessGivesNoToken() {
        serve(new Intent().setComponent(component));
        UnitedAuthManager auth = new UnitedAuthManager(component);

        // With no token set, the service reports no access and getToken gives null.
        register(auth, UnitedAuthManager.AUTH_IND_OP_ACCESS_NOT_EXIST, null);
    }

    @Test
    public void binderBackendOnApi21RegistersGetsTokenAndUnregisters() {
        // Forces SDK_INT to 21 so the manager takes the Binder path that the action intent served
        // below expects.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        service.token = "token-21";
        serve(new Intent("com.telvevel.authservice.AuthService").setPackage("com.telvevel.authservice"));
        UnitedAuthManager auth = new UnitedAuthManager(component);

        register(auth, UnitedAuthManager.AUTH_IND_OP_ACCESS_EXIST, "token-21");
        assertTrue(service.apps.containsKey(4));

        auth.unregister();
        // No idle is needed here: on the Binder path unregister is a direct in-process call,
        // unlike the queued Messenger message.
        assertTrue(service.apps.isEmpty());
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
        assertNull(auth.getToken());
    }

    @Test
    public void registerRefusesNullListenerAndSecondRegisterWhileBound() {
        serve(new Intent().setComponent(component));
        UnitedAuthManager auth = new UnitedAuthManager(component);

        // A null listener is refused outright.
        assertFalse(auth.register(6, null));
        assertTrue(auth.register(6, app));
        idle();
        // A second register while the first binding is live returns false.
        assertFalse(auth.register(6, app));
    }
}
