package org.lanteno.lanteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest extends AppTest {

    ActivityController<EventRegistrationActivity> registration;

    EventRegistrationActivity openRegistration() {
        Intent intent = new Intent(app, EventRegistrationActivity.class).putExtra("reglink", backendUrl("/register/u1"));
        registration = Robolectric.buildActivity(EventRegistrationActivity.class, intent).setup();
        return registration.get();
    }

    @Test
    public void loadsTheUrlAndShowsAlerts() throws Exception {
        EventRegistrationActivity activity = openRegistration();
        WebView webView = activity.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getLastLoadedUrl().startsWith(backendUrl("/register/u1") + "?tempid="));

        shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icailoadlogo).getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.icailoadlogo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());

        final boolean[] confirmed = {false};
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> confirmed[0] = true);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(receiverType, receiver));
        shadow.getWebChromeClient().onJsAlert(webView, backendUrl("/register/u1"), "Please enter your member id", result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error Message", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Please enter your member id", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void offlineShowsTheConnectionMessageUntilTheConnectionReturns() throws Exception {
        goOffline();
        EventRegistrationActivity activity = openRegistration();
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("Please Check Your Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Please check your Internet connection"));
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "data:text/html;charset=utf-8,Please%20check");
        goOnline();
        registration.pause().stop().restart();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(backendUrl("/register/u1") + "?tempid="));
    }
}
