/*
 * Shows text as a short-duration Android toast in the given context.
 */
package com.calmelin.sidraworkers.utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
