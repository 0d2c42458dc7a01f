/*
 * Feeds the navigation drawer from a list of items that only grows by appending, so a position is
 * both the list index and the item id. Each row is a single-line TextView made in code and
 * restyled on every bind from the item's level and checked state. Checking is per item: setChecked
 * changes one row and resetCheck clears them all, and each change refreshes the list.
 */
package com.renretia.apps.footballplus.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the navigation drawer. Positions are list indexes in the order items were added. Rows
 * are plain TextViews built here; the checked row is drawn on the primary colour.
 */
public class NavigationAdapter extends BaseAdapter {

    /**
     * The int values are the stable keys passed around for a type, so changing or reusing one
     * breaks lookups through fromKey.
     */
    public enum NavigationType {
        LIGA(1), LIGA_EXTENTED(2), STAT_HIGHSCORE(3), CL_LIVE(4), EL_LIVE(5), UECL_LIVE(6), CUP(7), CUP_TWO(8),
        CUP_WITH_GROUPS(9), INTERNATIONAL(10), INTERNATIONAL_LIVE(11), LIVE_WITH_GROUP(12), TOP_SCORER(13),
        ONLY_LIVE(14), DASHBOARD(15), SETTINGS(16), TWITTER(17);

        private final int intValue;

        NavigationType(int value) {
            intValue = value;
        }

        public int getIntValue() {
            return intValue;
        }

        /**
         * Returns null for an unknown key. No type has the value 0, so a missing bundle int gives
         * null.
         */
        public static NavigationType fromKey(int key) {
            for (NavigationType type : NavigationType.values()) {
                if (type.getIntValue() == key) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Context _context;
    private final List<NavigationItem> _items = new ArrayList<>();

    public NavigationAdapter(Context context) {
        _context = context;
    }

    /**
     * Every append refreshes the list at once.
     */
    public void addItem(NavigationItem item) {
        _items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return _items.get(position);
    }

    /**
     * Stable because items are only appended, never removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True as soon as any item is one of the three cup types.
     */
    public boolean hasCupItem() {
        for (NavigationItem item : _items) {
            NavigationType type = item.getNavigationType();
            if (type == NavigationType.CUP || type == NavigationType.CUP_TWO || type == NavigationType.CUP_WITH_GROUPS) {
                return true;
            }
        }
        return false;
    }

    public void resetCheck() {
        for (NavigationItem item : _items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored; other rows keep their state, so single selection needs
     * resetCheck first.
     */
    public void setChecked(int position, boolean checked) {
        if (position >= 0 && position < _items.size()) {
            _items.get(position).setChecked(checked);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvTitle;
        // Only a TextView is reused, since every row is a bare TextView from createRow.
        if (convertView instanceof TextView) {
            tvTitle = (TextView) convertView;
        } else {
            tvTitle = createRow();
        }

        try {
            NavigationItem item = getItem(position);

            // Indent is 16dp times the level, with level 0 or 1 giving 16dp and level 2 giving
            // 32dp; vertical padding is 8dp.
            int padding = dp(16);
            int indent = padding * Math.max(1, item.getLevel());
            tvTitle.setPadding(indent, padding / 2, padding, padding / 2);
            tvTitle.setText(item.getTitle());

            // Both branches set colour, typeface and background, because a reused row still
            // carries the look of its last item.
            if (item.isChecked()) {
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitle.setBackgroundColor(ContextCompat.getColor(_context, R.color.primary));
            } else {
                tvTitle.setBackgroundColor(Color.TRANSPARENT);
                // Black with alpha 0xDE, about 87% opaque.
                tvTitle.setTextColor(0xDE000000);
                tvTitle.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception ex) {
            // On failure the row is returned with whatever text and style it already had.
            Globals.log(ex);
        }

        return tvTitle;
    }

    private TextView createRow() {
        TextView tvTitle = new TextView(_context);
        tvTitle.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTitle.setMinHeight(dp(48));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setSingleLine(true);
        return tvTitle;
    }

    /**
     * Converts dp to pixels and truncates: 16dp at density 1.5 gives 24 pixels, and fractions are
     * dropped by the cast.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, _context.getResources().getDisplayMetrics());
    }
}
