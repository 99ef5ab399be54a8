/*
 * Slides the upper of two pages horizontally over the other, both drawn as opaque sheets, with a
 * shadow at its right edge.
 */
package com.seldelin.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;

import com.seldelin.read.model.ChapterModel;

import java.util.List;

/**
 * A page renderer that turns a page by sliding it over the other: forward the page shown slides
 * off to the left and uncovers the next; back the previous one slides in from the left.
 */
public class OverlappedWidget extends BaseReadView {

	public OverlappedWidget(Context context, String articleId, String bookName, List<ChapterModel> chapters, ReadViewListener listener) {
		super(context, articleId, bookName, chapters, listener);
	}

	@Override
	protected void drawTurn(Canvas canvas, Page from, Page to, boolean forward, float progress) {
		int width = getWidth();
		Page under = forward ? to : from;
		Page over = forward ? from : to;
		// The offset of the moving page, e.g. width 1080 at progress 0.25 gives -270 forward and
		// -810 back, so the previous page enters from the left and reaches 0 at the end.
		float x = forward ? -width * progress : -width * (1 - progress);
		drawSheet(canvas, under);
		canvas.save();
		canvas.translate(x, 0);
		drawSheet(canvas, over);
		canvas.restore();
		drawShadow(canvas, x + width);
	}
}
