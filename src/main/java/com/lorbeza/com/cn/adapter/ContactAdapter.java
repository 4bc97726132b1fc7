/*
 * Shows friends as rows with a checkbox, grouped under letter headers, and tracks which rows are
 * ticked. getView fills a recycled row and shows the header only on the first row of its letter.
 * It finds that row through the SectionIndexer methods, which scan the list. Each row's click
 * updates the selected set and redraws the list. getSelectedContacts reads the set back in list
 * order.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorbeza.com.cn.entity.PlantModelData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人适配器: friends under letter headers (a header above the first friend of each sort
 * letter). Tapping a row ticks it; with multiSelect off, a new tick replaces the old one.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    /**
     * Held, not copied: rows the caller adds show after notifyDataSetChanged.
     */
    private final List<PlantModelData> contacts;
    private final boolean multiSelect;
    /**
     * Membership follows PlantModelData's equals and hashCode, so ticks are tied to those and not
     * to row positions.
     */
    private final Set<PlantModelData> selected = new HashSet<>();

    public ContactAdapter(Context context, List<PlantModelData> contacts, boolean multiSelect) {
        this.context = context;
        this.contacts = contacts;
        this.multiSelect = multiSelect;
    }

    /**
     * The ticked friends, in list order.
     */
    public List<PlantModelData> getSelectedContacts() {
        // Walking the list rather than the set keeps list order and drops ticked friends that are
        // no longer in the list.
        List<PlantModelData> result = new ArrayList<>();
        for (PlantModelData contact : contacts) {
            if (selected.contains(contact)) result.add(contact);
        }
        return result;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = buildRow(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PlantModelData contact = contacts.get(position);
        String letter = contact.getSortLetters();
        holder.letterText.setText(letter);
        // Example: with letters "A", "a", "B", row 1 maps to section 'A', whose first row is 0, so
        // its header hides. Row 2 is the first 'B' and shows its header. A null or empty letter
        // gives -1, which no row matches, so that row gets no header.
        holder.letterText.setVisibility(position == getPositionForSection(getSectionForPosition(position)) ? View.VISIBLE : View.GONE);
        holder.nameText.setText(contact.getName());
        holder.checkBox.setChecked(selected.contains(contact));
        // A fresh listener is set on each bind, because a recycled row may now show a different
        // contact; it captures this position's contact.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(contact)) {
                    selected.remove(contact);
                } else {
                    // In single-select mode the set is cleared first, so the earlier tick goes.
                    // Tapping a ticked row unticks it in either mode.
                    if (!multiSelect) selected.clear();
                    selected.add(contact);
                }
                // Redraws every visible row, so a tick cleared on another row also disappears.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private View buildRow(ViewHolder holder) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        holder.letterText = new TextView(context);
        holder.letterText.setBackgroundColor(0xFFEEEEEE);
        holder.letterText.setTextColor(Color.DKGRAY);
        // Header padding is a quarter of the row padding vertically, e.g. 12dp at the sides and
        // 3dp above and below.
        holder.letterText.setPadding(pad, pad / 4, pad, pad / 4);
        row.addView(holder.letterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        holder.itemLayout = new LinearLayout(context);
        holder.itemLayout.setGravity(Gravity.CENTER_VERTICAL);
        holder.itemLayout.setPadding(pad, pad, pad, pad);
        holder.checkBox = new CheckBox(context);
        // The checkbox only displays the state. It is neither clickable nor focusable, so taps
        // reach itemLayout and the box follows the selected set.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setClickable(false);
        holder.itemLayout.addView(holder.checkBox);
        holder.nameText = new TextView(context);
        holder.nameText.setTextColor(Color.BLACK);
        holder.nameText.setPadding(pad, 0, 0, 0);
        holder.itemLayout.addView(holder.nameText);
        row.addView(holder.itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * First position whose sort letter starts with the given character, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan on every call. getView calls it for each row it binds, so binding cost grows
        // with the list length.
        for (int i = 0; i < getCount(); i++) {
            String letters = contacts.get(i).getSortLetters();
            // Compares the code of the upper-cased first character with section. Sections come
            // from getSectionForPosition, so 'A' is 65.
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letters = contacts.get(position).getSortLetters();
        // The char is widened to int, so the section number is the character code.
        return letters == null || letters.length() == 0 ? -1 : letters.toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private static class ViewHolder {
        TextView letterText;
        LinearLayout itemLayout;
        CheckBox checkBox;
        TextView nameText;
    }
}
