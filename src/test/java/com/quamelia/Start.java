/*
 * Launches the home screen once with a launcher's MAIN intent and prints its title, its entries,
 * its version text and the latest dialog's title. It asserts nothing, so it fails only when the
 * launch itself throws.
 */
package com.quamelia;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.entity.ScreenElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: launches HomeActivity in Robolectric as the launcher does, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        System.out.println("Screen: " + activity.getTitle());
        ListView list = activity.findViewById(R.id.listView);
        // Entries print in the adapter's order, which is the order of the page's elements array.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  entry: " + ((ScreenElement) list.getAdapter().getItem(i)).getTitle());
        }
        System.out.println(((TextView) activity.findViewById(R.id.txtVersion)).getText());
        // A dialog line prints only when the launch showed one, such as the login dialog when no
        // username is stored.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Dialog: " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }
}
