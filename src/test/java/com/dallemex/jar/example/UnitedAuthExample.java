/*
 * Runs the register, token and unregister flow end to end in Robolectric, printing what it sees
 * instead of asserting it. The service is given a token and wired as the binder for its component
 * through an intent with no action, so onBind hands out the Messenger binder. An ExampleActivity,
 * built through setup, then serves as both Context and status listener for UnitedAuthManager.
 */
package com.dallemex.jar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dallemex.jar.UnitedAuthManager;
import com.telvevel.authservice.AuthService;
import com.telvevel.authservice.AuthStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, left out of the default test run: an Activity registers with the stand-in
 * auth service, prints the status and token it gets, and unregisters.
 * Run it with: mvn -B test -Dtest=UnitedAuthExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnitedAuthExample {

    public static class ExampleActivity extends Activity implements AuthStatusListener {
        @Override
        public void onStatusReceive(int status) {
            // Printed when the service's answer is delivered while the looper idles below.
            System.out.println("status: " + status);
        }
    }

    @Test
    public void registerGetTokenUnregister() {
        // The device side: the auth service app, holding a signed token, answers the binding.
        AuthService service = Robolectric.setupService(AuthService.class);
        service.token = "signed-token-for-app-7";
        ComponentName component = new ComponentName(service, AuthService.class);
        shadowOf(service.getApplication()).setComponentNameAndServiceForBindService(
                component, service.onBind(new Intent().setComponent(component)));

        // The app side.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        UnitedAuthManager auth = new UnitedAuthManager(component);
        System.out.println("register: " + auth.register(7, activity));
        shadowOf(Looper.getMainLooper()).idle(); // lets the service's answer arrive
        System.out.println("token: " + auth.getToken());
        auth.unregister();
        // The tests assert that getToken is null after unregister, so this line prints null.
        System.out.println("token after unregister: " + auth.getToken());
    }
}
