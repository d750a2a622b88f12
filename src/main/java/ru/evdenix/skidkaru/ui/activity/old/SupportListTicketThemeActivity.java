/*
 * Lists the support ticket themes held in the app-wide data reached through App, and returns the
 * one the user taps. onCreate sets up the toolbar with a fixed title and a vertical RecyclerView.
 * Each onResume passes the current ticket list to handleData, which builds the adapter and divider
 * once and afterwards only swaps the list. Text typed in the search view drives the adapter's
 * filter. A tap puts the ticket's id and name into a RESULT_OK intent before the activity
 * finishes.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.SupportTicket;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.view.adapter.SupportTicketThemeAdapter;

public class SupportListTicketThemeActivity extends BaseActivity implements SupportTicketThemeAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    private Toolbar mToolbar;
    /**
     * Filled by styleActionBar; the back-button and title helpers skip their work while it is
     * null.
     */
    private ActionBar mActionBar;

    private RecyclerView mRecyclerView;

    /**
     * Null until handleData receives a non-empty list, and search is ignored until then.
     */
    private SupportTicketThemeAdapter mAdapter;
    private TextView mTVInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create view
        setContentView(R.layout.a_list_support_ticket_theme);

        // Init toolbar
        mToolbar = findViewById(R.id.toolbar);
        // Toolbar setup runs only when the layout provides a toolbar, and the action bar must be
        // stored before the helpers that follow use it.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            styleActionBar();
            showBackButton(true);
            setTitle(getString(R.string.select_theme));
            showTitle(true);
        }

        // Recycler view
        mRecyclerView = findViewById(R.id.rvSupportTicketThemeList);
        mTVInfo = findViewById(R.id.tvSupportTicketThemeInfo);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the shared list again on each resume, so changes made to the app data while the
        // user was away appear on return.
        handleData(App.getInstanceApp().getAppData().getListSupportTicket());
    }

    /**
     * Style action bar
     */
    private void styleActionBar() {
        mActionBar = getSupportActionBar();
    }

    /**
     * Return toolbar
     *
     * @return - return toolbar
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Show back button
     *
     * @param flag - if true, show back button
     */
    public void showBackButton(boolean flag) {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(flag);
        }
    }

    /**
     * Set title to action bar
     *
     * @param title - title
     */
    public void setTitle(String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    /**
     * Show title
     *
     * @param flag - if true, show title on action bar
     */
    public void showTitle(Boolean flag) {
        mActionBar.setDisplayShowTitleEnabled(flag);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The menu's search item hosts a SearchView whose text changes come back to this activity.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // From Lollipop on, finishing can run the activity's return transition; older
                // versions finish directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else finish();
                return true;
            case R.id.action_search:

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handle data
     * @param data - list of support tickets
     */
    private void handleData(List<SupportTicket> data) {
        // Insert adapter
        if (data != null && data.size() > 0) {
            // Creating the adapter and divider only once keeps a later resume from stacking
            // another divider decoration.
            if (mAdapter == null) {
                mAdapter = new SupportTicketThemeAdapter(this, data);
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                mRecyclerView.addItemDecoration(mDividerItemDecoration);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                // Later resumes reuse the adapter, hand it the fresh list and redraw all rows.
                mAdapter.setListSupportTicket(data);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Null or empty data reveals the info text; an adapter set on an earlier resume is
            // left in place.
            mTVInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On item adapter
     *
     * @param supportTicket - value (selected)
     */
    @Override
    public void onItemClick(SupportTicket supportTicket) {
        // A null ticket leaves the screen open with no result set.
        if (supportTicket != null) {
            Intent intent = new Intent();
            // The id and name are returned under "ticket_id" and "ticket_name" for the caller to
            // read.
            intent.putExtra("ticket_id", supportTicket.getSupportTickedId());
            intent.putExtra("ticket_name", supportTicket.getSupportTickedName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each change, so a submit needs no extra work and false
        // keeps the default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Without an adapter there is nothing to filter, so the text is ignored and false is
        // returned.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }
}
