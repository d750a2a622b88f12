/*
 * Lets the user pick a country phone code from a searchable list and returns the choice to the
 * calling activity. onCreate sets up the toolbar and RecyclerView and starts a loader.
 * ListCountryCodeLoader delivers its result through onLoadFinished to handleData, which creates or
 * refreshes the adapter. Text typed into the search view filters the adapter, and tapping an item
 * returns RESULT_OK with the country's id, Russian name and phone code, then finishes.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.loader.ListCountryCodeLoader;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.CountryPhoneCode;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.view.adapter.CountryPhoneCodeAdapter;

public class ListCountryCodeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<AsyncResult<List<CountryPhoneCode>>>, CountryPhoneCodeAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * The only id onCreateLoader recognises; any other id yields a null loader.
     */
    private static final int LOADER_ID_LIST_CCUNTRY_CODE = 1;

    private RecyclerView mRecyclerView;
    private CountryPhoneCodeAdapter mAdapter;
    private TextView mTVInfo;

    /**
     * Null until styleActionBar runs; the helper methods below skip their work while it is null,
     * except showTitle.
     */
    private ActionBar mActionBar;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_country_code);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; without it the action bar title and back button
        // are never set.
        if ( mToolbar != null ) {
            setSupportActionBar(mToolbar);
            styleActionBar();
            showBackButton(true);
            setTitle(getString(R.string.set_phone_num));
            showTitle(true);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.rvListCountryCode);
        mTVInfo = (TextView) findViewById(R.id.tvListCountryCodeInfo);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // initLoader reuses an existing loader with this id, for example after rotation, and
        // redelivers its last result instead of loading again.
        getSupportLoaderManager().initLoader(LOADER_ID_LIST_CCUNTRY_CODE, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns when offline; the loader was already started in onCreate regardless.
        if (!BaseFunction.isOnline(this)) {
            Toast.makeText(this, "Отсутствует интернет-соединение", Toast.LENGTH_SHORT).show();
        }
    }

    private void styleActionBar() {
        mActionBar = getSupportActionBar();
    }


    public Toolbar getToolbar() { return mToolbar; }

    public void showBackButton(boolean enableBack) {
        if ( mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(enableBack);
        }
    }

    /**
     * An overload taking String, so String calls such as the one in onCreate set the action bar
     * title rather than the window title.
     */
    public void setTitle(String str) {
        if ( mActionBar != null ) {
            mActionBar.setTitle(str);
        }
    }

    /**
     * Requires styleActionBar to have run with an action bar present.
     */
    public void showTitle(Boolean enable) { mActionBar.setDisplayShowTitleEnabled(enable); }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search,menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view is a SearchView; this activity receives its query text
        // events.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home returns without a result; on API 21+ finishAfterTransition lets shared-element exit
        // transitions play.
        if (id == android.R.id.home) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                finishAfterTransition();
            }
            else {
                finish();
            }
            return true;
        } else if (id == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     *
     * LoaderManager.LoaderCallbacks<AsyncResult<List<CountryPhoneCode>>>
     *
     */
    @Override
    public Loader<AsyncResult<List<CountryPhoneCode>>> onCreateLoader(int id, Bundle args) {
        switch (id){
            case LOADER_ID_LIST_CCUNTRY_CODE :
                return new ListCountryCodeLoader(this);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<AsyncResult<List<CountryPhoneCode>>> loader, AsyncResult<List<CountryPhoneCode>> data) {
        // Results from any other loader id are ignored.
        switch (loader.getId()) {
            case LOADER_ID_LIST_CCUNTRY_CODE:
                handleData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncResult<List<CountryPhoneCode>>> loader) {

    }

    /**
     * A non-empty list hides the info text. The first time, it creates the adapter and adds the
     * divider; later it swaps the list and refreshes, so the divider is added only once. An empty
     * or null list with no exception changes nothing, and an exception goes to handleException.
     */
    private void handleData(AsyncResult<List<CountryPhoneCode>> result) {
        if ( result.getData() != null && result.getData().size() > 0){
            mTVInfo.setVisibility(View.GONE);
            if ( mAdapter == null ) {
                mAdapter = new CountryPhoneCodeAdapter(result.getData(), ListCountryCodeActivity.this);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mRecyclerView.setAdapter(mAdapter);
            }
            else {
                mAdapter.setListCountryPhoneCode(result.getData());
                mAdapter.notifyDataSetChanged();
            }
        }
        else if (result.getException() != null ){
            handleException(result.getException());
        }
    }

    private void handleException(Exception connectException) {

        // TODO: handle connection problem
    }

    /**
     * A null item is ignored. Otherwise the extras "country_phone_id", "country_phone_name" and
     * "country_phone_code" go back through setResult, and the activity finishes.
     */
    @Override
    public void onItemClick(CountryPhoneCode item) {
        if ( item != null ) {
            Intent intent = new Intent();
            intent.putExtra("country_phone_id", item.getCountryId());
            intent.putExtra("country_phone_name", item.getCountryNameRu());
            intent.putExtra("country_phone_code", item.getCountryPhoneCode());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens as
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the first data arrives there is no adapter to filter, so the change is not
        // handled and false is returned.
        if ( mAdapter != null ) {
            mAdapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }
}
