/*
 * Lists shopping categories in a RecyclerView and hands the chosen one to MainActivity. On
 * creation it fills CategoryAdapter from CategoryManager's list if there is one, otherwise from
 * the startup categories, and registers itself as CategoryManager's listener. Pull-to-refresh asks
 * the manager to reload, and the result returns through onCategoryListFetchSuccess or
 * onCategoryListFetchFailed. A success can reload the adapter, expand a category or open its page.
 * Back and the toolbar up arrow let the adapter step back first and leave the screen only when it
 * declines.
 */
package au.com.weltetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.weltetro.android.android.adapter.CategoryAdapter;
import au.com.weltetro.android.android.adapter.CategoryViewModel;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.models.categories.Category;
import au.com.weltetro.android.models.categories.CategoryManager;
import au.com.weltetro.android.models.startup.StartupManager;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity implements CategoryAdapter.OnCategoryClickListener, CategoryManager.CategoryManagerListener {

    private CategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True once the adapter was filled from CategoryManager's list or a position was handled.
     * While false, each successful fetch reloads the adapter with the fresh list.
     */
    private boolean initAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        adapter = new CategoryAdapter(this, CategoriesActivity.this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        // The spinner is stopped by the fetch callbacks, each of which calls showLoader(false).
        swipeRefreshLayout.setOnRefreshListener(() -> {
            CategoryManager.Companion.refreshCategoryList(CategoriesActivity.this);
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered before data is loaded, so a fetch that completes during creation reaches this
        // activity.
        CategoryManager.Companion.setListener(this);
        // A non-null manager list sets initAdapter, so later fetch results don't replace it.
        // Startup categories leave it false, so the first successful fetch swaps them for the
        // manager's list.
        if (CategoryManager.Companion.getCategoryList() != null) {
            initAdapter = true;
            initData(CategoryManager.Companion.getCategoryList());
        } else {
            initData(StartupManager.Companion.getStartup().getCategories());
        }
    }

    private void initData(List<Category> list) {
        ArrayList<CategoryViewModel> categoryModels = convertCategoryToViewModels(list);
        adapter.setData(categoryModels);
    }

    /**
     * A null list yields an empty ArrayList, so setData is never handed null from here.
     */
    private ArrayList<CategoryViewModel> convertCategoryToViewModels(List<Category> itemArrayList) {
        ArrayList<CategoryViewModel> adapterArray = new ArrayList<>();
        if (itemArrayList != null) {
            for (Category category : itemArrayList) {
                CategoryViewModel categoryViewModel = new CategoryViewModel(this, category);
                adapterArray.add(categoryViewModel);
            }
        }
        return adapterArray;
    }

    @Override
    public void onCategoryListFetchFailed(Integer position) {
        this.showLoader(false);
    }

    @Override
    public void onCategoryListFetchSuccess(Integer position) {
        List<Category> list = CategoryManager.Companion.getCategoryList();
        if (!this.initAdapter) {
            initData(list);
        }
        if (position != null) {
            this.initAdapter = true;
            CategoryViewModel cvm = this.adapter.getCurrentData().get(position);
            // If getCurrentUrl returns "/a" and the slug is "b", the URL ends in "/shop/a/b".
            String nextUrl = Definitions.getMobileHomeUrl() + "/shop" + adapter.getCurrentUrl() + "/" + cvm.slug;
            if (cvm.categories != null) {
                // The position is recorded in the adapter's selectedList, then
                // notifyDataSetChanged rebinds every row.
                adapter.selectedList.add(position);
                adapter.notifyDataSetChanged();
            } else {
                this.onCategoryClick(position, nextUrl, false);
            }
        }
        this.showLoader(false);
    }

    @Override
    public void onBackPressed() {
        // When goBack returns true, the adapter has consumed the press and the screen stays.
        // Otherwise default back handling runs.
        if (this.adapter.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCategoryClick(int position, String url, boolean external) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_URL, url);
        intent.putExtra(MainActivity.EXTRA_EXTERNAL, external);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking a new one on top; finish then drops this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void showLoader(boolean show) {
        this.swipeRefreshLayout.setRefreshing(show);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered again when the screen comes back after onStop.
        CategoryManager.Companion.setListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Callbacks after this point are not delivered here, until onStart registers it again.
        CategoryManager.Companion.setListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also steps back through adapter
        // levels before leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
