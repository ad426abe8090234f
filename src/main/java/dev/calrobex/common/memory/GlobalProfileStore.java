package dev.calrobex.common.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Reads and writes the {@link GlobalStoreDocument} file; a missing or unreadable file reads as empty. */
public final class GlobalProfileStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;

    public GlobalProfileStore(Path file) {
        this.file = file;
    }

    public Path file() {
        return file;
    }

    public GlobalStoreDocument load() {
        if (!Files.isRegularFile(file)) {
            return GlobalStoreDocument.empty();
        }
        try {
            GlobalStoreDocument document = GSON.fromJson(
                    Files.readString(file, StandardCharsets.UTF_8), GlobalStoreDocument.class);
            // fromJson returns null for an empty file, which then reads as an empty document.
            return document == null ? GlobalStoreDocument.empty() : document;
        } catch (IOException | RuntimeException exception) {
            return GlobalStoreDocument.empty();
        }
    }

    public void save(GlobalStoreDocument document) throws IOException {
        // toAbsolutePath gives even a bare file name a parent folder to create.
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        // Writing to a sibling .tmp file and moving it over the target keeps a failed write from
        // truncating the existing store.
        Files.writeString(temporary, GSON.toJson(document), StandardCharsets.UTF_8);
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
