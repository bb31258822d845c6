package com.bravetro.healthmate;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 月份下拉框的适配器。
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

    public MyArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
