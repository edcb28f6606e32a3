/*
 * Dialog that asks for a user name and password and reports the result through a Callback given to
 * newInstance. Either button calls the callback first and then dismisses the dialog.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elvero.connecteam.app.R;

public class AuthRequestDialogFragment extends DialogFragment {

    /**
     * Implemented by the caller. One method is called for each button press.
     */
    public interface  Callback {
        public void login(String username, String password);
        public void cancel();
    }
    public EditText userinput;
    public EditText passinput;
    /**
     * Set only by newInstance and called by both buttons.
     */
    public Callback callback;

    static public AuthRequestDialogFragment newInstance(Callback callback) {
        AuthRequestDialogFragment f = new AuthRequestDialogFragment();
        f.callback = callback;
        return f;
    }

    /**
     * Reads the text of both fields, which onCreateView assigns, so it can run only after the view
     * exists. The view argument is not used.
     */
    public void login(View view) {
        this.callback.login(userinput.getText().toString(), passinput.getText().toString());
        this.dismiss();
    }

    public void cancel(View view) {
        this.callback.cancel();
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Sizes the window to six sevenths of the display width and half its height. On a 1080 by
        // 1920 display that gives 925 by 960, since integer division rounds the width down.
        int width = display.getWidth();
        int height = display.getHeight();
        this.getDialog().getWindow().setLayout(width*6/7, height/2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_authrequest, container);
        userinput = view.findViewById(R.id.dauth_userinput);
        passinput = view.findViewById(R.id.dauth_passinput);
        Button loginbtn = view.findViewById(R.id.dauth_login);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                login(view);
            }
        });
        Button cancelbtn = view.findViewById(R.id.dauth_cancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                cancel(view);
            }
        });

        // The title text is fixed in code, not taken from resources.
        getDialog().setTitle("Authorization required");
        return view;
    }
}
