package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

public class SecurityQuestionHowToDialog extends c.n.d.c_2 {

    public ImageButton gotItButton;
    public CheckBox dontShowCheck;

    @Override
    public Dialog w0(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(g());
        View mainView = inflater.inflate(R.layout.dialog_security_question_hint, null);

        gotItButton = mainView.findViewById(R.id.buttonGotItSecQHowT);
        dontShowCheck = mainView.findViewById(R.id.chkDontShowSecurityQHowTo);

        dontShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefsStore.putBoolPref("IS_SECURITY_QUESTION_HOW_TO_DISABLED",
                        g(), checked);
            }
        });

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing just close.
                v0(false, false);
            }
        });

        c.b.k.d_2.a builder = new d.c.b.c.z.b_2(g(), R.style.MaterialAlertDialog_Rounded);
        builder.a_5.q = mainView;
        builder.a_5.p = 0;
        builder.a_5.r = false;

        Dialog dialog = builder.b();
        return dialog;
    }
}
