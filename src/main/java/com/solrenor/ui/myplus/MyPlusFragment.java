/*
 * Shows either a sign-in form or the web view inherited from WebFragment, and showWeb always
 * toggles the two in opposite directions. On the first load, the cached signed-in user decides
 * which one appears. A signed-out event (1) on MyPlusBus brings the form back. A successful
 * sign-in stores the credentials, publishes signed in (0) and loads the page from the URL argument
 * with its history cleared. Each subscription goes into the inherited subscriptions container.
 */
package com.solrenor.ui.myplus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrenor.Models.Config;
import com.solrenor.R;
import com.solrenor.data.UserManager;
import com.solrenor.ui.WebFragment;
import com.solrenor.utils.Utilities;

/**
 * The MyPlus section: a sign-in form while no user is signed in, the MyPlus web page afterwards.
 */
public class MyPlusFragment extends WebFragment {

    @BindView(R.id.signin_form)
    View signinForm;
    @BindView(R.id.et_user)
    EditText etUser;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.b_signin)
    Button bSignin;
    @BindView(R.id.tv_signin_error)
    TextView tvSigninError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myplus, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only event 1, signed out, is acted on here; every other event is ignored.
        subscriptions.add(MyPlusBus.getEvents().subscribe(it -> {
            if (it == 1) {
                showSignInForm();
            }
        }));
    }

    @Override
    protected void loadFirstPage() {
        // A signed-in user gets the web view made visible before the inherited first load runs. An
        // error is treated as no user: it shows the form and loads nothing.
        subscriptions.add(UserManager.getSignedInUser().subscribe(user -> {
            showWeb(true);
            super.loadFirstPage();
        }, error -> showSignInForm()));
    }

    /**
     * Hides the form and shows the MyPlus page.
     */
    public void showMyPlusHome() {
        showWeb(true);
        // Clearing the history first means back cannot return to pages seen before this load.
        clearHistoryAndLoad(getArguments().getString(ARG_URL));
    }

    private void showSignInForm() {
        // The code field is wiped but the user name is kept, and any earlier error is hidden, so
        // the form reopens ready for a new attempt.
        etCode.setText("");
        tvSigninError.setVisibility(View.GONE);
        showWeb(false);
    }

    private void showWeb(boolean show) {
        webView.setVisibility(show ? View.VISIBLE : View.GONE);
        signinForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.b_signin)
    void onSignInClicked() {
        // The user name is trimmed, but the code is sent exactly as typed.
        final String user = etUser.getText().toString().trim();
        final String code = etCode.getText().toString();
        tvSigninError.setVisibility(View.GONE);
        // The button stays disabled while the request runs, so one tap sends one sign-in; both the
        // success and the error path enable it again.
        bSignin.setEnabled(false);
        subscriptions.add(UserManager.signIn(user, code).subscribe(signedInUser -> {
            bSignin.setEnabled(true);
            // UploadFileAsync sends the card with these credentials.
            getContext().getSharedPreferences("people", Context.MODE_PRIVATE).edit()
                    .putString("user", user)
                    .putString("code", code)
                    .apply();
            MyPlusBus.publish(0);
            showMyPlusHome();
        }, error -> {
            bSignin.setEnabled(true);
            tvSigninError.setVisibility(View.VISIBLE);
        }));
    }

    @OnClick(R.id.tv_forgot)
    void onForgotClicked() {
        Utilities.openFullScreenURL(new Config().getResetMyPasswordUrl(), getContext());
    }
}
