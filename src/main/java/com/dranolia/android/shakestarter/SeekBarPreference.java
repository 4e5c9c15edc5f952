/*
 * Keeps an int between the min and max attributes and shows it on a SeekBar whose progress runs
 * from 0 to max minus min. The stored value is progress plus min: with min 5 and max 20 the bar
 * has 15 steps, and progress 3 stores 8. The value is written at initial setup, on resetProgres
 * and when a drag ends, never while the thumb moves.
 */
package com.dranolia.android.shakestarter;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference that stores an int chosen on a SeekBar between the minValue and maxValue
 * attributes; android:defaultValue gives its default.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private final int mMinValue;
	private final int mMaxValue;
	// Set from android:defaultValue while the superclass constructor runs, so it has no initializer.
	private int mDefault;
	private int mCurrent;
	private SeekBar mSeekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		mMinValue = a.getInt(R.styleable.SeekBarPreference_minValue, 0);
		mMaxValue = a.getInt(R.styleable.SeekBarPreference_maxValue, 100);
		a.recycle();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Kept so that onSetInitialValue and resetProgres can fall back to it later.
		mDefault = a.getInt(index, 0);
		return mDefault;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// With restore set, a stored value wins and mDefault fills in when none is stored;
		// otherwise the given default is used. Either way it is written back, so a stored value
		// exists from then on.
		mCurrent = restore ? getPersistedInt(mDefault) : (Integer) defaultValue;
		persistInt(mCurrent);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		mSeekBar = new SeekBar(getContext());
		// Progress counts from 0, so the bar's top is the width of the range.
		mSeekBar.setMax(mMaxValue - mMinValue);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The position is applied on every bind, so a rebuilt view shows the current value.
		mSeekBar.setProgress(mCurrent - mMinValue);
	}

	/** Stores the default again and moves the bar to it. */
	public void resetProgres() {
		mCurrent = mDefault;
		persistInt(mCurrent);
		// The bar exists only after onCreateView, so a reset before the view is shown only stores
		// the value.
		if (mSeekBar != null) {
			mSeekBar.setProgress(mCurrent - mMinValue);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Adds the minimum back to turn bar progress into the stored range.
		mCurrent = seekBar.getProgress() + mMinValue;
		persistInt(mCurrent);
	}
}
