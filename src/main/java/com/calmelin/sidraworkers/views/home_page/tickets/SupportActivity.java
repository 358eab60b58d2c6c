/*
 * Support screen where the user can type a ticket and send it to the server, open the dialer with
 * the support number, or open MyTickets. The support phone number is fetched from the settings
 * endpoint when the activity is created, and the call button stays disabled until that request
 * succeeds. Sending a ticket disables the form and shows the spinner until the request ends. check
 * decides whether the text may be sent at all.
 */
package com.calmelin.sidraworkers.views.home_page.tickets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportActivity extends AppCompatActivity {

    private ImageView btnBack;
    private EditText textDescription;
    private LinearLayout btnSend;
    private LinearLayout btnCall;
    private TextView btnMyTickets;
    private ProgressBar progressBar;
    /**
     * Replaced by the server's "support_tel" value. While it keeps this initial value, btnCall
     * stays disabled.
     */
    private String phone_number="000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        SetUpViews();
        // Must run after SetUpViews, because the callback enables btnCall, which is only bound
        // there.
        load_phone();
    }

    private void load_phone(){
        APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
        apii.setting("test").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String s = response.body().string();
                    JSONObject json = new JSONObject(s);
                    // The button is enabled only after the number is stored. If the key is
                    // missing, getString throws, this line is skipped and the button stays
                    // disabled.
                    phone_number=json.getString("support_tel");
                    btnCall.setEnabled(true);
                }catch (Exception e){
                    CustomToast.showToast("خطایی پیش آمد",SupportActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطایی پیش آمد",SupportActivity.this);
            }
        });
    }

    private void SetUpViews(){
        btnBack=findViewById(R.id.support_btn_back);
        textDescription=findViewById(R.id.support_text_description);
        btnSend=findViewById(R.id.support_btn_send_ticket);
        btnCall=findViewById(R.id.support_btn_call);
        // Disabled until load_phone succeeds, so the dialer is not offered before the server's
        // number is known.
        btnCall.setEnabled(false);
        btnMyTickets=findViewById(R.id.support_btn_my_tickets);
        progressBar=findViewById(R.id.support_spin);

        btnMyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SupportActivity.this, MyTickets.class);
                startActivity(i);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // ACTION_DIAL opens the dialer with the number filled in. The user still has
                    // to place the call.
                    intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone_number));
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check returns either "ok" or a message to show. The same string decides the
                // branch and carries the error text.
                String res=check();
                if(res.equals("ok")){
                    APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
                    ConfigData configData = new ConfigData(SupportActivity.this);
                    // Locking the button and text field while the request runs stops the same
                    // ticket from being sent twice. Both are unlocked in finally or in onFailure.
                    btnSend.setEnabled(false);
                    textDescription.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    // The ticket carries the API key, the user_id read from ConfigData and the
                    // typed text.
                    apii.master_send_ticket(ServerConfig.getApiKey(),
                            configData.getValue("user_id","0nouser0"),
                            textDescription.getText().toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String s = response.body().string();
                                JSONObject json = new JSONObject(s);
                                // Only a "status" of "ok" counts as success. Any other status and
                                // any parse error show the same server-error toast. The text is
                                // left in the field in every case.
                                if(json.getString("status").equals("ok")){
                                    CustomToast.showToast("درخواست شما با موفقیت ارسال شد",SupportActivity.this);
                                }else {
                                    CustomToast.showToast("خطای برقراری ارتباط با سرور",SupportActivity.this);
                                }
                            }catch (Exception e){
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",SupportActivity.this);
                            }finally {
                                btnSend.setEnabled(true);
                                textDescription.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Unlocks the form, as the finally block does for responses, so the
                            // user can retry.
                            btnSend.setEnabled(true);
                            textDescription.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            CustomToast.showToast("در برقراری ارتیاط با سرور خطایی پیش آمد",SupportActivity.this);
                        }
                    });
                }else {
                    CustomToast.showToast(res,SupportActivity.this);
                }
            }
        });
    }

    private String check(){
        // Only an exactly empty text is rejected. Text made only of spaces passes, so "  " is sent
        // as-is.
        if(textDescription.getText().toString().equals(""))
            return "متن توضیحات را نمیتوانید خالی بگذارید";
        return "ok";
    }
}
