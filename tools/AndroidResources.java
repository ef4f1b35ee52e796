// Compiles and links the app's and its AARs' resources with Debian's aapt2 into the resource apk Robolectric
// reads, keeping the ids of the committed R.java, and writes one R class per library package.
// Usage: java tools/AndroidResources.java key=value ... (keys: aars res assets manifest androidAll framework work
//        rOut committedR package testConfig)
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * A single-file build program whose helpers share the option map and the work directory as static
 * state, so main fills both before it calls any helper.
 */
public class AndroidResources {
  /**
   * Option values from the key=value arguments; a key that was not given reads as null, which
   * Path.of rejects, so only assets may be left out.
   */
  static Map<String, String> opt = new HashMap<>();
  /**
   * Cache root for every step: unpacked AARs under aars/ and compiled archives under flat/, plus
   * the merged assets, the stable ids, R.txt and the resource apk.
   */
  static Path work;

  public static void main(String[] args) throws Exception {
    // Each argument is split at its first '=', so a value may itself contain '='; an argument
    // without '=' makes indexOf return -1 and substring throw.
    for (String a : args) opt.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
    work = Path.of(opt.get("work"));
    Files.createDirectories(work.resolve("flat"));
    String pkg = opt.get("package");

    // 1. Unpack each AAR's res/, R.txt, manifest and assets/ once, in Maven's order (first = highest priority).
    List<Lib> libs = new ArrayList<>();
    // The index counts only the AARs that are unpacked, so jars skipped below leave no gaps in the
    // 000, 001, … directory prefixes.
    int i = 0;
    // The aars file holds one class path string; trim drops a trailing newline that would
    // otherwise stick to the last path.
    for (String p : Files.readString(Path.of(opt.get("aars"))).trim().split(File.pathSeparator)) {
      if (!p.endsWith(".aar")) continue;
      libs.add(unpack(Path.of(p), i++));
    }

    // 2. Compile each library's res/ (cached) and the app's res/.
    List<Path> flats = new ArrayList<>();
    for (Lib lib : libs) {
      // An AAR without res/ adds no compiled archive, so flats can be shorter than libs and its
      // indexes do not match.
      if (!Files.isDirectory(lib.dir.resolve("res"))) continue;
      Path flat = work.resolve("flat/" + lib.dir.getFileName() + ".zip");
      // A cached archive is reused as is; unpack deletes it whenever it extracts the AAR again, so
      // it always matches the current res/.
      if (!Files.exists(flat)) aapt2("compile", "--dir", lib.dir.resolve("res").toString(), "-o", flat.toString());
      flats.add(flat);
    }
    Path appRes = Path.of(opt.get("res"));
    Path appFlat = work.resolve("flat/zzz-app.zip");
    // The app's res is compiled on every run because nothing records when it changed; the zzz-
    // name cannot clash with a library archive, whose names start with three digits.
    Files.deleteIfExists(appFlat);
    aapt2("compile", "--dir", appRes.toString(), "-o", appFlat.toString());

    // 3. Framework symbols newer than the framework-res.apk that aapt2 can read.
    Path extras = frameworkExtras(libs, appRes);

    // 4. Assets: the libraries', then the app's (later wins).
    Path assets = work.resolve("merged-assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    // Copying from the last library to the first lets an earlier, higher-priority library
    // overwrite a later one, and the app's copy after them wins over all.
    for (int k = libs.size() - 1; k >= 0; k--) copyTree(libs.get(k).dir.resolve("assets"), assets);
    if (opt.get("assets") != null) copyTree(Path.of(opt.get("assets")), assets);

    // 5. Link, with the committed R's ids as stable ids.
    Map<String, Long> committed = readCommittedR(Path.of(opt.get("committedR")));
    Path stable = work.resolve("stable-ids-from-committed-R.txt");
    Map<String, String> names = appResourceNames(appRes);
    StringBuilder sb = new StringBuilder();
    // Each committed field becomes a stable-ids line 'package:type/name = 0x<hex id>'; the name
    // comes from the values files because R fields turn dots into underscores, so style/Theme_App
    // is written as style/Theme.App, and a field with no match keeps its field name.
    for (Map.Entry<String, Long> e : committed.entrySet()) {
      String typeField = e.getKey();
      String name = names.getOrDefault(typeField, typeField.substring(typeField.indexOf('/') + 1));
      sb.append(pkg).append(':').append(typeField, 0, typeField.indexOf('/')).append('/').append(name)
          .append(" = 0x").append(Long.toHexString(e.getValue())).append('\n');
    }
    Files.writeString(stable, sb);
    Path apk = work.resolve("resources.ap_");
    Path rTxt = work.resolve("R.txt");
    List<String> link = new ArrayList<>(List.of("link", "-o", apk.toString(),
        "-I", opt.get("framework"), "-I", extras.toString(),
        "--manifest", opt.get("manifest"), "--auto-add-overlay", "--warn-manifest-validation",
        "--min-sdk-version", "21", "--target-sdk-version", "34", "--no-version-vectors",
        "--output-text-symbols", rTxt.toString(), "--stable-ids", stable.toString(), "-A", assets.toString()));
    // aapt2 lets the last -R overlay win a conflict, so the libraries go in from last to first and
    // the app goes in after them: the first AAR beats the other AARs, and the app beats every AAR.
    for (int k = flats.size() - 1; k >= 0; k--) {
      link.add("-R");
      link.add(flats.get(k).toString());
    }
    link.add("-R");
    link.add(appFlat.toString());
    aapt2(link.toArray(new String[0]));

    // 6. The committed R.java stays the app's R: every id it gives must be the linked one.
    List<String> symbols = Files.readAllLines(rTxt);
    Map<String, String> linked = new HashMap<>();
    for (String line : symbols) {
      // The limit of 4 keeps an int[] value such as '{ 0x…, 0x… }' in one piece; int styleable
      // lines hold attribute indexes rather than resource ids, so they are left out of the
      // comparison.
      String[] f = line.split(" ", 4);
      if (f[0].equals("int") && !f[1].equals("styleable")) linked.put(f[1] + "/" + f[2], f[3]);
    }
    List<String> differ = new ArrayList<>();
    int kept = 0;
    for (Map.Entry<String, Long> e : committed.entrySet()) {
      String id = linked.get(e.getKey());
      // A committed field with no linked resource is neither a mismatch nor kept; it only counts
      // towards the total printed below.
      if (id == null) continue;
      // Long.decode reads both the linked '0x…' text and the committed value, so the two ids are
      // compared as numbers, whatever their spelling.
      if (Long.decode(id).longValue() != e.getValue().longValue()) differ.add(e.getKey() + " committed 0x" + Long.toHexString(e.getValue()) + " linked " + id);
      else kept++;
    }
    // A mismatch stops the run before the library R classes or the test config are written.
    if (!differ.isEmpty()) {
      throw new IllegalStateException("R.java ids would change:\n  " + String.join("\n  ", differ));
    }
    System.out.println("AndroidResources: committed R.java ids kept: " + kept + "/" + committed.size()
        + " (the others have no resource yet)");

    // 7. One R class per library package, with that library's symbols and the linked ids.
    writeLibraryRs(libs, symbols, pkg, Path.of(opt.get("rOut")));

    // 8. Where Robolectric finds the resources.
    Path cfg = Path.of(opt.get("testConfig"));
    Files.createDirectories(cfg.getParent());
    // Both paths are made absolute, so the file does not depend on the directory the tests run
    // from.
    Files.writeString(cfg, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_merged_manifest=" + Path.of(opt.get("manifest")).toAbsolutePath() + "\n"
        + "android_custom_package=" + pkg + "\n");
  }

  /**
   * dir is the unpacked copy under work/aars; pkg stays null when the AAR has no manifest or no
   * package attribute, and writeLibraryRs then gives it no R class.
   */
  static class Lib {
    Path dir;
    String pkg;
  }

  static Lib unpack(Path aar, int index) throws IOException {
    Lib lib = new Lib();
    String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
    // For example, index 3 and foo-1.2.aar give aars/003-foo-1.2, which keeps AARs with the same
    // file name apart.
    lib.dir = work.resolve(String.format("aars/%03d-%s", index, base));
    Path stamp = lib.dir.resolve(".stamp");
    // The stamp ties the extraction to the AAR's path and modification time; a change in either
    // one, or a missing stamp, starts a fresh unpack, and otherwise the directory is reused.
    String stampText = aar + " " + Files.getLastModifiedTime(aar).toMillis();
    if (!Files.exists(stamp) || !Files.readString(stamp).equals(stampText)) {
      deleteTree(lib.dir);
      Files.createDirectories(lib.dir);
      try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
            Path t = lib.dir.resolve(n).normalize();
            Files.createDirectories(t.getParent());
            // ZipInputStream stops each read at the end of the current entry, so the copy takes
            // only this entry's bytes.
            Files.copy(zip, t, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
      // The macros are inlined before the stamp is written, so a failure here leaves no stamp and
      // the next run unpacks again; the cached archive is deleted so that step 2 compiles the new
      // res.
      inlineMacros(lib.dir.resolve("res"));
      Files.deleteIfExists(work.resolve("flat/" + lib.dir.getFileName() + ".zip"));
      Files.writeString(stamp, stampText);
    }
    Path manifest = lib.dir.resolve("AndroidManifest.xml");
    if (Files.exists(manifest)) {
      // Only the first package="…" found in the manifest is used.
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
      if (m.find()) lib.pkg = m.group(1);
    }
    return lib;
  }

  // Debian's aapt2 predates <macro>: put each macro's text where it is referenced and drop the macros.
  static void inlineMacros(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    Map<String, String> macros = new HashMap<>();
    // The leading \s* removes the macro's indentation along with it; DOTALL lets a body span
    // lines, and the lazy .*? ends it at the first </macro>.
    Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    for (Path f : files) {
      String text = Files.readString(f);
      if (!text.contains("<macro")) continue;
      Matcher m = macro.matcher(text);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
      Files.writeString(f, macro.matcher(text).replaceAll(""));
    }
    if (macros.isEmpty()) return;
    Pattern ref = Pattern.compile("@macro/([\\w.]+)");
    for (Path f : files) {
      String text = Files.readString(f);
      if (!text.contains("@macro/")) continue;
      // Repeated passes expand macros whose text refers to other macros; a reference still left
      // after five passes stays in the file.
      for (int pass = 0; pass < 5 && text.contains("@macro/"); pass++) {
        text = ref.matcher(text).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
      }
      Files.writeString(f, text);
    }
  }

  // An apk of package "android" declaring the framework symbols the resources use that framework-res.apk (API
  // 29) lacks, with the ids android-all's android.R gives them; the SDK 35 framework supplies values at run time.
  static Path frameworkExtras(List<Lib> libs, Path appRes) throws Exception {
    Path dir = work.resolve("framework-extras");
    Path apk = dir.resolve("framework-extras.apk");
    Set<String> known = new HashSet<>();
    // Every type/name that framework-res.apk already defines, read from aapt's resource dump.
    Process dump = new ProcessBuilder("aapt", "dump", "resources", opt.get("framework")).redirectErrorStream(true).start();
    Matcher spec = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/([\\w.]+):").matcher("");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(dump.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        if (spec.reset(line).find()) known.add(spec.group(1) + "/" + spec.group(2));
      }
    }
    dump.waitFor();
    Set<String> used = new TreeSet<>();
    List<Path> roots = new ArrayList<>();
    for (Lib lib : libs) roots.add(lib.dir.resolve("res"));
    roots.add(appRes);
    // Only the first pattern captures a type: "@android:dimen/foo" gives dimen/foo, while the
    // other patterns capture attribute names, so "?android:attr/bar", "<item name=\"android:bar\""
    // and android:bar="…" are recorded as attr/bar.
    Pattern[] refs = {
        Pattern.compile("@\\*?android:(\\w+)/([\\w.]+)"), Pattern.compile("\\?android:attr/([\\w.]+)"),
        Pattern.compile("\\?android:([\\w.]+)"), Pattern.compile("<attr name=\"android:([\\w.]+)\""),
        Pattern.compile("<item name=\"android:([\\w.]+)\""), Pattern.compile("\\sandroid:(\\w+)=\"")};
    for (Path root : roots) {
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> s = Files.walk(root)) {
        for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
          String text = Files.readString(f);
          for (int k = 0; k < refs.length; k++) {
            Matcher m = refs[k].matcher(text);
            while (m.find()) used.add(k == 0 ? m.group(1) + "/" + m.group(2) : "attr/" + m.group(1));
          }
        }
      }
    }
    StringBuilder values = new StringBuilder("<resources>\n");
    int count = 0;
    // The null parent makes android.R load from the android-all jar only, never from this
    // program's class path.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Path.of(opt.get("androidAll")).toUri().toURL()}, null)) {
      for (String u : used) {
        // Symbols that framework-res.apk has are left to it; only a missing symbol that
        // android-all's android.R knows goes into the extras apk.
        if (known.contains(u)) continue;
        String type = u.substring(0, u.indexOf('/'));
        String name = u.substring(u.indexOf('/') + 1);
        Integer id = frameworkId(cl, type, name);
        if (id == null) continue;
        // Each value only has to compile, because the <public> line then pins the symbol to
        // android-all's id; a type outside this switch is skipped and not counted.
        switch (type) {
          case "attr":
            values.append("  <attr name=\"").append(name)
                .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
            break;
          case "color": values.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
          case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
          case "string": values.append("  <string name=\"").append(name).append("\">-</string>\n"); break;
          case "style": values.append("  <style name=\"").append(name).append("\"/>\n"); break;
          case "drawable": values.append("  <drawable name=\"").append(name).append("\">#00000000</drawable>\n"); break;
          case "id": values.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
          default: continue;
        }
        values.append("  <public type=\"").append(type).append("\" name=\"").append(name)
            .append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
        count++;
      }
    }
    values.append("</resources>\n");
    Path valuesFile = dir.resolve("res/values/values.xml");
    // If the apk exists and the generated values.xml text is unchanged, the earlier apk is
    // returned and aapt2 is not run.
    if (Files.exists(apk) && Files.readString(valuesFile).contentEquals(values)) return apk;
    Files.createDirectories(valuesFile.getParent());
    Files.writeString(valuesFile, values);
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Path flat = dir.resolve("extras.zip");
    aapt2("compile", "--dir", dir.resolve("res").toString(), "-o", flat.toString());
    // -x links under the framework package id 0x01, which the ids in the <public> lines need.
    aapt2("link", "-x", "--manifest", dir.resolve("AndroidManifest.xml").toString(), "-o", apk.toString(), flat.toString());
    System.out.println("AndroidResources: " + count + " framework symbols newer than framework-res.apk");
    return apk;
  }

  /**
   * Reads the static int android.R.<type>.<name>, with dots in the name turned into underscores as
   * in R field names; a missing class or field gives null, and initialize=false keeps android.R's
   * static initialisers from running.
   */
  static Integer frameworkId(ClassLoader cl, String type, String name) {
    try {
      Field f = Class.forName("android.R$" + type, false, cl).getField(name.replace('.', '_'));
      return f.getInt(null);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  // "type/field" -> id, from the committed R.java.
  static Map<String, Long> readCommittedR(Path r) throws IOException {
    // Insertion order follows R.java, so the stable-ids file does too; int[] fields do not match
    // the field pattern and are never read.
    Map<String, Long> ids = new LinkedHashMap<>();
    String type = null;
    // type holds the last class line seen, so a field above any class line is keyed as
    // 'null/field'.
    Pattern cls = Pattern.compile("static final class (\\w+)");
    Pattern field = Pattern.compile("public static (?:final )?int (\\w+) = (-?\\w+);");
    for (String line : Files.readAllLines(r)) {
      Matcher m = cls.matcher(line);
      if (m.find()) type = m.group(1);
      m = field.matcher(line);
      if (m.find()) ids.put(type + "/" + m.group(1), Long.decode(m.group(2)));
    }
    return ids;
  }

  // "type/field" -> resource name, for names whose field form differs (styles with dots).
  static Map<String, String> appResourceNames(Path res) throws IOException {
    Map<String, String> names = new HashMap<>();
    if (!Files.isDirectory(res)) return names;
    Pattern def = Pattern.compile("<(style|string|color|dimen|array|string-array|integer-array|bool|integer|item)"
        + "(?:\\s+type=\"(\\w+)\")?\\s+name=\"([^\"]+)\"");
    try (Stream<Path> s = Files.walk(res)) {
      // Only files whose parent directory name starts with values, such as values or values-v21,
      // are read.
      for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values"))::iterator) {
        Matcher m = def.matcher(Files.readString(f));
        while (m.find()) {
          // The type is the type attribute when there is one, else array for string-array and
          // integer-array, else the tag name; the key turns dots and dashes into underscores, as R
          // fields do.
          String type = m.group(2) != null ? m.group(2) : m.group(1).endsWith("array") ? "array" : m.group(1);
          names.put(type + "/" + m.group(3).replace('.', '_').replace('-', '_'), m.group(3));
        }
      }
    }
    return names;
  }

  static void writeLibraryRs(List<Lib> libs, List<String> linked, String appPkg, Path out) throws IOException {
    // Each library's R gets the symbols from its own R.txt but takes the values from the app's
    // linked R.txt, so every generated R matches the one resource apk.
    Map<String, String> ids = new HashMap<>();
    Map<String, String> arrays = new HashMap<>();
    for (String line : linked) {
      String[] f = line.split(" ", 4);
      // Scalar ids are keyed by 'type name'; any other line is taken as an int[] styleable and
      // keyed by its name alone, and its value is the whole '{ … }' initialiser.
      if (f[0].equals("int")) ids.put(f[1] + " " + f[2], f[3]);
      else arrays.put(f[2], f[3]);
    }
    Map<String, Set<String>> symbolsByPkg = new TreeMap<>();
    for (Lib lib : libs) {
      Path rTxt = lib.dir.resolve("R.txt");
      // A library with no package, with the app's package, or with no R.txt gets no class; AARs
      // that share a package are merged into one symbol set.
      if (lib.pkg == null || lib.pkg.equals(appPkg) || !Files.exists(rTxt)) continue;
      for (String line : Files.readAllLines(rTxt)) {
        String[] f = line.split(" ", 4);
        if (f.length == 4) symbolsByPkg.computeIfAbsent(lib.pkg, k -> new TreeSet<>()).add(f[0] + " " + f[1] + " " + f[2]);
      }
    }
    // The output tree is cleared first, so a package that is no longer among the AARs loses its
    // R.java.
    deleteTree(out);
    for (Map.Entry<String, Set<String>> e : symbolsByPkg.entrySet()) {
      Map<String, StringBuilder> types = new TreeMap<>();
      for (String sym : e.getValue()) {
        String[] f = sym.split(" ");
        String value = f[0].equals("int[]") ? arrays.get(f[2]) : ids.get(f[1] + " " + f[2]);
        // A symbol that the link did not produce is left out, not given an id of its own.
        if (value == null) continue;
        types.computeIfAbsent(f[1], k -> new StringBuilder())
            .append("    public static ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
        src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
      }
      src.append("}\n");
      Path file = out.resolve(e.getKey().replace('.', '/') + "/R.java");
      Files.createDirectories(file.getParent());
      Files.writeString(file, src);
    }
    System.out.println("AndroidResources: R classes for " + symbolsByPkg.size() + " library packages");
  }

  /**
   * Runs aapt2 from PATH with stderr merged into stdout; all output is read before waitFor, so the
   * process cannot block on a full pipe, and the output is only shown on failure.
   */
  static void aapt2(String... args) throws IOException, InterruptedException {
    List<String> cmd = new ArrayList<>();
    cmd.add("aapt2");
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      throw new IllegalStateException("aapt2 " + args[0] + " failed:\n" + output);
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    // A missing source directory is ignored, and a copied file replaces a file of the same name,
    // which is how later copies win.
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Sorting the walked paths in reverse puts every child before its parent, so each directory
      // is empty by the time it is deleted.
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }
}
