/*
 * Screen that lists filters fetched from ServiceAPI, with a made-up "all" entry in front. Tapping
 * a filter marks it, then after half a second returns it to the caller as the "selectedFilter"
 * extra with result code 1211. The caller's current choice arrives in the same extra of the
 * launching intent and is handed to the adapter. Toolbar back navigation returns 1211 with no
 * extra.
 */
package com.teltezo.treadmilltrails.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.adapters.FilterAdapter;
import com.teltezo.treadmilltrails.api.FiltersResponse;
import com.teltezo.treadmilltrails.api.ResponseCallback;
import com.teltezo.treadmilltrails.api.ServiceAPI;
import com.teltezo.treadmilltrails.models.FilterModel;

import java.util.ArrayList;
import java.util.List;

public class FiltersActivity extends BaseActivity {

    Toolbar toolbar;
    FilterAdapter adapter;
    RecyclerView recyclerView;
    FilterAdapter.FilterListener listener;
    FilterModel selectedFilter;
    /**
     * Filled once by getFilters; bindData hands this same list object to the adapter.
     */
    List<FilterModel> filters = new ArrayList<>();

    final String TAG = "FiltersActivity";

    public FiltersActivity() {

    }

    /**
     * No permissions are requested on this screen; the two empty callbacks only satisfy
     * BaseActivity.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onNoPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // selectedFilter stays null when the intent has no extras, and the adapter then
            // receives null.
            selectedFilter = (FilterModel)bundle.getSerializable("selectedFilter");
        }

        setContentView(R.layout.activity_filters);

        recyclerView = findViewById(R.id.recyclerView);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Same code as a real selection, so the result can be told apart only by the
                // missing "selectedFilter" extra.
                setResult(1211, intent);
                finish();
            }
        });

        toolbar.setTitle("Select a filter");

        setTitle(null);

        // Applies system bar insets as top and bottom margins on the root view. For example, top
        // 63 and bottom 48 become the margins. The layout is updated only when the margins differ,
        // and returning CONSUMED keeps child views from receiving the insets too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.filtersActivity), (v, windowInsets) -> {

            final int bottomInset = windowInsets.getInsets( WindowInsetsCompat.Type.systemBars()).bottom;
            final int topInset = windowInsets.getInsets( WindowInsetsCompat.Type.systemBars()).top;

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            if (!(mlp.topMargin == topInset && mlp.bottomMargin == bottomInset)) {

                mlp.topMargin = topInset;
                mlp.bottomMargin = bottomInset;

                v.setLayoutParams(mlp);
            }

            return WindowInsetsCompat.CONSUMED;
        });

        getFilters();
    }

    void getFilters() {

        ServiceAPI.getInstance().getFilters(new ResponseCallback<FiltersResponse>() {

            @Override
            public void onSuccess(FiltersResponse result) {
                // A null response or null list leaves the screen empty and reports nothing.
                if(result != null && result.getFilters() != null) {
                    // Added first so the "all" entry sits at position 0, above the server's
                    // filters.
                    filters.add(FilterModel.makeFilterAll());
                    filters.addAll(result.getFilters());
                    bindData();
                }
            }

            @Override
            public void onFailure(String error) {
                // Failures are only logged; the user sees an empty list.
                Log.d(TAG, error);
            }
        });
    }

    void bindData() {

        // The listener can use the adapter field because it only fires on a tap, after this
        // assignment has finished.
        adapter = new FilterAdapter(this, filters, selectedFilter, new FilterAdapter.FilterListener() {

            @Override
            public void onFilterSelected(FilterModel filter) {

                selectedFilter = filter;

                if(adapter != null) {
                    // Updates the adapter's marked item at once, so the tap shows during the
                    // delay.
                    adapter.setItems(filter);
                    adapter.notifyDataSetChanged();
                }
                // Handler() binds to the current thread's looper, here the main thread. The 500 ms
                // delay keeps the new marking on screen before the activity finishes.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Intent intent = new Intent();
                        intent.putExtra("selectedFilter", filter);
                        setResult(1211, intent);
                        finish();
                    }
                }, 500);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Filters are shown as a single vertical list.
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager( layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
