/*
 * Draws a tiled, tilted text watermark that alternates a fixed brand label with the user's name
 * plus the last four characters of the login account. The watermark goes over an activity, inside
 * a view group, or onto a solid-colored bitmap. addWatermark, addWatermarkView and
 * removeWatermarkView return early when Account.safeWaterMark() is false. Bitmaps are cached for
 * the life of the process: addWatermark's per user id, and colored ones per user id and color.
 * addWatermarkView builds a fresh bitmap each time.
 */
package com.pelvara.lib.account.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.HashMap;

public class SafeWaterMarkUtils {
	private static HashMap<String, Bitmap> markCache = new HashMap();
	private static HashMap<String, Bitmap> colorMarkCache = new HashMap();

	/**
	 * Holds only the id from the most recent addWatermarkView call, so removeWatermarkView removes
	 * just that latest overlay. It is -1 until the first call.
	 */
	private static int watermarkViewId = -1;

	public static void addWatermark(@NonNull Activity activity, int marginTop, int marginBottom) {
		if (!Account.getInstance().safeWaterMark()) return;

		ImageView iv = new ImageView(activity);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		Bitmap preCreate = markCache.get(Account.getInstance().getUserId());
		if (preCreate == null) {
			// The cached bitmap is the screen height minus 56dp tall, while the view may differ in
			// height; CENTER_CROP scales it to fill.
			preCreate = createWatermarkBitmap(activity, (int) Utils.getScreenHeight(activity) - Utils.dpToPx(56));
			markCache.put(Account.getInstance().getUserId(), preCreate);
		}
		iv.setImageBitmap(preCreate);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		params.height = (int) (Utils.getScreenHeight(activity) - marginTop - marginBottom - Utils.getStatusBarHeight(activity));
		params.topMargin = marginTop;
		params.bottomMargin = marginBottom;

		root.addView(iv, params);
	}

	public static void addWatermarkView(Context context, ViewGroup root, float elevation) {
		if (!Account.getInstance().safeWaterMark()) return;

		ImageView iv = new ImageView(context);
		watermarkViewId = ViewUtils.generateViewId();
		iv.setId(watermarkViewId);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Uses root's current height, so root must already be laid out, because
		// Bitmap.createBitmap rejects a zero height.
		iv.setImageBitmap(createWatermarkBitmap(context, root.getHeight()));
		root.addView(iv);
		// Bringing the view to front and raising its elevation keep the overlay drawn above
		// siblings that have their own elevation.
		iv.bringToFront();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iv.setElevation(elevation);
		}
	}

	public static void removeWatermarkView(Context context, ViewGroup root) {
		if (!Account.getInstance().safeWaterMark()) return;
		View child = root.findViewById(watermarkViewId);
		if (child != null) {
			root.removeView(child);
		}
	}

	private static Bitmap createWatermarkBitmap(Context context, int bgHeight) {
		Bitmap bp = Bitmap.createBitmap((int) Utils.getScreenWidth(context),
				bgHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bp);

		TextPaint paint = new TextPaint();
		paint.setTextSize(Utils.spToPx(14));
		paint.setColor(Color.parseColor("#13000000"));
		paint.setAntiAlias(true);
		// The grid is sized from the full screen, not from bgHeight. Text past the bitmap's edges
		// is clipped by the canvas.
		drawWatermarkText(canvas, (int) Utils.getScreenHeight(context), (int) Utils.getScreenWidth(context), paint);
		return bp;
	}

	public static void drawWatermarkText(Canvas canvas, int height, int width, TextPaint paint) {
		int paddingRect = Utils.dpToPx(10);
		int margin = Utils.dpToPx(40);
		int baseLine = Utils.spToPx(16);
		// The row count is the screen height divided by 32dp. Each row's baseline sits at 10dp +
		// 16sp × (row + 2) + 40dp × row, so later rows can fall below the bitmap and stay unseen.
		int xxNum = (int) (height / Utils.dpToPx(32));

		String number = Account.getInstance().getLoginAccount();
		// Needs a login account of at least four characters, or substring throws. For user0042 the
		// label ends in 0042.
		String userName1 = Account.getInstance().getUserName() + " " + number.substring(number.length() - 4);

		float[] widths = new float[userName1.length()];
		paint.getTextWidths(userName1, widths);
		float userNameWidth = 0f;
		for (float part : widths) {
			userNameWidth += part;
		}

		String brand = "示例应用";
		float[] widths2 = new float[brand.length()];
		paint.getTextWidths(brand, widths2);
		float brandWidth = 0;

		for (float part : widths2) {
			brandWidth += part;
		}
		float diff = Math.max(brandWidth, userNameWidth);
		// Each column is the wider of the two labels plus 80 pixels, so neither label runs into
		// the next column.
		int rectWidth = (int) (diff + 80);
		// Ceil keeps the last partial column: 1080 / 250 gives 5 columns.
		int yyValue = (int) Math.ceil(width / (double) rectWidth);

		// alternate brand and user label in a checkerboard pattern
		for (int xx = 0; xx < xxNum; xx++) {
			for (int yy = 0; yy < yyValue; yy++) {
				int indicate = xx + yy;
				boolean left = (indicate % 2) == 0;
				String text = left ? brand : userName1;
				drawRotatedText(canvas,
						text,
						10 + (yy * rectWidth),
						paddingRect + (baseLine * (xx + 2)) + (xx * margin),
						paint, -10);
			}
		}
	}

	public static Bitmap createColorWatermark(@NonNull Context context, @ColorInt int backgroundColor) {
		// The key is the user id with the color's decimal value appended as text. The same Bitmap
		// object is handed to every caller.
		Bitmap exist = colorMarkCache.get(Account.getInstance().getUserId() + backgroundColor);
		if (exist != null) {
			return exist;
		}

		int screenHeight = (int) Utils.getScreenHeight(context) - Utils.dpToPx(56);
		// RGB_565 has no alpha, which is enough because drawColor fills every pixel first.
		Bitmap bp = Bitmap.createBitmap((int) Utils.getScreenWidth(context),
				screenHeight,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bp);
		canvas.drawColor(backgroundColor);

		TextPaint paint = new TextPaint();
		paint.setTextSize(Utils.spToPx(14));
		paint.setColor(Color.parseColor("#E6E6E6"));
		paint.setAntiAlias(true);

		drawWatermarkText(canvas, (int) Utils.getScreenHeight(context), (int) Utils.getScreenWidth(context), paint);

		colorMarkCache.put(Account.getInstance().getUserId() + backgroundColor, bp);
		return bp;
	}

	private static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		// Rotates about the text's own origin and back again, so the canvas returns to its prior
		// state for the next cell.
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}

		canvas.drawText(text, x, y, paint);

		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

}
