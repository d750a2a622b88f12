/*
 * Checks whether a link shared into the app earns cashback and shows the verdict in a dialog,
 * which is the only UI this activity has. onCreate builds and shows the dialog with its spinner,
 * then sends the intent's EXTRA_TEXT to the cashback API. The callback replaces the spinner with
 * an icon and a message chosen from the response flags. Closing the dialog finishes the activity.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.CheckCashbackResponse;

public class CheckCashbackFromAliActivity extends AppCompatActivity {

    /**
     * Views from the dialog layout, bound in createDialog; the activity never calls
     * setContentView.
     */
    ProgressBar progressBar;
    ImageView ivStatus;
    LinearLayout llText;
    TextView tvMessage;
    TextView tvPercentage;

    AlertDialog alertDialog;
    AlertDialog.Builder dialogBuilder;
    /**
     * Kept so that onDestroy can cancel the request if the screen goes away before the answer
     * arrives.
     */
    Call<CheckCashbackResponse> checkCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because checkAliCashBack uses alertDialog and the result methods write
        // into these views.
        createDialog();
        checkLinkFromIntent(getIntent());
    }

    /**
     * Only an intent that carries an action is checked; without one the screen closes before any
     * request. A missing EXTRA_TEXT is still passed to the API, as null.
     */
    private void checkLinkFromIntent(Intent intent) {
        if (intent != null && intent.getAction() != null)
            checkAliCashBack(intent.getStringExtra(Intent.EXTRA_TEXT));
        else
            finish();
    }

    private void checkAliCashBack(String itemUrl) {
        checkCall = App.getEvdenixRuApi().checkCashback(itemUrl);
        checkCall.enqueue(new Callback<CheckCashbackResponse>() {

            @Override
            public void onResponse(Call<CheckCashbackResponse> call, Response<CheckCashbackResponse> response) {
                // An empty body is handled like a network failure and shows the not-available
                // message.
                if (response.body() != null) {
                    stopLoader();
                   CheckCashbackResponse result = response.body();
                   // Verdicts are checked in order. An affiliate item wins; otherwise an invalid
                   // link, then a successful check of a non-affiliate item (red icon). Anything
                   // else falls back to the not-available message.
                   if (result.getIsAffiliateItem()) {
                       showAffiliateItemDialog(result.getCommissionRate());
                       return;
                   } else {
                       if (!result.getIsValidUrl())
                           showInvalidUrlDialog();
                       else if (result.getIsSuccess() && !result.getIsAffiliateItem())
                           showNoCashbackDialog();
                       else
                           showNotAvailableDialog();
                   }
                } else {
                    stopLoader();
                    showNotAvailableDialog();
                }
            }

            @Override
            public void onFailure(Call<CheckCashbackResponse> call, Throwable t) {
                stopLoader();
                showNotAvailableDialog();
            }
        });
        // Set only on the request path, so closing the result dialog ends the activity.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The check and the dialog end with the screen; the listener is dropped first, so the
        // dismiss does not finish a screen that is only being recreated.
        if (checkCall != null)
            checkCall.cancel();
        alertDialog.setOnDismissListener(null);
        alertDialog.dismiss();
        super.onDestroy();
    }

    /**
     * tvPercentage is not shown here, so it stays hidden for every verdict except the affiliate
     * one.
     */
    private void stopLoader(){
       progressBar.setVisibility(View.GONE);
       ivStatus.setVisibility(View.VISIBLE);
       llText.setVisibility(View.VISIBLE);
       tvMessage.setVisibility(View.VISIBLE);
    }


    /**
     * The rate is shown as sent, with a percent sign added: "7.5" becomes "7.5%", next to the
     * green check icon.
     */
    private void showAffiliateItemDialog(String commissionRate) {
        tvMessage.setText("Проверено.\nКэшбэк");
        tvPercentage.setVisibility(View.VISIBLE);
        tvPercentage.setText(commissionRate+"%");
        ivStatus.setImageResource(R.drawable.ic_ok_green);
    }

    private void showInvalidUrlDialog() {
        tvMessage.setText("Проверить можно\nтолько товар с \nAliExpress");
        ivStatus.setImageResource(R.drawable.ic_nope_gray);
    }

    private void showNoCashbackDialog() {
        tvMessage.setText("Проверено.\nЗа этот товар Aliexpress\nкэшбек не начисляется");
        ivStatus.setImageResource(R.drawable.ic_nope_red);
    }

    private void showNotAvailableDialog() {
        tvMessage.setText("На данный момент\nинформация не доступна,\nпопробуйте позже");
        ivStatus.setImageResource(R.drawable.ic_nope_gray);
    }

    /**
     * The dialog is shown at once, so the spinner is visible while the request runs.
     */
    private void createDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_check_cashback_from_ali, null);
        dialogBuilder.setView(dialogView);
        tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        tvPercentage = (TextView) dialogView.findViewById(R.id.tvPercentage);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pbCheckAliCashback);
        ivStatus = (ImageView) dialogView.findViewById(R.id.ivStatus);
        llText = (LinearLayout) dialogView.findViewById(R.id.llText);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
