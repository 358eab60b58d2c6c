/*
 * Runs the second sign-in step: it shows which number received the code, runs a countdown during
 * which the code can be submitted, and sends the entered code to the server. Activate_Timer ticks
 * once a second on a background Timer, posts each tick to the UI thread and disables submit when
 * it reaches zero; onDestroyView cancels it. The timer text doubles as shared state, since the
 * response handlers treat a colon in it as time remaining. On a non-zero user id the id is stored
 * and the activity is replaced by MainActivity.
 */
package com.calmelin.sidraworkers.views.signinup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;
import com.calmelin.sidraworkers.views.home_page.MainActivity;
import com.chaos.view.PinView;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyFragment extends Fragment {

    private PinView pinView;
    private TextView txtHeader;
    private TextView txtTimer;
    private AppCompatButton btnSubmit;
    private ProgressBar progressBar;
    /**
     * A new Timer is created for each view in Activate_Timer. onCreateView always starts it, so it
     * is set by the time onDestroyView cancels it.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verify, container, false);

        txtHeader = rootView.findViewById(R.id.verify_txt_header);
        pinView = rootView.findViewById(R.id.verify_pin_view);
        txtTimer = rootView.findViewById(R.id.verify_txt_timer);
        progressBar = rootView.findViewById(R.id.verify_spin);
        btnSubmit = rootView.findViewById(R.id.verify_btn_send);

        //set view options
        SetUpViews();

        return rootView;
    }

    private void Activate_Timer() {
        // Submit is enabled at the start of each countdown, even if the button was disabled
        // before.
        btnSubmit.setEnabled(true);
        timer = new Timer();
        // With a delay of 0 and a period of 1000 ms, the first tick runs at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread can outlive the fragment's attachment, so a null activity skips
                // the tick.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Only the digits after the colon are read, so the minutes part is
                            // ignored. For example, "0:30" becomes 29 and is shown as "0:29". The
                            // text must therefore already have the form digits, colon, digits when
                            // the timer starts.
                            int sec = Integer.parseInt(txtTimer.getText().toString().split(":")[1]) - 1;
                            // At zero, the text is replaced by one with no colon, which the
                            // response handlers check so they keep submit disabled. cancel() stops
                            // further ticks.
                            if (sec == 0) {
                                txtTimer.setText("ارسال مجدد کد");
                                btnSubmit.setEnabled(false);
                                timer.cancel();
                            } else {
                                // Seconds are not zero-padded, so 9 is shown as "0:9".
                                txtTimer.setText("0:" + sec);
                            }
                        }
                    });
                }

            }
        }, 0, 1000);
    }

    @Override
    public void onDestroyView() {
        // The countdown belongs to this view; a new view starts its own.
        timer.cancel();
        super.onDestroyView();
    }

    //input management
    private String check() {
        // Only an empty pin is rejected here; its length is not checked.
        if (pinView.getText().toString().equals("")) {
            return "لطفا کد ارسال شده را وارد کنید";
        }
        return "ok";
    }

    //verify data
    private void SetUpViews() {
        // The arguments must carry "phonenumber", which SigninFragment sets before adding this
        // fragment.
        txtHeader.setText("لطفا کد ارسال شده برای شماره " + getArguments().getString("phonenumber") + " را وارد کنید");
        Activate_Timer();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String check = check();
                if (check.equals("ok")) {
                    progressBar.setVisibility(View.VISIBLE);
                    btnSubmit.setText("");
                    btnSubmit.setEnabled(false);
                    APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
                    // The number comes from the arguments and the code from the pin view at the
                    // moment of the tap.
                    Call<ResponseBody> call = apiInterface.otp(ServerConfig.getApiKey(), "verify_otp", getArguments().getString("phonenumber"), "master", pinView.getText().toString());
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // A non-2xx response gives a null body, and that exception, like
                                // bad JSON, ends in the connection-error toast.
                                String data = response.body().string();
                                JSONObject Jobject = new JSONObject(data);
                                if (Jobject.getString("status").equals("ok")) {
                                    JSONObject userObject = Jobject.getJSONObject("user");
                                    // A user id of "0" gets a fixed toast, and nothing is stored.
                                    if (userObject.getString("user_id").equals("0")) {
                                        CustomToast.showToast("\u0627\u064a\u0646 \u0643\u0627\u0631\u0628\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", getActivity());
                                    } else {
                                        // finish() removes the sign-in activity, so Back from
                                        // MainActivity does not return to this screen.
                                        new ConfigData(getActivity()).setValue("user_id", userObject.getString("user_id"));
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {
                                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                            } finally {
                                progressBar.setVisibility(View.GONE);
                                btnSubmit.setText("تایید");
                                // Stays disabled once the countdown has ended.
                                btnSubmit.setEnabled(txtTimer.getText().toString().contains(":"));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // onFailure does not pass through the finally block above, so it
                            // repeats the same restore of the spinner and button.
                            progressBar.setVisibility(View.GONE);
                            btnSubmit.setText("تایید");
                            btnSubmit.setEnabled(txtTimer.getText().toString().contains(":"));
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                        }
                    });
                } else {
                    CustomToast.showToast(check, getActivity());
                }
            }
        });

    }

}
