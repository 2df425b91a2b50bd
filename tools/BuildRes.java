// Android resource step for a plain-Maven build. Run with the JDK's single-file launcher:
//   java tools/BuildRes.java <basedir> <app.package>
// Inputs : target/aars/all/*.aar (every AAR), target/aars/main/*.aar (the non-test ones),
//          src/main/res, src/main/AndroidManifest.xml, src/main/java/<app pkg>/R.java (committed, fixed ids)
// Outputs: target/classes + target/test-classes   classes.jar (+ libs/*.jar) of each AAR, unpacked
//          target/generated-res/public/values/public.xml  <public> entries made from the committed R.java
//          target/android/AndroidManifest.xml      app manifest merged with every AAR manifest (for Robolectric)
//          target/android/resources.ap_            aapt v1 output (resources.arsc + compiled xml), linked against API 29
//          target/android/R.txt                    symbol table of the merged resources
//          target/generated-sources/aapt           R.java of each AAR package (from its R.txt, ids of the merged table)
//          target/test-classes/com/android/tools/test_config.properties   points Robolectric at all of the above
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Prepares an Android resource setup for a build without the Android plugin: it unpacks each AAR,
 * merges the manifests, filters library resources so API-29 aapt accepts them, and pins the app's
 * ids to the committed R.java. It then runs aapt and writes library R classes using ids from the
 * merged table. main runs these steps in order, because each step reads what the one before it
 * wrote.
 */
public class BuildRes {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Both tool locations can be overridden with -Dframework.res and -Daapt, and FRAMEWORK also
     * sets which framework symbols sanitize accepts.
     */
    static final String FRAMEWORK = System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk");
    static final String AAPT = System.getProperty("aapt", "aapt");

    /**
     * main is true when the same AAR file name also lies in aars/main. pkg is null when the AAR
     * has no manifest, and "" when its manifest has no package attribute.
     */
    record Lib(String name, Path dir, String pkg, boolean main) {}

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        Path base = Paths.get(args[0]).toAbsolutePath();
        String appPkg = args[1];
        Path target = base.resolve("target");
        Path out = target.resolve("android");
        Files.createDirectories(out);

        // ---- 1. explode AARs ------------------------------------------------------------------
        Set<String> mainAars = listNames(target.resolve("aars/main"));
        List<Lib> libs = new ArrayList<>();
        // The AARs are sorted so the run is repeatable. Because unzip replaces existing files, a
        // class found in two jars ends up as the copy from the later AAR.
        List<Path> aars = list(target.resolve("aars/all")).stream().filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        Set<String> seenEntries = new HashSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean main = mainAars.contains(aar.getFileName().toString());
            Path dir = target.resolve("aar").resolve(name);
            unzip(aar, dir, e -> true);
            // Classes from non-main AARs go only into test-classes, so they are visible to tests
            // but not to the main code.
            Path classesOut = target.resolve(main ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                jars.addAll(list(dir.resolve("libs")).stream().filter(p -> p.toString().endsWith(".jar")).sorted().toList());
            for (Path jar : jars)
                unzip(jar, classesOut, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class")
                        && !e.matches("META-INF/[^/]+\\.(SF|RSA|DSA)") && (!e.endsWith(".kotlin_module") || seenEntries.add(e)
                        || warn("duplicate " + e + " in " + name)));
            String pkg = null;
            if (Files.exists(dir.resolve("AndroidManifest.xml")))
                pkg = parse(dir.resolve("AndroidManifest.xml")).getDocumentElement().getAttribute("package");
            libs.add(new Lib(name, dir, pkg, main));
        }

        // ---- 3. merged manifest for Robolectric, minimal manifest for aapt --------------------
        Document app = parse(base.resolve("src/main/AndroidManifest.xml"));
        Element appRoot = app.getDocumentElement();
        // If the app manifest has no package, the one passed as the second argument is used.
        if (appRoot.getAttribute("package").isEmpty()) appRoot.setAttribute("package", appPkg);
        Element appApplication = child(appRoot, "application");
        // An application element is created when missing, so that library components always have a
        // parent to merge into.
        if (appApplication == null) { appApplication = app.createElement("application"); appRoot.appendChild(appApplication); }
        for (Lib lib : libs) {
            Path m = lib.dir().resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Element libRoot = parse(m).getDocumentElement();
            for (Element e : children(libRoot)) {
                if (e.getTagName().equals("application")) {
                    // Only the children of a library's application element are merged, along with
                    // the four top-level tags listed below. Everything else in a library manifest,
                    // uses-sdk included, is ignored.
                    for (Element c : children(e)) mergeInto(app, appApplication, c, lib.pkg(), appPkg);
                } else if (Set.of("uses-permission", "permission", "uses-feature", "queries").contains(e.getTagName())) {
                    mergeInto(app, appRoot, e, lib.pkg(), appPkg);
                }
            }
        }
        // The default uses-sdk is added only when the app manifest has none, and it is put first
        // among the root's children.
        if (child(appRoot, "uses-sdk") == null) {
            Element sdk = app.createElement("uses-sdk");
            sdk.setAttributeNS(ANDROID_NS, "android:minSdkVersion", "26");
            sdk.setAttributeNS(ANDROID_NS, "android:targetSdkVersion", "35");
            appRoot.insertBefore(sdk, appRoot.getFirstChild());
        }
        write(app, out.resolve("AndroidManifest.xml"));
        // In binary-resources mode Robolectric parses the *compiled* manifest inside resources.ap_ (activities,
        // label, ...), so aapt gets the merged manifest too, minus attributes API-29 aapt does not know.
        Files.createDirectories(out.resolve("aapt-manifest"));
        // The manifest goes through attribute mode (values=false), so any android: attribute, or
        // any reference, that the API-29 framework lacks is removed from the copy given to aapt.
        // The copy written for Robolectric keeps everything.
        Files.writeString(out.resolve("aapt-manifest/AndroidManifest.xml"),
                sanitize(Files.readString(out.resolve("AndroidManifest.xml")), false, "merged AndroidManifest.xml"));

        // ---- 4. aapt ----------------------------------------------------------------------------
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "--auto-add-overlay",
                "--no-version-vectors",
                "-M", out.resolve("aapt-manifest/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-F", out.resolve("resources.ap_").toString(),
                "-m", "-J", out.resolve("r-scratch").toString(), // app R.java is NOT compiled: the committed one is
                "--output-text-symbols", out.toString()));
        // first -S wins: generated public.xml, then the app, then the libraries
        List<Path> resDirs = new ArrayList<>();
        // The app's res comes before every library res dir, and publicRes is placed in front of
        // all of them below.
        if (Files.isDirectory(base.resolve("src/main/res"))) resDirs.add(base.resolve("src/main/res"));
        for (Lib lib : libs) {
            Path res = filteredRes(lib);
            if (res != null) resDirs.add(res);
        }
        Path publicRes = target.resolve("generated-res/public");
        // This call must come after resDirs is complete, because the real dotted names behind the
        // R.java field names are searched for in the values files of those dirs.
        int pinned = writePublicXml(base.resolve("src/main/java").resolve(appPkg.replace('.', '/')).resolve("R.java"),
                publicRes.resolve("values/public.xml"), resDirs);
        cmd.addAll(List.of("-S", publicRes.toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        deleteTree(out.resolve("r-scratch")); Files.createDirectories(out.resolve("r-scratch"));
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // DROPPED already holds everything that sanitize removed in steps 3 and 4. It is written
        // before aapt runs, so it is there even when run throws.
        Files.write(out.resolve("dropped-for-api29.txt"), DROPPED);
        run(cmd);

        // ---- 5. R.java for each AAR package, ids from the merged table -----------------------
        Map<String, String[]> table = readRTxt(out.resolve("R.txt")); // "type/name" -> {javaType, value}
        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        Set<String> done = new HashSet<>();
        int rClasses = 0, missing = 0;
        for (Lib lib : libs) {
            Path rtxt = lib.dir().resolve("R.txt");
            // A library is skipped when it has no package or an empty R.txt. The app's own package
            // is skipped too, because the committed R.java serves it.
            if (lib.pkg() == null || lib.pkg().isEmpty() || !Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            if (lib.pkg().equals(appPkg)) continue;
            // several AARs may share a package (e.g. -ktx): union of their symbols
            Map<String, List<String>> byType = new TreeMap<>();
            Path file = gen.resolve(lib.pkg().replace('.', '/')).resolve("R.java");
            Set<String> keys = new LinkedHashSet<>();
            // When an earlier AAR has already written this package, its keys are read back from
            // the trailing "// key" comments. The new file then holds the union of both libraries'
            // symbols rather than only the last library's.
            if (!done.add(lib.pkg())) keys.addAll(readKeys(file));
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                // An R.txt line such as "int drawable icon 0x7f080001" becomes the key
                // "drawable/icon/int". Splitting with a limit of 4 keeps an int[] value in braces
                // as a single field.
                if (p.length >= 3) keys.add(p[1] + "/" + p[2] + "/" + p[0]);
            }
            for (String k : keys) {
                String[] p = k.split("/");
                String[] v = table.get(p[0] + "/" + p[1]);
                String decl;
                // The Java type and the value both come from the merged table, not from the
                // library's own R.txt, so the library sees the same ids as the app.
                if (v != null) decl = "public static final " + v[0] + " " + p[1] + " = " + v[1] + ";";
                else {
                    missing++;
                    // A symbol that the merged table lacks is still declared, so that library code
                    // still compiles. It gets 0, or {} for int[], and is counted in missing.
                    decl = "public static final " + p[2] + " " + p[1] + " = " + (p[2].equals("int[]") ? "{}" : "0") + ";";
                }
                byType.computeIfAbsent(p[0], x -> new ArrayList<>()).add("    " + decl + " // " + k);
            }
            StringBuilder sb = new StringBuilder("/* generated by tools/BuildRes.java */\npackage " + lib.pkg() + ";\n\npublic final class R {\n");
            for (var e : byType.entrySet()) {
                sb.append("  public static final class ").append(e.getKey()).append(" {\n");
                for (String d : e.getValue()) sb.append("  ").append(d).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
            rClasses++;
        }

        // ---- 6. Robolectric build-system properties ------------------------------------------
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        // These three keys point Robolectric at the merged manifest, the compiled resource package
        // and the package its R class lives in.
        Files.writeString(props, "android_merged_manifest=" + out.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPkg + "\n");
        System.out.printf("BuildRes: %d AARs, %d pinned ids, %d library R classes (%d symbols filtered out), %d ms%n",
                aars.size(), pinned, rClasses, missing, System.currentTimeMillis() - t0);
    }

    // ---------------------------------------------------------------------------------------------
    /** A library's res dir made acceptable to API-29 aapt (null if it has no resources). Versioned folders
     *  (-v31 etc.) are kept, so that an SDK-35 runtime still picks them; what goes is every use of a framework
     *  symbol that API-29 framework-res.apk does not have (android:lStar, @android:dimen/system_..., ...). */
    static Path filteredRes(Lib lib) throws Exception {
        Path res = lib.dir().resolve("res");
        if (!Files.isDirectory(res)) return null;
        // A res tree without a single regular file counts the same as having no res.
        try (Stream<Path> s = Files.walk(res)) { if (s.noneMatch(Files::isRegularFile)) return null; }
        Path outDir = lib.dir().resolve("res-api29");
        // The output dir is rebuilt from scratch, so files removed from the library do not linger
        // in res-api29.
        deleteTree(outDir);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Path dest = outDir.resolve(res.relativize(f).toString());
                String folder = f.getParent().getFileName().toString();
                Files.createDirectories(dest.getParent());
                if (f.toString().endsWith(".xml")) {
                    String x = Files.readString(f);
                    // Every folder whose name starts with values, such as values-v31, is filtered
                    // element by element. Other XML is filtered attribute by attribute, and
                    // non-XML files are copied unchanged.
                    String y = sanitize(x, folder.startsWith("values"), lib.name() + "/" + res.relativize(f));
                    Files.writeString(dest, y);
                } else {
                    Files.copy(f, dest);
                }
            }
        }
        return outDir;
    }

    /** &lt;public&gt; entries for every id of the committed R.java. R field names have '.' (and ':') turned into
     *  '_', so the real names are looked up in the values files of all resource dirs. */
    static int writePublicXml(Path rJava, Path publicXml, List<Path> resDirs) throws IOException {
        Map<String, String> realNames = new HashMap<>(); // "type/Field_Name" -> "Field.Name"
        // The groups are the tag, the attributes before name, the name itself, and the attributes
        // after it. The type attribute can sit on either side of name, which is why groups 2 and 4
        // are searched together below.
        Pattern el = Pattern.compile("<(\\w[\\w-]*)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        for (Path dir : resDirs) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values")
                        && x.toString().endsWith(".xml")).toList()) {
                    Matcher m = el.matcher(Files.readString(f));
                    while (m.find()) {
                        String name = m.group(3);
                        // Only names containing '.' or ':' need an entry, since any other name is
                        // identical to its field name.
                        if (!name.matches(".*[.:].*")) continue;
                        String tag = m.group(1);
                        Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(2) + m.group(4));
                        // The type comes from the type attribute for an item, is "array" for any
                        // *-array tag, and is the tag itself otherwise. For example, <style
                        // name="Theme.App"> maps "style/Theme_App" to "Theme.App".
                        String type = tag.equals("item") && t.find() ? t.group(1)
                                : tag.endsWith("-array") ? "array" : tag;
                        realNames.put(type + "/" + name.replaceAll("[.:]", "_"), name);
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int pinned = 0;
        if (Files.exists(rJava)) {
            // private constructors ("private color() {}") would end a class body early for the pattern below
            String src = Files.readString(rJava).replaceAll("\\(\\)\\s*\\{\\s*\\}", "();");
            // With the braces of empty bodies removed, this pattern matches each nested class body
            // that contains no braces. The outer R class never matches because its body still
            // contains the nested classes' braces.
            Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{([^{}]*)\\}").matcher(src);
            while (cls.find()) {
                String type = cls.group(1);
                // The int fields of styleable hold attribute indexes rather than resource ids, so
                // they are never pinned. The int[] fields do not match the field pattern at all.
                if (type.equals("styleable")) continue;
                // ids are written in hex (0x7f0f0017) or in decimal (2131689495)
                Matcher f = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]{8}|\\d+)").matcher(cls.group(2));
                while (f.find()) {
                    String name = realNames.getOrDefault(type + "/" + f.group(1), f.group(1));
                    // A decimal id is parsed and formatted as eight hex digits, so the hex and
                    // decimal forms of the same id give identical <public> entries.
                    String id = f.group(2).startsWith("0x") ? f.group(2) : String.format("0x%08x", Long.parseLong(f.group(2)));
                    pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                       .append("\" id=\"").append(id).append("\" />\n");
                    pinned++;
                }
            }
        }
        Files.createDirectories(publicXml.getParent());
        Files.writeString(publicXml, pub.append("</resources>\n").toString());
        return pinned;
    }

    /**
     * FW is filled by the first call to sanitize from aapt's dump of FRAMEWORK, and every later
     * call reuses it.
     */
    static Set<String> FW; // public framework symbols of the API-29 framework-res.apk, as "type/name"
    static final Pattern FW_REF = Pattern.compile("[@?]\\+?android:(?:(\\w+)/)?([\\w.]+)");
    static List<String> DROPPED = new ArrayList<>();

    static boolean unknownRef(String value) {
        Matcher m = FW_REF.matcher(value);
        while (m.find()) {
            // A reference without a type, as in "?android:colorAccent", names an attribute.
            String type = m.group(1) == null ? "attr" : m.group(1);
            // The first unknown reference decides the result, even when the value contains other
            // references after it.
            if (!FW.contains(type + "/" + m.group(2))) return true;
        }
        return false;
    }

    static String sanitize(String x, boolean values, String where) throws Exception {
        if (FW == null) {
            FW = new HashSet<>();
            Process p = new ProcessBuilder(AAPT, "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\S+): flags=0x40000000").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) FW.add(m.group(1) + "/" + m.group(2));
            p.waitFor();
        }
        // aapt2-only shorthand that aapt v1 rejects ("Found tag id where item is expected")
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        StringBuilder sb = new StringBuilder();
        if (values) {
            // <attr name="android:X"/> in a declare-styleable, <item name="android:X">..</item> in a style,
            // and any simple value whose text refers to an unknown framework resource
            Matcher m = Pattern.compile("<attr name=\"android:([\\w]+)\"[^>]*?(/>|>\\s*</attr>)"
                    + "|<(item|dimen|color|integer|bool|string|drawable|fraction)\\b([^>]*)>([^<]*)</\\3>").matcher(x);
            int last = 0;
            while (m.find()) {
                boolean drop;
                if (m.group(1) != null) drop = !FW.contains("attr/" + m.group(1));
                else {
                    Matcher n = Pattern.compile("name=\"android:([\\w]+)\"").matcher(m.group(4));
                    // A simple element is removed either when it is named after an unknown
                    // framework attribute, as in <item name="android:lStar">, or when its text
                    // refers to an unknown framework resource.
                    drop = (n.find() && !FW.contains("attr/" + n.group(1))) || unknownRef(m.group(5));
                }
                // The text between removed matches is copied, and last moves past each removed
                // match. Kept matches therefore stay in place because they fall inside a later
                // copied range.
                if (drop) { sb.append(x, last, m.start()); last = m.end(); DROPPED.add(where + ": " + m.group()); }
            }
            sb.append(x.substring(last));
        } else {
            // attributes of layouts, drawables, xml: drop android:X when X is unknown, or any attribute whose
            // value refers to an unknown framework resource
            Matcher m = Pattern.compile("\\s([\\w:]+)=\"([^\"]*)\"").matcher(x);
            int last = 0;
            while (m.find()) {
                String name = m.group(1);
                // substring(8) strips the 8-character prefix "android:" before the lookup.
                boolean drop = name.startsWith("android:") && !FW.contains("attr/" + name.substring(8));
                // xmlns declarations are exempt from the reference check because their values are
                // namespace URIs. The check is OR-ed in, so either condition alone removes the
                // attribute.
                drop |= !name.startsWith("xmlns") && unknownRef(m.group(2));
                if (drop) { sb.append(x, last, m.start()); last = m.end(); DROPPED.add(where + ": " + m.group().trim()); }
            }
            sb.append(x.substring(last));
        }
        return sb.toString();
    }

    /**
     * The library element is imported and has its names fixed first, so the comparison uses full
     * class names. For example, a library element with android:name ".Foo" matches an app element
     * named libPkg + ".Foo".
     */
    static void mergeInto(Document doc, Element parent, Element libEl, String libPkg, String appPkg) {
        Element imported = (Element) doc.importNode(libEl, true);
        fixNames(imported, libPkg, appPkg);
        String name = imported.getAttributeNS(ANDROID_NS, "name");
        if (!name.isEmpty()) {
            for (Element existing : children(parent)) {
                if (existing.getTagName().equals(imported.getTagName()) && name.equals(existing.getAttributeNS(ANDROID_NS, "name"))) {
                    // When the app marks a node with tools:node="remove", every library element of
                    // the same tag and name is dropped.
                    if ("remove".equals(existing.getAttributeNS(TOOLS_NS, "node"))) return;
                    // A match is never duplicated. Only the library element's children are merged
                    // into the app's element, recursively, while an element without android:name
                    // is always appended.
                    for (Element c : children(imported)) mergeInto(doc, existing, c, libPkg, appPkg);
                    return;
                }
            }
        }
        parent.appendChild(imported);
    }

    static void fixNames(Element e, String libPkg, String appPkg) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // The ${applicationId} placeholder is replaced in every attribute of the subtree, not
            // only in android:name.
            String v = a.getValue().replace("${applicationId}", appPkg);
            // A relative class name such as ".Service" becomes libPkg + ".Service". A library
            // without a package keeps the relative name as it is.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && v.startsWith(".") && libPkg != null)
                v = libPkg + v;
            a.setValue(v);
        }
        for (Element c : children(e)) fixNames(c, libPkg, appPkg);
    }

    static Map<String, String[]> readRTxt(Path p) throws IOException {
        Map<String, String[]> m = new HashMap<>();
        for (String line : Files.readAllLines(p)) {
            String[] f = line.split(" ", 4);
            // Lines with fewer than four fields are skipped. A later line with the same
            // "type/name" replaces an earlier one.
            if (f.length < 4) continue;
            String value = f[3].trim();
            m.put(f[1] + "/" + f[2], new String[]{f[0], value});
        }
        return m;
    }

    static List<String> readKeys(Path rJava) throws IOException {
        List<String> keys = new ArrayList<>();
        Matcher m = Pattern.compile("// (\\S+)").matcher(Files.readString(rJava));
        while (m.find()) keys.add(m.group(1));
        return keys;
    }

    /**
     * It returns false so that it can end an OR chain in an entry filter as a rejection.
     */
    static boolean warn(String s) { System.out.println("BuildRes: WARNING " + s); return false; }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output, with stderr merged into it, is read to the end before waitFor, so aapt
        // cannot stall on a full pipe. It is shown only when aapt fails.
        String text = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (rc != 0) {
            System.out.println(text);
            throw new RuntimeException("aapt failed with exit code " + rc);
        }
    }

    static Set<String> listNames(Path dir) throws IOException {
        return list(dir).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory gives an empty list, so a missing aars/main simply makes every AAR
        // non-main.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.toList(); }
    }

    interface EntryFilter { boolean accept(String name); }

    static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path f = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, for example "../x", stops the unzip
                // with an IOException.
                if (!f.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Walking in reverse order deletes every file and subdirectory before its parent
            // directory.
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }

    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getAttributeNS lookups with ANDROID_NS and
        // TOOLS_NS to find any attributes.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    static void write(Document d, Path p) throws Exception {
        Files.createDirectories(p.getParent());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(d), new StreamResult(p.toFile()));
    }

    static Element child(Element e, String tag) {
        for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
        return null;
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        // Text, comment and other non-element nodes are skipped, so the lookups by tag see only
        // elements.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element el) l.add(el);
        return l;
    }
}
