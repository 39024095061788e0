/*
 * Edit text that draws grey rules under its text rows and fills the whole view with rules even
 * when the text is short.
 */
package com.valdatro.JWBible.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {

    private Rect mRect;
    private Paint mPaint;

	@SuppressWarnings("deprecation")	
	public LinedEditText() {
		super(null,null);
	}

	public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#C0C0C0"));
        
	}
	

	    @Override
	protected void onDraw(Canvas canvas) {

		 // The rule count is the larger of the rows that fit and the rows of text: a 400-pixel
		 // view with 40-pixel rows gets 10 rules, and 12 rows of text get 12.
		 int count = getHeight() / getLineHeight(); 
		    if (getLineCount() > count) 
		            count = getLineCount(); 
		   
		    Rect r = mRect; 
		    Paint paint = mPaint; 
		    int baseline = getLineBounds(0, r); 
		 
		    for (int i = 0; i < count; i++) { 
		 
		             canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint); 
		             baseline += getLineHeight(); 
		    } 
		 
		    // The rules are drawn before the text so the text paints on top of them.
		    super.onDraw(canvas);		
	}
}
