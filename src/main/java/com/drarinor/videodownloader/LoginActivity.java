/*
 * Gates the app behind a locally stored password, in one of two modes chosen by whether Settings
 * already holds one. With no password it asks for a new one twice, stores it and returns RESULT_OK
 * with "LOGIN_PASSWORD_SET". Otherwise it compares the entry with the stored value and returns
 * RESULT_OK with "LOGIN_SUCESSFULL". The button and the keyboard Done/Enter actions all end in
 * attemptLogin.
 */
package com.drarinor.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.videodownloader.utils.Settings;

public class LoginActivity extends AppCompatActivity {

    private EditText mPasswordView;
    private EditText mPasswordViewConfirm;
    private TextView mLabel;
    private View mLoginFormView;
    private String mCurPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read once at creation; a null value selects set mode for both the labels and the
        // validation in attemptLogin.
        mCurPassword = Settings.getLoginPassword();
        mLabel = findViewById(R.id.label);
        if(mCurPassword != null){
            mLabel.setText("Enter Password");
        }
        else{
            mLabel.setText("Set Password");
        }
        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new PasswordEditorActionListener());
        mPasswordViewConfirm  = findViewById(R.id.confirm_password);
        if(mCurPassword == null){
            // The confirm field becomes visible only in set mode; in check mode it stays as the
            // layout defines it and is never read.
            mPasswordViewConfirm.setVisibility(View.VISIBLE);
        }
        mPasswordViewConfirm.setOnEditorActionListener(new ConfirmEditorActionListener());
        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        if(mCurPassword == null){
            mEmailSignInButton.setText("SET PASSWORD");
        }
        mEmailSignInButton.setOnClickListener(new LoginClickListener());
        mLoginFormView = findViewById(R.id.login_form);
    }

    private void attemptLogin() {
        //reset errors
        mPasswordView.setError(null);
         // Old errors are cleared first, so only the current attempt's message shows.
         mPasswordViewConfirm.setError(null);

        if(mCurPassword == null){
            String password = mPasswordView.getText().toString();
            String passwordConfirmation = mPasswordViewConfirm.getText().toString();
            // Only the first field is checked for emptiness; an empty confirmation is then caught
            // by the mismatch branch.
            if (password.isEmpty()) {
                mPasswordView.setError("Password cannot be empty");
                mPasswordView.requestFocus();
            }
            else if(password.equals(passwordConfirmation)){
                Settings.setLoginPassword(password);
                Intent intent = new Intent();
                intent.putExtra("LOGIN_PASSWORD_SET", true);
                setResult(RESULT_OK, intent);
                finish();
            }
            else{
                mPasswordView.setError(null);
                mPasswordViewConfirm.setError("Password does not match");
                mPasswordViewConfirm.requestFocus();
            }
        }
        else {
            String password = mPasswordView.getText().toString();
            // An exact string comparison; a wrong entry keeps the activity open with an error and
            // no result set.
            if(password.equals(mCurPassword)){
                Intent intent = new Intent();
                intent.putExtra("LOGIN_SUCESSFULL", true);
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                mPasswordView.setError("Please enter correct password");
                mPasswordView.requestFocus();
            }
        }
    }

    class LoginClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            attemptLogin();
        }
    }
    class ConfirmEditorActionListener implements TextView.OnEditorActionListener{

        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            boolean handled;
            // IME_NULL covers a hardware Enter key, so both it and the soft Done button submit.
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin();
                handled = true;
            }
            else{
                handled = false;
            }
            return handled;
        }
    }
    class PasswordEditorActionListener implements TextView.OnEditorActionListener{

        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            boolean handled;
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                // In set mode the action is consumed without submitting, so Done in the first
                // field cannot store a password before the confirmation is typed.
                if(mCurPassword != null){
                    attemptLogin();
                }
                handled = true;
            }
            else{
                handled = false;
            }
            return handled;
        }
    }
}
