package ir.telrelor.pajoohan.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to one side slides over; the page on the other side fades out and shrinks as
 * if it sank behind, giving the pages depth.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1 || position > 1) {
			// Off screen.
			view.setAlpha(0);
		} else if (position <= 0) {
			// The page moving to the left keeps the default slide.
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			// The page on the right fades and shrinks while it stays in place.
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}
}
