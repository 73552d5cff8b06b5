/*
 * A simple list of strings in which each string is its own description, so it is shown and
 * filtered as it is.
 */
package br.com.selrelor.widget.list.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

public class StringListAdapter extends SimpleListAdapter<String> {

    public StringListAdapter(@NonNull Context context, @NonNull List<String> models) {
        super(context, models);
    }

    @Override
    public String getDescription(String s) {
        return s;
    }

}
