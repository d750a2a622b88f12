/*
 * Shows the accrual terms of one program, looked up by the "PR_ID" int extra: its hold and
 * approval descriptions and its general special conditions. onCreate sets up the toolbar, reaches
 * the toolbar's navigation button by reflection so that tapping it acts like Back, then fills the
 * three text views from the program's attribute lists. When the general conditions produce no
 * text, the image beside them is hidden.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.AppData;
import ru.evdenix.skidkaru.model.Program;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.Utils;

public class TermOfChargeActivity extends BaseActivity {
    TextView textViewHoldDescr;
    TextView textViewAppruveDescr;
    TextView textViewSpecCond;
    ImageView imageViewSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_charge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Throws if no support action bar exists, so the layout must contain the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton navButtonView = null;

        // The toolbar keeps its navigation button in a private field
        try {
            // The lookup depends on the toolbar's private member name; if it is not found, the
            // exception is only printed and only Back leaves the screen.
            Field f = toolbar.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButtonView = (ImageButton) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (navButtonView != null) {
            navButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the superclass onBackPressed, so the navigation button leaves the
                    // screen the way Back does.
                    TermOfChargeActivity.super.onBackPressed();
                }
            });
        }

        setTitle(getResources().getString(R.string.terms_accrual));
        AppData data = App.getInstanceApp().getAppData();
        textViewHoldDescr = (TextView) findViewById(R.id.textViewHoldDescr);
        textViewAppruveDescr = (TextView) findViewById(R.id.textViewAppruveDescr);
        textViewSpecCond = (TextView) findViewById(R.id.tvTextGeneralAttr);
        imageViewSpec = (ImageView) findViewById(R.id.imageViewSpec);
        String spec = "";
        Program prog;
        // Defaults to 0 when the extra is absent, and the lookup then runs with id 0.
        int PR_ID = getIntent().getIntExtra("PR_ID", 0);
        // The program comes from AppData's static lookup; the instance fetched above only decides
        // whether the lookup runs.
        if (data != null && (prog = AppData.getProgramById(PR_ID)) != null) {
            // Each attribute list is joined into one string by Utils.listAttrToString with
            // FLAG_TEXT.
            textViewHoldDescr.setText(Utils.listAttrToString(prog.getProgramAttribute().getAttrHoldDesc().getListAttr(), Utils.FLAG_TEXT));
            textViewAppruveDescr.setText(Utils.listAttrToString(prog.getProgramAttribute().getAttrAppruveDesc().getListAttr(), Utils.FLAG_TEXT));
            Program generalProg = AppData.getProgramById(PR_ID);
            if (generalProg != null) {
                spec = Utils.listAttrToString(generalProg.getProgramAttribute().getAttrGeneral().getListAttr(), Utils.FLAG_TEXT);
            }
        }
        // spec stays empty when the program is not found or its general list gives no text;
        // INVISIBLE still keeps the image's space in the layout.
        if(spec.isEmpty()){
            imageViewSpec.setVisibility(View.INVISIBLE);
        }
        textViewSpecCond.setText(spec);
    }
}
