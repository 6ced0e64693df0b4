/*
 * Login screen that checks that both fields are filled in, then starts a ValidateUserLoginTask
 * with the user id and password. updateUserUserSharedPreference takes the user name and role,
 * saves them, and replaces this screen with MainActivity.
 */
package com.galvivel.galvivel_invoice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galvivel.galvivel_invoice.webservices.ValidateUserLoginTask;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        addButtonListener();
        hideKeyboard();
    }

    private void addButtonListener(){

        final Button loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText userIdEditText = findViewById(R.id.userIdEditText);
                String userIdFieldValue = userIdEditText.getText().toString();

                EditText passwordEditText = findViewById(R.id.passwordEditText);
                String passwordFieldValue = passwordEditText.getText().toString();

                // Clearing old errors first means a message from an earlier tap does not stay on a
                // field that has since been filled in.
                userIdEditText.setError(null);
                passwordEditText.setError(null);

                // Only the first empty field is flagged and focused; the password is checked only
                // once the user id passes.
                if(!isValidField(userIdFieldValue)){
                    userIdEditText.setError("Pls enter User Id");
                    userIdEditText.requestFocus();
                }else if(!isValidField(passwordFieldValue)){
                    passwordEditText.setError("Pls enter Password");
                    passwordEditText.requestFocus();
                }else{
                    ValidateUserLoginTask validateUserLogin = new ValidateUserLoginTask(LoginActivity.this);
                    validateUserLogin.execute(userIdFieldValue, passwordFieldValue);

                }
            }
        });
    }

    /**
     * user must hold at least two entries, name at index 0 and role at index 1, or this throws
     * ArrayIndexOutOfBoundsException. The preferences file and the name key use the same string
     * resource, which is the pair MainActivity reads to decide whether to show login.
     */
    public void updateUserUserSharedPreference(String[] user){
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getString(R.string.login_user_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor userNameEditor = sharedPreferences.edit();
        userNameEditor.putString(this.getString(R.string.login_user_name), user[0]);
        userNameEditor.putString(this.getString(R.string.login_user_role), user[1]);
        // commit writes the values before returning, so MainActivity sees the user name when it
        // starts on the next line.
        userNameEditor.commit();

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    public boolean isValidField(String fieldValue){
        // Whitespace-only input trims to length 0 and is treated as empty.
        return fieldValue.trim().length() > 0;
    }

    /** Hides the soft keyboard
     *
     */
    private void hideKeyboard() {
        // With ALWAYS_HIDDEN the keyboard is not shown when the window gets focus, so it does not
        // pop up over the login form at launch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
