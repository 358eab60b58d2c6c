/*
 * Collects a phone number and a terms checkbox, checks them locally and asks the server to send a
 * one-time code. check() returns either "ok" or a message to show, and the submit listener calls
 * the server only when it gets "ok". While the request is pending, the button is blanked and
 * disabled and the spinner is shown, and every response path restores them. On an "ok" status,
 * VerifyFragment is added over this form with the entered number in its arguments.
 */
package com.calmelin.sidraworkers.views.signinup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninFragment extends Fragment {

    private EditText textPhonenumber;
    private AppCompatButton btnSubmit;
    private ProgressBar progressBar;
    private CheckBox checkBox;
    private TextView txtPrivacy, txtLaw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_signin, container, false);

        btnSubmit = rootView.findViewById(R.id.signin_btn_send);
        progressBar = rootView.findViewById(R.id.signin_spin);
        textPhonenumber = rootView.findViewById(R.id.signin_text_phonenumber);
        checkBox = rootView.findViewById(R.id.signin_law_check);
        txtPrivacy = rootView.findViewById(R.id.signin_txt_privacy);
        txtLaw = rootView.findViewById(R.id.signin_txt_law);

        txtLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both links build the page URL from the configured base host, so they follow
                // whichever server is set, and open it in any app that handles ACTION_VIEW for
                // that URL.
                Uri uri = Uri.parse(ServerConfig.getBaseHostURL()+"page/law");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(ServerConfig.getBaseHostURL()+"page/privacy");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //set view options
        SetUpViews();

        return rootView;
    }

    //Call input management method and check_data
    private void SetUpViews() {

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check = check();
                // "ok" is a sentinel. Any other return value is a message meant for the user and
                // is shown in the else branch.
                if (check.equals("ok")) {
                    APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
                    // The button is disabled before enqueueing, so repeated taps cannot start a
                    // second code request while this one is pending.
                    progressBar.setVisibility(View.VISIBLE);
                    btnSubmit.setText("");
                    btnSubmit.setEnabled(false);
                    // The otp endpoint is used for both steps. Here it gets "send_otp" and an
                    // empty last argument because no code exists yet, while VerifyFragment sends
                    // "verify_otp" with the typed code.
                    Call<ResponseBody> call = apiInterface.otp(ServerConfig.getApiKey(), "send_otp", textPhonenumber.getText().toString(), "master", "");
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit returns a null body for non-2xx responses. The
                                // resulting exception lands in the catch and shows the
                                // connection-error toast, as do malformed JSON and a missing
                                // "status".
                                String data = response.body().string();
                                JSONObject Jobject = new JSONObject(data);
                                // Any other status leaves the user on this form with no message;
                                // only the finally block runs.
                                if (Jobject.getString("status").equals("ok")) {

                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.sliding_in_left, R.anim.sliding_out_right);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phonenumber", textPhonenumber.getText().toString());
                                    VerifyFragment verifyFragment = new VerifyFragment();
                                    verifyFragment.setArguments(bundle);
                                    // Using add instead of replace keeps this fragment underneath,
                                    // so with the back stack entry, Back removes the verify screen
                                    // and shows this form again.
                                    fragmentTransaction.add(R.id.signinup_frame, verifyFragment);
                                    fragmentTransaction.addToBackStack("test");
                                    fragmentTransaction.commit();
                                }
                            } catch (Exception e) {
                                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());

                            } finally {
                                // This runs on success, on a non-ok status and on exceptions
                                // alike, so the form is never left locked.
                                progressBar.setVisibility(View.GONE);
                                btnSubmit.setText("دریافت کد فعالسازی");
                                btnSubmit.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable error) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                            progressBar.setVisibility(View.GONE);
                            btnSubmit.setText("دریافت کد فعالسازی");
                            btnSubmit.setEnabled(true);
                        }
                    });
                } else {
                    CustomToast.showToast(check, getActivity());
                }
            }
        });

    }

    //verify data
    private String check() {
        // The checks run in order (empty, then format, then checkbox), and the first failure is
        // returned, so each tap shows one message.
        if (textPhonenumber.getText().toString().equals("")) {
            return "شماره تلفن را نمیتوانید خالی بگذارید";
        } else {
            // The number must be exactly 11 characters and start with "09". For example,
            // "09123456789" passes, while "9123456789" (10 characters) and "08123456789" fail.
            if (!textPhonenumber.getText().toString().startsWith("09") || textPhonenumber.getText().toString().length() != 11) {
                return "شماره تلفن نامعتبر";
            }
        }
        // This is reached only once the number has passed both checks.
        if (!checkBox.isChecked()) {
            return "لطفا ابتدا با شرایط و قوانین موافقت بفرمایید";
        }
        return "ok";
    }
}
