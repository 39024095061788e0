/*
 * Stand-in for the QuickAction popup library, which no package registry serves: only what JWBible
 * calls. A popup list of action items (icon and title) shown below an anchor view; a tap closes
 * it and hands the item's position to the listener.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context m_context;
	private List<ActionItem> m_items = new ArrayList<ActionItem>();
	private LinearLayout m_list;
	private PopupWindow m_window;
	private OnActionItemClickListener m_listener;

	public QuickAction(Context context) {
		m_context = context;
		m_list = new LinearLayout(context);
		m_list.setOrientation(LinearLayout.VERTICAL);
		m_list.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		m_window = new PopupWindow(m_list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		final int pos = m_items.size();
		m_items.add(item);
		TextView row = new TextView(m_context);
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setTextSize(18);
		row.setPadding(16, 12, 24, 12);
		row.setCompoundDrawablePadding(12);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_window.dismiss();
				if (m_listener != null)
					m_listener.onItemClick(QuickAction.this, pos, pos);
			}
		});
		m_list.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		m_listener = listener;
	}

	public void show(View anchor) {
		m_window.showAsDropDown(anchor);
	}

	public ActionItem getActionItem(int index) {
		return m_items.get(index);
	}

	/**
	 * Renames the item itself as well as its row.
	 */
	public void setActionItemText(int index, String text) {
		m_items.get(index).setTitle(text);
		((TextView) m_list.getChildAt(index)).setText(text);
	}
}
