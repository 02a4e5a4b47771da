/*
 * Fills this layout when it is attached to a window: it gets the shared theme view from
 * WeatherThemeLongClickView.getPadInstance, calls falseLayout on it, logs its size, shows its
 * widget bitmap in the child ImageView and hands the same theme view to the child
 * WeatherWidgetClicks. The layout must contain children with ids weatherWidgetImage and clicks.
 */
package com.lenovo.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.launcher.widgets.weatherclock.WeatherClock;
import com.lenovo.launcherhdmarket.R;

public class WeatherWidgetWrapper extends RelativeLayout {

	public WeatherWidgetWrapper(Context context) {
		super(context);
	}

	public WeatherWidgetWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherWidgetWrapper(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		WeatherThemeLongClickView weatherWidgetThemeView = WeatherThemeLongClickView
				.getPadInstance(getContext());
		// Runs before the size is logged and before the bitmap is read, so both come after this
		// call.
		weatherWidgetThemeView.falseLayout();
		WeatherClock.logd(null, "Robin - weatherWidgetThemeView"
				+" - width=" + weatherWidgetThemeView.getWidth()
				+"|height="+weatherWidgetThemeView.getHeight());		
		Bitmap weatherWidgetImage = weatherWidgetThemeView
				.getWeatherWidgetImage();
		ImageView weatherWidgetImageView = (ImageView) findViewById(R.id.weatherWidgetImage);
		weatherWidgetImageView.setImageBitmap(weatherWidgetImage);

		WeatherWidgetClicks clicks = (WeatherWidgetClicks) findViewById(R.id.clicks);
		clicks.init(weatherWidgetThemeView);

	}

}
