// Generates a view binding, in the shape of the committed ones, for each layout that has no committed binding
// class (the Android Gradle plugin would generate them). Usage:
// java tools/GenerateBindings.java <layout-dir> <committed-binding-dir> <out-dir> <package> <app-source-dir>
// A layout whose own custom views (classes of <package>) are not among the app sources gets no binding yet.
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Lists the layout files in sorted order and writes one binding source into the output package
 * directory for each layout that has no committed binding and none of whose own custom views are
 * missing from the app sources.
 */
public class GenerateBindings {
  static final String NS = "http://schemas.android.com/apk/res/android";
  /**
   * Set once at the start of main and holds the layout directory from the first argument.
   */
  static Path layouts;

  public static void main(String[] args) throws Exception {
    layouts = Path.of(args[0]);
    Path committed = Path.of(args[1]);
    String pkg = args[3];
    Path out = Path.of(args[2], pkg.replace('.', '/'), "databinding");
    // Clears bindings from earlier runs so that a layout that has since gained a committed class,
    // or has been removed, leaves no stale copy behind; only the directory's direct entries are
    // deleted.
    if (Files.exists(out)) {
      try (Stream<Path> s = Files.list(out)) {
        for (Path p : (Iterable<Path>) s::iterator) Files.delete(p);
      }
    }
    Files.createDirectories(out);
    int n = 0;
    // With no layout directory the output directory stays empty and no count is printed.
    if (!Files.isDirectory(layouts)) return;
    try (Stream<Path> s = Files.list(layouts)) {
      for (Path f : (Iterable<Path>) s.sorted()::iterator) {
        // For example, activity_main.xml gives layout activity_main and class ActivityMainBinding.
        String layout = f.getFileName().toString().replaceAll("\\.xml$", "");
        String cls = className(layout);
        if (Files.exists(committed.resolve(cls + ".java"))) continue;
        Element root = parse(f);
        // The fifth argument is the app source root that the custom view classes are looked up in.
        if (missingAppView(root, pkg, Path.of(args[4]))) continue;
        Files.writeString(out.resolve(cls + ".java"), generate(pkg, layout, cls, root));
        n++;
      }
    }
    System.out.println("GenerateBindings: " + n + " bindings");
  }

  static Element parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f.toFile()).getDocumentElement();
  }

  static boolean missingAppView(Element e, String pkg, Path sources) {
    // A <view class="..."> element names its class in the attribute, not the tag.
    String tag = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
    if (tag.startsWith(pkg + ".")) {
      String path = tag.replace('.', '/');
      // With package p, a tag p.ui.Chart needs p/ui/Chart.java or p/ui/Chart.kt under the sources;
      // tags outside the package are never checked.
      if (!Files.exists(sources.resolve(path + ".java")) && !Files.exists(sources.resolve(path + ".kt"))) return true;
    }
    // Walks the tree depth first and stops at the first missing view found anywhere in it.
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element && missingAppView((Element) c, pkg, sources)) return true;
    }
    return false;
  }

  static String className(String layout) {
    StringBuilder sb = new StringBuilder();
    // Empty parts from doubled or leading underscores are skipped and the rest of each part keeps
    // its case, so item__row gives ItemRowBinding.
    for (String part : layout.split("_")) {
      if (!part.isEmpty()) sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    return sb + "Binding";
  }

  static String fieldName(String id) {
    String[] parts = id.split("_");
    // The first part is kept unchanged and later parts are capitalised, so btn_ok_2 gives btnOk2.
    StringBuilder sb = new StringBuilder(parts[0]);
    for (int i = 1; i < parts.length; i++) {
      if (!parts[i].isEmpty()) sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
    }
    return sb.toString();
  }

  static String viewClass(Element e) {
    String tag = e.getTagName();
    if (tag.equals("view")) tag = e.getAttribute("class");
    // Fully qualified tags such as androidx widgets are returned as written.
    if (tag.contains(".")) return tag;
    switch (tag) {
      case "View": case "ViewGroup": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
      case "WebView": return "android.webkit.WebView";
      default: return "android.widget." + tag;
    }
  }

  static String id(Element e) {
    String id = e.getAttributeNS(NS, "id");
    // Drops everything up to the slash, so @+id/title gives title; an id with no slash is kept
    // whole, because indexOf returns -1.
    return id.isEmpty() ? null : id.substring(id.indexOf('/') + 1);
  }

  /**
   * includeBinding is set only for <include> elements, and then type holds that same binding
   * class.
   */
  static class Field {
    String name, id, type, includeBinding;
  }

  static void collect(Element e, List<Field> fields, Set<String> seen, boolean root) {
    String id = id(e);
    // The root is skipped because generate adds its field itself. seen.add runs before the tag
    // checks, so the first element with a given id in document order wins, and a fragment or
    // requestFocus id is still marked as seen even though it gets no field.
    if (!root && id != null && seen.add(id) && !e.getTagName().equals("fragment") && !e.getTagName().equals("requestFocus")) {
      Field f = new Field();
      f.id = id;
      f.name = fieldName(id);
      if (e.getTagName().equals("include")) {
        String layout = e.getAttribute("layout");
        // layout="@layout/toolbar_main" gives the field type ToolbarMainBinding.
        f.includeBinding = className(layout.substring(layout.indexOf('/') + 1));
        f.type = f.includeBinding;
      } else {
        f.type = viewClass(e);
      }
      fields.add(f);
    }
    // The children of an include belong to the included layout's binding, so they are not walked.
    if (e.getTagName().equals("include")) return;
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) collect((Element) c, fields, seen, false);
    }
  }

  static String generate(String pkg, String layout, String cls, Element root) {
    // A merge root has no view of its own, so its root type is plain View and any id on it is
    // ignored.
    boolean merge = root.getTagName().equals("merge");
    String rootType = merge ? "android.view.View" : viewClass(root);
    List<Field> fields = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    String rootId = merge ? null : id(root);
    Field rootField = null;
    // The root's id is put in seen before collect runs. The field built here is later filled with
    // the same rootView cast to the root type.
    if (rootId != null) {
      seen.add(rootId);
      rootField = new Field();
      rootField.id = rootId;
      rootField.name = fieldName(rootId);
      rootField.type = rootType;
    }
    // With root set to true, collect skips the root element and starts with its children.
    collect(root, fields, seen, true);
    List<Field> all = new ArrayList<>();
    if (rootField != null) all.add(rootField);
    all.addAll(fields);

    StringBuilder s = new StringBuilder();
    s.append("// Generated by tools/GenerateBindings.java from res/layout/").append(layout).append(".xml\n");
    s.append("package ").append(pkg).append(".databinding;\n\n");
    s.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
    s.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n");
    s.append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n");
    s.append("import ").append(pkg).append(".R;\n\n");
    s.append("/**\n * Holds the views of the ").append(layout).append(" layout.\n */\n");
    s.append("public final class ").append(cls).append(" implements ViewBinding {\n");
    s.append("  @NonNull\n  private final ").append(rootType).append(" rootView;\n\n");
    // The root field comes first, then the children in document order; the constructor parameters
    // and assignments use this same order.
    for (Field f : all) s.append("  @NonNull\n  public final ").append(f.type).append(' ').append(f.name).append(";\n\n");
    s.append("  private ").append(cls).append("(@NonNull ").append(rootType).append(" rootView");
    for (Field f : all) s.append(", @NonNull ").append(f.type).append(' ').append(f.name);
    s.append(") {\n    this.rootView = rootView;\n");
    for (Field f : all) s.append("    this.").append(f.name).append(" = ").append(f.name).append(";\n");
    s.append("  }\n\n");
    s.append("  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
    if (merge) {
      // The merged children are inflated straight into parent, and the binding is then built by
      // searching parent, so the parent argument is required.
      s.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n");
      s.append("    if (parent == null) {\n      throw new NullPointerException(\"parent\");\n    }\n");
      s.append("    inflater.inflate(R.layout.").append(layout).append(", parent);\n    return bind(parent);\n  }\n\n");
    } else {
      s.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n");
      s.append("    return inflate(inflater, null, false);\n  }\n\n");
      s.append("  @NonNull\n  public static ").append(cls)
          .append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n");
      s.append("    View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n");
      s.append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
    }
    s.append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
    // With no child fields there are no lookups, so bind only casts rootView, passing it a second
    // time when the root has an id.
    if (fields.isEmpty()) {
      s.append("    return new ").append(cls).append("((").append(rootType).append(") rootView");
      if (rootField != null) s.append(", (").append(rootType).append(") rootView");
      s.append(");\n  }\n}\n");
      return s.toString();
    }
    // Each lookup assigns id before it searches. A break therefore leaves id holding the view that
    // was not found, and the code after the block runs only after a break, because the block ends
    // in a return.
    s.append("    // Breaks out with the id of the first required view that is missing.\n");
    s.append("    int id;\n    missingId: {\n");
    for (Field f : fields) {
      s.append("      id = R.id.").append(f.id).append(";\n");
      if (f.includeBinding != null) {
        // An included layout is looked up as a plain View and then wrapped by its own binding's
        // bind. That binding, not the View, is what goes to the constructor.
        s.append("      View ").append(f.name).append(" = ViewBindings.findChildViewById(rootView, id);\n");
        s.append("      if (").append(f.name).append(" == null) {\n        break missingId;\n      }\n");
        s.append("      ").append(f.type).append(" binding_").append(f.name).append(" = ").append(f.type)
            .append(".bind(").append(f.name).append(");\n\n");
      } else {
        s.append("      ").append(f.type).append(' ').append(f.name).append(" = ViewBindings.findChildViewById(rootView, id);\n");
        s.append("      if (").append(f.name).append(" == null) {\n        break missingId;\n      }\n\n");
      }
    }
    s.append("      return new ").append(cls).append("((").append(rootType).append(") rootView");
    if (rootField != null) s.append(", (").append(rootType).append(") rootView");
    for (Field f : fields) s.append(", ").append(f.includeBinding != null ? "binding_" + f.name : f.name);
    s.append(");\n    }\n");
    // Turns the numeric id into its resource name for the exception message.
    s.append("    String missingId = rootView.getResources().getResourceName(id);\n");
    s.append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n  }\n}\n");
    return s.toString();
  }
}
