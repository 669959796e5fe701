/*
 * Runs the home screen end to end under Robolectric. It covers launching, entry clicks, the
 * version check, the login dialog, logout, push messages and device registration. Network calls go
 * to a MockWebServer on this machine. That server is reached either by rewriting the login address
 * in a stored home file or through the api.endpoint system property that ApiServiceAdapter reads.
 * Helpers press dialog buttons and poll the main looper, because network results land after the
 * click that started them.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * FileHandler and AppPreferences built from this context use the same files folder and
     * preferences as the launched activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static HomeActivity launch() {
        // setup() drives the activity through create, start and resume, so onCreate's work,
        // including any dialog it shows, is done when this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Stores the bundled home page, with one value changed, as a later start finds it. */
    private void storeHome(String from, String to) throws IOException {
        // The change is a plain string replace over the whole file, so the from text must match
        // the asset exactly. A value that is not found leaves the file as bundled.
        String home = new String(context.getAssets().open("home.plist").readAllBytes(), StandardCharsets.UTF_8);
        // setupInitialData stores the bundled file only when no readable one is stored, so this
        // changed copy is the one the next launch reads.
        new FileHandler(context).saveScreen("home.plist", new ByteArrayInputStream(home.replace(from, to).getBytes(StandardCharsets.UTF_8)));
        // Marks setup done, as setupInitialData does on a first setup.
        new AppPreferences(context).setSetupDone(true);
    }

    private static ListView list(android.app.Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    @Test
    public void firstLaunchListsBundledHomeAndStoresSubPage() {
        HomeActivity activity = launch();
        // The bundled home page lists three entries, and the second is the landing entry opened in
        // the next test.
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals("Member Benefits", ((ScreenElement) list(activity).getAdapter().getItem(1)).getTitle());
        // The sub page file must already be stored by the home launch itself, before any entry is
        // opened.
        assertNotNull(new FileHandler(activity).getScreen("benefits.plist"));
    }

    @Test
    public void landingEntryOpensItsSubPageWhoseEntriesWorkTheSameWay() {
        HomeActivity activity = launch();
        // performItemClick runs the list's click listener for position 1, the landing entry.
        // handleEvent does not need the row view.
        list(activity).performItemClick(null, 1, 1);
        // The intent handleEvent started is used to build ScreenActivity, so it gets the same page
        // and title extras.
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Member Benefits", screen.getTitle());
        // ScreenActivity sets its ListView as the whole content view, so it is the only child of
        // the content frame.
        ListView subList = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Health Care", ((ScreenElement) subList.getAdapter().getItem(0)).getTitle());
        // The sub page's second entry is a web entry, so its address, not a page, becomes the
        // started intent's extra.
        subList.performItemClick(null, 1, 1);
        assertEquals("https://www.union-six.example/index_app.cfm?zone=/discounts.cfm",
                shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void webEntryOpensItsAddressInTheWebPageScreen() {
        HomeActivity activity = launch();
        // Position 0 is a web entry, so the started intent targets WebViewActivity.
        list(activity).performItemClick(null, 0, 0);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("News", web.getTitle());
        // WebViewActivity also sets its WebView as the whole content view. The shadow records the
        // last address passed to loadUrl.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.union-six.example/index_app.cfm?zone=/news.cfm", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void infoMenuAndLinkButtonsOpenTheirPages() {
        HomeActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        // The info item and the link buttons all open the web page screen, so they are told apart
        // here only by the title extra.
        assertEquals("Info", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_TITLE));
        // The link buttons sit in the fourth child of the version text's parent. Reordering the
        // layout moves them and breaks this lookup.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.txtVersion).getParent()).getChildAt(3);
        buttons.getChildAt(0).performClick(); // Calendar, through android:onClick
        assertEquals("Calendar", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_TITLE));
    }

    @Test
    public void versionShowsAndNewerPrivateVersionOpensDownloadInBrowser() throws IOException {
        // Every occurrence of the string is replaced, so the stored data names a later version
        // than the app's own.
        storeHome("<string>1</string>", "<string>2</string>"); // latestVersion
        HomeActivity activity = launch();
        // The version text shows the app's own version, not the one in the data.
        assertEquals("Version: 1", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        // With no browser able to open the download address, a toast says so and no activity is
        // started.
        assertEquals("No browser app found to open this link.", ShadowToast.getTextOfLatestToast());

        Uri download = Uri.parse("https://apps.provider.example/clients/wfselocal313/app-wfselocal313-release2.apk");
        // A browser registered for the exact action, address and browsable category lets the
        // second launch start the download intent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, download).addCategory(Intent.CATEGORY_BROWSABLE),
                ShadowResolveInfo.newResolveInfo("Browser", "org.example.browser"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = launch();
        assertEquals(download, shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Points the stored home data's login URL at a server on this machine and fills in the dialog. */
    private AlertDialog startLogin(MockWebServer server, String username, String password) throws IOException {
        // Only the host part changes. The path and client parameter stay, so the request path can
        // be checked as the app builds it.
        storeHome("https://apps.provider.example/app/login?client=wfselocal313", server.url("/app/login?client=wfselocal313").toString());
        launch();
        // With no credentials stored, the launch shows the login dialog, which
        // getLatestAlertDialog returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round so results posted from a network thread get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never held within the time.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void correctCredentialsAreSentAndStored() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // A success element in the body is the answer the app treats as correct credentials.
            server.enqueue(new MockResponse().setBody("<success>Welcome</success>"));
            startLogin(server, "alice", "my secret");
            String request = server.takeRequest(5, TimeUnit.SECONDS).getPath();
            // The path must start with the login path, the action, the username and the 32-digit
            // MD5 digest of the password, followed by a deviceID parameter whose value is not
            // checked.
            assertTrue(request, request.startsWith("/app/login?client=wfselocal313&action=applogin&username=alice&password="
                    + StringUtils.getMD5("my secret") + "&deviceID="));
            // Credentials are stored only after the answer comes back, so the test polls. The
            // stored password is the typed text, not the digest that was sent.
            waitFor(() -> "alice".equals(new AppPreferences(context).getUsername()));
            assertEquals("my secret", new AppPreferences(context).getPassword());
        }
    }

    @Test
    public void wrongCredentialsOrNoAnswerShowTheirMessageAndAskAgain() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // An errortext element marks wrong credentials, even with markup inside it.
            server.enqueue(new MockResponse().setBody("<errortext><b>Incorrect password</b></errortext>"));
            AlertDialog first = startLogin(server, "alice", "wrong");
            waitFor(() -> "Wrong Credentials. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            // A fresh dialog, not the pressed one, is showing again.
            assertTrue(again != first && again.isShowing());
            // A failed login stores nothing.
            assertNull(new AppPreferences(context).getUsername());

            // With the server shut down the attempt gets no answer, which brings a different
            // message from wrong credentials.
            server.shutdown();
            ((EditText) again.findViewById(R.id.etUsername)).setText("alice");
            press(again, AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> "Could not authenticate. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            // Again a new dialog replaces the one that was pressed.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != again);
        }
    }

    @Test
    public void cancelClosesTheApp() {
        HomeActivity activity = launch();
        // The login dialog's negative button finishes the home screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutRemovesCredentialsAndNextStartAsksAgain() {
        new AppPreferences(context).updateUsernamePassword("alice", "secret");
        HomeActivity activity = launch();
        // With credentials stored beforehand, the launch shows no login dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.txtVersion).getParent()).getChildAt(3);
        // The fifth link button in the same row is Logout.
        buttons.getChildAt(4).performClick(); // Logout, through android:onClick
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        // Logout removes the password along with the username.
        assertNull(new AppPreferences(context).getPassword());
        launch();
        // The relaunch finds no username and asks again with the login dialog.
        assertEquals("Members Only Area", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void tokenIsRegisteredOnceWithTheBackend() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            // Set before launch because ApiServiceAdapter reads the property when it builds the
            // service. The register path is appended to the server's root URL.
            System.setProperty("api.endpoint", server.url("").toString());
            launch();
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            AppPreferences preferences = new AppPreferences(context);
            // The device id must equal the one AppPreferences made on first use, and the
            // parameters follow ApiService's order.
            assertEquals("/app/register?regid=" + token + "&package=com.quamelia&version=1&deviceid=" + preferences.getDeviceId(),
                    server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // Registration is marked done only after the answer arrives, so the test polls for
            // both the flag and the stored token.
            waitFor(() -> preferences.isDeviceRegistered() && token.equals(preferences.getRegId()));
            launch();
            // With the same token, a second launch sends nothing, and takeRequest finds no request
            // within one second.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("api.endpoint");
        }
    }

    @Test
    public void pushMessageIsShownOnStartAndOnNewIntentAndPermissionIsAsked() {
        // Stored credentials keep the login dialog from covering the message dialog.
        new AppPreferences(context).updateUsernamePassword("alice", "secret");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("title", "Meeting at six")).setup();
        // A title extra in the launch intent becomes the message dialog's text.
        assertEquals("Meeting at six", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // newIntent delivers a second message to the running activity, which shows it in a new
        // dialog titled Message.
        controller.newIntent(new Intent(context, HomeActivity.class).putExtra("title", "Vote today"));
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Vote today", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The launch also asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
    }
}
