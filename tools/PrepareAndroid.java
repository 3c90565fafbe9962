/*
 * Builds the test setup in a fixed order. main first unpacks every main and test AAR, which
 * gathers each main AAR's resource folder and manifest package. It then clears the stale
 * annotation output and passes those folders and packages to one aapt run. Last, it writes the
 * properties file that points Robolectric at aapt's output. unpackAar sends each jar through
 * unpackJar, which sends each .class entry through toAndroidX. toAndroidX walks the class file's
 * constant pool and rewrites only its Utf8 entries.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by Maven before compiling): puts the classes of the unpacked AARs on the class
 * path (target/classes, test AARs in target/test-classes), maps the support-library names that
 * two older AARs still use to their AndroidX names, and runs Debian's aapt over the app's and the
 * AARs' resources to make R and the resource package that Robolectric loads.
 * Arguments: the project folder, the build folder and the framework-res.apk to link against.
 */
public class PrepareAndroid {

    /** Support-library prefixes and their AndroidX names, the longer prefixes first. */
    private static final String[][] SUPPORT_TO_ANDROIDX = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/design/widget/FloatingActionButton", "com/google/android/material/floatingactionbutton/FloatingActionButton"},
            {"android/support/design/widget/Snackbar", "com/google/android/material/snackbar/Snackbar"},
            {"android/support/design/widget/TabLayout", "com/google/android/material/tabs/TabLayout"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v7/content/res/", "androidx/appcompat/content/res/"},
            {"android/support/v7/widget/", "androidx/appcompat/widget/"},
            {"android/support/media/", "androidx/exifinterface/media/"},
    };

    public static void main(String[] args) throws Exception {
        // Arguments are taken by position with no checks, so fewer than three fail with an index
        // exception.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (File aar : aars(target.resolve("aar"))) {
            Path res = target.resolve("aar-res").resolve(aar.getName().replace(".aar", ""));
            String manifest = unpackAar(aar, target.resolve("classes"), res);
            // unpackAar creates this folder only when it writes a res/ file, so an AAR without
            // resources adds no -S folder.
            if (Files.isDirectory(res)) resDirs.add(res.toString());
            // An AAR with no manifest yields "" and no match. A package already listed is skipped,
            // so --extra-packages names each package once.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
        }
        // Test AARs pass a null res folder, so only their classes are kept; their resources and
        // packages never reach aapt.
        for (File aar : aars(target.resolve("aar-test"))) {
            unpackAar(aar, target.resolve("test-classes"), null);
        }

        // ButterKnife's bindings are made anew by each compile; stale copies would clash with them.
        deleteTree(target.resolve("generated-sources/annotations"));

        Path main = base.resolve("src/main");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites earlier output and -m writes R.java under package folders.
        // --auto-add-overlay lets the AAR folders bring resources that the app's res lacks. aapt
        // gives the first -S the priority, so the app's own res wins over any AAR.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", main.resolve("res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // -J receives the app's R.java and -F the linked resource package. --extra-packages makes
        // an R class for each AAR package, joined by ':'.
        cmd.addAll(List.of("-A", main.resolve("assets").toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // aapt's output goes to this console. A non-zero exit stops the build before the test
        // config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this file from the test class path. It points Robolectric at the same
        // manifest, assets and resource package that aapt used.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + main.resolve("AndroidManifest.xml")
                + "\nandroid_merged_assets=" + main.resolve("assets")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.solrenor\n");
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (java.util.stream.Stream<Path> paths = Files.walk(dir)) {
            // Reverse path order puts a/b/c before a/b and a, so each file is deleted before its
            // folder.
            for (Path path : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }

    private static List<File> aars(Path dir) {
        // listFiles gives null for a missing folder, which becomes an empty list. Sorting by name
        // keeps the order of resDirs, and so the order of the AAR -S folders, the same between
        // runs.
        File[] files = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        List<File> result = files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
        result.sort(null);
        return result;
    }

    /** Unpacks an AAR's jars into classes and its res/ into res (when given); returns its manifest. */
    private static String unpackAar(File aar, Path classes, Path res) throws IOException {
        String manifest = "";
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // A nested jar is read fully into memory and opened as its own zip stream.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unpackJar(new ZipInputStream(new java.io.ByteArrayInputStream(zip.readAllBytes())), classes);
                } else if (name.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.readAllBytes(), "UTF-8");
                } else if (res != null && name.startsWith("res/")) {
                    // Drops the 4-character "res/" prefix, so res/values/x.xml becomes
                    // <res>/values/x.xml.
                    Path dest = res.resolve(name.substring(4));
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, zip.readAllBytes());
                }
            }
        }
        return manifest;
    }

    private static void unpackJar(ZipInputStream zip, Path out) throws IOException {
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // META-INF entries are not copied. A later entry with the same path overwrites an
            // earlier one, including one from another jar.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            byte[] bytes = zip.readAllBytes();
            if (e.getName().endsWith(".class")) bytes = toAndroidX(bytes);
            Path dest = out.resolve(e.getName());
            Files.createDirectories(dest.getParent());
            Files.write(dest, bytes);
        }
    }

    /** Rewrites the class names in a class file's constant pool; other bytes are copied as they are. */
    static byte[] toAndroidX(byte[] bytes) throws IOException {
        // ISO-8859-1 maps each byte to one char, so this finds the ASCII text in the pool without
        // parsing. A class without it is returned unchanged.
        if (!new String(bytes, "ISO-8859-1").contains("android/support/")) return bytes;
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Copies the magic number and then the minor and major version.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool entries are numbered 1 to count-1, and their number is left as it is, so every
        // index into the pool stays valid.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String text = in.readUTF();
                    // Replacements run in table order, so android/support/v4/view/ViewPager and
                    // .../view/animation/ match before the shorter android/support/v4/view/.
                    // writeUTF writes the new length.
                    for (String[] pair : SUPPORT_TO_ANDROIDX) text = text.replace(pair[0], pair[1]);
                    out.writeUTF(text);
                    break;
                // Class, String, MethodType, Module and Package entries hold a single 2-byte
                // index.
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                case 15:
                    // A MethodHandle entry holds a 1-byte kind and a 2-byte index.
                    copy(in, out, 3);
                    break;
                case 5: case 6:
                    // A Long or Double entry is 8 bytes and takes two pool slots, so i skips the
                    // next number.
                    copy(in, out, 8);
                    i++;
                    break;
                default:
                    // Integer, Float, the field, method and interface method references,
                    // NameAndType, Dynamic and InvokeDynamic all hold 4 bytes.
                    copy(in, out, 4);
            }
        }
        // The rest of the class file refers to the pool only by index, so it is copied byte for
        // byte.
        in.transferTo(out);
        return buffer.toByteArray();
    }

    private static void copy(InputStream in, DataOutputStream out, int n) throws IOException {
        out.write(in.readNBytes(n));
    }
}
