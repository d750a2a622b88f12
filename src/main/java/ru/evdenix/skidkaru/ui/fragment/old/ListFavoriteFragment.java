/*
 * Shows the signed-in user's favourite programs in a swipe-to-refresh list, or an HTML info
 * message when the user is signed out or has no favourites. initListFavoriteProgram is the single
 * entry point: it first resolves the cached favourite ids into programs through AppData, then
 * starts a server request whose answer stores the new ids and feeds handleData again. onResume,
 * tab visibility changes, refresh gestures and the broadcast receivers registered in onCreate all
 * lead back to it. Unliking an item rewrites the shared list and the user data, and sends the
 * remaining ids to the server; the server's answer broadcasts a change that makes this fragment
 * reload.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.controller.service.ServiceLoadAppData;
import ru.evdenix.skidkaru.controller.service.ServiceLoadUserData;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.model.api.ResultGetFavorApi;
import ru.evdenix.skidkaru.model.api.ResultSetFavorApi;
import ru.evdenix.skidkaru.ui.activity.old.MainActivity;
import ru.evdenix.skidkaru.ui.activity.old.ProgramDescriptionActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;
import ru.evdenix.skidkaru.view.adapter.ListFavoriteProgramAdapter;

/**
 * Acts as its own adapter click listener for likes and item taps, and as its own refresh listener,
 * so every user action is handled by a method of this class.
 */
public class ListFavoriteFragment extends BaseFragment implements
        ListFavoriteProgramAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys of the parameter map sent with both the get and the set favourites requests; user id
     * and checknum identify the user to the server.
     */
    public static final String JSON_OBJ_USER_ID = "user_id";
    public static final String JSON_OBJ_CHECKNUM = "checknum";
    public static final String JSON_OBJ_FAVORITES = "favorites[]";

    // идентификаторы загрузчиков
    private static final int LOADER_ID_LIST_FAVORITE_PROG_LOADER = 3;

    private RecyclerView mRecyclerView;
    private ListFavoriteProgramAdapter mAdapter;
    /**
     * Starts empty so that onLikeClick can scan it before any load has finished; each non-empty
     * handleData call replaces it.
     */
    private List<Program> mCurrentListFavorProgram = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private TextView mTVInfo;
    /**
     * Receivers are created once and kept in fields so that onDestroy unregisters the same
     * instances that were registered.
     */
    private BroadcastReceiver mBRUpdateAppData;
    private BroadcastReceiver mBRUpdateUserData;
    private BroadcastReceiver mBRChangeFavorite;

    public ListFavoriteFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is left empty; nothing in this fragment reads arguments.
     */
    public static ListFavoriteFragment newInstance() {
        ListFavoriteFragment fragment = new ListFavoriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Переопределенные методы фрагмента
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are set up only if the user is signed in and user data is loaded at creation;
        // a fragment created while signed out gets no broadcasts and is updated only through
        // onResume, setUserVisibleHint and pull-to-refresh.
        if (App.getInstanceApp().isStateUserAuth() && App.getInstanceApp().getUserData() != null) {
            initBroadcastReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_list_favorite, container, false);
        // инициализация RecycleView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvListFavorProg);
        // инициализация SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlListFavorProg);
        // Pull-to-refresh gestures are routed to onRefresh of this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // получаем вьюху для отображения прогресса загрузки
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pbListFavorProg);
        mTVInfo = (TextView) rootView.findViewById(R.id.tvListFavorProgInfo);

        // используем линейный layout manager
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getContext());
        // The vertical linear manager gives one program per row, top to bottom.
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment comes back to the foreground, but only for a signed-in
        // user with loaded data; the signed-out message comes from setUserVisibleHint instead.
        super.onResume();
        // проверяем текущее состояние пользователя и наличие у него списка избранных программ
        if (getActivity() != null) {
            if (App.getInstanceApp().isStateUserAuth() && App.getInstanceApp().getUserData() != null) {
                initListFavoriteProgram();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Android throws IllegalArgumentException for a receiver that was never registered, which
        // happens when onCreate skipped registration for a signed-out user; it is swallowed so
        // destruction goes on.
        try {
            // снятие регистрирации ресиверов обновления данных
            getContext().unregisterReceiver(mBRUpdateAppData);
            getContext().unregisterReceiver(mBRUpdateUserData);
            getContext().unregisterReceiver(mBRChangeFavorite);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called when the pager switches tabs; the rebuild runs whether or not the user is signed
        // in, so a signed-out user sees the prompt text.
        super.setUserVisibleHint(isVisibleToUser);
        // если пользователь не авторизовался, но хочет посмотреть данный фрагмент, то при переключении
        // на него вкладки надо обновить внешний вид фрагмента
        initListFavoriteProgram();
    }

    /*
     * Набор функций вспомогательных методов
     */
    private void initListFavoriteProgram() {
        // The activity check keeps views and resources from being used while the fragment is
        // detached. Three outcomes follow: the signed-out message, the signed-in empty message, or
        // the spinner followed by the list.
        if (getActivity() != null) {
            if (App.getInstanceApp().isStateUserAuth()) {
                // User data not loaded yet counts as no favourites until it arrives.
                if (App.getInstanceApp().getUserData() != null &&
                        App.getInstanceApp().getUserData().getListFavorite() != null &&
                        App.getInstanceApp().getUserData().getListFavorite().size() > 0) {
                    // устанавливаем видимость ProgressBar для отображения загрузки
                    mRecyclerView.setVisibility(View.GONE);
                    mProgressBar.setIndeterminate(true);
                    mProgressBar.setProgress(100);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                    // getListFavoriteProgram returns at once with programs from the cached ids,
                    // and may start a server request whose answer calls handleData a second time.
                    mCurrentListFavorProgram = getListFavoriteProgram();
                    handleData(mCurrentListFavorProgram);
                } else {
                    // у пользователя отсутствуют избранные программы
                    // выводим соответствюющее сообщение пользователю
                    initInfoFavoriteProgram(getString(R.string.favor_info_auth_user));
                }
            } else {
                // если пользователь не авторизовался
                // выводим соответствюющее сообщение пользователю
                initInfoFavoriteProgram(getString(R.string.favor_info_un_auth_user));
            }
        }
    }

    /**
     * Hides the list, spinner and swipe layout and shows the given text instead; any running
     * refresh animation is stopped so it does not keep spinning behind the message.
     */
    private void initInfoFavoriteProgram(String info) {
        // The host is cast to MainActivity, so this fragment must live in that activity; the tab
        // counter is reset to 0 only when this fragment is the visible tab.
        if (getActivity() != null && getUserVisibleHint()) ((MainActivity) getActivity()).updateCountItemList(0);
        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        // Html.fromHtml lets the string resources carry markup such as bold text or line breaks.
        Spanned text = Html.fromHtml(info);
        mTVInfo.setVisibility(View.VISIBLE);
        mTVInfo.setText(text);
    }

    /**
     * A null list changes nothing on screen, and a spinner already shown stays. An empty list
     * falls back to the signed-in info message. A non-empty list stops the refresh animation,
     * hides the spinner and message, and shows the rows.
     */
    private void handleData(List<Program> listProgram) {
        if (listProgram != null) {
            if (listProgram.size() > 0) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mProgressBar.setVisibility(View.GONE);
                mTVInfo.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // The adapter is created once and reused afterwards, also by a view created again
                // for this fragment; later loads only swap its list and redraw.
                mCurrentListFavorProgram = listProgram;

                // засовываем данные в адаптер
                if (mAdapter == null) {
                    mAdapter = new ListFavoriteProgramAdapter(this, mCurrentListFavorProgram);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    // A view created again gets a new RecyclerView without an adapter, so the kept
                    // adapter is attached to it before the list is swapped.
                    if (mRecyclerView.getAdapter() != mAdapter) mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setListProgram(mCurrentListFavorProgram);
                    mAdapter.notifyDataSetChanged();
                }
                // изменяем счетчик количества избранных программ
                if (getActivity() != null && getUserVisibleHint()) ((MainActivity) getActivity()).updateCountItemList(mCurrentListFavorProgram.size());
            } else {
                // список пуст, выводим информационное сообщение
                initInfoFavoriteProgram(getString(R.string.favor_info_auth_user));
                // выводим на закладке "Избранное" количество выбранных программ
                if (getActivity() != null && getUserVisibleHint()) ((MainActivity) getActivity()).updateCountItemList(0);
            }
        }
    }

    /*
     * Описание и инициализация BroadcastReceiver
     */
    private void initBroadcastReceiver() {
        // All three receivers end in initListFavoriteProgram; the null checks keep a second call
        // from replacing instances that are already registered.
        if (mBRChangeFavorite == null) {
            mBRChangeFavorite = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    initListFavoriteProgram();
                }
            };
        }
        if (mBRUpdateAppData == null) {
            mBRUpdateAppData = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateUIForAppData();
                }
            };
        }
        // The user data receiver is created only for a signed-in user, matching the condition
        // under which it is registered below.
        if (mBRUpdateUserData == null && App.getInstanceApp().isStateUserAuth()) {
            mBRUpdateUserData = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateUIForUserData();
                }
            };
        }
        // регистрирация ресиверов обновления данных
        getContext().registerReceiver(mBRUpdateAppData, new IntentFilter(ServiceLoadAppData.BROADCAST_ACTION));
        if (App.getInstanceApp().isStateUserAuth()) {
            getContext().registerReceiver(mBRUpdateUserData, new IntentFilter(ServiceLoadUserData.BROADCAST_ACTION));
            // The change-like action is also what setFavoriteProgramAsync sends after the server
            // answers, so an unlike made here triggers a reload of this same list.
            getContext().registerReceiver(mBRChangeFavorite, new IntentFilter(MainActivity.BROADCAST_ACTION_CHANGE_LIKE));
        }
    }

    /*
     * Функции, вызывающиеся BroadcastReceiver
     */
    private void updateUIForUserData() {
        initListFavoriteProgram();
    }

    private void updateUIForAppData() {
        initListFavoriteProgram();
    }

    /*
     * Работа со списком избранных программ
     */
    public List<Program> getListFavoriteProgram() {
        // Returns a new list on each call, empty when the user is signed out. Only ids that
        // AppData can resolve are kept: ids [5, 9] with no program for 9 give a one-element list.
        List<Program> mFavorListProg = new ArrayList<>();
        // если пользователь авторизовался
        if (App.getInstanceApp().isStateUserAuth()) {
            // если подключено к Интернет
            if (BaseFunction.isOnline(App.getInstanceApp())) {
                // запрашиваем данные с сервера
                getFavoriteProgramAsync();
                // формируем список программ
                for (Integer i : App.getInstanceApp().getUserData().getListFavorite()) {
                    Program p = AppData.getProgramById(i);
                    if (p != null) mFavorListProg.add(p);
                }
            } else {
                // отобразим имеющиеся данные
                if (App.getInstanceApp().getUserData().getListFavorite() != null &&
                        App.getInstanceApp().getUserData().getListFavorite().size() > 0) {
                    // формируем список программ
                    for (Integer i : App.getInstanceApp().getUserData().getListFavorite()) {
                        Program p = AppData.getProgramById(i);
                        if (p != null) mFavorListProg.add(p);
                    }
                }
                // в виде Toast или Snack возможно следует сообщить пользователю,
                // что неплохо бы достать телефон и включить Интернет
            }
        }
        return mFavorListProg;
    }

    /**
     * Sends the complete remaining id list rather than the removed id; null params skip the call.
     * Retrofit calls onResponse for any HTTP answer, so the change broadcast follows error
     * statuses too, but only while the fragment is still attached.
     */
    public void setFavoriteProgramAsync(Map<String, String> params, List<Integer> listId_array) {
        if (params != null) {
            Call<ResultSetFavorApi> call = App.getEvdenixRuApi().setChangeFavorites(params, listId_array);
            call.enqueue(new Callback<ResultSetFavorApi>() {
                @Override
                public void onResponse(Call<ResultSetFavorApi> call, Response<ResultSetFavorApi> response) {
                    // оповестим получателей о том, что изменился список избранных программ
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

    /**
     * Needs both a network connection and a signed-in user, whose user data supplies the id and
     * checknum. The answer is applied only when the body is present, user data still exists, the
     * result is "1" and the id list is non-null; any other answer leaves the shown list as it is.
     */
    public void getFavoriteProgramAsync() {
        List<Integer> listMyFavorite_array = new ArrayList<>();
        // если подключено к Интернет и авторизовались
        if (BaseFunction.isOnline(App.getInstanceApp()) && App.getInstanceApp().isStateUserAuth()) {
            // формируем параметры запроса
            Map<String, String> params = new HashMap<>();
            // формируем тело запроса
            String user_id = String.valueOf(App.getInstanceApp().getUserData().getUserInfo().getUserId());
            String user_chk = String.valueOf(App.getInstanceApp().getUserData().getUserInfo().getUserChecknum());
            params.put(JSON_OBJ_USER_ID, user_id);
            params.put(JSON_OBJ_CHECKNUM, user_chk);
            // создание запроса
            Call<ResultGetFavorApi> call = App.getEvdenixRuApi().getFavorites(params);
            // асинхронное выполнение полученного запроса
            call.enqueue(new Callback<ResultGetFavorApi>() {
                @Override
                public void onResponse(Call<ResultGetFavorApi> call, Response<ResultGetFavorApi> response) {
                    if (response != null) {
                        ResultGetFavorApi r = response.body();
                        if (r != null) {
                            // если в пользователе уже был список избранных программ, то перепишем его
                            if (App.getInstanceApp().getUserData() != null) {
                                if (r != null && r.getResult() != null && r.getResult().equals("1")) {
                                    if (r.getListFavorProgramId() != null) {
                                        App.getInstanceApp().getUserData().setListFavorite(r.getListFavorProgramId());
                                        // The list was built from the cached ids before this answer,
                                        // so it is built again from the ids just stored.
                                        if (getActivity() != null) {
                                            // The list is rebuilt through ContentController rather
                                            // than getListFavoriteProgram, which would start yet
                                            // another server request each time an answer arrives.
                                            handleData(ContentController.getInstance().getListFavoriteProgram());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultGetFavorApi> call, Throwable t) {
                    // A failed request only stops the refresh animation; the list built from
                    // cached ids stays on screen.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Removes the first row whose program id matches, then stores the remaining ids as the new
     * favourites both locally and on the server. Example: rows with ids [3, 7, 12], unliking 7
     * leaves [3, 12], which is saved and sent.
     */
    @Override
    public void onLikeClick(Program program, View button) {
        // удаляем выбранный элемент а также и из локального списка и адаптера
        Map<String, String> params = new HashMap<>();
        List<Integer> listId_array = new ArrayList<>();
        UserData mUserData = App.getInstanceApp().getUserData();

        int user_id = mUserData.getUserInfo().getUserId();
        int user_chk = mUserData.getUserInfo().getUserChecknum();

        params.put(JSON_OBJ_USER_ID, String.valueOf(user_id));
        params.put(JSON_OBJ_CHECKNUM, String.valueOf(user_chk));

        // -1 marks "not found"; the list then stays unchanged but its ids are still stored and
        // sent.
        int delPos = -1;
        for (int i = 0; i < mCurrentListFavorProgram.size(); i++) {
            if (mCurrentListFavorProgram.get(i) != null && mCurrentListFavorProgram.get(i).getProgramId() == program.getProgramId()) {
                delPos = i;
                break;
            }
        }
        if (delPos != -1) mCurrentListFavorProgram.remove(delPos);
        if (mAdapter != null) {
            mAdapter.setListProgram(mCurrentListFavorProgram);
            mAdapter.notifyDataSetChanged();
        }
        // формируем массив<целых> в соответствии со спецификацией API
        if (mCurrentListFavorProgram.size() > 0) {
            // избранное есть
            for (Program p : mCurrentListFavorProgram) {
                listId_array.add(p.getProgramId());
            }
        }
        // перепишем локальный список избранных программ
        mUserData.setListFavorite(listId_array);
        setFavoriteProgramAsync(params, listId_array);
        // When the last favourite is removed, the info message is shown right away without waiting
        // for the server's answer.
        if (listId_array.size() == 0)
            initInfoFavoriteProgram(getString(R.string.favor_info_auth_user));
    }

    /**
     * Opens the description screen for the tapped program; a null program is ignored.
     */
    @Override
    public void onItemClick(Program program) {
        // если нажали на элемент списка, то
        // переходим к более детальному описанию выбранной программы
        if (program != null) {
            // The program id travels under the "PR_ID" extra, the key ProgramDescriptionActivity
            // must read.
            Intent intent = new Intent(getContext(), ProgramDescriptionActivity.class);
            // передаем идентификатор программы
            intent.putExtra("PR_ID", program.getProgramId());
            // start the Intent
            startActivity(intent);
        }
    }

    /**
     * A refresh reloads from the cached ids and asks the server again; the animation stops in
     * handleData, initInfoFavoriteProgram or the request's onFailure.
     */
    @Override
    public void onRefresh() {
        // пробуем обновить список избранных программ
        // и выполним рефреш данных (чем не удачное средство для обновления фрагмента? )
        initListFavoriteProgram();
    }
}
