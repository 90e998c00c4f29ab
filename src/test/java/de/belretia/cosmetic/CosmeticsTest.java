/*
 * Tests cosmetic selection and parsing through PlayerCosmeticManager, which holds the cosmetic ids
 * per player UUID. Clicks on the menu's cards must reach that manager, and ids sent by the server
 * are parsed with invalid entries dropped. A preview swaps a cosmetic in temporarily and must put
 * the earlier one back. The render state writer must feed the cosmetic render layer. One
 * in-process client without a backend joins once, and every test uses it, so cosmetics set on
 * Bob's UUID carry over from one test to the next.
 */
package de.belretia.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import de.belretia.TestClients;
import de.belretia.mixin.CosmeticRenderStateMixin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.client.StandInClient;

class CosmeticsTest {
    private static final UUID BOB = UUID.fromString(TestClients.BOB);
    private static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        // An empty property map means no backend is configured.
        client = TestClients.start(Map.of());
        TestClients.run(client, "join 127.0.0.1:1", "tick");
    }

    private static String ids(UUID player) {
        // Renders a player's ids as a list string such as "[citrus:backpack]", or "none" when no
        // cosmetic is held.
        return PlayerCosmeticManager.getCosmetic(player).map(c -> c.ids().toString()).orElse("none");
    }

    @Test
    void cardClicksReachTheManagerAndState() {
        // The ticks draw the cards, whose previews swap each cosmetic in and must put the pick back.
        String out = TestClients.run(client, "press RIGHT_SHIFT", "tick 5", "click cosmetics", "tick 20",
                "click Angel Halo", "click Cat Ears", "tick 5", "state");
        // Both picks are kept, in the order they were clicked.
        assertTrue(out.contains("Alice " + TestClients.ALICE + ": animation none, cosmetics citrus:angel_halo,citrus:cat_ears"), out);
    }

    @Test
    void serverIdsAreParsed() {
        // Whitespace around each comma-separated id is trimmed.
        PlayerCosmeticManager.setCosmeticFromServer(BOB, " citrus:teto , citrus:cat_ears");
        assertEquals("[citrus:teto, citrus:cat_ears]", ids(BOB));
        // Entries with no namespace, upper case letters, a space or no text at all are dropped,
        // and only citrus:backpack is left.
        PlayerCosmeticManager.setCosmeticFromServer(BOB, "NOT AN ID,teto,,citrus:a b,citrus:backpack");
        assertEquals("[citrus:backpack]", ids(BOB));
        PlayerCosmeticManager.setCosmeticFromServer(BOB, "none");
        assertEquals("none", ids(BOB));
        PlayerCosmeticManager.setCosmeticFromServer(BOB, "citrus:teto");
        // A string with no valid id clears the cosmetic set before it, just as "none" does.
        PlayerCosmeticManager.setCosmeticFromServer(BOB, "junk");
        assertEquals("none", ids(BOB));
    }

    @Test
    void previewSwapsInAndRestores() {
        CosmeticData halo = new CosmeticData(List.of(Identifier.fromNamespaceAndPath("citrus", "angel_halo")), true);
        UUID nobody = UUID.randomUUID();
        PlayerCosmeticManager.setCosmeticFromServer(BOB, "citrus:backpack");
        // Covers both a player who already has a cosmetic and a player who has none.
        for (UUID player : List.of(BOB, nobody)) {
            // As EntityPreviewComponent.draw does it.
            Optional<CosmeticData> saved = PlayerCosmeticManager.getCosmetic(player);
            PlayerCosmeticManager.setCosmeticPreview(player, halo);
            assertEquals("[citrus:angel_halo]", ids(player));
            // Restoring with null returns a player who had no cosmetic to having none.
            PlayerCosmeticManager.removeCosmeticPreview(player, saved.orElse(null));
        }
        assertEquals("[citrus:backpack]", ids(BOB));
        assertEquals("none", ids(nobody));
    }

    /** The mixin is not applied at run time, so nothing else takes the render state to the layer. */
    @Test
    void renderStateWriterFeedsTheLayer() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        @SuppressWarnings("unchecked")
        AvatarRenderer<Avatar> renderer = (AvatarRenderer<Avatar>) (Object) mc.getEntityRenderDispatcher().getRenderer(mc.player);
        Method store = CosmeticRenderStateMixin.class.getDeclaredMethod("citrusDev$storeCosmetic",
                Avatar.class, AvatarRenderState.class, float.class, CallbackInfo.class);
        store.setAccessible(true);
        CosmeticRenderStateMixin mixin = new CosmeticRenderStateMixin() { };
        AvatarRenderState state = renderer.createRenderState(mc.player, 1.0F);
        // A one-element array lets the anonymous PoseStack count the passes.
        int[] passes = {0};
        // Each cosmetic the layer draws pushes a pose once, so the count equals the number of
        // cosmetics drawn.
        PoseStack poses = new PoseStack() {
            @Override
            public void pushPose() {
                passes[0]++;
                super.pushPose();
            }
        };
        // Two known cosmetics draw, the unknown id does not; "none" must clear the reused state.
        for (String cosmetic : List.of("citrus:angel_halo,foo:bar,citrus:backpack", "none")) {
            PlayerCosmeticManager.setCosmeticFromServer(mc.player.getUUID(), cosmetic);
            store.invoke(mixin, mc.player, state, 0.5F, null);
            // Only the cosmetic layers get the state, and the null argument takes the place of a
            // submit collector.
            renderer.layers.stream().filter(l -> l instanceof PlayerCosmeticRenderLayer)
                    .forEach(l -> l.submit(poses, null, 0, state, 0F, 0F));
        }
        // Two passes come from the first round's halo and backpack, and the "none" round adds no
        // pass.
        assertEquals(2, passes[0]);
    }
}
