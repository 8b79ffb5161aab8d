package org.lanteno.lanteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanteno.lanteno.utilities.DownloadManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MemberEventFragmentTest extends AppTest {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int count(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /** Starts the app and opens the first page of the past events. */
    MemberEventFragment showPastEvents() throws Exception {
        final MemberEventFragment fragment = (MemberEventFragment) shown(startMain());
        fragment.view.findViewById(R.id.btn_pastevents).performClick();
        idleUntil(() -> fragment.loaded);
        return fragment;
    }

    @Test
    public void startListsUpcomingEventsAsCards() throws Exception {
        MainActivity activity = startMain();
        assertEquals(3, count(activity.findViewById(R.id.container)));
        View card = card(activity.findViewById(R.id.container), 0);
        assertEquals("Tax Planning Seminar", text(card, R.id.tv_upcomingevent_eventname));
        assertEquals("2091-03-14 To 2091-03-15", text(card, R.id.tv_upcomingevent_dateandday));
        assertEquals("Main Hall", text(card, R.id.tv_upcomingevent_venue));
        assertEquals("2092-06-20", text(card(activity.findViewById(R.id.container), 1), R.id.tv_upcomingevent_dateandday));
    }

    @Test
    public void pastEventsPageByPage() throws Exception {
        final MemberEventFragment fragment = showPastEvents();
        View screen = fragment.view;
        assertEquals(View.VISIBLE, screen.findViewById(R.id.paging_layout).getVisibility());
        assertEquals("/ 3", text(screen, R.id.tv_totalpage));
        assertEquals("Budget Review", text(card(screen, 0), R.id.tv_upcomingevent_eventname));
        assertEquals(View.GONE, card(screen, 0).findViewById(R.id.btn_upcomingevent_register).getVisibility());
        assertEquals(View.VISIBLE, card(screen, 0).findViewById(R.id.tv_no_reg_msg).getVisibility());

        screen.findViewById(R.id.btn_nextPage).performClick();
        idleUntil(() -> fragment.loaded);
        assertEquals("2", text(screen, R.id.et_pageno));
        assertEquals("Transfer Pricing", text(card(screen, 0), R.id.tv_upcomingevent_eventname));

        screen.findViewById(R.id.btn_previousPage).performClick();
        idleUntil(() -> fragment.loaded);
        assertEquals("Budget Review", text(card(screen, 0), R.id.tv_upcomingevent_eventname));

        typePage(screen, "3");
        idleUntil(() -> fragment.loaded);
        assertEquals("3", text(screen, R.id.et_pageno));
        assertEquals(2, count(screen));
    }

    static void typePage(View screen, String page) {
        EditText pageNo = screen.findViewById(R.id.et_pageno);
        pageNo.setText(page);
        pageNo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void invalidPageNumberKeepsThePage() throws Exception {
        final MemberEventFragment fragment = showPastEvents();
        View screen = fragment.view;
        for (String page : new String[]{"", "0", "4"}) {
            ShadowToast.reset();
            typePage(screen, page);
            assertEquals("Invalid Page Number", ShadowToast.getTextOfLatestToast());
            assertEquals("1", text(screen, R.id.et_pageno));
        }
        assertEquals("Budget Review", text(card(screen, 0), R.id.tv_upcomingevent_eventname));
    }

    @Test
    public void cardFollowsTheRegisterType() throws Exception {
        login("ravi", "ravi123", "M1002");
        View screen = startMain().findViewById(R.id.container);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("Unregister", text(holder.itemView, R.id.btn_upcomingevent_register));
        list.getAdapter().bindViewHolder(holder, 0); // the same card, recycled
        assertEquals("Register", text(holder.itemView, R.id.btn_upcomingevent_register));
        View closed = card(screen, 2);
        assertEquals(View.GONE, closed.findViewById(R.id.btn_upcomingevent_register).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_no_reg_close).getVisibility());
        assertEquals("Registration closed on 2021-01-31", text(closed, R.id.tv_no_reg_close));

        login("asha", "asha123", "M1001");
        screen = startMain().findViewById(R.id.container);
        assertEquals("Unregistration closed on 2021-01-31", text(card(screen, 2), R.id.tv_no_reg_close));
    }

    @Test
    public void registerWhenLoggedInOpensTheRegistrationPage() throws Exception {
        login("asha", "asha123", "M1001");
        MainActivity activity = startMain();
        card(activity.findViewById(R.id.container), 0).findViewById(R.id.btn_upcomingevent_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EventRegistrationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(backendUrl("/register/u1"), started.intent.getStringExtra("reglink"));
    }

    @Test
    public void registerWhenLoggedOutLogsInFirst() throws Exception {
        MainActivity activity = startMain();
        card(activity.findViewById(R.id.container), 0).findViewById(R.id.btn_upcomingevent_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        LoginActivity login = LoginActivityTest.logIn(started.intent, "asha", "asha123");
        assertEquals(201, shadowOf(login).getResultCode());
        Intent registration = shadowOf(login).getNextStartedActivity();
        assertEquals(EventRegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals(backendUrl("/register/u1"), registration.getStringExtra("reglink"));

        // Back on the list, the member's registration state shows.
        final MemberEventFragment fragment = (MemberEventFragment) shown(activity);
        shadowOf(activity).receiveResult(started.intent, 201, null);
        idleUntil(() -> fragment.loaded);
        assertEquals("Unregistration closed on 2021-01-31", text(card(activity.findViewById(R.id.container), 2), R.id.tv_no_reg_close));
    }

    @Test
    public void downloadSavesTheDocumentInDownloads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startMain();
        card(activity.findViewById(R.id.container), 0).findViewById(R.id.ib_download_doc).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the service is in the manifest", app.getPackageManager().resolveService(started, 0));
        assertEquals(DownloadManager.class.getName(), started.getComponent().getClassName());

        final DownloadManager service = Robolectric.buildService(DownloadManager.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tax-seminar.txt");
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("Tax Planning Seminar: agenda."));
        assertEquals("tax-seminar.txt is saved in Downloads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutDocumentOrPermission() throws Exception {
        MainActivity activity = startMain();
        View screen = activity.findViewById(R.id.container);
        card(screen, 1).findViewById(R.id.ib_download_doc).performClick();
        assertEquals("Document is not available!", ShadowToast.getTextOfLatestToast());

        card(screen, 0).findViewById(R.id.ib_download_doc).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You must grant permission to download document", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
