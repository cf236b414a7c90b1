/*
 * Shows the categories in a grid and keeps each category's selected flag in step with its check
 * box; getCheckedCategoryIds later reads those flags back as ids. The adapter holds the caller's
 * list itself, not a copy, so ticking a box changes the Category objects the caller also sees. The
 * font is read from assets once, in the constructor, and reused for every cell.
 */
package com.zalratec.bistbarg.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.model.Category;

import org.json.JSONArray;

import java.util.List;

/**
 * Adapter of the category grid: each cell is the category name with a check box bound to the
 * category's selected flag.
 */
public class CategoryAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private final Context context;
    private final List<Category> categories;
    private final Typeface farsiTypeFace;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.farsiTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan.ttf");
    }

    /**
     * @return the ids of the checked categories, as ints
     */
    public JSONArray getCheckedCategoryIds() {
        // Categories are visited in list order, so the ids come out in grid order; with nothing
        // checked the result is an empty array, not null.
        JSONArray ids = new JSONArray();
        for (Category category : categories) {
            if (category.isSelected()) {
                ids.put(category.getId());
            }
        }
        return ids;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the category's own id rather than its position in the grid.
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        Category category = categories.get(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbCategoryItem);
        // A recycled box still carries the previous category as its tag, so the listener is
        // removed first; otherwise the setChecked below would fire onCheckedChanged and write this
        // cell's state into that other category.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setTypeface(farsiTypeFace);
        checkBox.setText(category.getName());
        checkBox.setChecked(category.isSelected());
        // onCheckedChanged reads this tag back to find which category a box belongs to.
        checkBox.setTag(category);
        checkBox.setOnCheckedChangeListener(this);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ((Category) button.getTag()).setSelected(isChecked);
    }
}
