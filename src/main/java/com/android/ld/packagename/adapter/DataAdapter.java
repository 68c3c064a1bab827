/*
 * Renders AppInfo entries as ListView rows, each showing an icon, a name, a package name and, only
 * when the entry has an activity name, that activity. Each row's buttons copy the package or
 * activity name to the clipboard and show a toast. Inflated views keep their looked-up children in
 * a ViewHolder stored as the view's tag, so recycled rows skip the lookups. updateAdapter swaps in
 * a new list and makes the ListView redraw from it.
 */
package com.android.ld.packagename.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ld.packagename.R;
import com.android.ld.packagename.bean.AppInfo;

import java.util.List;

public class DataAdapter extends BaseAdapter {

    private Context mContext;
    private List<AppInfo> mList;

    public DataAdapter(Context context, List<AppInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * The given list replaces the old reference. notifyDataSetChanged makes the ListView call
     * getCount and getView again on the new data.
     */
    public void updateAdapter(List<AppInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to a different app after updateAdapter
        // changes the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when the ListView has no recycled one. The holder kept in its
        // tag is fetched again on reuse.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.data_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.appIcon = convertView.findViewById(R.id.app_icon);
            viewHolder.appName = convertView.findViewById(R.id.app_name);
            viewHolder.appPackage = convertView.findViewById(R.id.app_package);
            viewHolder.appActivity = convertView.findViewById(R.id.app_activity);
            viewHolder.copyPackageNameBtn = convertView.findViewById(R.id.copy_package);
            viewHolder.copyClassNameBtn = convertView.findViewById(R.id.copy_classname);
            viewHolder.mItemLayout = convertView.findViewById(R.id.item_layout);
            convertView.setBackgroundResource(R.drawable.item_layout_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo appInfo = mList.get(position);

        viewHolder.appIcon.setImageDrawable(appInfo.getAppIcon());
        viewHolder.appName.setText(appInfo.getAppName());
        viewHolder.appPackage.setText(appInfo.getAppPackageName());
        // Both branches set visibility and gravity because a recycled view keeps the state of its
        // last row. For example, a view that showed an app with no activity would otherwise keep
        // its activity line hidden for an app that has one.
        if (appInfo.getActivityName() == null) {
            viewHolder.appActivity.setVisibility(View.GONE);
            viewHolder.copyClassNameBtn.setVisibility(View.GONE);

            viewHolder.appPackage.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            viewHolder.appPackage.setGravity(Gravity.BOTTOM);
            viewHolder.appActivity.setText(appInfo.getActivityName());
            viewHolder.appActivity.setVisibility(View.VISIBLE);
            viewHolder.copyClassNameBtn.setVisibility(View.VISIBLE);
        }

        //实现每个Item项中按钮的监听
        setButtonOnClick(viewHolder, position);
        return convertView;
    }

    /**
     * set listeners on the item's copy buttons
     */
    private void setButtonOnClick(ViewHolder viewHolder, final int position) {
        //copy 包名 to 剪切板
        viewHolder.copyPackageNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time with the position from the latest bind. getView
                // resets these listeners on every call, so a recycled view copies data for its
                // current row.
                copy(mList.get(position).getAppPackageName());
            }
        });
        //copy 类名 to 剪切板
        viewHolder.copyClassNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(mList.get(position).getActivityName());
            }
        });
    }

    /**
     * copy to clipboard
     */
    public void copy(String str) {
        // The text is copied to the clipboard first, then a short toast confirms the copy.
        ClipboardManager clipboardManager = (ClipboardManager)
                mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(str);
        Toast.makeText(mContext, mContext.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
    }

    private class ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appPackage;
        TextView appActivity;
        Button copyPackageNameBtn;
        Button copyClassNameBtn;
        RelativeLayout mItemLayout;
    }
}
