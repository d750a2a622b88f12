/*
 * Shows the options of one ticket field, received as a parcelable under the "field_option_value"
 * extra, as a searchable vertical list, and returns the picked option to the caller. onCreate
 * reads the field and builds the toolbar and RecyclerView, then each onResume passes the field to
 * handleData, which creates the adapter on the first pass and refreshes it afterwards. Typing in
 * the search view filters the adapter. Tapping an option puts the field id and the option's value
 * and name into a RESULT_OK intent and finishes. The toolbar helpers need styleActionBar to have
 * stored the support action bar first.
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

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.FieldOption;
import ru.evdenix.skidkaru.model.TicketField;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.view.adapter.SupportFieldOptionAdapter;

public class SupportFieldOptionActivity extends BaseActivity implements SupportFieldOptionAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    private Toolbar mToolbar;
    /**
     * Set by styleActionBar and null until then, which is why showBackButton and setTitle check it
     * before use.
     */
    private ActionBar mActionBar;
    private RecyclerView mRecyclerView;
    /**
     * Created only when handleData first sees a non-empty option list; while it stays null, typing
     * in the search view has no effect.
     */
    private SupportFieldOptionAdapter mAdapter;
    private TextView mTVInfo;
    /**
     * The field whose options are listed; its id is sent back with the chosen option.
     */
    private TicketField mTicketField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get extras
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The same "field_option_value" key carries the whole TicketField here, but it carries
            // only the chosen option's value in the returned intent.
            mTicketField = getIntent().getExtras().getParcelable("field_option_value");
        } else {
            // Without extras mTicketField stays null, so the check below finishes again and
            // returns before any view is set up.
            finish();
        }

        // If ticket field gets null, finish
        if (mTicketField == null) {
            finish();
            return;
        }

        // Create view
        setContentView(R.layout.a_list_other_item);

        // Init toolbar
        mToolbar = findViewById(R.id.toolbar);

        // Falls back to an empty title when the field has no label.
        String title = "";
        if (mTicketField.getFieldLabel() != null) {
            title = mTicketField.getFieldLabel();
        }

        // Toolbar setup runs only if the layout has a toolbar, and styleActionBar must come before
        // the other helpers because they use the action bar it stores.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            styleActionBar();
            showBackButton(true);
            setTitle(title);
            showTitle(true);
        }
        // Recycler view
        mRecyclerView = findViewById(R.id.rvListOtherItem);
        mTVInfo = findViewById(R.id.tvInfoOtherItem);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so returning to the screen re-binds the
        // field's current option list.
        handleData(mTicketField);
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
        // The search item's action view is a SearchView, and this activity receives its text
        // changes.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // From Lollipop on, the exit can play a return transition; older versions simply
                // finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else finish();
                return true;
            case R.id.action_search:

                // The SearchView expands by itself, so the click is only consumed here.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handle data
     * @param ticketField - ticket field
     */
    private void handleData(TicketField ticketField) {
        // Insert adapter
        if (ticketField != null && ticketField.getListFieldOption() != null && ticketField.getListFieldOption().size() > 0) {
            // The adapter and divider are created once; later resumes only swap the list, so
            // dividers do not pile up. The first option is a placeholder: it is removed once, then.
            if (mAdapter == null) {
                // This removal changes the TicketField's own list, which the adapter then holds.
                ticketField.getListFieldOption().remove(0);
                mAdapter = new SupportFieldOptionAdapter(this, ticketField.getListFieldOption());
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                mRecyclerView.addItemDecoration(mDividerItemDecoration);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                // Hands the adapter the field's list again; notifyDataSetChanged redraws every
                // row.
                mAdapter.setListFieldOption(ticketField.getListFieldOption());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // With null or empty options only the info text is shown, and the list gets no
            // adapter.
            mTVInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On item adapter
     *
     * @param option - value (selected)
     */
    @Override
    public void onItemClick(FieldOption option) {
        // A null option is ignored and the screen stays open.
        if (option != null) {
            Intent intent = new Intent();
            // The field id goes back together with the choice, so the result states which field
            // the value answers.
            intent.putExtra("ticket_field_id", mTicketField.getFieldId());
            intent.putExtra("field_option_value", option.getValue());
            intent.putExtra("field_option_name", option.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing because filtering already follows each keystroke, and false
        // leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the adapter exists, meaning no options, typing is ignored and false is returned.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }
}
