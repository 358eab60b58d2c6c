/*
 * Shows the signed-in worker's profile from the server and lets them edit the description,
 * address, card number, shaba number and service categories, saving each change to the server as
 * soon as a dialog returns it. SetUpViews binds the views, links each edit row to an EditDialog or
 * CategoriesDialog, and starts LoadData, which switches between the spinner, the content and the
 * problem panel. The dialogs call back into OnReady or OnSave, which update the matching TextView
 * and then post the profile through update_master. The TextViews and category_ids are the shared
 * state: every save reads the current text of all four editable fields plus category_ids, so the
 * server gets the full set of values, not only the field that changed.
 */
package com.calmelin.sidraworkers.views.home_page;

import android.os.Bundle;
import android.view.View;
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
import com.calmelin.sidraworkers.views.dialogs.CategoriesDialog;
import com.calmelin.sidraworkers.views.dialogs.EditDialog;
import com.bumptech.glide.Glide;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity passes itself to both dialog types, so their results come back through OnReady and
 * OnSave.
 */
public class EditProfileActivity extends AppCompatActivity implements EditDialog.OnResultIsReady, CategoriesDialog.OnSaveData {

    private LinearLayout editInfo, editAddress, editCard, editShaba, problemHolder, contentHolder, editCategories;
    private ImageView btnBack, imgProfile, imgMelli, imgJavaz1, imgJavaz2, imgJavaz3, btnReload;
    private ProgressBar progressBar;
    private TextView txtFullName, txtPhoneNumber, txtCategories, txtUserInfo, txtCardNumber, txtShabaNumber, txtAddress;
    /**
     * Category id string sent with every update. It starts empty and is replaced only by a
     * successful load (from service_categorys) or by OnSave, so a save made before any load has
     * succeeded sends an empty string.
     */
    private String category_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Must run after setContentView, because findViewById searches the layout inflated there.
        SetUpViews();
    }

    private void SetUpViews() {
        imgProfile = findViewById(R.id.edit_profile_img_user);
        imgMelli = findViewById(R.id.edit_profile_img_melli_card);
        imgJavaz1 = findViewById(R.id.edit_profile_javaz1);
        imgJavaz2 = findViewById(R.id.edit_profile_javaz2);
        imgJavaz3 = findViewById(R.id.edit_profile_javaz3);
        contentHolder = findViewById(R.id.edit_profile_holder);
        progressBar = findViewById(R.id.edit_profile_spin);
        btnBack = findViewById(R.id.edit_profile_btn_back);
        txtFullName = findViewById(R.id.edit_profile_full_name);
        txtPhoneNumber = findViewById(R.id.edit_profile_phonenumber);
        txtCategories = findViewById(R.id.edit_profile_categories);
        txtUserInfo = findViewById(R.id.edit_profile_user_info);
        txtAddress = findViewById(R.id.edit_profile_address);
        txtCardNumber = findViewById(R.id.edit_profile_card_number);
        txtShabaNumber = findViewById(R.id.edit_profile_shaba_number);
        editInfo = findViewById(R.id.edit_profile_edit_info);
        editAddress = findViewById(R.id.edit_profile_edit_address);
        editCard = findViewById(R.id.edit_profile_edit_card_number);
        editShaba = findViewById(R.id.edit_profile_edit_shaba_number);
        problemHolder = findViewById(R.id.edit_profile_problem_holder);
        btnReload = findViewById(R.id.edit_profile_btn_reload);
        editCategories = findViewById(R.id.edit_profile_edit_categories);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key "info" comes back unchanged in OnReady, where it picks the TextView to
                // update. The current text is passed as the dialog's starting value.
                new EditDialog(EditProfileActivity.this, "info", "اطلاعات شخصی و فنی", txtUserInfo.getText().toString())
                        .show(getSupportFragmentManager(), "tag");
            }
        });

        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditDialog(EditProfileActivity.this, "address", "آدرس", txtAddress.getText().toString())
                        .show(getSupportFragmentManager(), "tag");
            }
        });

        editCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditDialog(EditProfileActivity.this, "card", "شماره کارت", txtCardNumber.getText().toString())
                        .show(getSupportFragmentManager(), "tag");
            }
        });

        editCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog gets the displayed category title, not category_ids. Its result
                // arrives in OnSave.
                new CategoriesDialog(txtCategories.getText().toString(), EditProfileActivity.this)
                        .show(getSupportFragmentManager(), "tag");
            }
        });

        editShaba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditDialog(EditProfileActivity.this, "shaba", "شماره شبا", txtShabaNumber.getText().toString())
                        .show(getSupportFragmentManager(), "tag");
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the fetch. LoadData resets all three panels before sending, so it can be
                // called again after a failure.
                LoadData();
            }
        });

        LoadData();

    }

    private void LoadData() {
        // A new service object is created from APIClient's client on every call.
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData data = new ConfigData(this);

        // Hides both content and problem and shows the spinner, so only the spinner is visible
        // while the request is pending. The callbacks then reveal either the content or the
        // problem panel.
        contentHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        problemHolder.setVisibility(View.GONE);

        // "0nouser0" is sent when no user_id is stored. Retrofit delivers these callbacks on the
        // main thread, so the views can be touched directly.
        apii.get_master_info(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // string() reads the body once. For a non-2xx response body() is null, so this
                    // line throws and the catch below shows the problem panel.
                    String txt = response.body().string();
                    JSONObject jsonObject = new JSONObject(txt);
                    txtFullName.setText(jsonObject.getString("full_name"));
                    txtPhoneNumber.setText(jsonObject.getString("phone"));
                    txtCategories.setText(jsonObject.getString("services_title"));
                    txtUserInfo.setText(jsonObject.getString("description"));
                    txtAddress.setText(jsonObject.getString("address"));
                    txtCardNumber.setText(jsonObject.getString("card_number"));
                    txtShabaNumber.setText(jsonObject.getString("shaba"));
                    // getString throws JSONException when any of these keys is missing. The catch
                    // then handles it, after some TextViews may already hold new text.
                    category_ids = jsonObject.getString("service_categorys");
                    // Glide loads each URL asynchronously, so the content panel becomes visible
                    // before the images have finished loading.
                    Glide.with(EditProfileActivity.this).load(jsonObject.getString("p_photo")).fitCenter().into(imgProfile);
                    Glide.with(EditProfileActivity.this).load(jsonObject.getString("n_photo")).fitCenter().into(imgMelli);
                    Glide.with(EditProfileActivity.this).load(jsonObject.getString("license1")).fitCenter().into(imgJavaz1);
                    Glide.with(EditProfileActivity.this).load(jsonObject.getString("license2")).fitCenter().into(imgJavaz2);
                    Glide.with(EditProfileActivity.this).load(jsonObject.getString("license3")).fitCenter().into(imgJavaz3);
                    // Set only after every field parsed. A missing key leaves the content hidden
                    // and the problem holder shown.
                    contentHolder.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", EditProfileActivity.this);
                    problemHolder.setVisibility(View.VISIBLE);
                } finally {
                    // Runs on both the parse-success and the exception path, so the spinner never
                    // stays visible after a response arrives.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers requests that got no response at all, such as network errors. It leaves
                // the screen in the same state as the catch block above.
                CustomToast.showToast("خطای برقراری ارتباط با سرور", EditProfileActivity.this);
                progressBar.setVisibility(View.GONE);
                problemHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void OnReady(String key, String data) {
        // The keys match those passed to EditDialog in SetUpViews. Any other key changes no text
        // but still sends the update below.
        switch (key) {
            case "info":
                txtUserInfo.setText(data);
                break;
            case "card":
                txtCardNumber.setText(data);
                break;
            case "shaba":
                txtShabaNumber.setText(data);
                break;
            case "address":
                txtAddress.setText(data);
                break;
        }

        // The TextView has already been updated and is not reverted if this save fails. The screen
        // can therefore show a value the server did not store until the next LoadData.
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData info = new ConfigData(this);
        // All four editable texts plus category_ids are sent every time. For example, editing the
        // address also resends the current card and shaba numbers.
        apii.update_master(ServerConfig.getApiKey(), info.getValue("user_id", "0nouser0"), category_ids, txtUserInfo.getText().toString()
                        , txtAddress.getText().toString(), txtCardNumber.getText().toString(), txtShabaNumber.getText().toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String str = response.body().string();
                            JSONObject jsonObject = new JSONObject(str);
                            // Only the status "ok" shows the success toast; any other status shows
                            // nothing. A missing status key throws and shows the server-error
                            // toast instead.
                            if (jsonObject.getString("status").equals("ok"))
                                CustomToast.showToast("اطلاعات با موفقیت به روز رسانی شد", EditProfileActivity.this);
                        } catch (Exception e) {
                            // Also reached when body() is null for a non-2xx reply.
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", EditProfileActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        CustomToast.showToast("خطای برقراری ارتباط با سرور", EditProfileActivity.this);
                    }
                });
    }

    @Override
    public void OnSave(String title, String ids) {
        txtCategories.setText(title);
        // Stored before the request, so later OnReady saves carry the new ids even if this save
        // fails.
        category_ids = ids;

        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData info = new ConfigData(this);
        // Sends ids, the same value just assigned to category_ids, along with the current text of
        // the other four fields.
        apii.update_master(ServerConfig.getApiKey(), info.getValue("user_id", "0nouser0"), ids, txtUserInfo.getText().toString()
                        , txtAddress.getText().toString(), txtCardNumber.getText().toString(), txtShabaNumber.getText().toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String str = response.body().string();
                            JSONObject jsonObject = new JSONObject(str);
                            // Same status check as in OnReady: a silent result unless the status
                            // is "ok".
                            if (jsonObject.getString("status").equals("ok"))
                                CustomToast.showToast("اطلاعات با موفقیت به روز رسانی شد", EditProfileActivity.this);
                        } catch (Exception e) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", EditProfileActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Only a toast is shown. The new title and ids stay on screen and in
                        // category_ids.
                        CustomToast.showToast("خطای برقراری ارتباط با سرور", EditProfileActivity.this);
                    }
                });
    }
}
