package com.torritix.beethoven;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.torritix.beethoven.login.LoginActivity;
import com.torritix.beethoven.main.activity.MainActivity;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * Base of the job tests: the stub servers run in-process (started once, reset to the seed before
 * each test) and the app is pointed at them before it boots.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        if (servers == null) {
            servers = StubServers.start(0, 0);
            servers.pointAppHere();
        }
    }

    @Before
    public void resetServers() {
        servers.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * The test's activities are destroyed with it, so that observers they registered on the
     * process-wide caches and the shared progress dialog don't reach into the next test. Answers
     * still on their way are delivered first: the request queue outlives the test, and a request
     * whose answer is never delivered holds back later ones to the same URL.
     */
    @After
    public void destroyActivities() {
        idle(300);
        DialogMaker.dismissProgressDialog();
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
    }

    /** Lets the main looper run for a while: background requests answer meanwhile. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected interface Condition {
        boolean holds();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller;
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the given one started, the app's own screens only. */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Waits until the activity starts an activity of the given class, and returns its intent. */
    protected static Intent waitForStart(final Activity activity, final Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                Intent intent;
                while ((intent = nextStarted(activity)) != null) {
                    if (intent.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    protected static void waitForToast(final String text) {
        waitFor("toast \"" + text + "\"", new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Logs in through the login screen, as the user does, and waits for the main screen. */
    protected void loginAs(String account, String password) {
        LoginActivity activity = launch(LoginActivity.class);
        type(activity, R.id.edit_login_account, account);
        type(activity, R.id.edit_login_password, password);
        click(activity, R.id.btn_login);
        waitForStart(activity, MainActivity.class);
    }

    protected static String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A POST of JSON to the stub server, as a second party (another client or device) would. */
    protected static String postJson(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + servers.httpPort() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
