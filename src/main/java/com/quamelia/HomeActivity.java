/*
 * Drives the app's home screen: it builds the menu list from the stored "home.plist" screen and
 * walks every page that list links to so they are stored for offline use. It also shows
 * push-notification text in a dialog and sends the Firebase messaging token to the backend.
 * Credentials for a members area are collected in a dialog and checked on a worker thread, which
 * posts a result code to a main-thread Handler. That Handler either accepts the login or opens the
 * dialog again. Member numbers and SIDs are fetched with AsyncTasks and shown as the action bar
 * subtitle, and private apps compare the installed version code with a stored one and open a
 * download link when it is older.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.RetrofitError;

/**
 * Overrides setupData, hasData and getBackgroundFileName from BasicActivity and relies on its
 * setupInitialData, setupBackground, handleEvent and launchWebViewWithUrl helpers.
 */
public class HomeActivity extends BasicActivity {
    private static final String TAG = "HomeActivity";
    /**
     * Built in setupUI and read by the list click listener, so it stays null until home data has
     * been set up.
     */
    private ScreenAdapter adapter;
    private int nbrAttempts;
    private String url;
    /**
     * Names of plist pages cachePage has already visited in this activity instance. It is created
     * lazily and keeps pages that link to each other from being loaded again or looping forever.
     */
    private Set<String> pages;
    ActivityHomeBinding binding;
    public String versionfetched = "N";
    public int versionNumberfromDB;
    public String externalRegistrationId;
    /**
     * Sent with the notification permission request so the result callback can tell this request
     * apart from others.
     */
    int REQUEST_CODE_NOTIFICATION_PERMISSION=123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All later view access goes through this binding, so it must be inflated before
        // loadClientBackground and moveListViewDown touch bgImage and listView.
        binding = ActivityHomeBinding.inflate(getLayoutInflater());

        FirebaseAnalytics.getInstance(this);

        setContentView(binding.getRoot());
        loadClientBackground();
        moveListViewDown();
        AppPreferences appPreferences = new AppPreferences(this);
        // On later launches the stored home screen is drawn right away and setupInitialData runs
        // with false. On the very first run only setupInitialData runs, with true, and the
        // background is set.
        if (appPreferences.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else { // Do first time setup for this client
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }


        // A notification tap delivers its text in the "title" extra; showing it here covers a cold
        // start, while onNewIntent covers an activity that is already running.
        if (getIntent()!=null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) { //App was opened via push notification
            String pushMessage = getIntent().getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + pushMessage);
            promptAlert(pushMessage);
        }

        if ("wfselocal313".toLowerCase().contains("amfa"))
        {
            checkForMemberNumber();
        }

        if (
                "wfselocal313".equalsIgnoreCase("gojetibt618") ||
                "wfselocal313".equalsIgnoreCase("dcsea") ||
                "wfselocal313".equalsIgnoreCase("ibewlocal531") ||
                "wfselocal313".equalsIgnoreCase("testsite016") )
        {
            if (!isCredentialAvailable()) promptForCredentials();
        }

        // A server-supplied login page value of exactly "login=homepage" forces the members dialog
        // on the home screen whenever no credentials are stored.
        String loginPageAddr = Screen.getLoginPage();
        if (loginPageAddr != null && loginPageAddr.equals("login=homepage") && !isCredentialAvailable()){
            promptForCredentials();
        }

        // The token arrives asynchronously. On failure the stack trace is printed and nothing is
        // retried until the next onCreate. On success the token goes to
        // sendRegistrationIdToBackend, which skips the call when the same token is already
        // registered.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                         Exception e = task.getException();
                        if (e != null) e.printStackTrace();
                        return;
                    }

                    if (task.getResult() != null) {
                        String token = task.getResult();
                        sendRegistrationIdToBackend(token);  // send token to the backend
                    }
                });

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). The request is
        // skipped while the system reports that a rationale should be shown, which is the case
        // after an earlier denial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the new intent passed in, not getIntent(), because getIntent() still returns the
        // launch intent unless setIntent is called.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            String pushMessage = intent.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + pushMessage);
            promptAlert(pushMessage);
        }
    }



    @Override
    protected boolean hasData() {
        // Reports the same setup flag that onCreate uses to pick between drawing stored data and
        // first-time setup.
        AppPreferences appPreferences = new AppPreferences(this);
        return appPreferences.isSetupDone();
    }

    private void setupUI()
    {
        FileHandler fileHandler = new FileHandler(this);
        // Reads the stored home screen; the adapter wraps that screen's element list as returned.
        Screen screen = fileHandler.getScreen("home.plist");
        adapter = new ScreenAdapter(this, screen.getScreenElements());



        // Convention entry is only visible to actual members; depends on the stored member number

        if ("wfselocal313".equalsIgnoreCase("brs2023" ) ) {
            List<ScreenElement> screenElementsFilt = screen.getScreenElements();
            int index = 0;
            int indexRemove = 0;
            for (ScreenElement element : screenElementsFilt) {
                if (element.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    //sort out if Delegate or Observer
                    String memberNumber = new AppPreferences(this).getMemberNumber();

                    if (memberNumber == null || memberNumber.isEmpty()) {
                        indexRemove = index;
                        screenElementsFilt.remove(indexRemove);
                    } else if (memberNumber.equalsIgnoreCase("2026 Convention Delegates"))  {
                        // User is on delegate list - don't do anything
                        indexRemove = 0;
                    }
                    else
                    {
                        screenElementsFilt.remove(indexRemove);
                    }

                }
                index +=1;
            }
        }

        binding.listView.setAdapter(adapter);
        // A tap hands the tapped ScreenElement to the inherited handleEvent, which decides what
        // the element opens.
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ScreenElement screenElement = adapter.getItem(position);
                handleEvent(screenElement);
            }
        });

        // banner ad for this client
        if ("wfselocal313".equalsIgnoreCase("stancodsa")) {
            binding.bannerWebView.loadUrl("http://apps.provider.example/clients/stancodsa/banner2.gif");
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void setupData(String screenFileName) {
        // Runs for every screen file. The list UI is built only for the home screen, but page
        // caching and the version checks run for each call.
        setupBackground(binding.mainLayout);
        if (screenFileName.equals("home.plist")) {
            setupUI();
        }

        // Starts the recursive walk from this page so every linked sub page is stored locally.
        cachePage(screenFileName);

        String appType = Screen.getAppType();
        // appType comes from the loaded Screen data; when it is absent, both the update check and
        // the version label are skipped.
        if (appType != null)
        {
            if (appType.equals("private")) {
                AppPreferences preferences = new AppPreferences(this);
                // Only "private" apps compare against the stored version, since they are installed
                // from a download link rather than a store.
                checkForAppUpdate(preferences.getAppVersion());
            }

            PackageInfo packageInfo = null;
            try {
                // The version label shows the integer versionCode, not the version name; a failed
                // lookup leaves the label unchanged.
                packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                binding.txtVersion.setText("Version: " + versionCode);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    private void cachePage(String page) {
        if (pages == null) {
            pages = new HashSet<>();
        }

        // add returns false for a name already in the set, which ends the recursion. For example,
        // if home.plist links to a.plist and a.plist links back to home.plist, the second visit to
        // home.plist stops here.
        if (pages.add(page)) { // If it was not already cached
            FileHandler fileHandler = new FileHandler(this);
            Screen nextScreen = fileHandler.getScreen(page);
            // A page with no stored copy is handed to setupInitialData instead of being walked, so
            // its own links are not followed in this pass.
            if (nextScreen == null) { // This is first time setup. Read bundle resources.
                setupInitialData(page, false);
            } else {
                List<ScreenElement> screenElements = nextScreen.getScreenElements();
                for (ScreenElement se : screenElements  ) {
                    // Only elements of type "landing" point to another page; their typeExtra holds
                    // that page's file name.
                    if (se.getType().equals("landing")) // Cache all sub pages to enable complete offline usage.
                    {
                        String nextPage = se.getTypeExtra();
                        cachePage(nextPage);
                    }
                }
            }

        }

    }


    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The info item opens a web page, and the event still goes to super so other items keep
        // their default handling.
        if (id == R.id.action_info) {
            showInfoScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen()
    {
        String url = "https://apps.provider.example/info/mobile_UAinfo.html";
        launchWebViewWithUrl(url, "Info", false);
    }

    private void checkForMemberNumber()
    {
        AppPreferences appPreferences = new AppPreferences(this);
        if (("wfselocal313".equalsIgnoreCase("AMFA") || "wfselocal313".equalsIgnoreCase("AMFA32")
                || "wfselocal313".equalsIgnoreCase("AMFA14") || "wfselocal313".equalsIgnoreCase("brs2023"))
                && appPreferences.getUsername()!=null && !appPreferences.getUsername().isEmpty()) {

            String memberNumber = appPreferences.getMemberNumber();
            if (memberNumber != null && !memberNumber.isEmpty()) {
                getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());
            } else {
                memberNumberFetch.execute((Void) null);
            }
        }

    }

    private void promptForCredentials()
    {
        // Show custom alert dialog with input for username and password for the members only part.
        AppPreferences preferences = new AppPreferences(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");

        // Set up the input layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog layout is inflated with no parent because the AlertDialog supplies its own
        // container.
        View view = inflater.inflate(R.layout.dialog_credentials, null);
        builder.setView(view);
        final EditText etUsername = view.findViewById(R.id.etUsername);
        final EditText etPassword = view.findViewById(R.id.etPassword);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { //Authenticate with server
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored push registration id doubles as the device ID sent with the login
                // request.
                String deviceID = preferences.getRegId();
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                checkForAuthentication(username, password, deviceID);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { // Just Close the app.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the home activity, since the members area cannot be entered
                // without credentials.
                finish();
            }
        });

        // With cancel disabled, back presses and outside taps cannot dismiss the dialog, so OK or
        // Cancel is the only way out.
        builder.setCancelable(false); // Make sure the user enters credential. Don't let him proceed without.
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void checkForAuthentication(final String username, final String password, final String deviceID) {
        final AppPreferences preferences = new AppPreferences(this);
        // The login request is a blocking network call, so it runs on a new thread. Results reach
        // the UI only through handler messages.
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                String url = Screen.getLoginUrl();
                // The password is hashed with StringUtils.getMD5 for every client except
                // ibewlocal531, which sends it as typed.
                String md5Password = password;
                if (!"wfselocal313".equalsIgnoreCase("ibewlocal531"))
                {
                    md5Password =  StringUtils.getMD5(password);
                }

                // Username and password are trimmed and URL-encoded. For example, " bob " becomes
                // username=bob appended after the server-supplied login URL, followed by the raw
                // deviceID.
                String finalURL = url + "&action=applogin&username="+Uri.encode(username.trim())+"&password="+Uri.encode(md5Password.trim()) +
                        "&deviceID="+deviceID;

                // Only the base login URL is logged, without the appended username and password.
                Log.i(TAG, "Login URL: " + url);
                if ("wfselocal313".equalsIgnoreCase("ibewlocal531"))
                {
                    String sidURL = "https://www.union-five.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username="+Uri.encode(username.trim())+"&password="+Uri.encode(password.trim());
                    SIDFetch.execute(sidURL);
                    if (url.contains("SID="))
                    {

                        String sid = preferences.getSID();
                        finalURL = url + sid;
                    }
                }
                String result = NetUtils.executeGetRequest(finalURL);

                String incorrectString = Screen.getIncorrectText();
                // An empty marker from the server falls back to a built-in one, "Incorrect" for
                // two clients and "<b>Incorrect" for the rest.
                if (incorrectString.length() < 1)
                {
                    if ("wfselocal313".equalsIgnoreCase("dcsea") || "wfselocal313".equalsIgnoreCase("tcslea"))
                    {
                        incorrectString = "Incorrect";
                    }
                    else
                    {
                        incorrectString = "<b>Incorrect";
                    }
                }


                // A null result means the request itself failed (code 3). A page with both
                // "errortext" and the marker is a rejected login (code 2). Any other response
                // counts as success (code 1).
                if(result != null) {
                    if (result.contains("errortext") && result.contains(incorrectString)){ // Authentication unsuccessful.

                        handler.sendEmptyMessage(2);

                    }else{
                        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                        // Credentials are stored only after a response that is not a rejection, so
                        // a failed attempt never overwrites a saved login.
                        appPreferences.updateUsernamePassword(username, password);

                        handler.sendEmptyMessage(1);
                    }
                }else {
                    handler.sendEmptyMessage(3);
                }

            }
        }.start();
    }

    /**
     * Created as a field during activity construction on the main thread, so handleMessage runs
     * there and may show Toasts and dialogs.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 3) { //Could not verify credentials. Try again.
                couldNotAuthenticate();
            }
            else if (msg.what == 2) { //Incorrect Response
                authenticationFailed();
            }
            else if (msg.what == 1) { //Success
                authenticationOK();
            }
        }
    };

    private void authenticationOK() {
    }

    /**
     * The dialog closed itself when OK was pressed, so a fresh one is built to ask again; this
     * repeats until success or Cancel.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }


    /**
     * A single AsyncTask instance can be executed only once; a second execute on this field throws
     * IllegalStateException.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AppPreferences appPreferences = new AppPreferences(
                    getApplicationContext());

            String memberURLAMFA = "https://www.union-one.example/app/user.cfm?action=applogin&username=%s&password=%s";
            String memberURLAMFA32 = "https://www.union-two.example/app/user.cfm?action=applogin&username=%s&password=%s";
            String memberURLAMFA14 = "https://www.union-three.example/app/user.cfm?action=applogin&username=%s&password=%s";
            String memberURLbrs2023 = "https://www.union-four.example/app/user.cfm?action=applogin&username=%s&password=%s";

            String url = "";
            if ("wfselocal313".equalsIgnoreCase("AMFA")) {
                url = memberURLAMFA;
            }
            if ("wfselocal313".equalsIgnoreCase("AMFA32")) {
                url = memberURLAMFA32;
            }
            if ("wfselocal313".equalsIgnoreCase("AMFA14")) {
                url = memberURLAMFA14;
            }
            if ("wfselocal313".equalsIgnoreCase("brs2023")) {
                url = memberURLbrs2023;
            }
            // The chosen URL template gets the encoded stored username and the MD5 of the stored
            // password in its two %s slots.
            String requestURL = String.format(url, Uri.encode(appPreferences.getUsername()),StringUtils.getMD5(appPreferences.getPassword()));
            String result = NetUtils.executeGetRequest(requestURL);
            String memberNumber = "";
            if (result != null) {
                if ("wfselocal313".equalsIgnoreCase("AMFA")) {
                    // The member number is whatever follows the last comma; if there is no comma,
                    // lastIndexOf returns -1 and the whole response is used.
                    memberNumber = result.substring(result.lastIndexOf(',') + 1);
                }
                if ("wfselocal313".equalsIgnoreCase("AMFA32")) {
                    // The number is taken between the last comma and the last '|'. For example,
                    // "Smith,John,12345|" gives start 11 and end 16, yielding "12345". When there
                    // is no '|', end is -1 and the rest of the string is used.
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');
                    if (end > 0) {
                        memberNumber = result.substring(start, end);
                    } else {
                        memberNumber = result.substring(start);
                    }
                }
                if ("wfselocal313".equalsIgnoreCase("AMFA14")) {
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');
                    if (end > 0) {
                        memberNumber = result.substring(start, end).replace("|","");
                    } else {
                        memberNumber = result.substring(start);
                    }
                }
                if ("wfselocal313".equalsIgnoreCase("brs2023")) {
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');
                    if (end > 0)                    {
                        memberNumber = result.substring(start, end).replace("|", "");
                    }
                    else {
                        memberNumber = result.substring(start);
                    }


                }
                // For a client matching none of the branches, a non-null response returns an empty
                // string, while a failed request returns null.
                return memberNumber;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String memberNumber) {
            super.onPostExecute(memberNumber);
            // onPostExecute runs on the main thread, which is why the action bar can be updated
            // from updateMemberNumber.
            updateMemberNumber(memberNumber);
        }
    };

    private void updateMemberNumber(String memberNumber) {
        AppPreferences appPreferences = new AppPreferences(
                getApplicationContext());
        // The value is stored first and then read back for the subtitle, so the next
        // checkForMemberNumber call finds it and skips the network fetch.
        appPreferences.setMemberNumber(memberNumber);
        getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());
    }

    private void checkForAppUpdate(String latestVersionString) {
        // The stored version must be a plain decimal string; Integer.parseInt throws
        // NumberFormatException for anything else, including null.
        int latestVersion = Integer.parseInt(latestVersionString);
        int currentVersion = 0;
        try {
            currentVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // currentVersion stays 0 when the package lookup fails, and the guard then skips the
        // prompt. For example, installed 41 with stored "42" opens the link for release42, while
        // 42 against 42 does nothing.
        if (currentVersion > 0 && latestVersion > 0 && currentVersion < latestVersion)
        {
            Log.i(TAG, "Need to Update App");
            // The client name fills both the folder and the file prefix, and %d appends the target
            // version code.
            String updateURL = String.format("https://apps.provider.example/clients/%s/app-%s-release%d.apk", "wfselocal313", "wfselocal313", latestVersion);
            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.",
                    Toast.LENGTH_LONG).show();
            openUrlInBrowser( updateURL);
        }
    }

    private void getVersionNumber(String versionfetched) {

            if (versionfetched == "Y") {
                String updateURL = String.format("https://apps.provider.example/clients/%s/app-%s-release%d.apk", "wfselocal313", "wfselocal313", versionNumberfromDB);
                Toast.makeText(this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.",
                        Toast.LENGTH_LONG).show();
                openUrlInBrowser(updateURL);
            }

    }

    private void promptAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create().show();
    }

    private void sendRegistrationIdToBackend(String token) {
        Log.i(TAG, "Token: " + token);

        AppPreferences appPreferences = new AppPreferences(this);

        // Registration is skipped only when the device is flagged as registered and the stored id
        // equals this token, so a rotated token is always sent again.
        if (appPreferences.isDeviceRegistered() && appPreferences.getRegId().equals(token)) {
            //No need to register again
            Log.i(TAG, "Device already registered");
            return;
        }
        else
        {
            Log.i(TAG, "Need to register device");
        }

        ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version is sent as the long version code in string form, together with the package
        // name and the stored device id.
        apiService.registerDevice(token, getPackageName(), String.valueOf(info.getLongVersionCode()), appPreferences.getDeviceId(),
                new retrofit.Callback<retrofit.client.Response>() {
                    @Override
                    public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                        // The flags are set only in the success callback; on failure they stay
                        // unset, so the next launch tries to register again.
                        appPreferences.setRegId(token);
                        appPreferences.setDeviceRegistered(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

    }

    /**
     * The public (View) signature matches what a layout's android:onClick attribute requires. This
     * only clears the stored login and does not show the credentials dialog again.
     */
    public void onLogout(View view)
    {
        AppPreferences appPreferences = new AppPreferences(this);
        appPreferences.removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }




    private void openUrlInBrowser(String urlString) {
        // CATEGORY_BROWSABLE limits the intent to handlers that accept links opened from a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returning null means no handler exists, and startActivity would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "No browser app found to open this link.", Toast.LENGTH_LONG).show();
        }
    }

    public void onCalendar(View v) {
        String url = "https://www.union-six.example/index_app.cfm?zone=/provider/calendar.cfm&usecalsection=main";
        // The calendar and the social pages open inside the app through the inherited web view
        // launcher, not in an external browser.
        launchWebViewWithUrl(url, "Calendar", false);
    }

    public void onFacebook(View v) {
        String url = "https://www.facebook.com/ExampleUnion/";
        launchWebViewWithUrl(url, "Facebook", false);
    }

    public void onTwitter(View v) {
        String url = "https://twitter.com/ExampleUnion/";
        launchWebViewWithUrl(url, "Twitter", false);
    }

    public void onInstgram(View v) {
        String url = "https://www.instagram.com/exampleunion/";
        launchWebViewWithUrl(url, "Instagram", false);
    }

    /**
     * Fetches a session id from the given URL, stores it through AppPreferences.setSID and returns
     * it. Every failure returns null, so nothing is stored and no subtitle is shown.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... strings) {
            String url = null;
            if (strings != null && strings.length > 0) {
                url = strings[0];
            }

            // A missing or blank URL returns null before any network or connectivity check.
            if (url == null || url.trim().isEmpty()) {
                return null;
            }

            try {
                // A reported lack of connectivity returns early; if the connectivity lookup itself
                // throws, the request is still attempted.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (networkInfo == null || !networkInfo.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception e) {
                // If ConnectivityManager fails, still try the network; the try/catch will handle failures.
            }


            // A fresh client with a 10 s connect timeout and a 15 s read timeout is built on each
            // call, so nothing is shared between calls.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(url).build();

            // The request URL carries credentials, so only its host is logged.
            try (Response response = client.newCall(request).execute()) {
                // Non-2xx responses are treated as failures, and only the host is logged.
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code() + " for " + request.url().host());
                    return null;
                }

                if (response.body() != null) {
                    // The body can be read only once, so the same string is both stored and
                    // returned.
                    String result = response.body().string();
                    AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                    appPreferences.setSID(result);
                    return result;
                } else {
                    Log.w("SIDFetch", "Empty body for " + request.url().host());
                    return null;
                }

            } catch (UnknownHostException e) {
                Log.e("SIDFetch", "DNS failed for: " + request.url().host(), e);
                return null;
            } catch (SSLException se) {
                Log.e("SIDFetch", "SSL error for: " + request.url().host(), se);
                return null;
            } catch (IOException ioe) {
                // UnknownHostException and SSLException both extend IOException, so they must stay
                // caught above this clause to keep their own log messages.
                Log.e("SIDFetch", "Network IO error for: " + request.url().host(), ioe);
                return null;
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result leaves the current subtitle untouched.
            if (s != null) { // Show the SID in the title bar as subtitle.
                getSupportActionBar().setSubtitle("SID: " + s);
            }
        }
    };

    private void loadClientBackground()
    {
        // The client name is lowercased to build the per-client path to DefaultBG.png.
        String bgImageUrl = "https://apps.provider.example/clients/" + "wfselocal313".toLowerCase() + "/DefaultBG.png";

        // DiskCacheStrategy.DATA keeps the original downloaded bytes on disk for later launches,
        // and dontTransform keeps Glide from cropping or scaling the image to the view.
        Glide.with(this)
                .load(bgImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }

    /* --------- Shift the list view down below the header area -----------*/
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 250 dp at
        // density 2.75 gives 687.5 + 0.5 = 688 px.
        return (int) (dp * density + 0.5f);
    }

    private void moveListViewDown() {
        // The cast requires the list's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();
        lp.topMargin = dpToPx(250);
        // Setting the params again is what requests a new layout; changing topMargin alone would
        // not move the list on screen.
        binding.listView.setLayoutParams(lp);
    }
}
