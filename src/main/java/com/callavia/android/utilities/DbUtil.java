/*
 * Wraps the app database's bookmark and article-history tables in static calls, fetching each DAO
 * afresh from AppController on every use. The toggleBookmark overloads copy fields from each
 * content model into a Bookmark, then add or remove it by id. Adds and removes can also send an
 * analytics event and a server call. Saving history inserts or updates by article id, and after
 * each new insert it trims the table to 30 rows.
 */
package com.callavia.android.utilities;

import com.callavia.android.db.dao.ArticleHistoryDao;
import com.callavia.android.db.dao.BookmarkDao;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.models.Article;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.Card;
import com.callavia.android.models.SearchItem;
import com.callavia.android.services.APIService;

import java.util.List;

public class DbUtil {

    private static BookmarkDao bookmarkDao() {
        return AppController.getAppDatabase().bookmarkDao();
    }

    private static ArticleHistoryDao articleHistoryDao() {
        return AppController.getAppDatabase().articleHistoryDao();
    }

    private static final int HISTORY_LIMIT = 30;

    public static boolean isBookmarked(String articleId) {
        return bookmarkDao().isBookmarked(articleId);
    }

    public static List<Bookmark> getBookmarks() {
        return bookmarkDao().getAll();
    }

    public static List<Bookmark> getUnsyncedBookmarks() {
        return bookmarkDao().getUnsynced();
    }

    /**
     * The local insert always happens first. Only with trackInAnalytics is the add also sent to
     * analytics and the server; with false it is stored locally only.
     */
    public static void saveBookmark(Bookmark bookmark, boolean trackInAnalytics) {
        bookmarkDao().insert(bookmark);
        if (trackInAnalytics) {
            AnalyticsCollector.sendGoogleEvent("favorite", "add", bookmark.title);
            APIService.addBookmark(bookmark, null);
        }
    }

    public static void deleteBookmark(Bookmark bookmark, boolean trackInAnalytics) {
        bookmarkDao().delete(bookmark.id);
        if (trackInAnalytics) {
            AnalyticsCollector.sendGoogleEvent("favorite", "remove", bookmark.title);
            APIService.removeBookmark(bookmark);
        }
    }

    public static void updateBookmark(Bookmark bookmark) {
        bookmarkDao().update(bookmark);
    }

    /**
     * This changes the caller's object as well as the stored row.
     */
    public static void setBookmarkSynced(Bookmark bookmark) {
        bookmark.synced = true;
        updateBookmark(bookmark);
    }

    public static void toggleBookmark(Bookmark bookmark) {
        // The choice rests on the id alone: if a stored bookmark has this id, it is removed
        // whatever the other fields say. Both branches pass true, so every toggle is tracked and
        // sent to the server.
        if (isBookmarked(bookmark.id)) {
            deleteBookmark(bookmark, true);
        } else {
            saveBookmark(bookmark, true);
        }
    }

    public static void toggleBookmark(Article article) {
        // A missing preview image becomes an empty thumbnail, not null.
        Bookmark bookmark = new Bookmark(article.id, article.title, article.start_time, article.preview_image == null ? "" : article.preview_image.url, article.type, article.resource_url);
        toggleBookmark(bookmark);
    }

    public static void toggleBookmark(ArticleHistory article) {
        // History and search items carry no resource URL, so their bookmarks store null there.
        Bookmark bookmark = new Bookmark(article.id, article.title, article.publishedDate, article.thumbnail, article.assetType, null);
        toggleBookmark(bookmark);
    }

    public static void toggleBookmark(ArticleString article) {
        Bookmark bookmark = new Bookmark(article.id, article.title, article.start_time, article.resource_url, article.type, article.resource_url);
        toggleBookmark(bookmark);
    }

    public static void toggleBookmark(SearchItem item) {
        Bookmark bookmark = new Bookmark(item.id, item.title, item.start_time, item.preview_url, item.type, null);
        toggleBookmark(bookmark);
    }

    public static void toggleBookmark(Card card) {
        Bookmark bookmark = new Bookmark(card.uuid, card.title, card.pubDate, card.thumbnail, card.asset_type, card.resource_url);
        toggleBookmark(bookmark);
    }

    public static void deleteArticleHistory(String id) {
        articleHistoryDao().delete(id);
    }

    public static List<ArticleHistory> getArticleHistory() {
        return articleHistoryDao().getAll();
    }


    public static void saveArticleHistory(Article article) {
        // article.flags must be non-null because isEmpty is called on it. Only its first flag is
        // kept, or "" when the list is empty, and the current time records when the article was
        // read.
        ArticleHistory history = new ArticleHistory(article.id, article.source, article.title, article.type, article.url,
                article.preview_image == null ? "" : article.preview_image.url,
                System.currentTimeMillis(), article.update_time, article.flags.isEmpty() ? "" : article.flags.get(0));
        // An existing id is updated in place, which adds no row, so trimming is skipped.
        if (articleHistoryDao().isSaved(article.id)) {
            articleHistoryDao().update(history);
        } else {
            articleHistoryDao().insert(history);
            deleteExtraHistory();
        }
    }

    public static void clearArticleHistory() {
        articleHistoryDao().deleteAll();
    }

    private static void deleteExtraHistory() {
        List<ArticleHistory> history = articleHistoryDao().getAll();
        // Keeps the first 30 rows in the order getAll returns them and deletes the rest one by
        // one. With 32 rows, indexes 30 and 31 are deleted. Each new insert runs this check, so
        // normally at most one row is over the limit.
        if (history.size() > HISTORY_LIMIT) {
            for (int i = HISTORY_LIMIT; i < history.size(); i++) {
                deleteArticleHistory(history.get(i).id);
            }
        }
    }
}
