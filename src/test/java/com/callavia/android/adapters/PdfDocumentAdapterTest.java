package com.callavia.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import com.callavia.android.AppTestRunner;
import com.callavia.android.Launch;
import com.callavia.android.Stand;
import com.callavia.server.ContentServer;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The print path's error case; PageListActivityTest prints a PDF that downloads. */
@RunWith(AppTestRunner.class)
public class PdfDocumentAdapterTest {

  @Test
  public void aFailedDownloadReportsTheWriteAsFailed() throws Exception {
    ContentServer server = Stand.fresh();
    server.failPath("/media/sample.pdf", 404);
    List<String> results = new CopyOnWriteArrayList<>();
    File out = File.createTempFile("edition", ".pdf");
    // Left open: Robolectric's close() reflects into java.io, which Java 17 keeps closed.
    ParcelFileDescriptor destination = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE);
    new PdfDocumentAdapter(server.origin() + "/media/sample.pdf").onWrite(new PageRange[] {PageRange.ALL_PAGES},
        destination, new CancellationSignal(), new Results(results));
    // The adapter answers from its own thread.
    assertTrue(Launch.waitFor(() -> !results.isEmpty()));
    out.delete();
    // The print service waits for one of the two answers; without it the print hangs.
    assertEquals(1, results.size());
    assertEquals("failed", results.get(0).split(":")[0]);
    assertEquals(1, server.requests("/media/sample.pdf").size());
  }

  /** Records the adapter's answers to the print service. */
  public static class Results extends PrintDocumentAdapter.WriteResultCallback {
    private final List<String> results;

    public Results(List<String> results) {
      this.results = results;
    }

    @Override
    public void onWriteFinished(PageRange[] pages) {
      results.add("finished");
    }

    @Override
    public void onWriteFailed(CharSequence error) {
      results.add("failed: " + error);
    }

    @Override
    public void onWriteCancelled() {
      results.add("cancelled");
    }
  }
}
