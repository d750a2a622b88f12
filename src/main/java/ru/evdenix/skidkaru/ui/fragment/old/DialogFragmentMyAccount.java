/*
 * Shows a fixed notice about cashback from foreign shops, which appears in foreign currency while
 * pending and is converted to rubles once paid. A single OK button closes the dialog. The text is
 * built from HTML in each onCreateView, and nothing is reported back to the host.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.evdenix.skidkaru.R;

public class DialogFragmentMyAccount extends DialogFragment implements View.OnClickListener {

    private MyDialogListener mListener;
    public interface MyDialogListener {}
    TextView textAttention;
    public DialogFragmentMyAccount() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.dialog_fragment_my_account, container);
        textAttention = (TextView) view.findViewById(R.id.textAttention);

        // Html.fromHtml turns the <br> breaks and the bold and colored parts into spans. The
        // notice is therefore passed to setText as a Spanned, so the styling survives.
        Spanned textAttention1 = Html.fromHtml("Иностранные магазины и сервисы, например, AliExpress и Booking.com, " +
                "начисляют вознаграждение, из которого выплачивается кэшбэк, в валюте, " +
                "вследствие этого в статусе «В ожидании» " +
                "ваш кэшбэк отображается в валюте.<br><br>" +
                "В день, когда магазины перечисляют вознаграждение ДЕМО СЕРВИС, вознаграждение " +
                "автоматически конвертируется в российские рубли по актуальному курсу ЦБ РФ и " +
                "ваш кэшбэк становится доступным к выводу.<br><br>" +
                "Изменение касается заказов, оформляемых с 09.03.2017 г.<br><br>" +
                "Если у Вас остались вопросы, мы с удовольствием на них ответим:<br>" +
                "• по почте <b><font color=\"#247ebf\">support@service.example</font></b>" + " - круглосуточно;");

        textAttention.setText(textAttention1);

        // Watch the button
        view.findViewById(R.id.buttonOK).setOnClickListener(this);

        // The same plain title is set each time the view is created.
        String title = "Полезная информация";
        getDialog().setTitle(title);
        return view;
    }


    @Override
    public void onClick(View view) {

        // Watch the button
        switch (view.getId()) {
            // OK is the only button handled, so every handled click just closes the dialog. Back
            // presses go through the superclass cancel path.
            case R.id.buttonOK:
                dismiss();
                break;
        }
    }


    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

}
