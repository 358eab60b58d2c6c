/*
 * Shows a bottom sheet where a worker enters the final price for a service. Submitting sends that
 * price to the server together with the service id and the stored user id. A reply whose status is
 * "ok" passes the id and price to the OnResultReady callback and closes the sheet. Any other
 * status, an unreadable reply or a network failure shows a server-connection error toast and
 * leaves the sheet open for another try. The submit button is disabled and relabelled while the
 * request is pending, and restored when it ends.
 */
package com.calmelin.sidraworkers.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinishServiceDialog extends BottomSheetDialogFragment {

    private EditText textPrice;
    private AppCompatButton btnSubmit,btnCancel;

    /**
     * Price sent to the server. It starts at "0" and persists across submit attempts within this
     * dialog instance.
     */
    private String price="0";

    private OnResultReady onResultReady;
    /**
     * Service id passed to the constructor; it is sent with the request and handed back through
     * the callback.
     */
    private String sid;

    public interface OnResultReady {
        void OnReady(String sid,String price);
    }

    /**
     * The callback and the service id are passed directly to the constructor and kept in fields.
     */
    public FinishServiceDialog(OnResultReady onResultReady,String sid) {
        this.onResultReady=onResultReady;
        this.sid=sid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The sheet's own layout replaces whatever the superclass returns.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.dialog_finish_service, container, false);

        textPrice=v.findViewById(R.id.dialog_finish_text_price);
        btnSubmit=v.findViewById(R.id.dialog_finish_btn_submit);
        btnCancel=v.findViewById(R.id.dialog_finish_btn_cancel);

        // Listeners are wired after findViewById, since they use the button and text fields found
        // there.
        SetUpViews();

        return v;
    }

    private void SetUpViews(){

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a completely empty field is rejected, with a toast asking for a price. Any
                // other text, including "0", goes on to the request.
                if(textPrice.getText().toString().equals("")){
                    CustomToast.showToast("قیمت را نمیتوانید خالی بگذارید",getActivity());
                    return;
                }

                // A price of "0" keeps the previous value
                if(!textPrice.getText().toString().equals("0"))
                    price=textPrice.getText().toString();

                APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
                ConfigData data=new ConfigData(getActivity());
                // Disabling the button and relabelling it to show the request is being checked
                // prevents a second tap from sending a duplicate request.
                btnSubmit.setText("در حال برسی...");
                btnSubmit.setEnabled(false);

                // The user id comes from stored config, with a fixed fallback string when none is
                // saved.
                Call<ResponseBody> response=apii.master_end_service(ServerConfig.getApiKey(),sid,data.getValue("user_id","0nouser0"),price);
                response.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String result=response.body().string();
                            JSONObject jsonObject=new JSONObject(result);
                            String status=jsonObject.getString("status");

                            // Only an "ok" status counts as success. Then the callback receives
                            // the sid and price that were actually sent, and the sheet closes.
                            if(status.equals("ok")){

                                CustomToast.showToast("قیمت با موفقیت ثبت شد",getActivity());
                                onResultReady.OnReady(sid,price);
                                getDialog().dismiss();

                            }
                            else
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());

                        }catch (Exception e){
                            // A null body, non-JSON text or a missing status key all end here with
                            // the same connection-error toast.
                            CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                        }finally {
                            // Runs after success and failure alike, restoring the submit label and
                            // re-enabling the button.
                            btnSubmit.setText("ثبت قیمت");
                            btnSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure leaves price as sent, so the next submit with "0"
                        // repeats it.
                        CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                        btnSubmit.setText("ثبت قیمت");
                        btnSubmit.setEnabled(true);
                    }
                });

            }
        });

    }

}
