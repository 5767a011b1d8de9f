package yo.host.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rs.lib.display.Point;
import rs.lib.event.Signal;

/**
 * Reads the device's tilt from the accelerometer. getRotation() is the tilt in degrees around
 * the device's y axis (x) and x axis (y), 0, 0 when the device lies flat; onChange is dispatched
 * on each reading.
 */
public class ParallaxProvider implements SensorEventListener {
	public final Signal onChange = new Signal();
	private final SensorManager mySensorManager;
	private final Point myRotation = new Point(0, 0);

	public ParallaxProvider(Context context) {
		mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mySensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public Point getRotation() {
		return myRotation;
	}

	public void dispose() {
		mySensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		myRotation.x = (float) Math.toDegrees(Math.atan2(x, z));
		myRotation.y = (float) Math.toDegrees(Math.atan2(y, z));
		onChange.dispatch(null);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
