/*
 * Shows GetLanguagelist entries as rows of text and keeps the chosen language in SessionManager.
 * Each bind compares the row's id with getLang() to pick bold or normal type. A tap writes the
 * row's id through setLang and then rebinds every row, so the rows matching the new id turn bold
 * and the rest normal.
 */
package com.app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pojo.GetLanguagelist;
import com.app.taxicaredriver.R;
import com.app.utility.SessionManager;

import java.util.ArrayList;

/**
 * Lists the app's languages; tapping one stores it as the driver's language and marks it.
 */
public class AdapterLanguages extends RecyclerView.Adapter<AdapterLanguages.MyViewHolder> {
    /**
     * This is the list passed to the constructor, not a copy. onBindViewHolder reads it by
     * position and getItemCount by size.
     */
    private final ArrayList<GetLanguagelist> mData;
    private final Activity context;
    private final SessionManager sessionManager;

    public AdapterLanguages(ArrayList<GetLanguagelist> mData, Activity context) {
        this.mData = mData;
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // It is final so the click listener below can capture it. Each bind installs a fresh
        // listener, so a recycled holder always stores the language of the row it now shows.
        final GetLanguagelist language = mData.get(position);
        holder.tv_language_name.setText(language.getName());
        // The stored language is shown in bold.
        holder.tv_language_name.setTypeface(null, language.getId() == sessionManager.getLang() ? Typeface.BOLD : Typeface.NORMAL);
        holder.tv_language_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.setLang(language.getId());
                // Rebinding every row is what moves the bold type. For example, with id 0 stored
                // and a tap on id 2, the next pass binds row 2 bold and row 0 normal.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_language_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_language_name = itemView.findViewById(R.id.tv_language_name);
        }
    }
}
