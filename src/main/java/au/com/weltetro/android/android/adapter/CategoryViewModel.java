/*
 * Builds a tree of view models from a Category. The top-level entry copies its own fields, then
 * each item in its navigation column becomes a child, and items with their own navigation items
 * gain children recursively through mapItems. Every level that has children gets a view-all entry
 * inserted at index 0, carrying the parent's slug.
 */
package au.com.weltetro.android.android.adapter;

import android.content.Context;

import au.com.weltetro.android.R;
import au.com.weltetro.android.models.categories.Category;
import au.com.weltetro.android.models.categories.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewModel {

    public String name;
    public int id;
    public int ordinal;
    public String slug;
    /**
     * Null for leaves and for name-only entries.
     */
    public List<CategoryViewModel> categories;


    /**
     * Used for the fixed and view-all entries; all other fields keep their defaults.
     */
    public CategoryViewModel(String name){
        this.name = name;
    }

    public CategoryViewModel(Context context, Category category) {
        this.name = category.getName();
        this.id = category.getId();
        this.ordinal = category.getOrdinal();
        this.slug = category.getSlug();

        if (category.getShopNavigationGroups() != null) {
            ItemModel[] column = category.getShopNavigationGroups().getColumn();
            if (column != null) {
                categories = new ArrayList<>();
                categories.addAll(mapItems(context, column));

                CategoryViewModel viewAllModel = new CategoryViewModel(context.getString(R.string.view_all));
                viewAllModel.slug = slug;
                // Inserted after mapping so that it sits first, ahead of the mapped items.
                categories.add(0, viewAllModel);
            }
        }

    }

    /**
     * Keeps the order of the input array; nothing here sorts by ordinal.
     */
    private List<CategoryViewModel> mapItems(Context context, ItemModel[] models){

        ArrayList<CategoryViewModel> arrayList = new ArrayList<>();

        for (ItemModel item : models) {
            CategoryViewModel model = new CategoryViewModel(item.getName());

            model.id = item.getId();
            model.ordinal = item.getOrdinal();
            model.slug = item.getSlug();


            ItemModel[] items = item.getShopNavigationItems();
            if (items != null) {
                model.categories = mapItems(context, items);

                CategoryViewModel viewAllModel = new CategoryViewModel(context.getString(R.string.view_all));
                viewAllModel.slug = model.slug;
                model.categories.add(0, viewAllModel);
            }

            arrayList.add(model);
        }

        return arrayList;
    }

}
