/*
 * Shows the wallet balance for the saved user_id, opens ShowTransactions, and sends a checkout
 * request to the server. Both requests go through Retrofit with the server API key and the user_id
 * from ConfigData, or "0nouser0" when none is saved, and read the reply body as JSON. Every
 * failure path shows the same error toast, and the balance path also puts an error text in the
 * value field.
 */
package com.calmelin.sidraworkers.views.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class WalletActivity extends AppCompatActivity {
    private ImageView btnBack;
    private LinearLayout btnShowTransactions, btnCheckout;
    private TextView txtValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        SetUpViews();
    }

    private void SetUpViews(){
        btnBack = findViewById(R.id.wallet_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnShowTransactions = findViewById(R.id.wallet_btn_show_transactions);
        btnShowTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WalletActivity.this, ShowTransactions.class);
                startActivity(i);
            }
        });

        txtValue = findViewById(R.id.wallet_txt_value);
        btnCheckout = findViewById(R.id.wallet_btn_checkout);
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds its own API client and enqueues a separate request, and the
                // balance shown is not reloaded afterwards.
                APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
                ConfigData data = new ConfigData(WalletActivity.this);

                apii.master_checkout(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0")).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit leaves body() null for a non-2xx reply, so that case throws
                            // here and falls into the catch, giving the same toast as a network
                            // failure.
                            String respo = response.body().string();
                            JSONObject obj = new JSONObject(respo);
                            // Only a status of exactly "ok" counts as success. Any other value
                            // shows the error toast, and a missing status key makes getString
                            // throw into the catch.
                            if (obj.getString("status").equals("ok")){
                                CustomToast.showToast("درخواست شما با موفقیت ثبت شد", WalletActivity.this);
                            }else{
                                CustomToast.showToast("خطای برقراری ارتباط با سرور", WalletActivity.this);
                            }

                        } catch (Exception e) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", WalletActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        CustomToast.showToast("خطای برقراری ارتباط با سرور", WalletActivity.this);

                    }
                });


            }
        });


        // Called only from setup, so the balance is fetched once per onCreate; returning from
        // ShowTransactions or finishing a checkout does not refresh it.
        LoadWalletValue();

    }

    private void LoadWalletValue(){
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData data = new ConfigData(this);

        // This placeholder stays until one of the callbacks below replaces it with the balance or
        // the error text.
        txtValue.setText("بارگذاری...");

        // Retrofit delivers these callbacks on the main thread on Android, so the views can be
        // updated directly inside them.
        apii.master_main_page(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String respo = response.body().string();
                    JSONObject obj = new JSONObject(respo);
                    // The reply must have the form {"user": {"wallet": ...}}. getString also
                    // accepts a number, so a wallet of 1500 is shown as "1500". A missing key,
                    // non-JSON text or a null body throws and ends in the catch.
                    JSONObject info = obj.getJSONObject("user");
                    txtValue.setText(info.getString("wallet"));

                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", WalletActivity.this);
                    txtValue.setText("خطا");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطای برقراری ارتباط با سرور", WalletActivity.this);
                txtValue.setText("خطا");

            }
        });
    }
}
