package com.dranolia.android.shakestarter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until pause() and reports a shake: a few strong
 * changes of acceleration in quick succession. Time is taken from the sensor events.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	// Strong changes that make one shake, the time (ns) they must fall within, and the quiet time
	// after a shake before the next one counts.
	private static final int SHAKE_COUNT = 3;
	private static final long SHAKE_WINDOW = 1000000000L;
	private static final long SHAKE_PAUSE = 1000000000L;

	private final SensorManager mSensorMgr;
	// Change in acceleration (m/s^2, summed over the axes) that counts as strong.
	private final float mThreshold;
	private OnShakeListener mShakeListener;
	private float[] mLast;
	private int mCount;
	private long mFirstTime;
	private long mLastShake = Long.MIN_VALUE / 2;

	/**
	 * @param sensitivity the settings' seek bar value; a higher value lets a lighter shake count
	 */
	public ShakeListener(Context context, int sensitivity) {
		mThreshold = 2000f / Math.max(sensitivity, 1);
		mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void pause() {
		mSensorMgr.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		float[] last = mLast;
		mLast = new float[] { v[0], v[1], v[2] };
		if (last == null || event.timestamp - mLastShake < SHAKE_PAUSE) {
			return;
		}
		float change = Math.abs(v[0] - last[0]) + Math.abs(v[1] - last[1]) + Math.abs(v[2] - last[2]);
		if (change < mThreshold) {
			return;
		}
		if (mCount == 0 || event.timestamp - mFirstTime > SHAKE_WINDOW) {
			mCount = 0;
			mFirstTime = event.timestamp;
		}
		if (++mCount >= SHAKE_COUNT) {
			mCount = 0;
			mLastShake = event.timestamp;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
