/*
 * Keeps per-book reading state on the device, each book in its own preferences file named
 * "read_cache_" plus the book's id. Chapter lists and bookmarks are stored as fastjson text, and
 * the position as comma-separated numbers. Every write uses apply, so it is committed in the
 * background. addBookMark reads the list, checks it and writes it back whole, and clearBook wipes
 * the file together with the downloaded chapter texts.
 */
package com.seldelin.read.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.missu.base.manager.support.BookMark;
import com.missu.base.util.GlobalData;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.model.ChapterModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the reader keeps of each book on the device: its chapter list, the last read position
 * {chapter, page start, page end} and its bookmarks, in one preferences file per book (lists as
 * JSON).
 */
public class ReadCache {

	private static final String CHAPTERS = "chapters";
	private static final String POSITION = "position";
	private static final String BOOKMARKS = "bookmarks";

	private static ReadCache instance;

	public static synchronized ReadCache getInstance() {
		if (instance == null) {
			instance = new ReadCache();
		}
		return instance;
	}

	private SharedPreferences prefs(String articleId) {
		// The system caches preferences objects by name, so calling this on every access reuses
		// the same object for each book.
		return RhythmApp.instance.getSharedPreferences("read_cache_" + articleId, Context.MODE_PRIVATE);
	}

	public void saveChapters(String articleId, List<ChapterModel> chapters) {
		prefs(articleId).edit().putString(CHAPTERS, JSON.toJSONString(chapters)).apply();
	}

	/** The saved chapter list, null when none is saved. */
	public List<ChapterModel> getChapters(String articleId) {
		String json = prefs(articleId).getString(CHAPTERS, null);
		return json == null ? null : JSON.parseArray(json, ChapterModel.class);
	}

	public void saveReadPos(String articleId, int chapter, int start, int end) {
		// The position is stored as text such as "12,340,780" and split again by getReadPos.
		prefs(articleId).edit().putString(POSITION, chapter + "," + start + "," + end).apply();
	}

	/** {chapter, page start, page end}; {1, 0, 0} for a book not read yet. */
	public int[] getReadPos(String articleId) {
		int[] pos = new int[]{1, 0, 0};
		String value = prefs(articleId).getString(POSITION, null);
		if (value != null) {
			String[] parts = value.split(",");
			// Only as many slots are filled as the text has parts: "5,100" yields {5, 100, 0}, and
			// extra parts are ignored.
			for (int i = 0; i < pos.length && i < parts.length; i++) {
				pos[i] = Integer.parseInt(parts[i]);
			}
		}
		return pos;
	}

	/** The bookmarks in the order they were added; an empty list when there are none. */
	public List<BookMark> getBookMarks(String articleId) {
		String json = prefs(articleId).getString(BOOKMARKS, null);
		return json == null ? new ArrayList<BookMark>() : JSON.parseArray(json, BookMark.class);
	}

	public void saveBookMarks(String articleId, List<BookMark> bookMarks) {
		prefs(articleId).edit().putString(BOOKMARKS, JSON.toJSONString(bookMarks)).apply();
	}

	/** Adds the bookmark; false when one for the same chapter and place is there already. */
	public boolean addBookMark(String articleId, BookMark bookMark) {
		List<BookMark> bookMarks = getBookMarks(articleId);
		// Duplicates are matched on chapter and start position only, so a bookmark with the same
		// start and a different end is still refused.
		for (BookMark m : bookMarks) {
			if (m.chapter == bookMark.chapter && m.startPos == bookMark.startPos) {
				return false;
			}
		}
		bookMarks.add(bookMark);
		// The whole list is rewritten, replacing the earlier JSON.
		saveBookMarks(articleId, bookMarks);
		return true;
	}

	public void clearBookMarks(String articleId) {
		prefs(articleId).edit().remove(BOOKMARKS).apply();
	}

	/** Forgets the book: its chapter list, position and bookmarks, and the chapter texts downloaded. */
	public void clearBook(String articleId) {
		prefs(articleId).edit().clear().apply();
		// Only files directly inside the book's content folder are deleted; the folder itself
		// stays.
		File[] files = new File(GlobalData.contentPath + articleId).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
