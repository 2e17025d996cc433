/*
 * A ViewPager that sets its height to that of the page tagged "step" plus the current index, so
 * the pager grows or shrinks to fit the step being shown.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DirectionsStepPager extends ViewPager
{
	public DirectionsStepPager(Context context)
	{
		super(context);
	}

	public DirectionsStepPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		View view = findViewWithTag("step" + getCurrentItem());
		// If no child carries that tag, the parent's height spec is passed through unchanged.
		if (view != null) {
			// Use original spec for width
			// Use unconstrained spec for child height, measure then get resulting height
			view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// EXACTLY fixes the pager to the measured height; a step measuring 180 pixels makes
			// the pager 180 pixels tall.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
