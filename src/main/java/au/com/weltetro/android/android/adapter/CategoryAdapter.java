/*
 * Drives a RecyclerView that lists shop categories as a drill-down tree. setData stores the sorted
 * top-level CategoryViewModel entries plus four fixed entries, and selectedList holds the path of
 * indices the user has opened. getCurrentData and getCurrentUrl both walk that path from the root,
 * so the item count, the view types and the binding all reflect the level currently open. A click
 * either hands a URL to the OnCategoryClickListener or, for ordinary categories, shows a loader
 * and asks CategoryManager to fetch. goBack pops one level off the path.
 */
package au.com.weltetro.android.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.weltetro.android.R;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.models.categories.CategoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Holds only the top-level entries; deeper levels are reached through each entry's categories
     * list and are never stored here.
     */
    private ArrayList<CategoryViewModel> data;
    private final CategoryAdapter.OnCategoryClickListener listener;
    /**
     * These display names are loaded once from resources. Rows are recognised by comparing their
     * name to these strings, so a row's type depends on text equality, not on its id.
     */
    private final String viewAllName;
    private final String giftCardsName;
    private final String catchMobileName;
    private final String catchEssentialsName;
    private final String catchInsuranceName;
    private final Context context;

    /**
     * Path of indices from the root into nested categories, where empty means the top level. Entry
     * k indexes the list reached after the first k steps.
     */
    public ArrayList<Integer> selectedList = new ArrayList<>();

    public CategoryAdapter(Context context, CategoryAdapter.OnCategoryClickListener listener) {
        this.data = new ArrayList<>();
        this.listener = listener;

        final Resources resources = context.getResources();
        this.giftCardsName = resources.getString(R.string.gift_cards);
        this.catchMobileName = resources.getString(R.string.catch_mobile);
        this.catchEssentialsName = resources.getString(R.string.catch_essentials);
        this.catchInsuranceName = resources.getString(R.string.catch_insurance);
        this.viewAllName = resources.getString(R.string.view_all);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view;
        // The view type picks one of three layouts; mobile, insurance and view-all rows all share
        // the plain category layout.
        if (viewType == ViewType.CATEGORY.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_category, parent, false);
        } else if (viewType == ViewType.GIFTCARD.ordinal())  {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_category_gift_card, parent, false);
        } else  {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_category_essentials, parent, false);
        }

        return new CategoryAdapter.ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        List<CategoryViewModel> currentData = getCurrentData();
        // Looks the row up in the level currently open, so the same position can map to a
        // different type after the path changes.
        if ((currentData.get(position).name).equals(giftCardsName)) {
            return ViewType.GIFTCARD.ordinal();
        } else if ((currentData.get(position).name).equals(catchEssentialsName)) {
            return ViewType.ESSENTIALS.ordinal();
        } else {
            return ViewType.CATEGORY.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final View itemView = viewHolder.itemView;
        // Captured once per bind and used in the click lambdas below, so a click reports the
        // position the row had when it was bound.
        int adapterPosition = viewHolder.getAdapterPosition();

        if (getItemViewType(position) == ViewType.CATEGORY.ordinal()) {
            CategoryViewModel category = getCurrentData().get(adapterPosition);
            TextView textView = itemView.findViewById(R.id.name);
            ImageView iconView = itemView.findViewById(R.id.icon);

            // Icon and typeface are reset first because recycled views keep the state of the row
            // they last showed.
            iconView.setVisibility(View.GONE);
            textView.setText(category.name);
            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));

            // The mobile entry gets its icon and link only at the top level; below it, a row with
            // that name falls through to the plain fetch branch.
            if (textView.getText().equals(catchMobileName) && selectedList.isEmpty()) {
                iconView.setImageResource(R.drawable.ic_mobile);
                iconView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(v -> {
                    final String url = Definitions.getMobileHomeUrl()
                            + "/event/catch-connect-mobile-phone-plans-88137";
                    this.listener.onCategoryClick(adapterPosition, url, false);
                });
            }else if (textView.getText().equals(viewAllName)) {
                // View all links to the shop page for the path opened so far: with path slugs
                // women then tops, the URL is the mobile home URL followed by /shop/women/tops.
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                itemView.setOnClickListener(v -> {
                    final String url = Definitions.getMobileHomeUrl()
                            + "/shop"
                            + getCurrentUrl();

                    this.listener.onCategoryClick(adapterPosition, url, false);
                });
            } else if (textView.getText().equals(catchInsuranceName)) {
                    iconView.setImageResource(R.drawable.ic_insurance);
                    iconView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(view -> {
                        this.listener.onCategoryClick(adapterPosition,
                                "https://cover-portal.example/insurance", true);
                    });
            } else {
                // Ordinary categories do not navigate from here; they show the loader and pass the
                // row position to CategoryManager.
                itemView.setOnClickListener(v -> {
                    listener.showLoader(true);
                    CategoryManager.Companion.fetchCategoryList(context, adapterPosition);
                });
            }

        } else if (getItemViewType(position) == ViewType.GIFTCARD.ordinal()) {
            itemView.setOnClickListener(v -> {
                final String url = Definitions.getMobileHomeUrl()
                        + "/product/personalised-egift-card-2";
                this.listener.onCategoryClick(adapterPosition, url, false);
            });
        } else {
            // Clears any listener a recycled view kept, so essentials rows do nothing on click.
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return getCurrentData().size();
    }

    private List<CategoryViewModel> getData(final CategoryViewModel model) {
        return model.categories;
    }

    /**
     * Follows each index of selectedList down one level; for example, path [2, 0] returns
     * data[2].categories[0].categories.
     */
    public List<CategoryViewModel> getCurrentData() {
        List<CategoryViewModel> data = this.data;
        for (Integer i : this.selectedList) {
            data = getData(data.get(i));
        }
        return data;
    }

    /**
     * Walks the same path as getCurrentData but collects each chosen entry's slug. The result is
     * an empty string at the top level and, for example, /women/tops two levels down.
     */
    public String getCurrentUrl() {
        List<CategoryViewModel> data = this.data;
        StringBuilder url = new StringBuilder();
        for (Integer i : this.selectedList) {
            url.append("/").append(data.get(i).slug);
            data = getData(data.get(i));
        }
        return url.toString();
    }

    /**
     * Copies the input before sorting, so the caller's list is left untouched. Entries are ordered
     * ascending by ordinal, and the fixed entries are appended afterwards, so they always end the
     * top-level list. The selection path is reset to the top level, and the refresh notification
     * is posted to run on the main thread.
     */
    public void setData(final List<CategoryViewModel> data) {
        final ArrayList<CategoryViewModel> newData = new ArrayList<>(data);

        Collections.sort(newData, (o1, o2) -> o1.ordinal - o2.ordinal);

        final List<CategoryViewModel> currentData = getCurrentData();
        if (newData != currentData) {
            this.selectedList.clear();
            this.data = newData;
            addStaticCategories();
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }

    /**
     * These are name-only entries: ordinal 0, no slug and no children.
     */
    private void addStaticCategories() {
        data.add(new CategoryViewModel(giftCardsName));
        data.add(new CategoryViewModel(catchEssentialsName));
        data.add(new CategoryViewModel(catchMobileName));
        data.add(new CategoryViewModel(catchInsuranceName));
    }

    /**
     * Returns false at the top level so the caller can handle back itself; otherwise it drops the
     * last path step and redraws the parent level.
     */
    public boolean goBack() {
        if (selectedList.isEmpty()) {
            return false;
        }
        this.selectedList.remove(this.selectedList.size() - 1);

        // need to notify change after remove
        this.notifyDataSetChanged();
        return true;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onCategoryClick receives the position at bind time, the destination URL and an external
     * flag, which only the insurance entry sets to true. showLoader is only called with true here.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(final int position, final String url, boolean external);
        void showLoader(boolean show);
    }

    /**
     * Only the ordinal is used, as the RecyclerView view-type integer.
     */
    private enum  ViewType {
        CATEGORY, GIFTCARD, ESSENTIALS
    }
}
