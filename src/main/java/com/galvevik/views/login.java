package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.google.android.material.snackbar.Snackbar;

/**
 * Launcher screen: sign in, register or ask for a password reset. A user already signed in goes
 * straight to the home of his role.
 */
public class login extends AppCompatActivity {
    private AccountController controller;
    private ProgressDialog progress;
    private View loginForm;
    private View registerForm;
    private View resetForm;
    private EditText username;
    private EditText password;
    private EditText regFirstname;
    private EditText regLastname;
    private EditText regUsername;
    private EditText regPassword;
    private EditText regEmail;
    private EditText resetEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new AccountController(this);
        if (controller.loggedin()) {
            openHome(controller.isdoctor());
            return;
        }
        setContentView(R.layout.activity_login);
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        loginForm = findViewById(R.id.login_form);
        registerForm = findViewById(R.id.register_form);
        resetForm = findViewById(R.id.reset_form);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        regFirstname = findViewById(R.id.register_firstname);
        regLastname = findViewById(R.id.register_lastname);
        regUsername = findViewById(R.id.register_username);
        regPassword = findViewById(R.id.register_password);
        regEmail = findViewById(R.id.register_email);
        resetEmail = findViewById(R.id.reset_email);
    }

    /**
     * A doctor opens doctor_home; every other role opens patient_home with the view command it
     * reads.
     */
    private void openHome(boolean isdoctor) {
        Intent intent;
        if (isdoctor) {
            intent = new Intent(this, doctor_home.class);
        } else {
            intent = new Intent(this, patient_home.class);
            intent.putExtra(databaseconstants.intent_open_home_view_command, databaseconstants.intent_open_normal_command);
        }
        startActivity(intent);
        finish();
    }

    private void showForm(View form) {
        loginForm.setVisibility(form == loginForm ? View.VISIBLE : View.GONE);
        registerForm.setVisibility(form == registerForm ? View.VISIBLE : View.GONE);
        resetForm.setVisibility(form == resetForm ? View.VISIBLE : View.GONE);
    }

    public void showLogin(View v) {
        showForm(loginForm);
    }

    public void showRegister(View v) {
        showForm(registerForm);
    }

    public void showReset(View v) {
        showForm(resetForm);
    }

    public void signIn(View v) {
        new LoginTask(username.getText().toString().trim(), password.getText().toString()).execute();
    }

    public void register(View v) {
        new RegisterTask(regFirstname.getText().toString().trim(), regLastname.getText().toString().trim(),
                regUsername.getText().toString().trim(), regPassword.getText().toString(),
                regEmail.getText().toString().trim()).execute();
    }

    public void resetPassword(View v) {
        new ResetTask(resetEmail.getText().toString().trim()).execute();
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * On success the response message is the user's role.
     */
    private class LoginTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private String user;
        private String pass;

        public LoginTask(String user, String pass) {
            this.user = user;
            this.pass = pass;
            progress.setMessage(getString(R.string.login_signing_in));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.login(user, pass);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            if (actionResponseModel == null) {
                showMessage(getString(R.string.login_server_unreachable));
            } else if (actionResponseModel.isStatus()) {
                openHome(actionResponseModel.getMessage().equalsIgnoreCase("doctor"));
            } else {
                showMessage(actionResponseModel.getMessage());
            }
        }
    }

    /**
     * Registering stores nothing, so a successful registration signs in with the same username
     * and password.
     */
    private class RegisterTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private String firstname, lastname, user, pass, email;

        public RegisterTask(String firstname, String lastname, String user, String pass, String email) {
            this.firstname = firstname;
            this.lastname = lastname;
            this.user = user;
            this.pass = pass;
            this.email = email;
            progress.setMessage(getString(R.string.login_registering));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.createaccount(firstname, lastname, user, pass, email, "");
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            if (actionResponseModel == null) {
                showMessage(getString(R.string.login_server_unreachable));
            } else if (actionResponseModel.isStatus()) {
                new LoginTask(user, pass).execute();
            } else {
                showMessage(actionResponseModel.getMessage());
            }
        }
    }

    private class ResetTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private String email;

        public ResetTask(String email) {
            this.email = email;
            progress.setMessage(getString(R.string.login_sending_reset));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.passwordReset(email);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progress.dismiss();
            if (actionResponseModel == null) {
                showMessage(getString(R.string.login_server_unreachable));
            } else {
                // The server's message is shown on success and on failure alike.
                showMessage(actionResponseModel.getMessage());
                if (actionResponseModel.isStatus()) {
                    showForm(loginForm);
                }
            }
        }
    }
}
