// Working replacement of the helper library com.lb.library.
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing text items, the selected one in the selected colour. A tap calls the item
 * listener; the caller dismisses the dialog.
 */
public class ListDialog {

    private static final int DEFAULT_TEXT_COLOR = 0xDE000000;
    private static final int DEFAULT_SELECTED_COLOR = 0xFF1E88E5;

    private static BaseDialog current;

    /**
     * What a list dialog shows. Callers name the same things differently: title/listTitle,
     * selectedPosition/selectedIndex, onItemClickListener/itemClickListener and
     * selectedTextColor/accentColor/selectedColor; whichever is set is used.
     */
    public static class ListParams {
        public List<String> items;
        public Drawable background;
        public String title;
        public String listTitle;
        public int selectedPosition = -1;
        public int selectedIndex = -1;
        public AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemClickListener itemClickListener;
        public int selectedTextColor;
        public int accentColor;
        public int selectedColor;
        public boolean cancelable = true;

        /** The dialog last shown for these params. */
        BaseDialog dialog;

        public static ListParams create(Context context, List<String> items) {
            ListParams params = new ListParams();
            params.items = items;
            return params;
        }
    }

    public static void show(Activity activity, final ListParams params) {
        String titleText = params.title != null ? params.title : params.listTitle;
        final int selected = params.selectedPosition >= 0 ? params.selectedPosition : params.selectedIndex;
        final AdapterView.OnItemClickListener listener = params.onItemClickListener != null
                ? params.onItemClickListener : params.itemClickListener;
        int color = params.selectedTextColor != 0 ? params.selectedTextColor
                : params.accentColor != 0 ? params.accentColor
                : params.selectedColor != 0 ? params.selectedColor : DEFAULT_SELECTED_COLOR;
        final List<String> items = params.items != null ? params.items : new ArrayList<String>();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dp2px(activity, 8);
        root.setPadding(0, pad, 0, pad);
        if (titleText != null) {
            TextView title = new TextView(activity);
            int padH = DensityUtil.dp2px(activity, 24);
            title.setPadding(padH, DensityUtil.dp2px(activity, 16), padH, pad);
            title.setText(titleText);
            title.setTextColor(DEFAULT_TEXT_COLOR);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(title);
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ItemAdapter(activity, items, selected, color));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final BaseDialog dialog = new BaseDialog(activity, root, params.background);
        dialog.setCancelable(params.cancelable);
        dialog.setCanceledOnTouchOutside(params.cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (current == dialog) {
                    current = null;
                }
                if (params.dialog == dialog) {
                    params.dialog = null;
                }
            }
        });
        params.dialog = dialog;
        current = dialog;
        dialog.show();
    }

    public static void dismiss(Activity activity, ListParams params) {
        if (params != null && params.dialog != null) {
            params.dialog.dismiss();
        }
    }

    public static void showListDialog(Activity activity, ListParams params) {
        show(activity, params);
    }

    /**
     * Dismisses the list dialog shown last.
     */
    public static void dismissDialog() {
        if (current != null) {
            current.dismiss();
        }
    }

    private static class ItemAdapter extends BaseAdapter {

        private final Context context;
        private final List<String> items;
        private final int selected;
        private final int selectedColor;

        ItemAdapter(Context context, List<String> items, int selected, int selectedColor) {
            this.context = context;
            this.items = items;
            this.selected = selected;
            this.selectedColor = selectedColor;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(context);
                int padH = DensityUtil.dp2px(context, 24);
                view.setPadding(padH, 0, padH, 0);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setMinHeight(DensityUtil.dp2px(context, 48));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.setText(items.get(position));
            view.setTextColor(position == selected ? selectedColor : DEFAULT_TEXT_COLOR);
            return view;
        }
    }
}
