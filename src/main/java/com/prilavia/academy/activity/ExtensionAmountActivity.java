/*
 * Binds a refreshable list and a status layout from its layout; no data loading, adapter or
 * listeners are set up.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.prilavia.academy.R;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ExtensionAmountActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private StatusLayout statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_amount);

        initViews();
    }

    /**
     * Only the view references are looked up.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
    }
    
}
