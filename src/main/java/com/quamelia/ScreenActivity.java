/*
 * Shows one sub page as a ListView built in code, taking the page file name and the title from the
 * starting intent's extras. It stores the bundled copy of the page if none is stored, then lists
 * its entries. Clicks go to handleEvent, so a landing entry opens yet another ScreenActivity.
 */
package com.quamelia;

import android.os.Bundle;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.FileHandler;

/** A sub page: the stored page's entries, which work as the home page's do. */
public class ScreenActivity extends BasicActivity {
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_TITLE = "title";
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        setupInitialData(page, false); // A page below the cached ones is stored now.
        setupData(page);
    }

    @Override
    protected boolean hasData() {
        return true;
    }

    @Override
    protected void setupData(String screenFileName) {
        // The page is read fresh from the files folder each time, and clicks look up the entry by
        // position in the same adapter.
        ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(screenFileName).getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> handleEvent(adapter.getItem(position)));
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
