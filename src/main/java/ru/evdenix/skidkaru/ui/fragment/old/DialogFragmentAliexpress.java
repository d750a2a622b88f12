/*
 * Shows two to four choices for one shop as buttons, lists the text line of every choice above
 * them, and reports the chosen option index to the target fragment through DialogClickListener.
 * onCreateView reads parallel title, message and text arrays from the arguments, picks a two-,
 * three- or four-button layout by the number of titles, and keeps each option's original title and
 * message. An option whose message is not the string "null" carries a warning. Clicking it shows
 * the warning instead of choosing it, turns the first button into cancel and refills the other
 * buttons with the remaining options. slotOption1..3 track that refill, so the index reported
 * later can differ from the button's position.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.evdenix.skidkaru.R;

/**
 *
 * класс для отображения ссылки приложения алиэспресс и\или мобильного сайта
 * через аллерт диалоговое окно
 */
public class DialogFragmentAliexpress extends DialogFragment implements View.OnClickListener {

    /**
     * Set from the target fragment in onCreateView; a null target casts without error and leaves
     * this null.
     */
    private DialogClickListener callback;

    boolean metka = false;
    // 1 - no button has a warning, 0 - some button has a warning,
    // 2..5 - the warning of button 1..4 is shown
    int ali_app = 1;

    Button button1, button2,button3, button4;

    int position;
    int size = 0;
    int k0 = 0, k1 = 0, k2 = 0, k3 = 0;
    int[] open_app = null;
    int[] button = null;
    String[] title = null;
    String[] text = null;
    String[] message = null;

    /**
     * Original title and message of options 0..3, so onClick can refill any button after the title
     * and message entries were overwritten.
     */
    String savedTitle0 = "", savedTitle1 = "", savedTitle2 = "", savedTitle3 = "";
    String savedMessage0 = "", savedMessage1 = "", savedMessage2 = "", savedMessage3 = "";
    /**
     * option0..3 are the fixed option indexes 0..3, used to reset slotOption1..3.
     */
    int option0 = 0, option1 = 1, option2 = 2, option3 = 3;
    /**
     * slotOption1..3 hold the option index that buttons 2..4 currently stand for; in warning mode the
     * callback receives these instead of the button position.
     */
    int slotOption0 = 0, slotOption1 = 1, slotOption2 = 2, slotOption3 = 3;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            // The cast runs before any view is built, so a target of the wrong type fails at once
            // with a readable message.
            callback = (DialogClickListener) getTargetFragment();
        }catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

        Bundle b = getArguments();
        String shopname = b.getString("shopname");

        open_app = b.getIntArray("open_app");
        // Copies, since onClick rewrites title and message while a warning is shown, and the
        // arguments must keep the originals for a recreated view.
        title = b.getStringArray("title").clone();
        message = b.getStringArray("message").clone();
        text = b.getStringArray("text");
        // The option count comes from title alone. message and text must hold at least as many
        // entries. At least two are needed, since buttons 1 and 2 always get title[0] and
        // title[1].
        size = title.length;
        button = new int[size];

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_fragment_aliexpress, container);
        button1 = v.findViewById(R.id.button1);
        button2 = v.findViewById(R.id.button2);
        textView = v.findViewById(R.id.text1);
        // Sizes 3 and 4 replace the two-button view with a larger layout and rebind every widget
        // to it; any other size keeps the view inflated above.
        switch (size) {
            case 3:
                v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_fragment_aliexpress3, container);
                button1 = v.findViewById(R.id.button1);
                button2 = v.findViewById(R.id.button2);
                button3 = v.findViewById(R.id.button3);
                textView = (TextView)v.findViewById(R.id.text1);
                button3.setText(title[2]);
                // Watch the button
                v.findViewById(R.id.button3).setOnClickListener(this);
                break;
            case 4:
                v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_fragment_aliexpress4, container);
                textView = (TextView)v.findViewById(R.id.text1);
                button1 = v.findViewById(R.id.button1);
                button2 = v.findViewById(R.id.button2);
                button3 = v.findViewById(R.id.button3);
                button4 =  v.findViewById(R.id.button4);
                button3.setText(title[2]);
                button4.setText(title[3]);
                // Watch the buttons
                v.findViewById(R.id.button3).setOnClickListener(this);
                v.findViewById(R.id.button4).setOnClickListener(this);
                break;
            default:
                break;
        }

        button1.setText(title[0]);
        button2.setText(title[1]);
        // Watch the button
        v.findViewById(R.id.button1).setOnClickListener(this);
        v.findViewById(R.id.button2).setOnClickListener(this);

        String obj = "";
        int i = 0;
        // Builds one text block with each option's text on its own line, so texts A, B, C give
        // "A\nB\nC\n". It also drops ali_app to 0 as soon as any option has a real message.
        do {
            button[i] = i;
            obj = obj + text[i] + "\n";
            // The literal string "null" means the option has no warning.
            if (message[i].equals("null")) { } else { ali_app = 0;}
            switch(i){
                case 0:
                    savedTitle0 = title[0];
                    savedMessage0 = message[0];
                    break;
                case 1:
                    savedTitle1 = title[1];
                    savedMessage1 = message[1];
                    break;
                case 2:
                    savedTitle2 = title[2];
                    savedMessage2 = message[2];
                    break;
                case 3:
                    savedTitle3 = title[3];
                    savedMessage3 = message[3];
                    break;
            }
            i++;
        }while (i < size);
        textView.setText(obj);

        // The dialog title is set here only below Lollipop; onClick sets the warning title on any
        // level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getDialog().setTitle("Переход");
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Option 0 is chosen at once unless it has a warning and no warning is on screen
                // yet (ali_app 0). Once a warning is shown (ali_app 2..5), this button reads
                // "Отмена" and only dismisses.
                if (message[0].equals("null")|ali_app != 0){
           if (ali_app >= 2) {
               dismiss();
           } else {
               callback.onDialogAppClick(0);
               dismiss();
           }
                } else {
                    // Warning for option 0: buttons 2..4 get options 1..3 back from the saved
                    // copies. slotOption1..3 are left alone because this branch runs only while
                    // ali_app is 0, before any slot was reassigned.
                    getDialog().setTitle("        Обратите внимание!\n");
                    textView.setText(message[0]);
                    title[1] = savedTitle1; message[1] = savedMessage1;
                    button1.setText("Отмена");
                    button2.setText(title[1]);
                    switch (size) {
                        case 3:
                            title[2] = savedTitle2; message[2] = savedMessage2;
                            button3.setText(title[2]);
                            break;
                        case 4:
                            title[2] = savedTitle2; title[3] = savedTitle3;
                            message[2] = savedMessage2; message[3] = savedMessage3;
                            button3.setText(title[2]);
                            button4.setText(title[3]);
                            break;
                        default:
                            break;
                    }
                    // Only "at least 2" is ever tested: from now on button 1 just dismisses, and a
                    // choice on buttons 2..4 reports a slotOption value.
                    ali_app = 2;
                }
                break;
            case R.id.button2:

                // message[1] belongs to whichever option this button holds now, so a second warned
                // option here shows its own warning.
                if (message[1].equals("null")){
                    if (ali_app >= 2) {
                        // In warning mode this slot may stand for another option than its
                        // position, so slotOption1 is reported, not 1.
                        callback.onDialogAppClick(slotOption1);
                        dismiss();
                    } else {
                        callback.onDialogAppClick(1);
                        dismiss();
                    }
                } else {
                    getDialog().setTitle("        Обратите внимание!\n");
                    textView.setText(message[1]);
                    // Warning mode lists every option except the warned one, in order: index k
                    // shows option k-1 if the warned option is k or above, otherwise option k.
                    // Holding option 1 means option 1 is now warned and the button takes option 0.
                    // Holding option 0 means option 0 is warned and it returns to option 1.
                    // Example with four options and a warning on option 1: buttons 2..4 become
                    // options 0, 2, 3.
                    if (slotOption1 == option1) {
                        title[1] = savedTitle0; message[1] = savedMessage0; slotOption1 = option0;
                    } else {
                        title[1] = savedTitle1; message[1] = savedMessage1; slotOption1 = option1;
                    }
                    button1.setText("Отмена");
                    button2.setText(title[1]);
                    // With option 0 or 1 warned, indexes 2 and 3 lie above it and take back
                    // options 2 and 3.
                    switch (size) {
                        case 3:
                          title[2] = savedTitle2; message[2] = savedMessage2; slotOption2 = option2;
                          button3.setText(title[2]);
                          break;
                       case 4:
                           title[2] = savedTitle2; title[3] = savedTitle3;
                           message[2] = savedMessage2; message[3] = savedMessage3;
                           slotOption2 = option2; slotOption3 = option3;
                           button3.setText(title[2]);
                           button4.setText(title[3]);
                           break;
                       default:
                           break;
                    }
                    ali_app = 3;
                }
                break;
            case R.id.button3:
                if (message[2].equals("null")) {
                    if (ali_app >= 2) {
                        callback.onDialogAppClick(slotOption2);
                        dismiss();
                    } else {
                        callback.onDialogAppClick(2);
                        dismiss();
                    }
                } else {
                    getDialog().setTitle("        Обратите внимание!\n");
                    textView.setText(message[2]);
                    // Holding option 2 means the warned option was below 2, so option 2 becomes
                    // warned and this button drops to option 1. Holding option 1 means option 1 is
                    // now warned and the button returns to option 2.
                    if (slotOption2 == option2) {
                        title[2] = savedTitle1; message[2] = savedMessage1; slotOption2 = option1;
                    } else {
                        title[2] = savedTitle2; message[2] = savedMessage2; slotOption2 = option2;
                    }
                    // With option 1 or 2 warned, index 1 always shows option 0 and index 3 shows
                    // option 3.
                    title[1] = savedTitle0; message[1] = savedMessage0; slotOption1 = option0;
                    button1.setText("Отмена");
                    button2.setText(title[1]);
                    switch (size) {
                        case 3:
                            button3.setText(title[2]);
                            break;
                        case 4:
                            title[3] = savedTitle3;
                            message[3] = savedMessage3;
                            slotOption3 = option3;
                            button3.setText(title[2]);
                            button4.setText(title[3]);
                            break;
                        default:
                            break;
                    }
                    ali_app = 4;
                }
                break;
            case R.id.button4:
                if (message[3].equals("null")) {
                    if (ali_app >= 2) {
                        callback.onDialogAppClick(slotOption3);
                        dismiss();
                    } else {
                        callback.onDialogAppClick(3);
                        dismiss();
                    }
                } else {
                    getDialog().setTitle("        Обратите внимание!\n");
                    textView.setText(message[3]);
                    // Holding option 3 means option 3 becomes warned and the button drops to
                    // option 2. Holding option 2 means option 2 is warned and it returns to option
                    // 3. Indexes 1 and 2 show options 0 and 1 either way, so a warning on option 3
                    // gives buttons 2..4 options 0, 1, 2.
                    if (slotOption3 == option3) {
                        title[3] = savedTitle2; message[3] = savedMessage2; slotOption3 = option2;
                    } else {
                        title[3] = savedTitle3; message[3] = savedMessage3; slotOption3 = option3;
                    }
                    title[1] = savedTitle0; title[2] = savedTitle1;
                    message[1] = savedMessage0; message[2] = savedMessage1;
                    slotOption1 = option0; slotOption2 = option1;
                    button1.setText("Отмена");
                    button2.setText(title[1]);
                    switch (size) {
                        case 3:
                            button3.setText(title[2]);
                            break;
                        case 4:
                            button3.setText(title[2]);
                            button4.setText(title[3]);
                            break;
                        default:
                            break;
                    }
                    ali_app = 5;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the chosen option index 0..3; in warning mode it comes from slotOption1..3 and can
     * be lower than the clicked button's position.
     */
    public interface DialogClickListener {
        void onDialogAppClick(int poz);
    }

    /**
     * Both close handlers only delegate to the superclass and reset none of the click state.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
