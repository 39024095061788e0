/*
 * WebView subclass whose one added method reports a scroll change to the current position, so
 * scroll handling runs again without the view moving.
 */
package com.valdatro.JWBible;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BibleWebView extends WebView {


	public BibleWebView() {
		super(null);

	}

	public BibleWebView(Context context) {
        super(context);
    }

    public BibleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BibleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


	/**
	 * Old and new positions are equal, so only the onScrollChanged side effects occur.
	 */
	public void applyAfterMoveFix() {
		// report a scroll change to the current position without moving
		onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
	}


 }
