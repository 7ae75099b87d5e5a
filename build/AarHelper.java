// Build helper, run by exec-maven-plugin in generate-sources as a single-file Java program:
//   java build/AarHelper.java <basedir> <target>
// 1. unpacks each main AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
//    target/test-classes) and merges META-INF/services;
// 2. copies each main AAR's res/ to target/aar-res/<n>/ rewritten so that Debian's aapt 1 reads it;
// 3. links src/main/res with them through aapt into R.java and the resource apk Robolectric reads;
// 4. writes com/android/tools/test_config.properties for Robolectric.
// Each step is skipped when its inputs did not change.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarHelper {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Every helper resolves its paths against these two fields, so main must set them before any
     * other method runs.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        List<String> main = classpath("classpath-main.txt");
        List<String> test = new ArrayList<>(classpath("classpath-test.txt"));
        // An AAR that is on both classpaths is dropped from the test list, so it is unpacked once,
        // into classes with its resources.
        test.removeAll(main);
        List<String> mainAars = main.stream().filter(p -> p.endsWith(".aar")).collect(Collectors.toList());
        List<String> testAars = test.stream().filter(p -> p.endsWith(".aar")).collect(Collectors.toList());

        Path libStamp = target.resolve("aar.stamp");
        // The "--" line keeps the two lists apart, so moving an AAR from the test classpath to the
        // main one changes the key even though the joined paths are the same.
        String libKey = String.join("\n", mainAars) + "\n--\n" + String.join("\n", testAars);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        boolean libsChanged = !Files.exists(libStamp) || !Files.readString(libStamp).equals(libKey);
        // Resource folders are numbered by position, so a removed or reordered AAR could leave
        // stale files under a reused number. The tree is cleared before unpacking again.
        if (libsChanged) {
            deleteTree(target.resolve("aar-res"));
        }
        Path pkgFile = target.resolve("aar-packages.txt");
        if (libsChanged) {
            int n = 0;
            for (String aar : mainAars) {
                // n advances for every main AAR, including those without res/, so the numbers
                // match the loop further down that walks the same indices.
                String pkg = unpack(Paths.get(aar), target.resolve("classes"), target.resolve("aar-res").resolve(String.valueOf(n++)));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
            for (String aar : testAars) unpack(Paths.get(aar), target.resolve("test-classes"), null);
            packages.remove("com.ixmelia.assistant");
            Files.writeString(pkgFile, String.join(":", packages));
        } else {
            // Unchanged libraries skip unpacking, so the package list comes from the file written
            // on the run that did unpack.
            packages.addAll(Arrays.asList(Files.readString(pkgFile).split(":")));
        }
        // resDirs is rebuilt from disk on every run, so it is complete even when unpacking was
        // skipped.
        for (int n = 0; n < mainAars.size(); n++) {
            Path res = target.resolve("aar-res").resolve(n + "/res");
            if (Files.isDirectory(res)) resDirs.add(res);
        }

        Path resStamp = target.resolve("res.stamp");
        // Each part changes when a file under that path is touched, added or removed. The reason
        // is that newest adds the entry count to the latest modification time.
        String resKey = libKey + "\n" + newest(base.resolve("src/main/res")) + "/"
                + newest(base.resolve("src/main/AndroidManifest.xml")) + "/" + newest(base.resolve("src/main/assets"));
        // Relinking also happens whenever the libraries changed, even if the stored key happens to
        // match.
        if (libsChanged || !Files.exists(resStamp) || !Files.readString(resStamp).equals(resKey)) {
            link(packages, resDirs);
            Files.writeString(resStamp, resKey);
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.ixmelia.assistant\n");
        // The library stamp is written last, so if any step above throws, the next run sees
        // changed libraries and redoes everything.
        Files.writeString(libStamp, libKey);
    }

    static List<String> classpath(String name) throws IOException {
        String s = Files.readString(target.resolve(name)).trim();
        // Trimming and the empty check give an empty list, not a list holding one empty path.
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            List<Path> all = s.collect(Collectors.toList());
            // For example, three entries whose latest time is 1000 give 1003. Deleting one file
            // drops the count, so the result changes even when no time moves forward.
            return all.stream().mapToLong(f -> f.toFile().lastModified()).max().orElse(0) + all.size();
        }
    }

    /** Unpacks classes into classesDir (when resDir is null only classes), returns the AAR's package. */
    static String unpack(Path aar, Path classesDir, Path resDir) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
                    // Only the first package attribute counts. Without one, null is returned and
                    // the caller adds nothing.
                    if (m.find()) pkg = m.group(1);
                } else if (resDir != null && name.startsWith("res/") && !e.isDirectory()) {
                    String folder = name.split("/")[1];
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                    // The first -v<number> qualifier decides. For example, values-v31 and
                    // layout-v33 are skipped, while values-night-v29 and drawable-v21 are copied.
                    if (v.find() && Integer.parseInt(v.group(1)) >= 31) continue;
                    Path out = resDir.resolve(name);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                    // Nested jars are streamed straight from the AAR without being written to disk
                    // first.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        unjar(jar, classesDir);
                    }
                }
            }
        }
        if (resDir != null && Files.isDirectory(resDir.resolve("res"))) rewrite(resDir.resolve("res"));
        return pkg;
    }

    static void unjar(ZipInputStream jar, Path dir) throws IOException {
        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
            String name = c.getName();
            // && binds tighter than ||, so the entries skipped are directories and META-INF
            // entries other than services and .kotlin_module files.
            if (c.isDirectory() || name.startsWith("META-INF/") && !name.startsWith("META-INF/services/")
                    && !name.endsWith(".kotlin_module")) continue;
            Path out = dir.resolve(name);
            Files.createDirectories(out.getParent());
            // Service files from several jars are joined with a newline between them, so each
            // provider line is kept. Any other file that already exists is overwritten, and the
            // later jar wins.
            if (name.startsWith("META-INF/services/") && Files.exists(out)) {
                Files.write(out, ("\n" + new String(jar.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.APPEND);
            } else {
                // Copying from the ZipInputStream reads only the current entry, up to the next
                // getNextEntry.
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The rewrites aapt 1 needs: macros expanded, id/dimen/attr forms it knows, forward @id references. */
    static void rewrite(Path res) throws IOException {
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // All macro definitions are collected before any replacement, because a macro may be used
        // in a file other than the one that defines it.
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String orig = text;
            text = macro.matcher(text).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                // A name is matched only where it ends an attribute value (") or element text (<).
                // So @macro/foo is not replaced inside @macro/foobar.
                text = text.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            }
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Only values folders get these element rewrites. The dimen form applies only to
                // values ending in %, and android: attrs lose their format.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
            } else {
                // Outside values folders, every @id/ reference becomes @+id/, so an id used before
                // its definition is created rather than rejected.
                text = text.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not rewritten, so their modification times stay as they were.
            if (!text.equals(orig)) Files.writeString(f, text);
        }
    }

    static void link(List<String> packages, List<Path> resDirs) throws Exception {
        Path extra = target.resolve("android-extra");
        Files.createDirectories(extra.resolve("res/values"));
        Files.writeString(extra.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // A small package named android declares lStar with a fixed public id. It is built into an
        // apk and included next to the framework resources, so references to android:lStar
        // resolve.
        Files.writeString(extra.resolve("res/values/public.xml"), "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        run("aapt", "package", "-f", "-x", "-M", extra.resolve("AndroidManifest.xml").toString(), "-S",
                extra.resolve("res").toString(), "-F", extra.resolve("android-extra.apk").toString());
        Path gen = target.resolve("generated-sources/aapt");
        // The output folder is cleared first, so R files for packages no longer listed do not
        // remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", extra.resolve("android-extra.apk").toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // aapt gives the first matching -S folder priority, going left to right, so the app's own
        // resources come before those of every library.
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        // Each library package gets its own R class holding the same ids as the app's R.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        run(cmd.toArray(new String[0]));
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe. Error
        // output is merged into the same stream.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // Lines containing entryCount and blank lines are dropped, and the rest is printed.
        String shown = Arrays.stream(out.split("\n")).filter(l -> !l.contains("entryCount") && !l.isBlank())
                .collect(Collectors.joining("\n"));
        if (!shown.isEmpty()) System.out.println(shown);
        // The exception names only the tool and its subcommand.
        if (rc != 0) throw new IllegalStateException(cmd[0] + " " + cmd[1] + " failed with " + rc);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their parents, so every directory is empty by
            // the time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
