/*
 * Shows a list of saved user accounts in an Android list widget, with each user name beside a
 * clear button. Rows are inflated from a layout looked up by name and reused through a holder
 * stored in the view tag. Tapping clear removes that entry from the list, asks UserManager to
 * delete it, and redraws the list.
 */
package cn.mj.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.util.ResourceUtil;

import java.util.List;

public class SelectItemAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * This is the caller's list itself, assigned without a copy, so removals made here also change
	 * the caller's list.
	 */
	private List<UserInfo> list;

	public SelectItemAdapter(Context ctxt, List<UserInfo> users) {
		context = ctxt;
		list = users;
	}

	@Override
	public int getCount() {
		if (list == null)
			return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserInfo info = list.get(position);
		ViewHolder holder;
		// Inflation and view lookup happen only for new rows. Recycled rows get their holder back
		// from the tag, so the tag must be set here before any reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getResId(context, "layout",
							"pb_login_select_item"), null);
			holder = new ViewHolder();
			holder.clearAccount = convertView
					.findViewById(ResourceUtil.getResId(context, "id",
							"tv_login_select_account_clear"));
			holder.username = convertView
					.findViewById(ResourceUtil.getResId(context, "id",
							"tv_login_select_account_username"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only row 0 gets the last-login suffix. After a removal, the next entry moves to position
		// 0 and gains the suffix when the list is redrawn.
		if (position == 0) {
			holder.username.setText(info.getUserName() + " (上一次登录)");
		} else {
			holder.username.setText(info.getUserName());
		}
		holder.clearAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener keeps the position this row had when it was bound.
				// notifyDataSetChanged rebinds the visible rows, so later taps use positions that
				// match the shortened list.
				UserInfo removed = list.remove(position);
				UserManager.getInstance().deleteUser(removed, context);
				SelectItemAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView clearAccount;
		TextView username;
	}

}
