// Merges the AARs' manifests into the app's with the real manifest merger, as a device build does, so that the
// library providers, services and meta-data are in the manifest Robolectric reads.
// Usage: java -cp <manifest-merger class path> tools/MergeManifests.java <aar-list-file> <work-dir> <Merger args...>
import com.android.manifmerger.Merger;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class MergeManifests {
  public static void main(String[] args) throws Exception {
    Path work = Path.of(args[1]);
    Files.createDirectories(work);
    List<String> libs = new ArrayList<>();
    int i = 0;
    for (String p : Files.readString(Path.of(args[0])).trim().split(File.pathSeparator)) {
      if (!p.endsWith(".aar")) continue;
      try (ZipFile zip = new ZipFile(p)) {
        ZipEntry e = zip.getEntry("AndroidManifest.xml");
        if (e == null) continue;
        Path out = work.resolve(String.format("%03d-%s.xml", i++, Path.of(p).getFileName()));
        try (InputStream in = zip.getInputStream(e)) {
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
        libs.add(out.toString());
      }
    }
    List<String> merger = new ArrayList<>(Arrays.asList(args).subList(2, args.length));
    merger.add("--libs");
    merger.add(String.join(File.pathSeparator, libs));
    int rc = new Merger().process(merger.toArray(new String[0]));
    if (rc != 0) {
      throw new IllegalStateException("manifest merge failed");
    }
  }
}
