/*
 * Draws a paper-fold turn in three strips: the page underneath to the right of the fold, the
 * turning page to the left of it, and its shaded blank back between edge and fold.
 */
package com.seldelin.read.view.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.seldelin.read.model.ChapterModel;

import java.util.List;

/**
 * A page renderer that turns a page like paper: the page folds back along a vertical line moving
 * from the right edge to the left, its blank back lying over it left of the fold and the next page
 * showing right of it. Turning back unfolds the previous page the same way in reverse.
 */
public class PageWidget extends BaseReadView {

	/**
	 * Translucent black laid over the back so it looks darker than the face of the page.
	 */
	private final Paint backShade = new Paint();

	public PageWidget(Context context, String articleId, String bookName, List<ChapterModel> chapters, ReadViewListener listener) {
		super(context, articleId, bookName, chapters, listener);
		backShade.setColor(0x22000000);
	}

	@Override
	protected void drawTurn(Canvas canvas, Page from, Page to, boolean forward, float progress) {
		int width = getWidth();
		// Forward, from folds away; back, to unfolds, which is the same picture run backwards.
		Page turning = forward ? from : to;
		Page under = forward ? to : from;
		float turned = forward ? progress : 1 - progress;
		float fold = width * (1 - turned);
		// E.g. width 1000 and turned 0.25 give fold 750 and edge 500, so the back covers 500 to
		// 750; from turned 0.5 on, edge stays 0 and the back fills everything left of the fold.
		float edge = Math.max(width * (1 - 2 * turned), 0);
		drawSheet(canvas, under, fold, width);
		drawShadow(canvas, fold);
		drawSheet(canvas, turning, 0, fold);
		canvas.save();
		canvas.clipRect(edge, 0, fold, getHeight());
		drawBlankSheet(canvas);
		canvas.drawRect(edge, 0, fold, getHeight(), backShade);
		canvas.restore();
	}
}
