package com.callavia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.adapters.ArticleDetailAdapter;
import com.callavia.android.adapters.ImageCollectionAdapter;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.ImageCollectionDialog;
import com.callavia.android.models.ArticleContents;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.Topic;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.server.ContentServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The article screen, opened as OpenAssetUtils opens it once the app's start has loaded its data. */
@RunWith(AppTestRunner.class)
public class ArticleDetailActivityTest {
  /**
   * Article ids here are this prefix plus two digits, as open and the bookmark checks build them.
   */
  private static final String ID = "5a1d0c3e-2f4b-4c6d-8e9f-0000000000";

  private ContentServer server;
  /**
   * Starts and follows the activities; tearDown closes them through it.
   */
  private final Launch launch = new Launch();
  /**
   * The splash activity each article is opened from.
   */
  private Activity setup;

  @Before
  public void setUp() throws Exception {
    server = Stand.fresh();
    setup = launch.splash(Launch.launcher());
    // The splash hands over once configs and access rules are in.
    assertTrue(Launch.waitFor(() -> shadowOf(setup).getNextStartedActivity() != null));
  }

  @After
  public void tearDown() {
    launch.close();
  }

  @Test
  public void articleShowsTitleBylineDateAndBodyBlocks() throws Exception {
    ArticleDetailActivity article = open("06");

    assertEquals("Tech startup opens downtown office", text(article, R.id.title));
    assertEquals("By Priya Chen", text(article, R.id.tvByline));
    assertTrue(text(article, R.id.dateText).startsWith("March 16, 2025"));
    // The body rows as the visible texts of the list, top to bottom.
    List<String> body = texts(article.findViewById(R.id.recyclerView));
    assertTrue(body.toString(), body.contains(
        "A software company is moving into the old post office building and plans to hire 120 people."));
    // A list block shows as one text: each item after a bullet and a space, items joined by
    // newlines.
    assertTrue(body.toString(), body.contains("\u2022 120 new jobs\n\u2022 Renovation starts in May\n\u2022 Office opens next year"));
    // PDF and link blocks show their titles through the pdf_s and link_s formats.
    assertTrue(body.toString(), body.contains(article.getString(R.string.pdf_s, "City budget report")));
    assertTrue(body.toString(), body.contains(article.getString(R.string.link_s, "Newsletters")));
  }

  @Test
  public void imageBlockShowsCaptionAndOpensTheViewer() throws Exception {
    ArticleDetailActivity article = open("01");
    // row fails the test when no laid-out body row shows this caption.
    View image = row(article, "The future park site along the river.");

    image.performClick();
    // viewer idles first, then finds the dialog by the tag "dialog".
    ImageCollectionDialog viewer = viewer(article);

    assertTrue(caption(viewer).contains("The future park site along the river."));
  }

  @Test
  public void collectionListOpensTheViewerOnTheTappedImage() throws Exception {
    ArticleDetailActivity article = open("13");
    RecyclerView list = article.findViewById(R.id.rvImageCollection);
    // Waits for all five rows of the collection to be in before tapping.
    assertTrue(Launch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));
    // Lets the rows bind and lay out so findViewHolderForAdapterPosition finds the fifth.
    Launch.idle(300);

    // Four images with a banner after the third (interval 3): the fourth image is the fifth row.
    list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ivThumb).performClick();
    ImageCollectionDialog viewer = viewer(article);

    assertTrue(caption(viewer), caption(viewer).startsWith("Fireworks close the night"));
    // The pager's page matches the tapped row's position, 4, while the counter shows the fourth of
    // four images.
    assertEquals(4, ((ViewPager2) viewer.requireView().findViewById(R.id.vpImages)).getCurrentItem());
    assertEquals("4/4", ((TextView) viewer.requireView().findViewById(R.id.tvCount)).getText().toString());
  }

  @Test
  public void collectionGridOpensTheViewerOnTheTappedImage() throws Exception {
    ArticleDetailActivity article = open("13");
    RecyclerView list = article.findViewById(R.id.rvImageCollection);
    assertTrue(Launch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));

    // Switching to the grid rebuilds the list; the grid shows four items, so no banner row.
    article.findViewById(R.id.ivGrid).performClick();
    Launch.idle(300);

    assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    assertEquals(4, list.getAdapter().getItemCount());
    // Position 1 in the grid is the second image.
    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivThumb).performClick();
    assertTrue(caption(viewer(article)).startsWith("Dancers on the main stage"));
  }

  @Test
  public void aSlideshowSwipesToItsNextSlideAndItsCaption() throws Exception {
    ArticleDetailActivity article = open("07");
    View slider = article.findViewById(R.id.fcSlider);
    ViewPager2 slides = slider.findViewById(R.id.vpFragments);
    // The slider's caption shows the current slide's text.
    assertTrue(Launch.waitFor(() -> texts(slider).contains("Festival lanterns light the town square.")));

    slides.setCurrentItem(1);

    assertTrue(Launch.waitFor(() -> texts(slider).contains("Dancers open the festival.")));
    assertFalse(texts(slider).contains("Festival lanterns light the town square."));
    // The slideshow holds two slides.
    assertEquals(2, slides.getAdapter().getItemCount());
  }

  @Test
  public void relatedItemOpensAnotherArticle() throws Exception {
    ArticleDetailActivity article = open("01");
    RecyclerView body = article.findViewById(R.id.recyclerView);
    // A one-element array lets the lambda hand out the row it found; waitFor retries until a row
    // with a visible list header is bound.
    View[] first = new View[1];
    assertTrue(Launch.waitFor(() -> (first[0] = findRow(body, R.id.tvListHeader)) != null));
    String title = ((TextView) first[0].findViewById(R.id.tvTitle)).getText().toString();

    first[0].performClick();
    // follow returns the activity that the article's last started intent opens.
    ArticleDetailActivity related = (ArticleDetailActivity) launch.follow(article);

    assertTrue(Launch.waitFor(() -> text(related, R.id.title).length() > 0));
    assertEquals(title, text(related, R.id.title));
  }

  @Test
  public void bookmarkTogglesAndShowsInDbUtil() throws Exception {
    ArticleDetailActivity article = open("03");
    View bookmark = actionBar(article).findViewById(R.id.ivBookmark);

    bookmark.performClick();
    // Bookmarks are keyed by the full asset id, prefix plus suffix.
    assertTrue(DbUtil.isBookmarked(ID + "03"));
    assertTrue(DbUtil.getBookmarks().stream().anyMatch(b -> b.id.equals(ID + "03")));

    bookmark.performClick();
    assertFalse(DbUtil.isBookmarked(ID + "03"));
  }

  @Test
  public void shareStartsAChooserWithTheArticleLink() throws Exception {
    ArticleDetailActivity article = open("03");

    actionBar(article).findViewById(R.id.ivShare).performClick();

    Intent chooser = shadowOf(article).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(server.origin() + "/weather/storm-expected-to-bring-heavy-rain-this-weekend_" + ID + "03.html",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void textSizeButtonCyclesTheFontSettingAndTheBodyFollows() throws Exception {
    ArticleDetailActivity article = open("03");
    // The paragraph's row is found by its text and its label read before the change.
    TextView para = row(article, "A storm moving in from the west is expected to bring heavy rain from Friday night.").findViewById(R.id.text_label);
    float before = para.getTextSize();
    View button = actionBar(article).findViewById(R.id.tvTextSize);

    button.performClick();
    Launch.idle(300);

    assertEquals(1, Prefs.getFontSetting());
    // The row is looked up again, as the list may show a different view for it after the change.
    TextView after = row(article, "A storm moving in from the west is expected to bring heavy rain from Friday night.").findViewById(R.id.text_label);
    // Step 0 is 15 dp and step 1 is 19 dp, so sizes grow by 19/15: 45 px at density 3 becomes 57
    // px, within 0.5.
    assertEquals(before * 19 / 15, after.getTextSize(), 0.5f);
    // Six more presses from step 1, one step each, land on 0: steps run 0 to 6 and wrap.
    for (int i = 0; i < 6; i++) {
      button.performClick();
    }
    assertEquals(0, Prefs.getFontSetting());
  }

  @Test
  public void authorOpensTheAuthorPageWithTheAuthorsArticles() throws Exception {
    ArticleDetailActivity article = open("01");
    RecyclerView authors = article.findViewById(R.id.rvAuthors);
    // Lets the authors list bind so its first holder exists.
    Launch.idle(300);

    authors.findViewHolderForAdapterPosition(0).itemView.performClick();
    AuthorActivity page = (AuthorActivity) launch.follow(article);
    RecyclerView list = page.findViewById(R.id.recyclerView);

    assertEquals("Jamie Rivera", text(page, R.id.tvName));
    assertTrue(Launch.waitFor(() -> texts(list).contains("Mayor's press conference on the new park")));
    // The author page searches with the author's id in the parameter "a".
    assertTrue(server.requests("/tncms/webservice/v1/editorial/search").stream()
        .anyMatch(r -> "7c0e5b1a-1111-4a2b-9c3d-000000000001".equals(r.params().get("a"))));
  }

  @Test
  public void meteredArticleShowsTheMeterMessage() throws Exception {
    // Two free stories already read this month; this is the third.
    Prefs.addMeterCount("meter-1");
    // Two recorded reads of this meter before the article opens.
    Prefs.addMeterCount("meter-1");

    ArticleDetailActivity article = open("03");

    View restricted = article.findViewById(R.id.clRestricted);
    assertEquals(View.VISIBLE, restricted.getVisibility());
    assertEquals("You have 2 free stories left this month.", text(article, R.id.tvRestrictedDescription));
    // Under the limit the title is hidden and only the description shows.
    assertEquals(View.GONE, article.findViewById(R.id.tvRestrictedTitle).getVisibility());
  }

  @Test
  public void overTheLimitThePaywallLeadsToLoginForBothButtonsWhenSignedOut() throws Exception {
    // Five recorded reads put the reader over the limit.
    for (int i = 0; i < 5; i++) {
      Prefs.addMeterCount("meter-1");
    }
    ArticleDetailActivity article = open("03");

    assertEquals("You have reached your limit", text(article, R.id.tvRestrictedTitle));
    article.findViewById(R.id.tvLogin).performClick();
    Intent login = shadowOf(article).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // called_from tells the login why it was opened: "paywall" for log-in,
    // "subscription_new_account" for subscribe; signed out, both go to LoginActivity.
    assertEquals("paywall", login.getStringExtra("called_from"));

    article.findViewById(R.id.bSubscribe).performClick();
    Intent signUp = shadowOf(article).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
    assertEquals("subscription_new_account", signUp.getStringExtra("called_from"));
  }

  @Test
  public void premiumPaywallSubscribeLeadsToSubscribeActivityWhenSignedIn() throws Exception {
    // Signed in, the premium article hides the log-in button and its subscribe button leads
    // straight to SubscribeActivity.
    AppState.signIn(server, "reader@example.com", "reader-pass");
    ArticleDetailActivity article = open("04");

    assertEquals("Subscribers only", text(article, R.id.tvRestrictedTitle));
    assertEquals(View.GONE, article.findViewById(R.id.tvLogin).getVisibility());
    article.findViewById(R.id.bSubscribe).performClick();

    assertEquals(SubscribeActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void unknownIdHidesTheProgressAndShowsNoArticle() throws Exception {
    OpenAssetUtils.openAsset(setup, "no-such-asset", "article", "test");
    ArticleDetailActivity article = (ArticleDetailActivity) launch.follow(setup);

    // The server answers 404 with a message; the screen only takes its progress away.
    assertTrue(Launch.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    // The screen keeps no parent article.
    assertNull(article.getParentArticle());
  }

  private ArticleDetailActivity open(String nn) throws Exception {
    OpenAssetUtils.openAsset(setup, ID + nn, "article", "test");
    ArticleDetailActivity article = (ArticleDetailActivity) launch.follow(setup);
    assertTrue(Launch.waitFor(() -> article.getParentArticle() != null));
    Launch.idle(300);
    return article;
  }

  private static View actionBar(ArticleDetailActivity article) {
    // The bookmark, share and text-size buttons live in the action bar's custom view.
    return article.getSupportActionBar().getCustomView();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static ImageCollectionDialog viewer(ArticleDetailActivity article) {
    Launch.idle(300);
    ImageCollectionDialog viewer = (ImageCollectionDialog) article.getSupportFragmentManager().findFragmentByTag("dialog");
    assertNotNull(viewer);
    return viewer;
  }

  private static String caption(ImageCollectionDialog viewer) {
    return ((TextView) viewer.requireView().findViewById(R.id.tvCaption)).getText().toString();
  }

  /** The body row that shows this text. */
  private static View row(ArticleDetailActivity article, String text) {
    // Searches only the rows the list has laid out, not every adapter item.
    RecyclerView body = article.findViewById(R.id.recyclerView);
    for (int i = 0; i < body.getChildCount(); i++) {
      if (texts(body.getChildAt(i)).contains(text)) {
        return body.getChildAt(i);
      }
    }
    // The message lists the texts that were shown, to make a failure readable.
    throw new AssertionError("no row shows " + text + " in " + texts(body));
  }

  /**
   * Null when no laid-out row has a visible view with this id yet, so waitFor can keep polling.
   */
  private static View findRow(RecyclerView list, int id) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View view = list.getChildAt(i).findViewById(id);
      if (view != null && view.getVisibility() == View.VISIBLE) {
        return list.getChildAt(i);
      }
    }
    return null;
  }

  /** The texts of the visible TextViews under a view, top to bottom. */
  private static List<String> texts(View view) {
    // Depth first, trimmed, empty texts included; a hidden view hides its whole subtree.
    List<String> out = new ArrayList<>();
    if (view.getVisibility() != View.VISIBLE) {
      return out;
    }
    if (view instanceof TextView) {
      out.add(((TextView) view).getText().toString().trim());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out;
  }

  @Test
  public void aParagraphWithoutContentShowsAsEmptyText() throws Exception {
    ArticleDetailActivity article = open("01");
    // A paragraph whose content is null.
    ArticleContents paragraph = contents("para", null);
    paragraph.content = null;

    RecyclerView rows = laidOut(article, new ArrayList<>(List.of(paragraph)));

    // The row binds with empty text instead of failing.
    assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.text_label)).getText().toString());
  }

  @Test
  public void rowsBoundAgainToOtherContentShowOnlyTheirOwn() throws Exception {
    ArticleDetailActivity article = open("01");
    // Clearing lets the wait below see only requests made by this list.
    server.clearRequests();
    // An image row whose byline is on its way is bound to an image the server has no article for.
    List<ArticleContents> images = new ArrayList<>(List.of(contents("image", ID + "21")));
    RecyclerView imageRows = laidOut(article, images);
    // The row is bound again to an id the server has no article for, while the first image's
    // byline may still be loading.
    images.set(0, contents("image", "none"));
    imageRows.getAdapter().notifyItemChanged(0);
    layOut(imageRows);
    // Once the request for "none" is out, idling lets any late answer for the first image arrive;
    // the byline must still be empty.
    assertTrue(Launch.waitFor(() -> server.requests("/tncms/webservice/v1/editorial/get").stream()
        .anyMatch(r -> "none".equals(r.params().get("id")))));
    Launch.idle(500);
    assertEquals("", ((TextView) imageRows.getChildAt(0).findViewById(R.id.text_byline)).getText().toString());

    // The second prompt of a group is bound again once the first is gone: a lone prompt.
    List<ArticleContents> prompts = new ArrayList<>(List.of(contents("notification_prompt", "a"), contents("notification_prompt", "b")));
    RecyclerView promptRows = laidOut(article, prompts);
    View second = promptRows.getChildAt(1);
    // In a group of prompts, the second one hides its header.
    assertEquals(View.GONE, second.findViewById(R.id.tvHeader).getVisibility());
    prompts.set(0, contents("para", null));
    // The first item becomes a paragraph and both rows are bound again.
    promptRows.getAdapter().notifyItemRangeChanged(0, 2);
    layOut(promptRows);
    // The same view is reused, so any state from its earlier binding would show.
    assertSame(second, promptRows.getChildAt(1));
    assertEquals(View.VISIBLE, second.findViewById(R.id.tvHeader).getVisibility());
    // Now a lone prompt, it shows its header and has no inset background.
    assertFalse(second.getBackground() instanceof InsetDrawable);
  }

  @Test
  public void aCollectionImageRowBoundAgainShowsOnlyItsOwnImageAndCaption() throws Exception {
    ArticleDetailActivity article = open("13");
    List<ArticleString> selected = new ArrayList<>();
    // Selections are collected in the list so the test can see whether a tap selected anything.
    ImageCollectionAdapter adapter = new ImageCollectionAdapter(selected::add);
    ArticleString withImage = image("with");
    withImage.resource_url = server.origin() + "/img/red.png";
    withImage.byline = "Photo: Staff";
    adapter.addItems(List.of(withImage, image("without")));
    // One holder is created and bound twice, first to the image with a file and byline, then to
    // the one without.
    RecyclerView.ViewHolder holder = adapter.createViewHolder(article.findViewById(R.id.rvImageCollection), 1);
    adapter.bindViewHolder(holder, 0);
    // Opens the first item's info before the holder is bound again.
    holder.itemView.findViewById(R.id.ivInfo).performClick();

    adapter.bindViewHolder(holder, 1);
    holder.itemView.findViewById(R.id.ivThumb).performClick();

    // None of the first binding's state carries over: the thumb tap selects nothing, and caption
    // and byline are hidden.
    assertTrue(selected.isEmpty());
    assertEquals(View.GONE, holder.itemView.findViewById(R.id.tvContent).getVisibility());
    assertEquals(View.GONE, holder.itemView.findViewById(R.id.tvByline).getVisibility());
  }

  @Test
  public void theViewerAsksForMoreOfACollectionOnItsLastImages() throws Exception {
    ArticleDetailActivity article = open("13");
    // 15 images of 16 are in, none with a file: with a banner after every third, 20 pages.
    List<ArticleString> images = new ArrayList<>();
    for (int i = 1; i <= 15; i++) {
      images.add(image("image-" + i));
    }
    // Starts on the first image with a total of 16, one more than the 15 passed in.
    ImageCollectionDialog viewer = ImageCollectionDialog.showFromCollection(article.getSupportFragmentManager(), images, 0, 16);
    Launch.idle(300);

    // The page of the 15th image.
    ((ViewPager2) viewer.requireView().findViewById(R.id.vpImages)).setCurrentItem(18, false);
    // Index 18: fourteen images and four banners, after the 3rd, 6th, 9th and 12th, come before
    // the 15th image.
    Launch.idle(300);

    // Reaching the last images of a collection with more still out shows the progress bar.
    assertEquals(View.VISIBLE, viewer.requireView().findViewById(R.id.progressBar).getVisibility());
  }

  /** The rows in a list of their own, off screen; without change animations a changed row binds again in place. */
  private static RecyclerView laidOut(ArticleDetailActivity article, List<ArticleContents> contents) {
    RecyclerView rows = new RecyclerView(article);
    rows.setLayoutManager(new LinearLayoutManager(article));
    // Without an item animator a changed item is bound again in the same holder instead of being
    // swapped for a new one.
    rows.setItemAnimator(null);
    rows.setAdapter(new ArticleDetailAdapter(article, contents));
    layOut(rows);
    return rows;
  }

  private static void layOut(RecyclerView rows) {
    // A fixed exact size of 1080 by 4000 lets the list lay out its rows without being attached to
    // a window.
    rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    rows.layout(0, 0, 1080, 4000);
  }

  /**
   * Each item gets the same paragraph content and a topic built from its id.
   */
  private static ArticleContents contents(String assetType, String assetId) {
    ArticleContents contents = new ArticleContents();
    contents.assetType = assetType;
    contents.assetId = assetId;
    contents.content = "<p>Text</p>";
    contents.topic = new Topic("topic-" + assetId, "Topic " + assetId, "", 0, null);
    return contents;
  }

  private static ArticleString image(String id) {
    ArticleString image = new ArticleString();
    image.id = id;
    image.title = id;
    // An empty resource_url gives an image without a file.
    image.resource_url = "";
    return image;
  }
}
