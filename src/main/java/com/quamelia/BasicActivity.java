/*
 * Base for the app's list screens, which fill in hasData, setupData and getBackgroundFileName.
 * setupInitialData copies a bundled page file into the files folder through FileHandler, but only
 * when no readable copy is stored yet. It can also mark setup done in AppPreferences and then show
 * the page. handleEvent routes a clicked entry either to another ScreenActivity or to
 * WebViewActivity, passing its title and typeExtra as extras. The pages therefore nest to any
 * depth.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** What the app's screens share: their pages, stored from the bundle, and what their entries open. */
public abstract class BasicActivity extends AppCompatActivity {

    protected abstract boolean hasData();

    /** Shows the stored page. */
    protected abstract void setupData(String screenFileName);

    /** The stored image behind this screen, or null for none. */
    protected abstract String getBackgroundFileName();

    /** Stores the bundled page unless it is stored already; on first setup also marks setup done and shows it. */
    protected void setupInitialData(String screenFileName, boolean firstSetup) {
        FileHandler fileHandler = new FileHandler(this);
        // getScreen returns null both for a missing file and for one that fails to parse, so
        // either case makes the bundled asset overwrite the stored file. A readable stored copy
        // always wins over the asset.
        if (fileHandler.getScreen(screenFileName) == null) {
            try (InputStream in = getAssets().open(screenFileName)) {
                fileHandler.saveScreen(screenFileName, in);
            } catch (IOException e) {
                // A failed copy is only logged. A first setup still goes on to setupData, which
                // then reads whatever is stored.
                Log.e("BasicActivity", "Could not store " + screenFileName, e);
            }
        }
        // ScreenActivity passes false and calls setupData itself, so only a first setup touches
        // the setup flag.
        if (firstSetup) {
            new AppPreferences(this).setSetupDone(true);
            setupData(screenFileName);
        }
    }

    protected void setupBackground(View view) {
        String fileName = getBackgroundFileName();
        if (fileName != null) {
            // The image is read from the files folder. Drawable.createFromPath returns null for a
            // file it cannot decode, and setBackground(null) then leaves the view without a
            // background.
            view.setBackground(Drawable.createFromPath(new File(getFilesDir(), fileName).getPath()));
        }
    }

    /** A landing entry opens its sub page; any other opens its address in the web page screen. */
    protected void handleEvent(ScreenElement screenElement) {
        // The type match is exact and case-sensitive. For a landing entry, typeExtra is the page
        // file name that ScreenActivity stores and shows.
        if (screenElement.getType().equals("landing")) {
            startActivity(new Intent(this, ScreenActivity.class)
                    .putExtra(ScreenActivity.EXTRA_PAGE, screenElement.getTypeExtra())
                    .putExtra(ScreenActivity.EXTRA_TITLE, screenElement.getTitle()));
        } else {
            // Every type other than landing, including an unknown or empty one, is treated as an
            // address.
            launchWebViewWithUrl(screenElement.getTypeExtra(), screenElement.getTitle(), false);
        }
    }

    /** Opens the address in the app's web page screen. Every caller passes false for the flag. */
    protected void launchWebViewWithUrl(String url, String title, boolean flag) {
        startActivity(new Intent(this, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, url)
                .putExtra(WebViewActivity.EXTRA_TITLE, title));
    }

    protected boolean isCredentialAvailable() {
        // Only the username is checked. removeLoginCredential clears both values together, so
        // after a logout this returns false.
        return new AppPreferences(this).getUsername() != null;
    }
}
