/*
 * Opens a feed asset: link assets go to an external web view, and all others go to
 * ArticleDetailActivity with their id, source marker and list position. When only a uuid is known
 * for a link, the article is fetched first to get its URL, and a progress dialog shows meanwhile.
 */
package com.callavia.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.activities.BaseActivity;
import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.models.Card;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class OpenAssetUtils {

    private static void openArticle(Context context, String uuid, String marker, int position) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("articleId", uuid);
        intent.putExtra("whereFrom", marker);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void openAsset(Context context, Card card, String marker) {
        if (card != null && card.asset_type != null) {
            // Any type containing "link" counts as a link. A link with no URL, or an article with
            // no uuid, does nothing.
            if (card.asset_type.contains(Constants.ASSETS_LINK)) {
                if (card.url != null && !card.url.isEmpty()) {
                    ExternalWebViewActivity.create(context, card.url);
                }
            } else {
                if (card.uuid != null && !card.uuid.isEmpty()) {
                    openArticle(context, card.uuid, marker, 0);
                }
            }
        }
    }

    public static void openAsset(Context context, String uuid, String assetType, String marker, int position) {
        // assetType must be non-null. Like the Card overload, it is matched with contains.
        if (assetType.contains(Constants.ASSETS_LINK)) {
            loadLinkAsset(context, uuid);
        } else {
            openArticle(context, uuid, marker, position);
        }
    }

    public static void openAsset(Context context, String uuid, String assetType, String marker) {
        // Unlike the other overloads, this needs exactly "link", so a type that only contains it
        // opens as an article at position 0.
        if (assetType.equals(Constants.ASSETS_LINK)) {
            loadLinkAsset(context, uuid);
        } else {
            openArticle(context, uuid, marker, 0);
        }
    }

    /**
     * context must be a BaseActivity, or the cast throws. The URL is not on hand for a link asset
     * known only by uuid, so the article is fetched first. The progress dialog is hidden when the
     * request finishes, whatever its answer.
     */
    private static void loadLinkAsset(final Context context, String uuid) {
        ((BaseActivity) context).showProgressDialog();
        APIService.getArticle(uuid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ((BaseActivity) context).hideProgressDialog();
                Log.d("TAG", "onSuccess: " + response);
                try {
                    // If the field is missing, getString throws; the catch prints the error and no
                    // page opens.
                    String url = response.getString(Constants.ASSET_URL);
                    ExternalWebViewActivity.create(context, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The dialog is hidden here and again in onFinish.
                throwable.printStackTrace();
                ((BaseActivity) context).hideProgressDialog();
            }

            // A body that is not a JSON object reaches another overload; every request ends here.
            @Override
            public void onFinish() {
                ((BaseActivity) context).hideProgressDialog();
            }
        });
    }
}
