// The host's mod discovery: finds @Mod classes on the class path by reading class files, as the loader does.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModScanner {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";

    /** A class carrying an annotation, with the annotation's values. */
    record Found(String className, String value, boolean clientOnly) {
    }

    private ModScanner() {
    }

    /** The roots (folders or jars) that hold a mods.toml, as the loader finds mod files. */
    static List<Path> modRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> tomls = Thread.currentThread().getContextClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    String file = url.getPath();
                    roots.add(Path.of(URI.create(file.substring(0, file.indexOf("!/")))));
                } else {
                    roots.add(Path.of(url.toURI()).getParent().getParent());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    static List<Found> scan(String annotationDescriptor) {
        List<Found> found = new ArrayList<>();
        for (Path path : modRoots()) {
            try {
                if (Files.isDirectory(path)) {
                    try (Stream<Path> files = Files.walk(path)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                            try (InputStream in = Files.newInputStream(file)) {
                                read(in, annotationDescriptor, found);
                            }
                        }
                    }
                } else {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry e = entries.nextElement();
                            if (e.getName().endsWith(".class") && !e.getName().contains("module-info")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    read(in, annotationDescriptor, found);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    static List<Found> mods() {
        return scan(MOD);
    }

    private static void read(InputStream in, String descriptor, List<Found> found) throws IOException {
        ClassReader reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!desc.equals(descriptor)) return null;
                String name = reader.getClassName().replace('/', '.');
                String[] value = {""};
                boolean[] client = {false};
                boolean[] server = {false};
                boolean[] distGiven = {false};
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object v) {
                        if ("value".equals(key)) value[0] = String.valueOf(v);
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        if (!"dist".equals(key)) return null;
                        distGiven[0] = true;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String k, String d, String v) {
                                if ("CLIENT".equals(v)) client[0] = true; else server[0] = true;
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        found.add(new Found(name, value[0], distGiven[0] && client[0] && !server[0]));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
