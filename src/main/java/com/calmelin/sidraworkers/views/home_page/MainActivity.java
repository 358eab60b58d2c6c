/*
 * Runs the worker's home screen: it subscribes the device to push topics, wires the dashboard
 * cards to other screens, and loads the user's dashboard from the server. onCreate calls
 * SetUpViews once, which binds every view field and listener and then calls getMainPageData; the
 * reload button calls it again. getMainPageData puts the shared views into a loading state,
 * requests data for the stored user_id, fills in the wallet, code and name, and chooses between
 * the waiting list and the main content. When the server's version differs from the build, a
 * download prompt appears.
 */
package com.calmelin.sidraworkers.views.home_page;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.BuildConfig;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;
import com.calmelin.sidraworkers.views.home_page.orders.OrdersActivity;
import com.calmelin.sidraworkers.views.home_page.tickets.SupportActivity;
import com.calmelin.sidraworkers.views.signinup.MainSigninup;
import com.calmelin.sidraworkers.views.wallet.WalletActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private TextView txtCode;
    private CardView btnExit,btnLaw;
    private TextView txtMasterName;
    private CardView editProfile, getAllOrders, getAcceptedOrders,support;
    private ImageView walletEdit, btnCopyCode,btnReload;
    private TextView txtWallet,txtProblemHolderText;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    /**
     * scrollView, waitingList and problemHolder are alternative content areas; getMainPageData
     * hides all of them before each request, and the callbacks reveal the one matching the
     * outcome.
     */
    private LinearLayout problemHolder,waitingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SetUpViews();


    }

    /**
     * Must run after setContentView, because every findViewById here resolves against
     * activity_main; the listeners and getMainPageData later rely on the fields assigned here.
     */
    private void SetUpViews() {
        //get user_id
        ConfigData configData = new ConfigData(MainActivity.this);
        // The topic is built from the stored id, e.g. id 42 gives "u42"; with no stored id the
        // fallback yields "u0nouser0".
        FirebaseMessaging.getInstance().subscribeToTopic("u" + configData.getValue("user_id", "0nouser0"));

        //variables
        scrollView = findViewById(R.id.main_content);
        waitingList = findViewById(R.id.main_wating_list_holder);
        btnReload = findViewById(R.id.btn_reload);
        progressBar = findViewById(R.id.main_progress);
        problemHolder = findViewById(R.id.problem_holder);
        txtCode = findViewById(R.id.main_text_code);
        editProfile = findViewById(R.id.main_card_edit_profile);
        support = findViewById(R.id.main_card_support);
        getAllOrders = findViewById(R.id.main_card_get_all_orders);
        getAcceptedOrders = findViewById(R.id.main_get_accepted_orders);
        walletEdit = findViewById(R.id.main_wallet_edit);
        btnCopyCode = findViewById(R.id.main_copy_code);
        txtWallet = findViewById(R.id.main_wallet_value);
        btnLaw = findViewById(R.id.main_card_btn_law);
        txtMasterName = findViewById(R.id.main_txt_master_name);
        btnExit = findViewById(R.id.main_card_btn_exit);
        txtProblemHolderText = findViewById(R.id.problem_holder_text);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(MainActivity.this,R.style.AlertDialogTheme);
                // Only the positive button logs out; the negative button has no listener, so it
                // just dismisses the dialog.
                alertDialog.setMessage("آیا مطمئن هستید که میخواهید از حساب کاربری خود خارج شوید؟").setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomToast.showToast("در حال خروج..." , MainActivity.this);
                        ConfigData configData = new ConfigData(MainActivity.this);
                        // Storing the same sentinel that getValue falls back to makes later reads
                        // behave as if no user is stored; finish() then drops this screen so back
                        // does not return to it.
                        configData.setValue("user_id", "0nouser0");
                        Intent myIntent = new Intent(MainActivity.this, MainSigninup.class);
                        startActivity(myIntent);
                        finish();
                    }
                }).setNegativeButton("خیر",null).show();
            }
        });

        btnLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is the base host URL with "page/law" appended, opened by whatever app
                // handles ACTION_VIEW for it.
                String url = ServerConfig.getBaseHostURL() + "page/law";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        btnCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever txtCode shows at that moment, so during loading or after an
                // error it copies the placeholder or error text.
                ClipData clip = ClipData.newPlainText("code", txtCode.getText().toString());
                clipboard.setPrimaryClip(clip);
                CustomToast.showToast("کد معرف با موفقیت کپی شد",MainActivity.this);
            }
        });

        walletEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, WalletActivity.class);
                startActivity(myIntent);

            }
        });

        getAllOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, OrdersActivity.class);
                // OrdersActivity gets "all" from this card and "accepted" from the next one.
                myIntent.putExtra("type", "all");
                startActivity(myIntent);
            }
        });

        getAcceptedOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, OrdersActivity.class);
                myIntent.putExtra("type", "accepted");
                startActivity(myIntent);
            }
        });

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, EditProfileActivity.class);
                startActivity(myIntent);
            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, SupportActivity.class);
                startActivity(myIntent);
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainPageData();
            }
        });

        // Initial load; the reload button repeats this same call.
        getMainPageData();

    }

    /**
     * Can be called repeatedly; each call starts a new asynchronous request and returns at once.
     */
    private void getMainPageData() {

        //change ui to default state
        problemHolder.setVisibility(View.GONE);
        // Resetting every area first means a reload starts from the same loading view whether the
        // last attempt succeeded or failed.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        waitingList.setVisibility(View.GONE);
        txtWallet.setText("بارگذاری...");
        txtCode.setText("بارگذاری...");

        //get user_id
        ConfigData configData = new ConfigData(MainActivity.this);

        //get main page data from server
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        // The user id is read again on every load, so the request always uses the currently stored
        // value.
        Call<ResponseBody> call = apiInterface.master_main_page(ServerConfig.getApiKey(), configData.getValue("user_id", "0nouser0"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                try {
                    // For an unsuccessful HTTP response Retrofit's body() is null, so that case,
                    // like malformed JSON or a missing key, ends in the catch below.
                    String responseStr = response.body().string();
                    Log.d("TAG", "onResponse: " + responseStr);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONObject userObject = jsonObject.getJSONObject("user");

                    txtWallet.setText(userObject.getString("wallet") + " تومان");
                    txtCode.setText(userObject.getString("code"));
                    txtMasterName.setText(userObject.getString("full_name"));

                    // category is a comma-separated list, e.g. "3,7" subscribes to "c3" and "c7";
                    // an empty string splits into one empty element and subscribes to "c".
                    String[] catStrArray = userObject.getString("category").split(",");
                    for(int i = 0 ; i < catStrArray.length ; i++) {
                        FirebaseMessaging.getInstance().subscribeToTopic("c" + catStrArray[i]);
                    }

                    String status = userObject.getString("status");
                    // Status "0" shows the waiting list; any other value shows the main content.
                    if(status.equals("0")){
                        waitingList.setVisibility(View.VISIBLE);
                    }else{
                        scrollView.setVisibility(View.VISIBLE);
                    }

                    // Plain string equality, so any difference triggers the prompt, e.g. server
                    // "1.3" against build "1.2", but also "1.2.0" against "1.2"; the dialog offers
                    // no negative button.
                    if(!jsonObject.getString("version").equals(BuildConfig.VERSION_NAME)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                        alertBuilder.setMessage("نسخه جدید تری از برنامه در دسترس است").setPositiveButton("دانلود نسخه جدید", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = ServerConfig.getBaseHostURL() + "dl/salsal.apk";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }).show();
                    }

                } catch (Exception e) {
                    // Any exception in the try block lands here with this fixed message; views
                    // already updated before the exception keep their new values.
                    txtProblemHolderText.setText("کاربر گرامی کاربری شما هنوز تایید نشده است . منتظر تایید توسط مدیریت بمانید");
                    txtWallet.setText("خطا");
                    txtCode.setText("خطا");
                    problemHolder.setVisibility(View.VISIBLE);
                } finally {
                    // Runs after both success and exception, so the spinner is hidden once any
                    // response arrives.
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handles transport failures such as no connection; this path leaves the problem
                // text unchanged.
                CustomToast.showToast("خطای برقراری ارتباط با سرور",MainActivity.this);
                txtCode.setText("خطا");
                txtWallet.setText("خطا");
                problemHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
