/*
 * Shows a vertical scrolling list of apps by parsing the JSON array text in the "apps" intent
 * extra and handing it to AppListAdapter as a RecyclerView's data.
 */
package com.peldera.oilpaint.ui

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import org.json.JSONArray

class AppListActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AppListAdapter(JSONArray(intent.getStringExtra("apps")))
        })
    }
}
