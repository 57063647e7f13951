package com.alneren.android.pynoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerAdapter;
import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.models.Shop;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.Pref;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.ApiError;
import standin.server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in API server for each test, the app pointed at it, and
 * helpers to wait for the HTTP callbacks on the main looper and to log in as the seeded member.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String USER = "shopowner";
    public static final String PASSWORD = "123456";

    protected ApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        Constants.URL.ApiUrl = server.url();
        context = RuntimeEnvironment.getApplication();
        // Robolectric keeps static state between tests but makes a new Application for each:
        // the app's singletons must not keep the previous test's one.
        for (Class<?> c : new Class<?>[]{Member.class, Shop.class, ICHttpManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The picture hosts are the stand-in server's; the image loader is set up anew for this application.
        server.proxyPictureHosts();
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (HTTP answers arrive from another thread). A
     * condition that throws (a view not laid out yet) is asked again; the last error is reported.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException ignored) {
            }
        }
        if (last != null) {
            throw new AssertionError(last);
        }
        fail("condition not reached in 10 s");
    }

    /** Lets pending HTTP calls finish: runs the main looper for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException ignored) {
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Makes the endpoint fail, but only once the returned latch is opened (after the screen that asked has gone). */
    protected CountDownLatch failLater(String api) {
        CountDownLatch open = new CountDownLatch(1);
        server.on(api, req -> {
            open.await(10, TimeUnit.SECONDS);
            throw new ApiError("Service unavailable");
        });
        return open;
    }

    /** Logs in as the seeded member with the app's own login call and saves it as the app does. */
    protected void login() {
        final List<Object> result = new ArrayList<>();
        APIMemberRequest.doLogin_v2(context, USER, PASSWORD, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object a, Object b) {
                JSONObject data = ((JSONArray) b).optJSONObject(0);
                Pref.saveString("member_role", data.optString("member_role"), context);
                Member.getInstance(context).saveLoginInfo(USER, PASSWORD, true);
                Member.getInstance(context).saveMemberInfo(data);
                Shop.getInstance(context).saveShop(data);
                result.add(b);
            }

            @Override
            public void onFailure(Object a, Object b) {
                result.add(b);
                fail("login failed: " + b);
            }
        });
        waitFor(() -> !result.isEmpty());
    }

    /** The activity the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** The recycler inside an UltimateRecyclerView (by id) or the plain one with that id. */
    protected static RecyclerView recycler(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof UltimateRecyclerView ? ((UltimateRecyclerView) v).mRecyclerView : (RecyclerView) v;
    }

    /** Item count without footers; -1 before the adapter is set. */
    protected static int count(RecyclerView rv) {
        RecyclerView.Adapter a = rv == null ? null : rv.getAdapter();
        if (a == null) {
            return -1;
        }
        return a instanceof UltimateViewAdapter ? ((UltimateViewAdapter) a).getAdapterItemCount()
                : ((ICRecyclerAdapter) a).getBasicItemCount();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) {
            fail("no view " + id);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
