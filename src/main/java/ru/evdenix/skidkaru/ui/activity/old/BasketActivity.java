/*
 * Loads and shows the basket for one order and partner for the signed-in user. onCreate takes the
 * order and partner ids from the launching intent and, when isUserAuth holds, the user id and
 * checknum from the app's user data. If all four are present it sends an asynchronous getBasket
 * request, adding the platform name and the OS API level. The response goes to handleData or
 * handleFailure; both hide the progress bar, and the info text appears when there is an error or
 * nothing to show. The toolbar's home button closes the screen.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.Basket;
import ru.evdenix.skidkaru.model.api.ResultGetBasket;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.view.adapter.ListBasketAdapter;

public class BasketActivity extends BaseActivity implements ListBasketAdapter.OnItemClickListener {

    public static final String TITLE_TOOLBAR = "Корзина";

    public static final String PLATFORM_ANDROID = "android";
    /**
     * Keys of the intent extras that callers must set to say which order and partner to load.
     */
    public static final String INTENT_ORDER_ID = "INTENT_ORDER_ID";
    public static final String INTENT_PARTNER_ID = "INTENT_PARTNER_ID";


    // params
    public static final String HTTP_PARAM_ORDER_ID = "order_id";
    /**
     * Keys of the query map built in onCreate for the getBasket call.
     */
    public static final String HTTP_PARAM_PARTNER_ID = "partner_id";
    public static final String HTTP_PARAM_USER_ID = "user_id";
    public static final String HTTP_PARAM_CHECKNUM = "checknum";
    public static final String HTTP_PARAM_PLATFORM = "platform";
    public static final String HTTP_PARAM_OS_VERSION = "os_version";


    // properties
    private Toolbar mToolbar;
    @SuppressWarnings("FieldCanBeLocal")
    private ActionBar mActionBar = null;


    private String mOrderId;
    private String mPartnerId;
    /**
     * These stay 0 when the user is not authenticated, and the request check treats 0 as missing.
     */
    private long mUserId;
    private long mUserChecknum;

    // UI references
    private RecyclerView mRecyclerView;

    private TextView mTVInfo;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_basket);

        mToolbar = findViewById(R.id.toolbar);

        mRecyclerView = findViewById(R.id.rvBasket);
        mTVInfo = findViewById(R.id.tvBasketInfo);

        mProgressBar = findViewById(R.id.pbBasket);

        // The progress bar is shown before any branch is chosen, and every path then reaches
        // hideProgressBar through handleData or handleFailure.
        showProgressBar();

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            //          показываем кнопку назад
            mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setTitle(TITLE_TOOLBAR);
            }
        }


        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // reading parameters
        Intent launchingIntent = getIntent();
        if (launchingIntent != null) {

            mOrderId = launchingIntent.getStringExtra(INTENT_ORDER_ID);
            mPartnerId = launchingIntent.getStringExtra(INTENT_PARTNER_ID);

        }

        if (isUserAuth()) {
            // isUserAuth has just checked that the user data and user info are non-null, so this
            // chain can be read here.
            mUserId = App.getInstanceApp().getUserData().getUserInfo().getUserId();
            mUserChecknum = App.getInstanceApp().getUserData().getUserInfo().getUserChecknum();
        }

        // The request is sent only when both ids are non-empty and the user id and checknum are
        // non-zero. Otherwise no request is made, and the failure text is shown.
        if (mOrderId != null && !mOrderId.isEmpty() && mPartnerId != null && !mPartnerId.isEmpty() && mUserId != 0 && mUserChecknum != 0) {
            // The info text is hidden while the request runs; the callbacks show it again if
            // needed.
            mTVInfo.setVisibility(View.GONE);

            Map<String, String> httpParams = new HashMap<>();
            httpParams.put(HTTP_PARAM_ORDER_ID, mOrderId);
            httpParams.put(HTTP_PARAM_PARTNER_ID, mPartnerId);
            httpParams.put(HTTP_PARAM_USER_ID, String.valueOf(mUserId));
            httpParams.put(HTTP_PARAM_CHECKNUM, String.valueOf(mUserChecknum));
            httpParams.put(HTTP_PARAM_PLATFORM, PLATFORM_ANDROID);
            // The API level is sent as a decimal string, for example "29" on a device at level 29.
            httpParams.put(HTTP_PARAM_OS_VERSION, String.valueOf(android.os.Build.VERSION.SDK_INT));

            // enqueue returns at once, and on Android Retrofit delivers the callbacks on the main
            // thread, so they can update views directly.
            App.getEvdenixRuApi().getBasket(httpParams).enqueue(new Callback<ResultGetBasket>() {
                @Override
                public void onResponse(Call<ResultGetBasket> call, Response<ResultGetBasket> response) {
                    // Only a body whose result code is 1 counts as success; a missing body or any
                    // other code goes to handleFailure.
                    if (response != null && response.body() != null && response.body().getResult() == 1) {
                        handleData(response.body().getListBasket());
                    } else {
                        handleFailure(new Exception("Failure response"));
                    }

                }

                @Override
                public void onFailure(Call<ResultGetBasket> call, Throwable t) {
                    handleFailure(t);
                }
            });
        } else {
            handleFailure(new Exception("No order or user"));
        }
    }


    private void handleData(List<Basket> lstBaskets) {
        hideProgressBar();

        // A null or empty list gets no adapter; the info text is shown instead, so the screen
        // never stays blank.
        if (lstBaskets != null && lstBaskets.size() > 0) {
            // specify an adapter
            ListBasketAdapter mAdapter = new ListBasketAdapter(BasketActivity.this, lstBaskets);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mTVInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The throwable is not inspected or logged; each failure only changes what the user sees.
     */
    private void handleFailure(Throwable t) {
        hideProgressBar();

        mTVInfo.setVisibility(View.VISIBLE);

    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Indeterminate mode is used because the request reports no progress.
        mProgressBar.setIndeterminate(true);
    }

    @Override
    public void onItemBasketClick(Basket item) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On API 21 and above, finishAfterTransition plays any shared-element exit
                // transition before closing; older versions just call finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                return true;

        }
        // Any menu item other than home is passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
