/*
 * Fills two sets of views, the drawer header and the page body, from the user data held in App,
 * once in onCreate and again each time ServiceLoadUserData broadcasts. Changing the avatar takes
 * three steps: the button opens the Matisse picker, onActivityResult passes the first picked URI
 * to changeAvatar, and changeAvatar uploads the image bytes with the user id and checknum. The
 * button stays disabled from the upload until either a failure or the broadcast from the user data
 * reload. Drawer items go through open, which starts the chosen screen and finishes this one.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.common.io.ByteStreams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.controller.ContentController;
import ru.evdenix.skidkaru.controller.service.ServiceLoadUserData;
import ru.evdenix.skidkaru.model.UserData;
import ru.evdenix.skidkaru.model.api.ResultChangeAvatar;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;

/**
 * The signed-in user's personal data: nickname, e-mail, phone and avatar, with the account drawer.
 * A new avatar is picked with Matisse and sent with changeAvatar; the user data is then reloaded,
 * and its broadcast shows the new avatar here and in the drawer header.
 */
public class PersonalDataMainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Links the picker launched from the button to the branch in onActivityResult; both sides must
     * use this same constant.
     */
    private static final int REQUEST_CODE_PICK_AVATAR = 21;

    private DrawerLayout drawer;
    /**
     * Header views, found through the inflated header view because they are not part of the
     * activity layout.
     */
    private CircleImageView imageViewAvatar;
    private TextView textViewNickUser;
    private TextView textViewEmailUser;
    /**
     * Body views; btnPersonalChangeAvatar also marks an upload in progress by being disabled.
     */
    private CircleImageView ivPersonalAvatar;
    private TextView tvPersonalNickname;
    private TextView tvPersonalEmail;
    private TextView tvPersonalPhone;
    private Button btnPersonalChangeAvatar;

    /**
     * Any broadcast from ServiceLoadUserData re-enables the button and refreshes every field,
     * including one from a reload this screen did not start.
     */
    private final BroadcastReceiver mBRUpdateUserData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnPersonalChangeAvatar.setEnabled(true);
            updateFields();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; syncState then makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Inflated with no parent and added as an extra header, so its views are reached through
        // viewHeader, not through findViewById on the activity.
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.nav_header_shop_main, null);
        navigationView.addHeaderView(viewHeader);
        navigationView.setNavigationItemSelectedListener(this);

        imageViewAvatar = (CircleImageView) viewHeader.findViewById(R.id.imageViewAvatar);
        textViewNickUser = (TextView) viewHeader.findViewById(R.id.textViewNickUser);
        textViewEmailUser = (TextView) viewHeader.findViewById(R.id.textViewEmailUser);

        ((ImageView) viewHeader.findViewById(R.id.imageViewShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                try {
                    // The chooser lets the user pick the sharing app; if no app can take the
                    // intent, the exception ends in a toast.
                    startActivity(Intent.createChooser(intent, getString(R.string.recommend_app_through)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((Button) viewHeader.findViewById(R.id.textViewExit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs the user out first, so MainActivity shows the guest drawer when it comes
                // up.
                ContentController.getInstance().loginOutUser();
                Intent intent = new Intent(PersonalDataMainActivity.this, MainActivity.class);
                // CLEAR_TOP closes the screens above an existing MainActivity, and finish also
                // removes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        ivPersonalAvatar = (CircleImageView) findViewById(R.id.ivPersonalAvatar);
        tvPersonalNickname = (TextView) findViewById(R.id.tvPersonalNickname);
        tvPersonalEmail = (TextView) findViewById(R.id.tvPersonalEmail);
        tvPersonalPhone = (TextView) findViewById(R.id.tvPersonalPhone);
        btnPersonalChangeAvatar = (Button) findViewById(R.id.btnPersonalChangeAvatar);
        btnPersonalChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows only JPEG or PNG and one image, with thumbnails drawn by Picasso; the
                // choice comes back to onActivityResult.
                Matisse.from(PersonalDataMainActivity.this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .maxSelectable(1)
                        .imageEngine(new PicassoEngine())
                        .forResult(REQUEST_CODE_PICK_AVATAR);
            }
        });

        // Paired with the unregister in onDestroy; the first updateFields call shows whatever user
        // data is already in memory.
        registerReceiver(mBRUpdateUserData, new IntentFilter(ServiceLoadUserData.BROADCAST_ACTION));
        updateFields();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not keep the destroyed activity
        // alive.
        unregisterReceiver(mBRUpdateUserData);
        super.onDestroy();
    }

    /**
     * Missing user data leaves the fields empty; BaseActivity handles missing app data.
     */
    private void updateFields() {
        // Read anew on each call, so a refresh shows the latest user data that was loaded.
        UserData userData = App.getInstanceApp().getUserData();
        if (userData == null || userData.getUserInfo() == null) return;
        // Greeting is hello + ", " + nickname + "!"; with the nickname Anna the header reads
        // "<hello>, Anna!".
        textViewNickUser.setText(getResources().getString(R.string.hello) + ", " + userData.getUserInfo().getNickname() + "!");
        textViewEmailUser.setText(userData.getUserInfo().getEmail());
        tvPersonalNickname.setText(userData.getUserInfo().getNickname());
        tvPersonalEmail.setText(userData.getUserInfo().getEmail());
        // A stored phone 79161234567 is shown as +79161234567; a null or empty phone shows the
        // fixed placeholder text.
        tvPersonalPhone.setText(userData.getPhone() == null || userData.getPhone().isEmpty() ? "не указан" : "+" + userData.getPhone());
        // Without an avatar path, both image views keep whatever they already show.
        if (userData.getAvatarPath() != null) {
            loadAvatar(userData.getAvatarPath(), imageViewAvatar);
            loadAvatar(userData.getAvatarPath(), ivPersonalAvatar);
        }
    }

    private void loadAvatar(String path, ImageView imageView) {
        // Both caches are skipped, so an avatar replaced on the server under the same path is
        // fetched again rather than shown stale.
        Picasso.with(this)
                .load(Uri.parse(path))
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.icon_logo_empty)
                .noFade()
                .into(imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code does nothing.
        if (requestCode == REQUEST_CODE_PICK_AVATAR && resultCode == RESULT_OK) {
            List<Uri> listUri = Matisse.obtainResult(data);
            // maxSelectable(1) allows at most one URI, so the first is the pick; an empty list
            // does nothing.
            if (!listUri.isEmpty()) changeAvatar(listUri.get(0));
        }
    }

    private void changeAvatar(Uri uri) {
        // Without network, shows a toast and returns before the file is read, with the button
        // still enabled.
        if (!BaseFunction.isOnline(this)) {
            Toast.makeText(getApplicationContext(), R.string.no_inet, Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] image;
        // The stream is closed even on error; a read failure, or a stream that could not be
        // opened, ends in a toast and no upload.
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            // The whole image is held in memory for the multipart body.
            image = ByteStreams.toByteArray(stream);
        } catch (IOException | NullPointerException e) {
            Toast.makeText(getApplicationContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, RequestBody> map = new HashMap<>();
        // user_id and checknum go as plain-text parts next to the image; the server matches the
        // upload to the user by them.
        map.put("user_id", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(App.getInstanceApp().getUserData().getUserInfo().getUserId())));
        map.put("checknum", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(App.getInstanceApp().getUserData().getUserInfo().getUserChecknum())));
        List<MultipartBody.Part> listImg = new ArrayList<>();
        listImg.add(MultipartBody.Part.createFormData("avatar", "avatar", RequestBody.create(MediaType.parse("image/*"), image)));

        // Disabled before the call is queued, so a second tap cannot start a parallel upload.
        btnPersonalChangeAvatar.setEnabled(false);
        // App's Retrofit client posts callbacks to the main thread, so these callbacks may touch
        // views directly.
        App.getEvdenixRuApi().changeAvatar(map, listImg).enqueue(new Callback<ResultChangeAvatar>() {
            @Override
            public void onResponse(Call<ResultChangeAvatar> call, Response<ResultChangeAvatar> response) {
                // Success needs a body with result 1; the button stays disabled until the reload's
                // broadcast re-enables it.
                if (response.body() != null && response.body().getResult() == 1) {
                    // The new avatar path comes with the reloaded user data.
                    startService(new Intent(PersonalDataMainActivity.this, ServiceLoadUserData.class));
                } else {
                    btnPersonalChangeAvatar.setEnabled(true);
                    // Shows the server's message when it is non-empty; an HTTP error without a
                    // body, or an empty message, shows the generic error.
                    String error = response.body() != null ? response.body().getErrorMessage() : null;
                    Toast.makeText(getApplicationContext(), error != null && !error.isEmpty() ? error : getString(R.string.an_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultChangeAvatar> call, Throwable t) {
                // Network or parsing failure: the user can try again at once.
                btnPersonalChangeAvatar.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_shops) {
            open(MainActivity.class, null);
        } else if (id == R.id.nav_my_account) {
            open(MyAccountMainActivity.class, null);
        } else if (id == R.id.nav__hystory) {
            open(HistoryMainActivity.class, null);
        } else if (id == R.id.nav_not_accrued_cashback) {
            open(SupportActivity.class, null);
        } else if (id == R.id.nav_about_company) {
            // Help pages get a path that open appends to the R.string.mode base, for example base
            // + "/about/".
            open(HelpWebActivity.class, "/about/");
        } else if (id == R.id.nav_how_to_buy_on_ali) {
            open(HelpWebActivity.class, "/mobile_info/?android");
        } else if (id == R.id.nav_questions) {
            open(HelpWebActivity.class, "/help/");
        } else if (id == R.id.nav_start_page) {
            open(WelcomeActivity.class, null);
        }
        // The drawer is closed for every item, including unmatched ones and a help page refused
        // while offline.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens another drawer screen and closes this one; a help page needs the network and gets the
     * page path after R.string.mode.
     */
    private void open(Class<?> screen, String helpPath) {
        Intent intent = new Intent(this, screen);
        // CLEAR_TOP brings an existing instance of the target to the front instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (helpPath != null) {
            // Only help pages need the network; when offline, the method returns before finish, so
            // this screen stays.
            if (!BaseFunction.isOnline(this)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
                return;
            }
            // HelpWebActivity reads the full page address from the "URL" extra.
            intent.putExtra("URL", getResources().getString(R.string.mode) + helpPath);
        }
        startActivity(intent);
        // Finishing here keeps drawer screens from piling up on the back stack.
        finish();
    }
}
