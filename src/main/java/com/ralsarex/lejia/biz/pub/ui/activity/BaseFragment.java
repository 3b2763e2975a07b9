/*
 * Base fragment with shortcuts for starting activities, with or without a "tag" string extra, for
 * showing toasts, and for typed view lookup.
 */
package com.ralsarex.lejia.biz.pub.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

public class BaseFragment extends Fragment{

    /**
     * Static, so every fragment shares one value, and each onCreate overwrites it with the
     * creating subclass's simple name.
     */
    public static String TAG = "BaseFragment";
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
	}

    public void launch(Class<? extends Activity> aClass) {
        startActivity(new Intent(getActivity(), aClass));
    }

    public void launch(Class<? extends Activity> aClass, String tag) {
        Intent intent = new Intent(getActivity(), aClass);
        // Stored under the key "tag", so the started activity reads it back with that same key.
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    public void launch(Intent intent, String tag) {
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    public void launch(Intent intent) {
        startActivity(intent);
    }
    
	public void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Looks the text up by resource id and shows it with LENGTH_LONG, unlike the String overload,
	 * which uses LENGTH_SHORT.
	 */
	public void showToast(int resid){
		Toast.makeText(getActivity(), getResources().getString(resid), Toast.LENGTH_LONG).show();
	}
    /**
     * Unchecked cast: the type comes from the caller's target, so a mismatch fails with
     * ClassCastException where the result is assigned.
     */
    public <T extends View> T getViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }
	
}
