/*
 * Cancels one service request, identified by the "sid" intent extra, using one of up to four
 * reasons supplied by the server plus a written description. onCreate reads sid and calls
 * SetUpViews, which binds the views, wires the cancel and reload buttons, and starts LoadData.
 * LoadData fetches the reason list and writes its titles into the radio buttons. On submit, check
 * validates the form and also stores the chosen reason's label in choiceText, which the request
 * sends along with sid, the stored user id and the description.
 */
package com.calmelin.sidraworkers.views.home_page.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelOrder extends AppCompatActivity {
    private EditText txtDescription;
    private RadioButton radio1, radio2, radio3, radio4;
    /**
     * sid is null when the launching intent lacks the extra; choiceText is set only by check().
     */
    private String sid, choiceText ;
    private ProgressBar progressBar,progressBarSubmit;
    private LinearLayout contentHolder, problemHolder;
    private ImageView btnReload;
    private AppCompatButton btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);

        sid = getIntent().getStringExtra("sid");

        SetUpViews();

    }

    private void SetUpViews() {

        radio1 = findViewById(R.id.cancel_radio1);
        radio2 = findViewById(R.id.cancel_radio2);
        radio3 = findViewById(R.id.cancel_radio3);
        radio4 = findViewById(R.id.cancel_radio4);
        progressBar = findViewById(R.id.cancel_spin);
        contentHolder = findViewById(R.id.cancel_holder);
        problemHolder = findViewById(R.id.cancel_problem_holder);
        btnReload = findViewById(R.id.cancel_btn_reload);
        btnCancel = findViewById(R.id.cancel_order_btn);
        txtDescription = findViewById(R.id.cancel_order_text);
        progressBarSubmit = findViewById(R.id.cancel_order_submit_spin);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() must run first: it validates the form and fills choiceText, which the
                // request below reads.
                String canPass = check();
                if(canPass.equals("ok")){
                    //send to server

                    APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
                    ConfigData configData = new ConfigData(CancelOrder.this);

                    // Disabling and blanking the button during the request leaves only the spinner
                    // visible and blocks repeat submits; finally or onFailure undo both.
                    progressBarSubmit.setVisibility(View.VISIBLE);
                    btnCancel.setEnabled(false);
                    btnCancel.setText("");

                    Call<ResponseBody> call = apiInterface.master_cancell_service(ServerConfig.getApiKey(),sid, configData.getValue("user_id", "0nouser0") ,txtDescription.getText().toString(),choiceText);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String responseStr = response.body().string();
                                JSONObject object = new JSONObject(responseStr);

                                // Only a status of exactly "ok" counts as success and closes the
                                // screen; any other status keeps the form open for another try.
                                if(object.getString("status").equals("ok")){
                                    CustomToast.showToast("درخواست با موفقیت لغو شد",CancelOrder.this);
                                    finish();
                                }else{
                                    CustomToast.showToast("لغو درخواست انجام نشد",CancelOrder.this);
                                }

                            } catch (Exception e) {
                                // A null body from an unsuccessful response, invalid JSON or a
                                // missing status key all end here.
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                            } finally {
                                // Also runs after finish() above, restoring the button on a screen
                                // that is already closing.
                                progressBarSubmit.setVisibility(View.GONE);
                                btnCancel.setEnabled(true);
                                btnCancel.setText("لغو درخواست");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                            progressBarSubmit.setVisibility(View.GONE);
                            btnCancel.setEnabled(true);
                            btnCancel.setText("لغو درخواست");
                        }
                    });
                }else{
                    //show to user error
                    CustomToast.showToast(canPass, CancelOrder.this);
                }
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        LoadData();
    }

    private void LoadData() {

        // Hiding the form and the error area makes a reload after a failure start from the same
        // loading view.
        contentHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        problemHolder.setVisibility(View.GONE);

        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        Call<ResponseBody> call = apiInterface.get_master_cancell_reason(ServerConfig.getApiKey());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseStr = response.body().string();
                    JSONArray jsonArray = new JSONArray(responseStr);
                    // Titles fill the radios by position: with three entries radio4 keeps its
                    // layout text, entries past the fourth are ignored, and an empty array changes
                    // no label but still shows the form.
                    for(int i=0;i<jsonArray.length() ; i++){
                        switch (i){
                            case 0:
                                radio1.setText(jsonArray.getJSONObject(i).getString("title"));
                                break;
                            case 1:
                                radio2.setText(jsonArray.getJSONObject(i).getString("title"));
                                break;
                            case 2:
                                radio3.setText(jsonArray.getJSONObject(i).getString("title"));
                                break;
                            case 3:
                                radio4.setText(jsonArray.getJSONObject(i).getString("title"));
                                break;
                        }
                    }
                    // Reached only if every title was read; a missing title key jumps to the catch
                    // and leaves the form hidden.
                    contentHolder.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                    problemHolder.setVisibility(View.VISIBLE);
                } finally {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                problemHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns "ok" or an error message; on success the radios are tested in order 1 to 4, so the
     * first checked one supplies choiceText.
     */
    private String check() {
        // Only an exactly empty description is rejected; a description of only spaces passes.
        if(txtDescription.getText().toString().equals("")){
            return "متن توضیحات را نمیتوانید حالی بگذارید";
        }else if (!radio1.isChecked() && !radio2.isChecked() && !radio3.isChecked() && !radio4.isChecked()){
            return "لطفا حداقل یکی از گزینه های موجود را انتخاب کنید";
        }else{
            //all is good
            if(radio1.isChecked()) { choiceText = radio1.getText().toString(); }
            else if(radio2.isChecked()) { choiceText = radio2.getText().toString(); }
            else if(radio3.isChecked()) { choiceText = radio3.getText().toString(); }
            else if(radio4.isChecked()) { choiceText = radio4.getText().toString(); }
            // The submit handler compares against this exact "ok" and shows any other returned
            // value as a toast.
            return "ok";
        }
    }
}
