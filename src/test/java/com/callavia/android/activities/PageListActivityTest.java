/*
 * Drives the e-edition screens end to end under Robolectric. Each test starts the app through the
 * shared Launch, opens the e-edition tab in MainActivity, follows the PageListActivity a tap
 * starts, and checks the screen against what a fresh content server returned and recorded.
 * openEditionList and openEdition are the common path: they fire taps, then poll with
 * Launch.waitFor until lists or the first page fragment are ready. Printing goes through
 * RecordingPrintManager, a PrintManager shadow whose static fields keep the last job name and
 * adapter; printedPages then acts as the print service and reads the written PDF back with PDFBox.
 * setUp resets those statics and the read flag, and tearDown closes the launch, stops the optional
 * gated server, deletes its data copy and clears the process-wide access rules.
 */
package com.callavia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.R;
import com.callavia.android.Stand;
import com.callavia.android.adapters.PdfDocumentAdapterTest;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogEEditionAssets;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.PromptSetup;
import com.callavia.server.ContentServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The e-edition: publications and editions (the tab), an edition's pages, their assets, paywall, print and share. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = PageListActivityTest.RecordingPrintManager.class)
public class PageListActivityTest {
  /**
   * Server from Stand.fresh(); tests check its recorded requests by path and parameter.
   */
  private ContentServer server;
  /**
   * Second server, started only by the paywall test over a copied data directory; tearDown stops
   * it and deletes gatedData only when it is set.
   */
  private ContentServer gated;
  private Path gatedData;
  /**
   * Set by openEditionList; launch.follow(main) uses it to reach the activity that a tap on the
   * main screen started.
   */
  private MainActivity main;
  /**
   * Holds the started app for the whole test and is closed in tearDown.
   */
  private final Launch launch = new Launch();

  @Before
  public void setUp() throws Exception {
    // A fresh server per test means request lists start empty, so indexes such as get(0) and
    // get(1) count only this test's calls.
    server = Stand.fresh();
    // The paywall test expects this flag to stay false, and the assets test expects opening a page
    // to set it, so each test starts with it false.
    PromptSetup.INSTANCE.setEEditionRead(false);
    // The shadow's statics outlive a test; clearing them keeps a stale adapter or job name from
    // passing a later check.
    RecordingPrintManager.jobName = null;
    RecordingPrintManager.adapter = null;
    // The profile with the e-edition tab, past onboarding.
    Prefs.setSelectedAppManVersion(2);
    Prefs.setOnboardingShown();
  }

  @After
  public void tearDown() throws Exception {
    launch.close();
    // Only the paywall test sets gated, so the other tests have nothing to stop or delete.
    if (gated != null) {
      gated.stop();
      try (Stream<Path> files = Files.walk(gatedData)) {
        // Reverse order puts every child before its directory, so each directory is already empty
        // when its delete runs.
        files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
    // Rules are process-wide; later test classes start from none, as a fresh app does.
    AccessControl.createRules(new JSONObject("{\"rules\": [], \"meters\": [], \"meter_lifespan\": {\"mode\": \"monthly\"}}"));
  }

  @Test
  public void listsThePublicationsTheirEditionsNewestFirstAndOpensAnEditionsPages() throws Exception {
    View list = openEditionList();
    RecyclerView publications = list.findViewById(R.id.recyclerView);
    RecyclerView editions = list.findViewById(R.id.rvRecentlyPublished);
    // Publications in list order, then the first publication's editions with the newest first.
    assertEquals(List.of("The Daily Example", "Weekend Magazine"), texts(publications, R.id.tvTitle));
    assertEquals(List.of("Thursday, March 20, 2025", "Wednesday, March 19, 2025"), texts(editions, R.id.tvTitle));

    // Picking the second publication reloads the editions list for it, which shrinks to that
    // publication's single edition.
    publications.getChildAt(1).performClick();
    assertTrue(Launch.waitFor(() -> editions.getChildCount() == 1));
    assertEquals(List.of("Weekend Magazine, March 15, 2025"), texts(editions, R.id.tvTitle));
    // get(1) is the second list_editions call, because the first one loaded the default
    // publication when the tab opened.
    assertEquals("weekend-magazine", server.requests("/tncms/webservice/v1/eedition/list_editions").get(1).params().get("pub_id"));

    // Going back to the first publication brings back its two editions before the newest one is
    // opened.
    publications.getChildAt(0).performClick();
    assertTrue(Launch.waitFor(() -> editions.getChildCount() == 2));
    editions.getChildAt(0).performClick();
    Activity pages = launch.follow(main);
    assertTrue(pages instanceof PageListActivity);
    RecyclerView strip = pages.findViewById(R.id.recyclerView);
    // The thumbnail strip has one row per page, so waiting on its child count waits for the page
    // list to load.
    assertTrue(Launch.waitFor(() -> strip.getChildCount() == 4));
    assertEquals("Thursday, March 20, 2025", ((TextView) pages.findViewById(R.id.tvTitle)).getText().toString());
    assertEquals(List.of("1", "2", "3", "4"), texts(strip, R.id.tvNoOfPage));
    // The pager also holds one item per page, matching the strip.
    assertEquals(4, ((ViewPager2) pages.findViewById(R.id.vpFragments)).getAdapter().getItemCount());
  }

  @Test
  public void swipingMovesTheThumbnailBarAndATappedThumbnailMovesThePages() throws Exception {
    PageListActivity pages = openEdition();
    ViewPager2 pager = pages.findViewById(R.id.vpFragments);
    RecyclerView strip = pages.findViewById(R.id.recyclerView);

    // Index 2 is the third page, whose page_id ends in p3; the wait below looks for a get_page
    // request with that id.
    pager.setCurrentItem(2);
    // The page that comes on screen is checked and loads its data.
    assertTrue(Launch.waitFor(() -> !server.requests("/tncms/webservice/v1/eedition/get_page").stream()
        .filter(r -> "ed-20250320-p3".equals(r.params().get("page_id"))).findAny().isEmpty()));
    // barColor reads TRANSPARENT for any row without a colour, so colour on row 2 and transparency
    // on row 0 show that the highlight moved with the swipe.
    assertTrue(Launch.waitFor(() -> barColor(strip, 2) != Color.TRANSPARENT));
    assertEquals(Color.TRANSPARENT, barColor(strip, 0));

    // Tapping the click area of the second thumbnail must move the pager to index 1.
    strip.getChildAt(1).findViewById(R.id.clickr).performClick();
    // The wait's result is not asserted; if the pager never moves, the assertEquals after it fails
    // and shows the actual index.
    Launch.waitFor(() -> pager.getCurrentItem() == 1);
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void aReadPageOpensItsImagesAndCutoutsInTheAssetsDialog() throws Exception {
    PageListActivity pages = openEdition();
    // FragmentStateAdapter tags its fragments "f" plus the item id, and the id is the position by
    // default, so f0 is the first page.
    Fragment page = pages.getSupportFragmentManager().findFragmentByTag("f0");
    View grid = page.requireView().findViewById(R.id.ivGrid);
    // The grid button shows once the page's data has loaded, and by then the edition is marked
    // read.
    assertTrue(Launch.waitFor(() -> grid.getVisibility() == View.VISIBLE));
    assertTrue(PromptSetup.INSTANCE.getEEditionRead());

    grid.performClick();
    // The assets dialog is added to the page fragment's child manager under the tag "dialog", not
    // to the activity's manager.
    Launch.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("dialog") != null);
    DialogEEditionAssets dialog = (DialogEEditionAssets) page.getChildFragmentManager().findFragmentByTag("dialog");
    assertNotNull(dialog);
    View view = dialog.requireView();
    // The page's text block is left out: an image and a cutout, the first shown.
    assertEquals("1/2", text(view, R.id.tvCount));
    assertEquals("Photo on page 1", text(view, R.id.tvCaption));
    assertEquals("Staff photo", text(view, R.id.tvByline));
    ((ViewPager2) view.findViewById(R.id.vpImages)).setCurrentItem(1);
    Launch.waitFor(() -> text(view, R.id.tvCount).equals("2/2"));
    assertEquals("Story on page 1", text(view, R.id.tvCaption));
  }

  @Test
  public void aPageTheEditionRuleDeniesShowsThePaywallAndLoadsNothing() throws Exception {
    // The stand-in's data with an e-edition rule for subscribers; the reader is signed out.
    gatedData = dataWithEditionRule();
    gated = ContentServer.start(0, gatedData);
    // The property points the app at the gated server, so it has to be set before openEdition
    // starts the app.
    System.setProperty("callavia.base_url", gated.baseUrl());

    PageListActivity pages = openEdition();
    Fragment page = pages.getSupportFragmentManager().findFragmentByTag("f0");
    View restricted = page.requireView().findViewById(R.id.clRestricted);
    // The restricted panel shows the offer title and message from the rule added in
    // dataWithEditionRule.
    assertTrue(Launch.waitFor(() -> restricted.getVisibility() == View.VISIBLE));
    assertEquals("E-edition for subscribers", text(restricted, R.id.tvRestrictedTitle));
    assertEquals("Subscribe to read the printed pages.", text(restricted, R.id.tvRestrictedDescription));
    assertEquals(View.VISIBLE, restricted.findViewById(R.id.bSubscribe).getVisibility());
    // An extra half second lets any late load happen, so the checks below would catch a page that
    // loaded behind the paywall.
    Launch.idle(500);
    assertEquals(View.GONE, page.requireView().findViewById(R.id.ivGrid).getVisibility());
    // No get_page request reached the gated server, and the read flag stays false.
    assertTrue(gated.requests("/tncms/webservice/v1/eedition/get_page").isEmpty());
    assertFalse(PromptSetup.INSTANCE.getEEditionRead());
  }

  @Test
  public void printHandsTheEditionsOwnMergedPdfToThePrintManager() throws Exception {
    PageListActivity pages = openEdition();
    assertEquals(List.of("Thursday, March 20, 2025\nPage 1 (page 1)", "Thursday, March 20, 2025\nPage 2 (page 2)",
        "Thursday, March 20, 2025\nPage 3 (page 3)", "Thursday, March 20, 2025\nPage 4 (page 4)"), printedPages(pages));
    assertEquals("Thursday, March 20, 2025", RecordingPrintManager.jobName);
    // The print path asked mergepdf for the edition's uuid.
    assertEquals("ed-20250320", server.requests("/tncms/eedition/mergepdf").get(0).params().get("uuid"));

    // The edition before it prints its own three pages, labelled A1, A2 and B1, in the order they are listed.
    pages.finish();
    View list = main.getSupportFragmentManager().findFragmentByTag("eedition").requireView();
    ((RecyclerView) list.findViewById(R.id.rvRecentlyPublished)).getChildAt(1).performClick();
    assertEquals(List.of("Wednesday, March 19, 2025\nPage 1 (page A1)", "Wednesday, March 19, 2025\nPage 2 (page A2)",
        "Wednesday, March 19, 2025\nPage 3 (page B1)"), printedPages(firstPageShown((PageListActivity) launch.follow(main))));
  }

  @Test
  public void shareHandsTheMergedEditionPdfLinkToTheChooser() throws Exception {
    PageListActivity pages = openEdition();
    // Share is another option in the same dialog that print uses.
    chooseInPdfDialog(pages, R.id.shareButton);
    Intent[] chooser = new Intent[1];
    // Polled until a chooser is started; the one-element array lets the lambda hand back the
    // intent it found.
    assertTrue(Launch.waitFor(() -> (chooser[0] = shadowOf(pages).getNextStartedActivity()) != null));
    assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
    Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The shared text is the merged PDF's link on the server's origin, named after the edition's
    // uuid.
    assertEquals(server.origin() + "/tncms/eedition/merged/ed-20250320.pdf", send.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("Thursday, March 20, 2025", send.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  /** Starts the app, opens the e-edition tab and waits for the first publication's editions. */
  private View openEditionList() throws Exception {
    // The activity that launch.start() returns is the main screen; it is kept in main for
    // follow().
    main = (MainActivity) launch.start();
    // MainActivity takes (and clears) a read flag one second after it resumes: that moment passes first.
    Launch.idle(1100);
    main.setFragmentByTag("eedition");
    // setFragmentByTag may commit later, so the wait comes before the fragment is looked up.
    Launch.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("eedition") != null);
    View list = main.getSupportFragmentManager().findFragmentByTag("eedition").requireView();
    RecyclerView editions = list.findViewById(R.id.rvRecentlyPublished);
    // The first publication has two editions, so two rows means the list has finished loading.
    assertTrue(Launch.waitFor(() -> editions.getChildCount() == 2));
    return list;
  }

  /** Opens the newest edition from the e-edition tab and waits for its first page to come on screen. */
  private PageListActivity openEdition() throws Exception {
    View list = openEditionList();
    ((RecyclerView) list.findViewById(R.id.rvRecentlyPublished)).getChildAt(0).performClick();
    // Row 0 is the newest edition.
    return firstPageShown((PageListActivity) launch.follow(main));
  }

  /**
   * Waits until the pager's first page fragment exists and is resumed, then returns the same
   * activity so calls can be chained.
   */
  private static PageListActivity firstPageShown(PageListActivity pages) {
    assertTrue(Launch.waitFor(() -> pages.getSupportFragmentManager().findFragmentByTag("f0") != null
        && pages.getSupportFragmentManager().findFragmentByTag("f0").isResumed()));
    return pages;
  }

  /**
   * Prints the edition and does what the print service would with the adapter: lays out, writes to its
   * file. Gives the text of each page of that file.
   */
  private static List<String> printedPages(PageListActivity pages) throws Exception {
    // Cleared so that the wait below sees the adapter from this print and not one from an earlier
    // print, as in the print test's second edition.
    RecordingPrintManager.adapter = null;
    chooseInPdfDialog(pages, R.id.printLayout);
    assertTrue(Launch.waitFor(() -> RecordingPrintManager.adapter != null));
    PrintDocumentAdapter adapter = RecordingPrintManager.adapter;
    boolean[] laidOut = new boolean[1];
    // Null attributes and extras are enough because only the finished callback is checked; it has
    // to run before onLayout returns, since laidOut is asserted right after.
    adapter.onLayout(null, null, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
      @Override
      public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        laidOut[0] = true;
      }
    }, null);
    assertTrue(laidOut[0]);
    // A temp file stands in for the print service's output, and its contents are read back below.
    File out = File.createTempFile("edition", ".pdf");
    List<String> results = new CopyOnWriteArrayList<>();
    // The adapter closes what it writes to (Robolectric's own close() reflects into java.io).
    adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE),
        new CancellationSignal(), new PdfDocumentAdapterTest.Results(results));
    // The adapter answers from its own thread.
    assertTrue(Launch.waitFor(() -> !results.isEmpty()));
    // Exactly one outcome, finished, with no failure or cancel alongside it.
    assertEquals(List.of("finished"), results);
    List<String> texts = new ArrayList<>();
    // Setting the start and end page to the same number makes getText return that one page;
    // trimming and turning CRLF into LF keeps the comparison the same on any platform.
    try (PDDocument document = Loader.loadPDF(out)) {
      PDFTextStripper stripper = new PDFTextStripper();
      for (int page = 1; page <= document.getNumberOfPages(); page++) {
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        texts.add(stripper.getText(document).trim().replace("\r\n", "\n"));
      }
    }
    // Removes the temp file once its text has been read.
    out.delete();
    return texts;
  }

  private static void chooseInPdfDialog(PageListActivity pages, int option) throws Exception {
    // The action bar uses a custom view, and its action icon opens the PDF options dialog.
    View actionBar = pages.getSupportActionBar().getCustomView();
    actionBar.findViewById(R.id.ivAction).performClick();
    // Gives the dialog time to show before the option is looked up in the latest dialog.
    Launch.idle(200);
    ShadowDialog.getLatestDialog().findViewById(option).performClick();
  }

  private static int barColor(RecyclerView strip, int row) {
    View bar = strip.getChildAt(row).findViewById(R.id.bottom_indicator);
    // A background that is not a plain ColorDrawable, including no background, counts as
    // TRANSPARENT.
    return bar.getBackground() instanceof ColorDrawable ? ((ColorDrawable) bar.getBackground()).getColor() : Color.TRANSPARENT;
  }

  /**
   * Reads the text of each row the list currently lays out, in child order, not of every adapter
   * item.
   */
  private static List<String> texts(RecyclerView list, int id) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      out.add(text(list.getChildAt(i), id));
    }
    return out;
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Copies stubs/data into a temp directory and adds an enabled e-edition rule for the asset type
   * edition to access.json, so the copy's server denies pages to the signed-out reader while the
   * shared data stays unchanged.
   */
  private static Path dataWithEditionRule() throws Exception {
    Path source = Paths.get("stubs/data");
    Path copy = Files.createTempDirectory("gated-data");
    try (Stream<Path> files = Files.walk(source)) {
      // files::iterator turns the walk into an Iterable so that the IOException from Files.copy
      // can leave the loop as a checked exception.
      for (Path file : (Iterable<Path>) files::iterator) {
        // Resolving the relative path against the copy keeps the same layout under the new
        // directory.
        Path target = copy.resolve(source.relativize(file).toString());
        // Files.walk visits a directory before its contents, so the directory exists before any
        // file is copied into it.
        if (Files.isDirectory(file)) {
          Files.createDirectories(target);
        } else {
          Files.copy(file, target);
        }
      }
    }
    Path access = copy.resolve("access.json");
    JsonObject rules = JsonParser.parseString(Files.readString(access)).getAsJsonObject();
    // The offer_config title and message are the texts the paywall test expects in the restricted
    // panel.
    rules.getAsJsonArray("rules").add(JsonParser.parseString("{\"id\": \"rule-eedition\", \"name\": \"E-edition\","
        + " \"priority\": 30, \"enabled\": 1, \"criteria\": [{\"id\": \"crit-eedition\", \"driver\": \"assettype\","
        + " \"name\": \"E-edition pages\", \"negate\": 0, \"enabled\": 1, \"data\": {\"assettype\": [\"edition\"]}}],"
        + " \"methods\": [{\"id\": \"tncms-service-1\", \"name\": \"Digital subscription\", \"type\": \"subscription\","
        + " \"metadata\": {\"service_id\": \"1\"}}], \"offer_config\": {\"title\": \"E-edition for subscribers\","
        + " \"message\": \"Subscribe to read the printed pages.\"}}"));
    Files.writeString(access, rules.toString());
    return copy;
  }

  /** Robolectric has no print service: records what the app hands the print manager. */
  @Implements(PrintManager.class)
  public static class RecordingPrintManager {
    /**
     * Static because Robolectric creates the shadow instance itself; tests read the last values
     * through the class.
     */
    static String jobName;
    static PrintDocumentAdapter adapter;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
      jobName = printJobName;
      adapter = documentAdapter;
      // The app gets no PrintJob back.
      return null;
    }
  }

  @Test
  public void theAssetsDialogSharesAnImageLinkAsTextAndClosesWhenTheScreenIsRecreated() throws Exception {
    PageListActivity pages = openEdition();
    Fragment page = pages.getSupportFragmentManager().findFragmentByTag("f0");
    View grid = page.requireView().findViewById(R.id.ivGrid);
    assertTrue(Launch.waitFor(() -> grid.getVisibility() == View.VISIBLE));
    grid.performClick();
    Launch.idle(300);
    DialogEEditionAssets dialog = (DialogEEditionAssets) page.getChildFragmentManager().findFragmentByTag("dialog");

    dialog.requireView().findViewById(R.id.ivShare).performClick();
    // The share tap starts a chooser whose EXTRA_INTENT is the plain-text send.
    Intent send = shadowOf(pages).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", send.getType());
    assertEquals(server.origin() + "/img/gray.png", send.getStringExtra(Intent.EXTRA_TEXT));

    // Rotation: the system makes the dialog again, without its assets.
    pages.recreate();
    // Lets the recreation settle before checking that the remade dialog is not showing.
    Launch.idle(500);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
