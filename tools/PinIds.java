import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Run by tools/android-resources.sh between its two aapt passes: pins every resource of the
 * build that src/main/java/com/dalritra/R.java names to the number R.java gives it.
 *
 * usage: java PinIds.java R.java R.txt OUT_VALUES_DIR RES_DIR...
 *   R.java      the hand-written resource table
 *   R.txt       what the first aapt pass defined (every resource of the app and its libraries)
 *   OUT_VALUES_DIR gets public.xml (one &lt;public&gt; per resource that is both in R.java and
 *               defined) and pinned_ids.xml (each pinned id declared, since an id that only a
 *               layout defines with @+id can't be made public otherwise)
 *   RES_DIR     the resource folders, read for the real names of dotted styles (R has '_')
 */
public class PinIds {
    public static void main(String[] args) throws IOException {
        Map<String, Integer> pinned = readRJava(Paths.get(args[0]));
        Set<String> defined = new TreeSet<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.split(" ");
            if (f.length >= 3 && !f[1].equals("styleable")) {
                defined.add(f[1] + "/" + f[2]);
            }
        }
        Map<String, String> dotted = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*\\.[^\"]*)\"");
        for (int i = 3; i < args.length; i++) {
            Path res = Paths.get(args[i]);
            if (!Files.isDirectory(res)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(res)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    if (!p.toString().endsWith(".xml") || !p.getParent().getFileName().toString().startsWith("values")) {
                        continue;
                    }
                    Matcher m = name.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                    while (m.find()) {
                        dotted.put(m.group(1).replace('.', '_'), m.group(1));
                    }
                }
            }
        }
        Path out = Paths.get(args[2]);
        Files.createDirectories(out);
        int count = 0;
        try (PrintWriter pub = new PrintWriter(Files.newBufferedWriter(out.resolve("public.xml"), StandardCharsets.UTF_8));
             PrintWriter ids = new PrintWriter(Files.newBufferedWriter(out.resolve("pinned_ids.xml"), StandardCharsets.UTF_8))) {
            pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            ids.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            for (Map.Entry<String, Integer> e : pinned.entrySet()) {
                if (!defined.contains(e.getKey())) {
                    continue;
                }
                String type = e.getKey().substring(0, e.getKey().indexOf('/'));
                String n = e.getKey().substring(type.length() + 1);
                n = dotted.getOrDefault(n, n);
                pub.printf("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", type, n, e.getValue());
                if (type.equals("id")) {
                    ids.printf("    <item type=\"id\" name=\"%s\" />%n", n);
                }
                count++;
            }
            pub.println("</resources>");
            ids.println("</resources>");
        }
        System.out.println("[android-resources] pinned " + count + " of " + pinned.size() + " ids of " + args[0]);
    }

    /** type/name -> id of every int field of R.java outside styleable. */
    static Map<String, Integer> readRJava(Path rJava) throws IOException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        String type = null;
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            if (f.find() && type != null && !type.equals("R") && !type.equals("styleable")) {
                ids.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
            }
        }
        return ids;
    }
}
