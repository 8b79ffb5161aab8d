package org.lanteno.lanteno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.util.concurrent.Callable;

import stubs.BackendServer;

/** Starts the stand-in backend on base_URL's port for each test, and waits for the app's answers. */
public abstract class AppTest {

    Context app = RuntimeEnvironment.getApplication();
    HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(new URL(app.getString(R.string.base_URL)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    String backendUrl(String path) {
        return app.getString(R.string.base_URL) + path;
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MemberEventFragment fragment = (MemberEventFragment) shown(activity);
        idleUntil(() -> fragment.loaded);
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The card of the list's row at position, bound by the list's own adapter. */
    static View card(View screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    void login(String username, String password, String memberId) {
        app.getSharedPreferences(app.getString(R.string.FILE_CONFIG), 0).edit().putString("username", username)
                .putString("password", password).putString("memberid", memberId).commit();
    }

    void goOffline() {
        setNetwork(null);
    }

    void goOnline() {
        setNetwork(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    void setNetwork(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }
}
