/*
 * Shows a vertical list of languages passed in by the caller under the intent extra "LANGUAGE",
 * displayed through AdapterLanguages. Both the back and done controls only finish the activity,
 * and this class reads no selection from the adapter.
 */
package com.app.taxicaredriver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.adapter.AdapterLanguages;
import com.app.pojo.GetLanguagelist;
import com.app.utility.SessionManager;
import com.app.utility.Utility;

import java.util.ArrayList;

public class SelectLanguage extends AppCompatActivity {

    private RecyclerView listview;
    private AdapterLanguages adapter;
    private ProgressDialog mdialog;
    private SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        // The extra is cast to a list without a check. When the extra is absent this is null, and
        // the null is replaced below.
        ArrayList<GetLanguagelist> mData = (ArrayList<GetLanguagelist>) getIntent().getSerializableExtra("LANGUAGE");
        sessionManager = new SessionManager(this);
        mdialog = Utility.GetProcessDialog(this);
        ImageView ivBackbtn = findViewById(R.id.ivbackbtn);
        TextView tv_done = findViewById(R.id.tv_done);
        ivBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview = findViewById(R.id.rv_List);
        // A missing list becomes an empty one, so the adapter is never given null and the screen
        // shows no rows.
        if (mData == null) {
            mData = new ArrayList<GetLanguagelist>();
        }
        // The adapter receives the list and this activity as its context.
        adapter = new AdapterLanguages(mData,this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(llm);
        listview.setAdapter(adapter);


    }
}
