package org.lanteno.lanteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanteno.lanteno.utilities.NoInternetDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryFragmentTest extends AppTest {

    @Test
    public void galleryListsAlbumsAndOpensOne() throws Exception {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        final PhotoGalleryFragment fragment = (PhotoGalleryFragment) shown(activity);
        idleUntil(() -> fragment.loaded);
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.findViewHolderForAdapterPosition(0) != null
                    && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progressbar).getVisibility() == View.GONE;
        });
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Annual Day", MemberEventFragmentTest.text(card, R.id.tv_album_title));
        assertEquals("2024-12", MemberEventFragmentTest.text(card, R.id.tv_album_yearmonth));
        Drawable cover = ((ImageView) card.findViewById(R.id.iv_album_coverimg)).getDrawable();
        assertNotEquals(R.drawable.no_img, shadowOf(cover).getCreatedFromResId());

        card.findViewById(R.id.ll_album).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        AlbumImagesActivity album = Robolectric.buildActivity(AlbumImagesActivity.class, opened).setup().get();
        assertEquals("Annual Day", album.getTitle());
        assertEquals("2024-12", album.getSupportActionBar().getSubtitle());
        String loaded = shadowOf((WebView) album.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(backendUrl("/album/a1?tempid=")));
    }

    @Test
    public void noConnectionShowsTheDialogOnBothLists() throws Exception {
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("No Internet");
        assertTrue(dialog instanceof NoInternetDialog);
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();

        shadowOf(activity).clickMenuItem(R.id.menu_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("No Internet") instanceof NoInternetDialog);
    }
}
