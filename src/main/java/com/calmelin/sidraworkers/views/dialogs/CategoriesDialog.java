/*
 * Builds its list from the server's category JSON after the view is inflated, marking each
 * category enabled when its title appears in the titles passed in. The items list is shared by the
 * load callback, which fills it, and the submit button, which reads each entry's enabled flag.
 * Submit joins the selected titles with the same separator used to split the input, so its result
 * can be passed back in as titles next time.
 */
package com.calmelin.sidraworkers.views.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidraworkers.APIController.APIClient;
import com.calmelin.sidraworkers.APIController.APIInterface;
import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.adapters.CategoriesAdapter;
import com.calmelin.sidraworkers.models.Category;
import com.calmelin.sidraworkers.utils.CustomToast;
import com.calmelin.sidraworkers.utils.ServerConfig;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom sheet that lists the service categories as cards; those named in titles start selected.
 * Saving hands the selected titles and their ids back through OnSaveData.
 */
public class CategoriesDialog extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppCompatButton btnSubmit;

    /**
     * Filled only by LoadData's success path; until then it is empty and a submit hands back two
     * empty strings.
     */
    private List<Category> items = new ArrayList<>();
    private OnSaveData onSaveData;
    private String titles;

    public interface OnSaveData {
        /**
         * title is the selected titles joined with "، " and ids the matching ids joined with ",";
         * both keep the list's order.
         */
        void OnSave(String title, String ids);
    }

    /**
     * titles is written as the server's "services_title" writes it, joined with "، ".
     */
    public CategoriesDialog(String titles, OnSaveData onSaveData) {
        this.titles = titles;
        this.onSaveData = onSaveData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_categories, container, false);

        recyclerView = v.findViewById(R.id.dialog_categories_rec);
        progressBar = v.findViewById(R.id.dialog_categories_spin);
        btnSubmit = v.findViewById(R.id.dialog_categories_btn_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selectedTitles = new ArrayList<>();
                List<String> selectedIds = new ArrayList<>();
                for (Category category : items) {
                    if (category.getEnabled()) {
                        selectedTitles.add(category.getTitle());
                        selectedIds.add(category.getId());
                    }
                }
                // Example: enabled categories A (id 3) and C (id 7) give "A، C" and "3,7"; with
                // none enabled both strings are empty.
                onSaveData.OnSave(TextUtils.join("، ", selectedTitles), TextUtils.join(",", selectedIds));
                getDialog().dismiss();
            }
        });

        LoadData();

        return v;
    }

    private void LoadData() {
        // Matching is by exact title, so "A، B" preselects A and B, while a title spelled with
        // different spacing is not matched.
        List<String> selected = Arrays.asList(titles.split("، "));
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        apii.get_service_category(ServerConfig.getApiKey()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx reply Retrofit gives a null body, which throws here and lands
                    // in the catch with the other failures.
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Category category = new Category();
                        category.setId(jsonArray.getJSONObject(i).getString("id"));
                        category.setTitle(jsonArray.getJSONObject(i).getString("title"));
                        category.setEnabled(selected.contains(category.getTitle()));
                        items.add(category);
                    }
                    // Adapter and layout are set once, after every row is parsed, so a bad row
                    // leaves the list empty on screen while items may already hold the rows before
                    // it.
                    recyclerView.setAdapter(new CategoriesAdapter(items, getActivity()));
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                } finally {
                    // Runs on success and failure alike, so the spinner never stays up after a
                    // reply.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
