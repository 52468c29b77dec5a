import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;

/**
 * Writes copies of framework classes without the hidden members that clash with the app's own
 * (e.g. ContextWrapper.getUserId() returning int, where the app's Application returns long).
 * javac reads these copies first; they are removed again before tests run.
 * Usage: java StripHidden.java <android-all.jar> <out-dir> class#method#descriptor ...
 */
public class StripHidden {
    public static void main(String[] args) throws Exception {
        Map<String, Set<String>> strip = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] p = args[i].split("#");
            strip.computeIfAbsent(p[0], k -> new HashSet<>()).add(p[1] + p[2]);
        }
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Map.Entry<String, Set<String>> e : strip.entrySet()) {
                ZipEntry entry = jar.getEntry(e.getKey() + ".class");
                ClassReader reader = new ClassReader(jar.getInputStream(entry));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM7, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                        return e.getValue().contains(name + desc) ? null : super.visitMethod(access, name, desc, sig, exc);
                    }
                }, 0);
                Path out = Paths.get(args[1], e.getKey() + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
