/*
 * Shows the program catalogue as a vertical list, with search, pull-to-refresh and a like button
 * on each row. The list comes straight from the app's stored program list, or from a loader when
 * the sort or filter preferences are set, and both paths end in handleData. Broadcast receivers
 * registered in onCreate rebuild the list after an app-data reload or a settings change, and
 * redraw rows after a favorite change. A like click changes the user's favorite list locally, then
 * sends the whole list to the server, whose reply broadcasts the favorite change. Item counts are
 * passed to MainActivity only while this fragment is the visible one.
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
import android.widget.ImageView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.loader.SortListProgramLoader;
import ru.evdenix.skidkaru.controller.service.ServiceLoadAppData;
import ru.evdenix.skidkaru.controller.service.ServiceLoadUserData;
import ru.evdenix.skidkaru.model.AsyncResult;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.model.api.ResultSetFavorApi;
import ru.evdenix.skidkaru.ui.activity.old.EnterInAccountActivity;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.activity.old.ProgramDescriptionActivity;
import ru.evdenix.skidkaru.ui.activity.old.SettingList;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.utils.PreferencesUtil;
import ru.evdenix.skidkaru.view.adapter.ListProgramAdapter;

public class ListProgramFragment extends BaseFragment implements ListProgramAdapter.OnItemClickListener,
        LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener,
        ListProgramAdapter.OnChangeItemCountListener {

    // Локальные константы
    public static final String
            INTENT_PR_NAME = "intent_pr_name",
            INTENT_PR_ID = "PR_ID",
            JSON_OBJ_USER_ID = "user_id",
            JSON_OBJ_CHECKNUM = "checknum";
    // Локальные переменные
    private static final int LOADER_ID_SORT_LIST = 0;
    /**
     * Passed by reference to the adapter and refilled in place, never replaced, so the adapter and
     * its search filter always see the latest list.
     */
    private List<Program> mCurrentListProgram = new ArrayList<>();
    /**
     * When the sort and filter ids are both 0, the list is taken unchanged; updateUIForAppData
     * reads them from preferences. mCountProgram keeps the size of the last handled list so it can
     * be reported when the fragment becomes visible.
     */
    private int
            mTypeSortId = 0,
            mTypeFilterId = 0,
            mCountProgram;
    private TextView mTVInfo;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Created once in onCreate; the user-data and favorite receivers are only registered if the
     * user was authenticated at that moment.
     */
    private BroadcastReceiver
            mBRUpdateAppData,
            mBRUpdateUserData,
            mBRNewSettingList,
            mBRChangeFavorite;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListProgramAdapter mAdapter;

    public static ListProgramFragment newInstance() {
        ListProgramFragment fragment = new ListProgramFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are tied to the fragment's lifetime, not its view, and are unregistered in
        // onDestroy.
        initBroadcastReceiver();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_list_program, container, false);
        mRecyclerView = view.findViewById(R.id.rvListProgramFr);
        mSwipeRefreshLayout = view.findViewById(R.id.srlListProgramFr);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTVInfo = view.findViewById(R.id.tvListProgramFrInfo);
        mProgressBar = view.findViewById(R.id.pbListProgramFr);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Runs each time a view is created, so a recreated view is filled again from current data.
        initListProgram();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Android throws IllegalArgumentException for a receiver that was never registered. The
        // two receivers that are always registered come first, so they are removed before a
        // possible throw on the auth-only ones.
        try {
            getActivity().unregisterReceiver(mBRUpdateAppData);
            getActivity().unregisterReceiver(mBRNewSettingList);
            getActivity().unregisterReceiver(mBRUpdateUserData);
            getActivity().unregisterReceiver(mBRChangeFavorite);

        } catch (IllegalArgumentException e) {
            // Filter not registered
        }
    }

    /**
     * Reports the stored count on every visibility change, so the activity's counter matches the
     * fragment now shown. The cast requires the host to be MainActivity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && mCurrentListProgram != null) {
            ((MainActivity) getActivity()).updateCountItemList(mCountProgram);
        }
    }

    /**
     * Hides the list and shows an indeterminate progress bar until handleData runs. If the result
     * is null, handleData changes nothing and the progress bar stays visible.
     */
    private void initListProgram() {
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setProgress(100);
        mProgressBar.setVisibility(View.VISIBLE);
        // Without sorting and filtering the list is taken as is
        if (mTypeSortId == 0 &&
                mTypeFilterId == 0) {

            handleData(App.getInstanceApp().getAppData().getListProgram());
        } else {
            // restartLoader rather than initLoader, so a changed preference starts a new load
            // instead of returning the loader's previous result; onLoadFinished passes the result
            // on to handleData.
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID_SORT_LIST, null, this);
        }
    }

    private void updateUIForUserData() {

    }

    /**
     * Rebinds every row so like icons reflect the current favorite list after a change from any
     * source.
     */
    private void onChangeFavorite() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-empty results show the list and replace its contents. An empty list shows the info text
     * and reports a count of 0. Null is ignored.
     */
    private void handleData(List<Program> result) {
        if (result != null && result.size() > 0) {
            mCountProgram = result.size();
            mProgressBar.setVisibility(View.GONE);
            mTVInfo.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Refills this fragment's own list object, which the adapter's search filter keeps as
            // its source, so a search runs over the latest sorted and filtered list.
            mCurrentListProgram.clear();
            mCurrentListProgram.addAll(result);
            // The adapter is built on the first non-empty result and reused after that, also by a
            // view created again for this fragment.
            if (mAdapter == null) {
                mAdapter = new ListProgramAdapter(this, this, mCurrentListProgram);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                // A recreated view has a new RecyclerView without an adapter, so the kept adapter
                // is attached again.
                if (mRecyclerView.getAdapter() != mAdapter) mRecyclerView.setAdapter(mAdapter);
                mAdapter.setListProgram(mCurrentListProgram);
                mAdapter.notifyDataSetChanged();
            }
            // Only the visible fragment updates the activity's shared counter.
            if (getActivity() != null && getUserVisibleHint()) {
                ((MainActivity) getActivity()).updateCountItemList(mCurrentListProgram.size());
            }
        } else if (result != null && result.size() == 0) {
            mCountProgram = 0;
            mProgressBar.setVisibility(View.GONE);
            mTVInfo.setVisibility(View.VISIBLE);
            // Goes through changeItemCount so the count and the info text are handled as they are
            // for a search result with no matches.
            changeItemCount(0);
        }
    }

    /**
     * Null checks make repeated calls reuse the existing receiver objects. mBRUpdateUserData is
     * only created when the user is authenticated.
     */
    private void initBroadcastReceiver() {
        if (mBRChangeFavorite == null) {
            mBRChangeFavorite = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onChangeFavorite();
                }
            };
        }
        if (mBRNewSettingList == null) {
            mBRNewSettingList = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A settings change re-reads the sort and filter preferences and rebuilds the
                    // list.
                    updateUIForAppData();
                }
            };
        }
        if (mBRUpdateAppData == null) {
            mBRUpdateAppData = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ends a swipe refresh begun in onRefresh once the app-data service reports
                    // back.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    updateUIForAppData();
                }
            };
        }
        if (mBRUpdateUserData == null && App.getInstanceApp().isStateUserAuth()) {
            mBRUpdateUserData = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ends a swipe refresh once the user-data service reports back; no list
                    // rebuild follows here.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    updateUIForUserData();
                }
            };
        }
        getActivity().registerReceiver(mBRUpdateAppData,
                new IntentFilter(ServiceLoadAppData.BROADCAST_ACTION));

        getActivity().registerReceiver(mBRNewSettingList,
                new IntentFilter(SettingList.BROADCAST_ACTION_SETTING_LIST));

        // Uses the same auth check as the creation of mBRUpdateUserData, so a receiver is only
        // registered if it was created.
        if (App.getInstanceApp().isStateUserAuth()) {
            getActivity().registerReceiver(mBRUpdateUserData,
                    new IntentFilter(ServiceLoadUserData.BROADCAST_ACTION));

            getActivity().registerReceiver(mBRChangeFavorite,
                    new IntentFilter(MainActivity.BROADCAST_ACTION_CHANGE_LIKE));
        }
    }

    private void updateUIForAppData() {
        // A missing key defaults to 0, which gives the unsorted, unfiltered list.
        mTypeSortId = PreferencesUtil.getSettingListProgramPref(App.getInstanceApp())
                .getInt("sp_settings_l_prog_sort", 0);
        mTypeFilterId = PreferencesUtil.getSettingListProgramPref(App.getInstanceApp())
                .getInt("sp_settings_l_prog_filter", 0);
        initListProgram();
    }

    @Override
    public void onLikeClick(Program program, View view) {
        // Offline shows a toast, and a signed-out user is sent to the login screen. Otherwise the
        // program's id is toggled in the favorite list. For example, with favorites [5, 9],
        // clicking program 9 finds position 1 and leaves [5], while clicking program 3 appends it
        // to give [5, 3].
        if (BaseFunction.isOnline(getActivity())) {
            if (App.getInstanceApp().isStateUserAuth()) {
                Map<String, String> queryParams = new LinkedHashMap<>();
                // Получим данные пользователя
                UserData userData = App.getInstanceApp().getUserData();
                int userId = userData.getUserInfo().getUserId(),
                        userChecknum = userData.getUserInfo().getUserChecknum();
                // The user id and checknum go to the server as query parameters with the favorite
                // list.
                queryParams.put(JSON_OBJ_USER_ID, String.valueOf(userId));
                queryParams.put(JSON_OBJ_CHECKNUM, String.valueOf(userChecknum));
                List<Integer> listFavorite = userData.getListFavorite();
                int posInList = getPositionProgramIdInList(listFavorite, program.getProgramId());
                if (listFavorite.size() > 0 && posInList != -1) {
                    listFavorite.remove(posInList);
                    // The icon changes at once, before the server answers.
                    if (view != null && view instanceof ImageView) {
                        ((ImageView) view).setImageResource(R.drawable.like_false);
                    }
                } else {
                    listFavorite.add(program.getProgramId());
                    if (view != null && view instanceof ImageView) {
                        ((ImageView) view).setImageResource(R.drawable.like_true);
                    }
                }
                userData.setListFavorite(listFavorite);
                // The whole favorite list is sent, not just the toggled id. A failed request
                // leaves the local change in place.
                setFavoriteProgramAsync(queryParams, listFavorite);
            } else {
                startActivity(new Intent(getActivity(), EnterInAccountActivity.class));
            }
        } else {
            Toast.makeText(getActivity(), "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear search that returns the first index or -1. inList.get(i) is unboxed before ==, so ids
     * are compared by value, not by Integer identity.
     */
    private int getPositionProgramIdInList(List<Integer> inList, int findId) {
        for (int i = 0; i < inList.size(); i++) {
            if (inList.get(i) == findId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(Program data) {
        if (data != null) {
            Intent intent = new Intent(getContext(), ProgramDescriptionActivity.class);
            // Only the program id is passed; the description screen receives nothing else about
            // the program.
            intent.putExtra(INTENT_PR_ID, data.getProgramId());
            startActivity(intent);
        }
    }


    public void setFavoriteProgramAsync(Map<String, String> queryParams, List<Integer> listFavorite) {
        if (queryParams != null) {
            // A null queryParams sends nothing. onResponse does not check the status, so any HTTP
            // reply triggers the favorite-change broadcast, which also reaches this fragment's own
            // receiver.
            App.getEvdenixRuApi().setChangeFavorites(queryParams, listFavorite).enqueue(new Callback<ResultSetFavorApi>() {
                @Override
                public void onResponse(Call<ResultSetFavorApi> call, Response<ResultSetFavorApi> response) {
                    // The fragment may be detached by the time the reply arrives, so the broadcast
                    // is skipped without an activity.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION_CHANGE_LIKE));
                    }
                }

                @Override
                public void onFailure(Call<ResultSetFavorApi> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Only LOADER_ID_SORT_LIST yields a loader; any other id returns null.
        switch (id) {
            case LOADER_ID_SORT_LIST:
                return new SortListProgramLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The loader's data is unwrapped from AsyncResult. A null result or null data leaves the
        // progress bar showing.
        if (loader.getId() == LOADER_ID_SORT_LIST && data != null) {
            AsyncResult result = (AsyncResult) data;
            if (result.getData() != null) {
                handleData((List<Program>) result.getData());
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // The spinner is stopped by the load receivers when the services broadcast. User data
            // is only reloaded for an authenticated user.
            if (BaseFunction.isOnline(App.getInstanceApp())) {
                getActivity().startService(new Intent(getActivity(), ServiceLoadAppData.class));
                if (App.getInstanceApp().isStateUserAuth()) {
                    getActivity().startService(new Intent(getActivity(), ServiceLoadUserData.class));
                }
            } else if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Отсутствует подключение к интернету.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke re-filters through the adapter. Before the first non-empty result there
        // is no adapter, and false is returned.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        if (getActivity() != null && getHost() != null) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setQueryHint(getResources().getString(R.string.search));
            // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(this);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void changeItemCount(int p) {
        if (getActivity() != null && getActivity() instanceof MainActivity
                && getUserVisibleHint()) {
            ((MainActivity) getActivity()).updateCountItemList(p);
            if (p == 0) {
                mTVInfo.setVisibility(View.VISIBLE);
            } else {
                mTVInfo.setVisibility(View.GONE);
            }
        }
    }

}
