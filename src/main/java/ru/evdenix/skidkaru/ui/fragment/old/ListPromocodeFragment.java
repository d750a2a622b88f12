/*
 * Shows a scrollable, searchable list of promocodes and rebuilds it when loading services finish.
 * With sort and filter ids both 0 it reads the list straight from the app data; otherwise it
 * restarts a loader whose AsyncResult arrives in onLoadFinished. Both paths end in handleData,
 * which drops promocodes with no known program and feeds the adapter. Receivers are registered in
 * onCreate and unregistered in onDestroy; on an app-data or setting-list broadcast they re-read
 * the sort and filter preferences and rebuild the list. Swipe-to-refresh starts the loading
 * services, and item counts go to MainActivity.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.loader.SortListPromoLoader;
import ru.evdenix.skidkaru.controller.service.ServiceLoadAppData;
import ru.evdenix.skidkaru.controller.service.ServiceLoadUserData;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.Promocode;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.activity.old.ProgramDescriptionActivity;
import ru.evdenix.skidkaru.ui.activity.old.SettingList;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.PreferencesUtil;
import ru.evdenix.skidkaru.view.adapter.ListPromocodeAdapter;

public class ListPromocodeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, ListPromocodeAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, ListPromocodeAdapter.OnChangeItemCountListener {

    /**
     * Used by restartLoader and matched in onCreateLoader and onLoadFinished; no other id yields a
     * loader.
     */
    private static final int LOADER_ID_SORT_LIST = 2;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private ListPromocodeAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTVInfo;

    /**
     * Created once in initBroadcastReceiver; the user-data receiver stays null if no user was
     * authorized then.
     */
    private BroadcastReceiver mBRUpdateAppData, mBRUpdateUserData, mBRNewSettingList;

    /**
     * The same instance is handed to the adapter and is cleared and refilled by handleData, so the
     * adapter and this field share it.
     */
    private List<Promocode> mCurrentListPromocode = new ArrayList<>();

    /**
     * Sort 0 with filter 0 selects the unsorted app list; mCountPromocode keeps the size of the
     * last list received before program filtering, reported on each visibility change.
     */
    private int mTypeSortId = 0, mTypeFilterId = 0, mCountPromocode;


    public static ListPromocodeFragment newInstance() {
        ListPromocodeFragment fragment = new ListPromocodeFragment();
        // The arguments bundle stays empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy ties the receivers to the fragment's
        // lifetime rather than to its view.
        initBroadcastReceiver();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_list_promocode, container, false);

        mRecyclerView = view.findViewById(R.id.rvListPromoFr);
        mSwipeRefreshLayout = view.findViewById(R.id.srlListPromoFr);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTVInfo = view.findViewById(R.id.tvListPromoFrInfo);
        mProgressBar = view.findViewById(R.id.pbListPromoFr);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // With the default ids this fills the list synchronously from the app data as soon as the
        // views are bound.
        initListPromocode();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // once one throws, the calls after it in this order are skipped.
        try {
            getContext().unregisterReceiver(mBRUpdateAppData);
            // the user data receiver exists only for an authorized user
            if (mBRUpdateUserData != null) getContext().unregisterReceiver(mBRUpdateUserData);
            getContext().unregisterReceiver(mBRNewSettingList);
        } catch (IllegalArgumentException ignore) {}
    }

    private void initListPromocode() {
        // A rebuild answers a pending swipe refresh, so its spinner stops here.
        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);

        // The list stays hidden behind the progress bar until handleData gets a non-null list.
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setProgress(100);
        mProgressBar.setVisibility(View.VISIBLE);

        // Example: sort 0 and filter 0 take the synchronous path; sort 2 with filter 0 goes
        // through SortListPromoLoader, and restartLoader drops any earlier loader with this id so
        // the new preferences apply.
        if(mTypeSortId == 0 && mTypeFilterId == 0) {
            handleData(App.getInstanceApp().getAppData().getListPromocode());
        } else {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID_SORT_LIST, null,
                    this);
        }
    }

    /**
     * A null list changes nothing and leaves the progress bar showing; an empty list shows the
     * info text instead.
     */
    private void handleData(List<Promocode> list) {
        if(list != null && list.size() > 0) {

            mCountPromocode = list.size();
            mProgressBar.setVisibility(View.GONE);
            mTVInfo.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mCurrentListPromocode.clear();
            for (Promocode promocode: list) {
                // Example: 10 promocodes with 2 unknown program ids give mCountPromocode 10 but 8
                // rows, and 8 is sent to MainActivity.
                if(AppData.getProgramById(promocode.getProgramId()) != null) {
                    mCurrentListPromocode.add(promocode);
                }
            }
            // The adapter is created once; later loads replace its list and redraw it, also in a
            // view created again for this fragment.
            if(mAdapter == null) {
                mAdapter = new ListPromocodeAdapter(this, this, mCurrentListPromocode);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                // A recreated view brings a RecyclerView with no adapter, so the existing adapter
                // is attached again before the data refresh.
                if(mRecyclerView.getAdapter() != mAdapter) mRecyclerView.setAdapter(mAdapter);
                mAdapter.setListPromocode(mCurrentListPromocode);
                mAdapter.notifyDataSetChanged();
            }
            // The count is reported only while this fragment is the page the user sees.
            if(getActivity() != null && getUserVisibleHint()) ((MainActivity)getActivity()).updateCountItemList(mCurrentListPromocode.size());
        } else if(list != null && list.size() == 0) {

            mCountPromocode = 0;
            mProgressBar.setVisibility(View.GONE);
            mTVInfo.setVisibility(View.VISIBLE);
            // Reports 0 and shows the info text, but only when the fragment is visible inside
            // MainActivity.
            changeItemCount(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // getActivity is null before attachment, so early visibility calls push nothing.
        if(getActivity() != null && mCurrentListPromocode != null) {
            ((MainActivity) getActivity()).updateCountItemList(mCountPromocode);
        }
    }

    private void initBroadcastReceiver() {
        try {
            // The null checks stop a repeated call from replacing receivers that may already be
            // registered.
            if (mBRNewSettingList == null) mBRNewSettingList = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateUIForAppData();
                }
            };
            if (mBRUpdateAppData == null) mBRUpdateAppData = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateUIForAppData();
                }
            };
            if (mBRUpdateUserData == null && App.getInstanceApp().isStateUserAuth()) mBRUpdateUserData = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateUIForUserData();
                }
            };

            // Any Throwable here is swallowed, leaving the receivers after the failing call
            // unregistered.
            getContext().registerReceiver(mBRUpdateAppData, new IntentFilter(ServiceLoadAppData.BROADCAST_ACTION));
            getContext().registerReceiver(mBRNewSettingList, new IntentFilter(SettingList.BROADCAST_ACTION_SETTING_LIST));
            // Registered under the same authorization check used when creating it, since the field
            // is null otherwise.
            if (App.getInstanceApp().isStateUserAuth()) getContext().registerReceiver(mBRUpdateUserData, new IntentFilter(ServiceLoadUserData.BROADCAST_ACTION));
        } catch (Throwable th) {}
    }

    private void updateUIForAppData() {
        // Both keys come from the setting-list preferences; a missing key gives 0, which selects
        // the unsorted path.
        mTypeSortId = PreferencesUtil.getSettingListPromoPref(App.getInstanceApp()).getInt("sp_settings_l_prog_sort", 0);
        mTypeFilterId = PreferencesUtil.getSettingListPromoPref(App.getInstanceApp()).getInt("sp_settings_l_prog_filter", 0);
        initListPromocode();
    }
    /**
     * User-data broadcasts are received but change nothing in the UI.
     */
    private void updateUIForUserData() {}

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_SORT_LIST:
                return new SortListPromoLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_ID_SORT_LIST:
                // The result must be an AsyncResult wrapping a List<Promocode>; a null result or
                // null data leaves the UI as it was.
                if (data != null) {
                    AsyncResult asyncResult = (AsyncResult) data;
                    if (asyncResult.getData() != null)
                        handleData((List<Promocode>) asyncResult.getData());
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public void onItemClick(Promocode clPromocode) {
        Intent intent = new Intent(getContext(), ProgramDescriptionActivity.class);
        // ProgramDescriptionActivity receives the program id under "PR_ID" and the promocode id
        // under "COUPONID".
        intent.putExtra("PR_ID", clPromocode.getProgramId());
        intent.putExtra("COUPONID", clPromocode.getPromocodeId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if(getActivity() != null) {
            // Offline, the spinner stops and a toast says the connection is missing; online, it
            // keeps spinning until a broadcast triggers initListPromocode.
            if(BaseFunction.isOnline(App.getInstanceApp())) {
                getActivity().startService(new Intent(getActivity(), ServiceLoadAppData.class));
                // User data is refreshed only for an authorized user, matching the receiver setup.
                if (App.getInstanceApp().isStateUserAuth())
                    getActivity().startService(new Intent(getActivity(), ServiceLoadUserData.class));
            } else if(mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView default; filtering already runs on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the first non-empty list there is no adapter, so the query is not consumed.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search view is wired only while the fragment is attached to a host.
        if (getActivity() != null && getHost() != null) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setQueryHint(getResources().getString(R.string.search));
            searchView.setOnQueryTextListener(this);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void changeItemCount(int count) {
        // Outside MainActivity or while hidden, neither the count nor the info text changes.
        if(getActivity() != null && getActivity() instanceof MainActivity && getUserVisibleHint()) {
            ((MainActivity) getActivity()).updateCountItemList(count);

            if(count == 0) {
                mTVInfo.setVisibility(View.VISIBLE);
            } else {
                mTVInfo.setVisibility(View.GONE);
            }
        }
    }
}
