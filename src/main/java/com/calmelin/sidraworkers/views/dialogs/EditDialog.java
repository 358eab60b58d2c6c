/*
 * Shows title above an editable field prefilled with text; submit sends key back unchanged with
 * whatever the field holds, and cancel closes without calling back.
 */
package com.calmelin.sidraworkers.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.calmelin.sidraworkers.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that edits one profile text and hands the key and the new text back through
 * OnResultIsReady.
 */
public class EditDialog extends BottomSheetDialogFragment {

    private TextView txtTitle;
    private EditText textValue;
    private AppCompatButton btnSubmit, btnCancel;

    private OnResultIsReady onResultIsReady;
    /**
     * key is never shown; it only rides along so the caller can tell which value came back.
     */
    private String key, title, text;

    public interface OnResultIsReady {
        void OnReady(String key, String data);
    }

    public EditDialog(OnResultIsReady onResultIsReady, String key, String title, String text) {
        this.onResultIsReady = onResultIsReady;
        this.key = key;
        this.title = title;
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_edit, container, false);

        txtTitle = v.findViewById(R.id.dialog_edit_txt_title);
        textValue = v.findViewById(R.id.dialog_edit_text);
        btnSubmit = v.findViewById(R.id.dialog_edit_btn_submit);
        btnCancel = v.findViewById(R.id.dialog_edit_btn_cancel);

        // Runs after all four views are found, since it sets text and listeners on them.
        SetUpViews();

        return v;
    }

    private void SetUpViews() {
        txtTitle.setText(title);
        textValue.setText(text);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling onResultIsReady, so the caller hears nothing on cancel.
                getDialog().dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text as typed, so an empty or unchanged field is reported like any
                // other; no check is made here.
                onResultIsReady.OnReady(key, textValue.getText().toString());
                // The callback runs before dismissing, so it sees the dialog still open.
                getDialog().dismiss();
            }
        });
    }
}
