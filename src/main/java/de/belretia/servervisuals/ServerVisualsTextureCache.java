package de.belretia.servervisuals;

import com.mojang.blaze3d.platform.NativeImage;

import de.belretia.helper.CitrusLogger;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Downloads remote icon/background textures and registers them as GL textures.
 *
 * <p>Downloaded images are cached on disk and registered as DynamicTexture.
 *
 * <p>When called off the render thread, DynamicTexture registration
 * is deferred to the main/render thread via {@link Minecraft#execute(Runnable)}.
 */
public final class ServerVisualsTextureCache {

    private static final Path CACHE_DIR = FabricLoader.getInstance()
            .getConfigDir().resolve("citrus/visuals");
    /**
     * One client is shared by all downloads.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Cache for URL-loaded textures.
     */
    private static final Map<String, Entry> URL_CACHE = new ConcurrentHashMap<>();

    /**
     * URLs currently being downloaded/registered to prevent duplicate requests.
     */
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();

    // ── URL textures ──────────────────────────────────────────────────────────

    /**
     * Returns a cached URL texture entry, or loads it. The download runs on the
     * calling thread; if that is not the render thread, registration is deferred
     * and null is returned until it completes.
     */
    public static Entry getOrLoadUrl(String url) {
        Entry cached = URL_CACHE.get(url);
        // A cache hit returns at once. Otherwise, if another call is already loading this URL, the
        // next check returns null and callers must ask again later.
        if (cached != null) return cached;

        // Skip if another call is already loading this URL
        if (!LOADING.add(url)) return null; // already loading

        try {
            // The cache file is named after the URL hash, e.g. hash -1234 gives "1234.png". An
            // existing file is reused without downloading; refresh() deletes it.
            String filename = Math.abs(url.hashCode()) + ".png";
            Path cached_file = CACHE_DIR.resolve(filename);

            if (!Files.exists(cached_file)) {
                download(url, cached_file);
            }

            // A failed download leaves no file. Returning null still releases the LOADING mark in
            // finally, so the next call retries.
            if (!Files.exists(cached_file)) {
                return null;
            }

            NativeImage image;
            int imgWidth, imgHeight;
            try (InputStream stream = Files.newInputStream(cached_file)) {
                image = NativeImage.read(stream);
                imgWidth = image.getWidth();
                imgHeight = image.getHeight();
            }

            // The texture id derives from the file name, e.g. "1234.png" gives citrus:sv/url/1234.
            final Identifier regId = Identifier.fromNamespaceAndPath(
                    "citrus", "sv/url/" + filename.replace(".png", ""));

            // Register on the main/render thread — or immediately if already on it
            if (isOnRenderThread()) {
                return register(url, regId, image, imgWidth, imgHeight);
            } else {
                // The image is handed to the deferred task, where register() either wraps it in a
                // texture or closes it.
                Minecraft.getInstance().execute(() ->
                    register(url, regId, image, imgWidth, imgHeight));
            }

            // Off the render thread the caller gets null even on success; a later call finds the
            // entry in URL_CACHE.
            return null; // will be available once registration completes
        } catch (Exception e) {
            CitrusLogger.error(ServerVisualsTextureCache.class, "[Citrus ServerVisuals] Failed to load texture from URL: {}", url, e);
            return null;
        } finally {
            LOADING.remove(url);
        }
    }

    private static boolean isOnRenderThread() {
        return Minecraft.getInstance().isSameThread();
    }

    private static Entry register(String url, Identifier regId, NativeImage image,
                                   int imgWidth, int imgHeight) {
        // LOADING is cleared before a deferred registration runs, so a second load can reach here
        // for the same URL. The later image is closed and the first entry kept.
        Entry existing = URL_CACHE.get(url);
        if (existing != null) {
            image.close();
            return existing;
        }

        // The image is not closed here because the registered texture keeps using it.
        DynamicTexture dynamicTexture = new DynamicTexture(() -> regId.toString(), image);
        Minecraft.getInstance().getTextureManager().register(regId, dynamicTexture);

        Entry entry = new Entry(regId, imgWidth, imgHeight);
        URL_CACHE.put(url, entry);
        CitrusLogger.info(ServerVisualsTextureCache.class, "[Citrus ServerVisuals] Loaded remote texture {} as {} ({}x{})", url, regId, imgWidth, imgHeight);
        return entry;
    }

    private static void download(String url, Path target) throws Exception {
        // Creates the cache directory on first use.
        Files.createDirectories(target.getParent());
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .build();
        HttpResponse<InputStream> response = HTTP.send(request,
                HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream body = response.body()) {
            if (response.statusCode() == 200) {
                // Only a 200 response writes the file; any other status leaves the target absent,
                // and so does a copy cut short.
                try {
                    Files.copy(body, target);
                } catch (Exception e) {
                    Files.deleteIfExists(target);
                    throw e;
                }
            } else {
                CitrusLogger.warn(ServerVisualsTextureCache.class, "[Citrus ServerVisuals] Download failed for {}: status {}", url, response.statusCode());
            }
        }
    }

    /**
     * Drops the cached entry and file so the next load downloads the texture again.
     */
    public static void refresh(String url) {
        // After this, the next getOrLoadUrl call for the URL downloads and registers the texture
        // again.
        URL_CACHE.remove(url);
        try {
            String filename = Math.abs(url.hashCode()) + ".png";
            Path cached_file = CACHE_DIR.resolve(filename);
            if (Files.exists(cached_file)) {
                Files.delete(cached_file);
            }
        } catch (Exception e) {
            CitrusLogger.error(ServerVisualsTextureCache.class, "[Citrus ServerVisuals] Failed to refresh texture: {}", url, e);
        }
    }

    // ── Shared ────────────────────────────────────────────────────────────────

    /**
     * Texture identifier and dimensions for use in draw calls.
     *
     * @param id     the texture identifier
     * @param width  texture width in pixels
     * @param height texture height in pixels
     */
    public record Entry(Identifier id, int width, int height) {
    }
}
