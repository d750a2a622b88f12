/*
 * Shows one level of a tree of payment nodes passed in the launching intent, and lets the user
 * either drill down or fetch an operator's payment form. onCreate reads the PaySystems extra
 * "PAY_SYSTEM", lists each node's name and wires a click handler. A click either relaunches this
 * same activity with the chosen node as the next level, or, for a positive numeric target id,
 * reads the stored user id and check number and runs ParseGetPayOperator. That task posts to the
 * server, parses the reply with Gson into a PaySystem and hands it, with the target id, to
 * PaySystemFieldActivity. The open_page flag, shared by the click handler and the task, stops a
 * second request from starting until the first has finished.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.PaySystem;
import ru.evdenix.skidkaru.model.refactoring.PaySystems;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.BaseFunction;

public class PaySystemListActivity extends BaseActivity  {
    /**
     * Extra keys under which onPostExecute passes the operator id and the parsed PaySystem to
     * PaySystemFieldActivity.
     */
    public static final String INTENT_TARGET_ID = "TARGET_ID";
    public static final String INTENT_OBJ_PAY_SYS = "OBJ_PAY_SYS";
    /**
     * File names given to BaseFunction.openFileInt to read the stored user id and check number
     * before a request.
     */
    private static final String FILEUSERID = "userid.txt";
    private static final String FILECHECKNUM = "checknum.txt";
    String userId, checknum, label;
    int target_id = 0;
    /**
     * 1 means no operator request is running. The click handler sets it to 0 when it starts a
     * task, and onPostExecute sets it back to 1.
     */
    int open_page = 1;
    String appVersion = "";
    ListView listViewPay;
    TextView textViewTitle;
    private ProgressBar mProgressBar;
    private ArrayAdapter<String> mAdapter;
    /**
     * Built index-aligned with paySystems.nodes, so a clicked list position addresses the same
     * node.
     */
    String[] listNamesArray = null;
    PaySystems paySystems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        label = "";
        setContentView(R.layout.activity_pay_system);

        listViewPay = (ListView) findViewById(R.id.listViewPay);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mProgressBar = (ProgressBar) findViewById(R.id.pbPaySystem);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation button is read by reflection from its declared field
        // "mNavButtonView", so that its click can call the superclass onBackPressed directly.
        ImageButton mBackImgButton = null;
        Field f1 = null;
        try {
            f1 = toolbar.getClass().getDeclaredField("mNavButtonView");
            f1.setAccessible(true);
            mBackImgButton = (ImageButton) f1.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mBackImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySystemListActivity.super.onBackPressed();
            }
        });

        listViewPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A node whose target_id text contains "null" is treated as a branch: another
                // instance of this screen opens with that node as its level, the node's label as
                // title, and INDEX 0.
                if(paySystems.nodes.get(position).target_id.contains("null")){
                    startActivity(new Intent(PaySystemListActivity.this, PaySystemListActivity.class)
                            .putExtra("PAY_SYSTEM", paySystems.nodes.get(position))
                            .putExtra("LABEL", paySystems.nodes.get(position).label)
                            .putExtra("INDEX",0));
                } else {
                    // Here target_id must be a decimal integer string, because Integer.parseInt
                    // throws NumberFormatException for anything else.
                    target_id = Integer.parseInt(paySystems.nodes.get(position).target_id);
                    if (target_id > 0){
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            appVersion = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Kept in fields because the background task builds the request body from
                        // them. For example, stored values 15 and 3 become the check value "15C3".
                        userId = String.valueOf(BaseFunction.openFileInt(FILEUSERID, PaySystemListActivity.this));
                        checknum = String.valueOf(BaseFunction.openFileInt(FILECHECKNUM, PaySystemListActivity.this));
                        if (BaseFunction.isOnline(PaySystemListActivity.this)) {
                            // Ignores further taps while a request is already running.
                            if (open_page == 1) {
                                open_page=0;
                                showProgressBar(true);
                                new ParseGetPayOperator().execute();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_inet),  Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A target id of zero or below is handled like a branch node and opens the
                        // next level.
                        startActivity(new Intent(PaySystemListActivity.this, PaySystemListActivity.class)
                                .putExtra("PAY_SYSTEM", paySystems.nodes.get(position))
                                .putExtra("LABEL", paySystems.nodes.get(position).label)
                                .putExtra("INDEX", 0));
                    }
                }
            }
        });

        // Without the extra, an empty PaySystems with an empty node list is used, so the screen
        // shows an empty list.
        paySystems = getIntent().getParcelableExtra("PAY_SYSTEM");
        if (paySystems == null) {
            paySystems = new PaySystems(0, "", "", "", "", new ArrayList<>());
        }
        if (paySystems.nodes == null) {
            paySystems.nodes = new ArrayList<>();
        }
        label = getIntent().getStringExtra("LABEL");
        listNamesArray = new String[paySystems.nodes.size()];
        for (int i = 0; i < paySystems.nodes.size(); i++) {
            listNamesArray[i] = paySystems.nodes.get(i).name;
        }
        // The title comes from the "LABEL" extra and is null when the caller did not supply one.
        setTitle(label);
        if (paySystems.title != null) {
            textViewTitle.setText(paySystems.title);
        } else {
            textViewTitle.setText("");
        }


        mAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, listNamesArray);
        listViewPay.setAdapter(mAdapter);
    }

    /**
     * While loading, the list is made INVISIBLE so it keeps its layout space. The progress bar is
     * made GONE afterwards.
     */
    private void showProgressBar(boolean open) {
        if (open) {
            mProgressBar.setVisibility(View.VISIBLE);
            listViewPay.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            listViewPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the operator request off the main thread. It reads the target_id, userId, checknum and
     * appVersion fields that the click handler set before execute().
     */
    private class ParseGetPayOperator extends AsyncTask<Void, Void, PaySystem> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected PaySystem doInBackground(Void... params){
            PaySystem res = null;
            try {
                // The server base address comes from the string resource R.string.mode.
                URL url = new URL(getResources().getString(R.string.mode) + "/user/pay_request.php?");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // Form body example: user 15, check 3, target 42 and version 2.1 give
                // "json=1&check=15C3&requestType=operator&operator=42&device=android&appVersion=2.1".
                String urlParameters = "json=1&check=" + userId + "C" + checknum + "&requestType=operator&operator=" + target_id + "&device=android&appVersion=" + appVersion;
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops the line breaks, so the response is joined into one string before
                // Gson parses it.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();

                reader.close();

                Gson gson = new Gson();
                res = gson.fromJson(resultJson, PaySystem.class);

            } catch (Exception e) {
                // Any failure, whether network, HTTP or parsing, leaves res null, and
                // onPostExecute forwards that value unchanged.
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(PaySystem paySystem) {
            super.onPostExecute(paySystem);
            // Opens the form screen with the result, then re-enables requests and shows the list
            // again.
            startActivity(new Intent(PaySystemListActivity.this, PaySystemFieldActivity.class)
                    .putExtra(INTENT_OBJ_PAY_SYS, paySystem)
                    .putExtra(INTENT_TARGET_ID, target_id));
            open_page = 1;
            showProgressBar(false);
        }
    }
}
