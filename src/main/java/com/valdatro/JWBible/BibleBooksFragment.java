/*
 * Shows the Bible book names as a two-group expandable list and reports a tapped book name to the
 * host activity. newInstance keeps one shared fragment in a static field and stores the BibleBooks
 * there, and onCreateView builds a fresh adapter from that stored BibleBooks each time the view is
 * inflated. The adapter reads both name arrays once, in its constructor. It maps group 0 to the
 * Hebrew names and any other group to the Greek names. A child click looks up the name and passes
 * it to the activity if the activity implements BibleListener.
 */
package com.valdatro.JWBible;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valdatro.JWBible.books.BibleBooks;

public class BibleBooksFragment extends Fragment {
	/**
	 * Static, so every instance shares it; it must be non-null before onCreateView runs, because
	 * the adapter constructor calls methods on it.
	 */
	private static BibleBooks m_bb;
	private static BibleBooksFragment m_bbFragment;
	BibleBooksAdapter m_bbadapter;
	
	/**
	 * Returns the same fragment on every call. A null argument keeps the previously stored books,
	 * so newInstance(null) after a real call still shows the earlier list.
	 */
	static BibleBooksFragment newInstance (BibleBooks bb) {
		if (m_bbFragment == null) m_bbFragment = new BibleBooksFragment();
		if (bb != null) m_bb = bb;		
		return m_bbFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance survives activity recreation, so the static state and the adapter
		// field stay attached to one object.
		setRetainInstance(true);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
                ViewGroup container, 
                Bundle savedInstanceState) {
	    
	    View view = inflater.inflate(
	    		R.layout.fragment_biblebooks, container, false);
	    m_bbadapter = new BibleBooksAdapter(getActivity(), m_bb);
	    ExpandableListView elv = (ExpandableListView) view.findViewById(R.id.listview);
	    elv.setAdapter(m_bbadapter);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            	// The name comes from the same arrays the rows show, so it matches the tapped
            	// text.
            	String bookname = m_bbadapter.getChild(groupPosition, childPosition);
      	        if (getActivity() instanceof BibleListener) {
      	        	((BibleListener) getActivity()).onBibleBookSelected(bookname);
      	        }
			    // Returning true marks the click as consumed, even when the activity is not a
			    // BibleListener.
			    return true;
            }
        });
	    return view;
	}

	private class BibleBooksAdapter extends BaseExpandableListAdapter {
    	private Context mContext;
    	private String[] m_hebrewbooks;
    	private String[] m_greekbooks;
    	/**
    	 * Shadows the outer static m_bb inside the adapter; it is the books passed to the
    	 * constructor.
    	 */
    	private BibleBooks m_bb;
    	
        public BibleBooksAdapter(Context context, BibleBooks bb) {
        	m_bb = bb;
            mContext = context;
    	    m_hebrewbooks = m_bb.getHebrewBookNames();
    	    m_greekbooks = m_bb.getGreekBookNames();

    	}
        
        public String getChild(int groupPosition, int childPosition) {
    	    if (groupPosition == 0) return m_hebrewbooks[childPosition];
    	    else  return m_greekbooks[childPosition];
    	}
    	
    	/**
    	 * Ids are all 0, which fits hasStableIds returning false.
    	 */
    	public long getChildId(int groupPosition, int childPosition) {
    	    return 0;
    	}
    	    
    	public View getChildView(int groupPosition, int childPosition, 
    	                        boolean isLastChild, View convertView, 
    	                        ViewGroup parent) {
    		TextView textView = (TextView) convertView;
    	    if (textView == null) {
    	        // Size and padding are set only when a new row is created; recycled rows already
    	        // carry them.
    	        textView = new TextView(mContext);
        	    textView.setTextSize(24);
        	    textView.setPadding(0, 5, 0, 5);
    	    }
    	    if (groupPosition == 0) textView.setText(m_hebrewbooks[childPosition]);
		    else  textView.setText(m_greekbooks[childPosition]);
    	    return textView;
    	}
    	    
    	public int getChildrenCount(int groupPosition) {
    	    if (groupPosition == 0) return m_hebrewbooks.length;
    	    else return m_greekbooks.length;
    	}
    	    
    	public String[] getGroup(int groupPosition) {
    	    if (groupPosition == 0) return m_hebrewbooks;
    	    else return m_greekbooks;
    	}
    	    
    	public int getGroupCount() {
    	    // Fixed at two groups: group 0 is Hebrew, and every other position falls through to
    	    // the Greek arrays.
    	    return 2;
    	}
    	    
    	public long getGroupId(int groupPosition) {
    	    return 0;
    	}
    	    
    	public View getGroupView(int groupPosition, boolean isExpanded, 
    	                        View convertView, ViewGroup parent) {
       	    TextView textView = (TextView) convertView;
    	    if (textView == null) {
                textView = new TextView(mContext);
    	    }
    	    // Style is applied on every call, so recycled and new header views end up looking
    	    // alike.
    	    textView.setTypeface(Typeface.DEFAULT_BOLD);
    	    textView.setTextSize(26);
    	    textView.setPadding(0, 5, 0, 5);
    	    // The leading spaces shift the group title to the right within the row.
    	    if (groupPosition == 0) textView.setText("        " + m_bb.getHebrewBookName());
			else  textView.setText("        " + m_bb.getGreekBookName());
    	    return textView;
    	}
    	    
    	public boolean hasStableIds() {
    	    return false;
    	}
    	    
    	public boolean isChildSelectable(int groupPosition, int childPosition) {
    	    return true;
    	}
	}

}
