// Expands classes.jar and libs/*.jar of each AAR named in a class path file into a class directory, since
// Maven puts no AAR on a class path. Usage: java tools/ExplodeAars.java <aar-list-file> <out-dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class ExplodeAars {
  public static void main(String[] args) throws IOException {
    String list = Files.readString(Path.of(args[0])).trim();
    Path out = Path.of(args[1]);
    List<String> aars = new ArrayList<>();
    for (String p : list.split(File.pathSeparator)) {
      if (p.endsWith(".aar")) aars.add(p);
    }
    StringBuilder stampText = new StringBuilder();
    for (String aar : aars) stampText.append(aar).append(' ').append(new File(aar).lastModified()).append('\n');
    Path stamp = out.resolve("META-INF/exploded-aars-" + Path.of(args[0]).getFileName() + ".txt");
    if (Files.exists(stamp) && Files.readString(stamp).contentEquals(stampText)) return;
    int files = 0;
    for (String aar : aars) {
      try (ZipInputStream zip = new ZipInputStream(new FileInputStream(aar))) {
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            files += copyJar(new ZipInputStream(zip), out);
          }
        }
      }
    }
    Files.createDirectories(stamp.getParent());
    Files.writeString(stamp, stampText);
    System.out.println("ExplodeAars: " + aars.size() + " AARs, " + files + " files into " + out);
  }

  // Reads the nested jar from the outer stream without closing it.
  static int copyJar(ZipInputStream jar, Path out) throws IOException {
    int n = 0;
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) {
        continue;
      }
      Path target = out.resolve(name).normalize();
      if (!target.startsWith(out)) continue;
      Files.createDirectories(target.getParent());
      Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
      n++;
    }
    return n;
  }
}
