/*
 * Binds the bookshelf's entries to cards or list rows, chosen by cardMode. setData copies the
 * entries and keeps a map of articleId to flag, and getView binds one of three kinds of entry: an
 * ad marked by articleId "-10000", an "add book" entry with a null articleId, or a real book with
 * reading progress and an update label. Inflated views are kept per position in viewCache and
 * rebound on every call. The single adItem from setAdItem takes the clicks on ad entries.
 */
package com.seldelin.read.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jy.NativeAdItem;
import com.bumptech.glide.Glide;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.ImageUtils;
import com.seldelin.read.R;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.service.TimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookshelfAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The adapter's own copy, which setData clears and refills instead of keeping the caller's
	 * list.
	 */
	private List<NovLibModel> novels = new ArrayList<>();
	private Boolean cardMode;
	/**
	 * Shared by every ad entry. It must be set before an entry with articleId "-10000" is drawn,
	 * because getView calls it without a null check.
	 */
	private NativeAdItem adItem;
	/**
	 * Views keyed by adapter position, used instead of the convertView the list offers. A view
	 * keeps the layout it was inflated with, so the cache must be cleared after setCardMode before
	 * the next redraw; otherwise list mode would get a cached card whose holder has no time field.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<>();
	/**
	 * Maps articleId to a flag. A value of 1 shows the update label on that book.
	 */
	private Map<String, Integer> books;
	/**
	 * Time in milliseconds of the last ad registration, shared by both modes and every ad entry.
	 */
	private long lastAdTime = 0;

	public BookshelfAdapter(Context context, Boolean cardMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.cardMode = cardMode;
	}

	/**
	 * Does not call notifyDataSetChanged, so nothing is redrawn until the owner asks.
	 */
	public void clearCache() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}
	}

	public void setAdItem(NativeAdItem adItem) {
		this.adItem = adItem;
	}

	public void setCardMode(Boolean cardMode) {
		this.cardMode = cardMode;
	}

	/**
	 * The novels are copied but the map is kept by reference. No redraw is requested here.
	 */
	public void setData(List<NovLibModel> novels, Map<String, Integer> maps) {
		this.novels.clear();
		this.novels.addAll(novels);
		this.books = maps;
	}

	// The first entry of the list is not shown, so positions are shifted by one.
	@Override
	public int getCount() {
		if (this.novels != null) {
			return this.novels.size() - 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return this.novels.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Card and list branches follow the same steps with different layouts and holder fields.
		// Cards have no time line and register the inner layoutBook for ad clicks.
		if (this.cardMode) {
			ViewHolder holder = null;
			if (this.viewCache.containsKey(position) && this.viewCache.get(position) != null) {
				convertView = this.viewCache.get(position);
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.view_novel_card_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutBook);
				holder.topLabel = (ImageView) convertView.findViewById(R.id.ivTopLabel);
				holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
				holder.status = (TextView) convertView.findViewById(R.id.ivUnReadDot);
				holder.cover = (ImageView) convertView.findViewById(R.id.card_imgBookIcon);
				convertView.setTag(holder);
				this.viewCache.put(position, convertView);
			}
			NovLibModel novel = this.novels.get(position + 1);
			if ("-10000".equals(novel.articleId)) {
				// The context is cast to Activity, so it must be one. Glide loads are skipped once
				// that activity is finishing.
				if (!((Activity) this.context).isFinishing()) {
					Glide.with(this.context).load(novel.cover).placeholder(R.drawable.cover_default).into(holder.cover);
				}
				holder.name.setText(novel.articleName);
				holder.status.setText("广告");
				// Registers at most once per 300 ms across all ad entries. For example, two ad
				// entries bound 100 ms apart leave the second unregistered on that pass.
				if (System.currentTimeMillis() - lastAdTime > 300) {
					lastAdTime = System.currentTimeMillis();
					this.adItem.registerViewForInteraction(holder.layout);
				}
				// With field2 set, a bitmap decoded from it goes into the top label at half scale.
				// Book entries reset the scale to 1.0 because a cached view at that position may
				// have shown an ad before.
				if (!TextUtils.isEmpty(novel.field2)) {
					holder.topLabel.setScaleX(0.5f);
					holder.topLabel.setScaleY(0.5f);
					holder.topLabel.setImageBitmap(ImageUtils.decodeBitmap(novel.field2));
					holder.topLabel.setVisibility(View.VISIBLE);
				}
			} else {
				if (novel.articleId != null) {
					if (!((Activity) this.context).isFinishing()) {
						Glide.with(this.context).load(novel.cover).placeholder(R.drawable.cover_default).into(holder.cover);
					}
					holder.name.setText(novel.articleName);
					// A non-null lastReadChapterId means the book has been opened; otherwise it is
					// labelled unread.
					if (novel.lastReadChapterId != null) {
						holder.status.setMaxLines(1);
						// lastupadtechap must split on "|" into exactly three parts, with the
						// total chapter count, a number, in the middle. Example: bookMarks 45 and
						// chapterCount 200 give "22.50%".
						if (novel.lastupadtechap != null && novel.lastupadtechap.matches("[^|]*\\|\\d+\\|[^|]*")) {
							int chapterCount = Integer.parseInt(novel.lastupadtechap.split("\\|")[1]);
							if (chapterCount > 0 && chapterCount > novel.bookMarks) {
								float percent = novel.bookMarks * 100.0f / chapterCount;
								DecimalFormat decimalFormat = new DecimalFormat("#0.00");
								holder.status.setText("读到" + decimalFormat.format(percent) + "%");
							} else {
								// At this point chapterCount exceeds bookMarks only when it is not
								// positive, so the chapter count is shown instead of a percentage.
								// Otherwise the reader has reached the last chapter.
								if (chapterCount > novel.bookMarks) {
									holder.status.setText("读到" + novel.bookMarks + "章");
								} else {
									holder.status.setText("读到100%");
								}
							}
						} else {
							holder.status.setText("读到" + novel.bookMarks + "章");
						}
					} else {
						holder.status.setText("未读");
					}
					holder.topLabel.setScaleX(1.0f);
					holder.topLabel.setScaleY(1.0f);
					// The label shows only when the reNovelUpdate setting (default true) is on and
					// the map holds 1 for this articleId. A missing key counts as 0.
					if (SettingsManager.getInstance().getBoolean("reNovelUpdate", true)) {
						int flag = this.books != null
								&& this.books.containsKey(novel.articleId) ? this.books
								.get(novel.articleId) : 0;
						if (this.books != null && flag == 1) {
							holder.topLabel.setVisibility(View.VISIBLE);
						} else {
							holder.topLabel.setVisibility(View.GONE);
						}
					} else {
						holder.topLabel.setVisibility(View.GONE);
					}
				} else {
					if (!((Activity) this.context).isFinishing()) {
						Glide.with(this.context).load("").placeholder(R.drawable.cover_default).into(holder.cover);
					}
					// The fixed add_novel icon replaces the cover, and name and status are
					// overwritten because the cached view may have held a book.
					holder.cover.setImageResource(R.drawable.add_novel);
					holder.name.setText("添加书籍");
					holder.status.setText("");
					holder.topLabel.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		// List mode binds the same three kinds of entry, adds a time line under each book and
		// registers the whole row for ad clicks.
		ViewHolder holder = null;
		if (this.viewCache.containsKey(position) && this.viewCache.get(position) != null) {
			convertView = this.viewCache.get(position);
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.view_novel_list_item, null);
			holder.topLabel = (ImageView) convertView.findViewById(R.id.ivTopLabel);
			holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
			holder.status = (TextView) convertView.findViewById(R.id.tvRecommendShort);
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.cover = (ImageView) convertView.findViewById(R.id.ivRecommendCover);
			convertView.setTag(holder);
			this.viewCache.put(position, convertView);
		}
		NovLibModel novel = this.novels.get(position + 1);
		if ("-10000".equals(novel.articleId)) {
			if (!((Activity) this.context).isFinishing()) {
				Glide.with(this.context).load(novel.cover).placeholder(R.drawable.cover_default).into(holder.cover);
			}
			holder.name.setText(novel.articleName);
			holder.status.setText("广告");
			if (System.currentTimeMillis() - lastAdTime > 300) {
				lastAdTime = System.currentTimeMillis();
				// The whole row is the ad's click target, so the list layout's root must be a
				// ViewGroup.
				this.adItem.registerViewForInteraction((ViewGroup) convertView);
			}
			// Hidden for ads, but book entries set it visible again when a cached row is rebound.
			holder.time.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(novel.field2)) {
				holder.topLabel.setScaleX(0.5f);
				holder.topLabel.setScaleY(0.5f);
				holder.topLabel.setImageBitmap(ImageUtils.decodeBitmap(novel.field2));
				holder.topLabel.setVisibility(View.VISIBLE);
			}
		} else {
			if (novel.articleId != null) {
				if (!((Activity) this.context).isFinishing()) {
					Glide.with(this.context).load(novel.cover).placeholder(R.drawable.cover_default).into(holder.cover);
				}
				holder.name.setText(novel.articleName);
				if (novel.lastReadChapterId != null) {
					if (novel.lastupadtechap != null && novel.lastupadtechap.matches("[^|]*\\|\\d+\\|[^|]*")) {
						int chapterCount = Integer.parseInt(novel.lastupadtechap.split("\\|")[1]);
						// Same progress rule as cards. For example, bookMarks 200 and chapterCount
						// 200 give 100%.
						if (chapterCount > 0 && chapterCount > novel.bookMarks) {
							float percent = novel.bookMarks * 100.0f / chapterCount;
							DecimalFormat decimalFormat = new DecimalFormat("#0.00");
							holder.status.setText("读到" + decimalFormat.format(percent) + "%");
						} else if (chapterCount <= novel.bookMarks) {
							holder.status.setText("读到100%");
						}
					} else {
						holder.status.setText("读到" + novel.bookMarks + "章");
					}
					// TimeFormatter's text for lastTime, followed by a word marking it as the last
					// reading time. Unread books get the same time marked as the time added.
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(new StringBuilder().append(
							TimeFormatter.format(novel.lastTime + "")).append("阅读").toString());
				} else {
					holder.status.setText("未读");
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(new StringBuilder().append(
							TimeFormatter.format(novel.lastTime + "")).append("添加").toString());
				}
				holder.topLabel.setScaleX(1.0f);
				holder.topLabel.setScaleY(1.0f);
				if (SettingsManager.getInstance().getBoolean("reNovelUpdate", true)) {
					int flag = this.books != null
							&& this.books.containsKey(novel.articleId) ? this.books
							.get(novel.articleId) : 0;
					if (this.books != null && flag == 1) {
						holder.topLabel.setVisibility(View.VISIBLE);
					} else {
						holder.topLabel.setVisibility(View.GONE);
					}
				} else {
					holder.topLabel.setVisibility(View.GONE);
				}
			} else {
				if (!((Activity) this.context).isFinishing()) {
					Glide.with(this.context).load("").placeholder(R.drawable.cover_default).into(holder.cover);
				}
				holder.cover.setImageResource(R.drawable.add_novel);
				holder.name.setText("添加书籍");
				holder.status.setText("");
				holder.time.setText("");
				holder.topLabel.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views on the row's tag. layout is found only in card mode, and time only in
	 * list mode.
	 */
	private class ViewHolder {

		private TextView name;
		private TextView status;
		private TextView time;
		private ImageView cover;
		private ImageView topLabel;
		private RelativeLayout layout;
	}
}
