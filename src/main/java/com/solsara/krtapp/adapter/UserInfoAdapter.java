/*
 * Shows a list of UserInfo entries as rows of a single-choice list. Each row uses the platform's
 * single-choice layout, and its checked text view is filled with the user's person name taken from
 * the list given at construction.
 */
package com.solsara.krtapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solsara.krtapp.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends ArrayAdapter<UserInfo> {
    private Context mContext;
    private List<UserInfo> userInfoList = new ArrayList<>();

    public UserInfoAdapter(Context context, List<UserInfo> list) {
        // Resource id 0 is passed because getView inflates its own row layout rather than using
        // the ArrayAdapter default.
        super(context, 0, list);
        mContext = context;
        userInfoList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(android.R.layout.select_dialog_singlechoice, parent, false);

        UserInfo currentUser = userInfoList.get(position);

        // The cast holds because the root view of the single-choice layout is a CheckedTextView,
        // and a recycled convertView comes from the same layout.
        CheckedTextView name = (CheckedTextView) listItem;
        name.setText(currentUser.getPersonName());

        return listItem;
    }
}
