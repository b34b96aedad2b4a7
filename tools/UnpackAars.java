/*
 * Walks every .aar in the input folder and opens each as a zip. The nested classes.jar is read as
 * a second zip stream and its .class files go into one shared output tree, while each
 * non-directory res/ entry is copied under a folder named after its aar. Existing files are
 * overwritten, so a class present in two aars keeps the copy from whichever aar is processed last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks each aar in args[0]. The entries of its classes.jar go into args[1], its
 * res/ folder into args[0]/NAME/res for aapt.
 */
public class UnpackAars {

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[1]);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Path.of(args[0]), "*.aar")) {
            for (Path aar : aars) {
                // foo.aar gives args[0]/foo, and the entry name res/values/values.xml then
                // resolves to args[0]/foo/res/values/values.xml.
                Path res = Path.of(args[0], aar.getFileName().toString().replace(".aar", ""));
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        if (entry.getName().equals("classes.jar")) {
                            // The nested jar is read straight from the outer zip as a stream and
                            // is never written to disk itself.
                            copyAll(new ZipInputStream(zip.getInputStream(entry)), classes);
                        } else if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                            write(zip.getInputStream(entry), res.resolve(entry.getName()));
                        }
                    }
                }
            }
        }
    }

    private static void copyAll(ZipInputStream jar, Path to) throws IOException {
        // getNextEntry positions the stream at that entry's data; write reads only to the entry's
        // end, and Files.copy leaves the stream open for the next entry.
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                write(jar, to.resolve(entry.getName()));
            }
        }
    }

    private static void write(InputStream in, Path to) throws IOException {
        // Entry names carry package or res subfolders that may not exist yet.
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
