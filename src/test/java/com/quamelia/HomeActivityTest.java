package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Stores the bundled home page, with one value changed, as a later start finds it. */
    private void storeHome(String from, String to) throws IOException {
        String home = new String(context.getAssets().open("home.plist").readAllBytes(), StandardCharsets.UTF_8);
        new FileHandler(context).saveScreen("home.plist", new ByteArrayInputStream(home.replace(from, to).getBytes(StandardCharsets.UTF_8)));
        new AppPreferences(context).setSetupDone(true);
    }

    private static ListView list(android.app.Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    @Test
    public void firstLaunchListsBundledHomeAndStoresSubPage() {
        HomeActivity activity = launch();
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals("Member Benefits", ((ScreenElement) list(activity).getAdapter().getItem(1)).getTitle());
        assertNotNull(new FileHandler(activity).getScreen("benefits.plist"));
    }

    @Test
    public void landingEntryOpensItsSubPageWhoseEntriesWorkTheSameWay() {
        HomeActivity activity = launch();
        list(activity).performItemClick(null, 1, 1);
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Member Benefits", screen.getTitle());
        ListView subList = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Health Care", ((ScreenElement) subList.getAdapter().getItem(0)).getTitle());
        subList.performItemClick(null, 1, 1);
        assertEquals("https://www.union-six.example/index_app.cfm?zone=/discounts.cfm",
                shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void webEntryOpensItsAddressInTheWebPageScreen() {
        HomeActivity activity = launch();
        list(activity).performItemClick(null, 0, 0);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("News", web.getTitle());
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.union-six.example/index_app.cfm?zone=/news.cfm", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void infoMenuAndLinkButtonsOpenTheirPages() {
        HomeActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals("Info", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_TITLE));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.txtVersion).getParent()).getChildAt(3);
        buttons.getChildAt(0).performClick(); // Calendar, through android:onClick
        assertEquals("Calendar", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_TITLE));
    }

    @Test
    public void versionShowsAndNewerPrivateVersionOpensDownloadInBrowser() throws IOException {
        storeHome("<string>1</string>", "<string>2</string>"); // latestVersion
        HomeActivity activity = launch();
        assertEquals("Version: 1", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("No browser app found to open this link.", ShadowToast.getTextOfLatestToast());

        Uri download = Uri.parse("https://apps.provider.example/clients/wfselocal313/app-wfselocal313-release2.apk");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, download).addCategory(Intent.CATEGORY_BROWSABLE),
                ShadowResolveInfo.newResolveInfo("Browser", "org.example.browser"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = launch();
        assertEquals(download, shadowOf(activity).getNextStartedActivity().getData());
    }
}
