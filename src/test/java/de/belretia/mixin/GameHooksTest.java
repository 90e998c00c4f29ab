/*
 * The tests share one in-process client whose mod menu is opened once, so clicks on rows toggle
 * the modules. Each handler is found by reflection and invoked on an empty anonymous subclass of
 * its mixin, or on null when it is static. Inputs are built from real game objects, or from stubs
 * that record what the handler writes back.
 */
package de.belretia.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;
import de.belretia.UI.modules.Module_Hitbox;
import de.belretia.cosmetic.PlayerCosmeticManager;
import de.belretia.helper.FeaturedServers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

import standin.client.StandInClient;

/** Fullbright, hitbox colour, featured servers and the preview's name tag: the stand-in client applies no mixins, so the tests call their handlers. */
class GameHooksTest {
    private static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        client = TestClients.start(Map.of());
        // Opens the menu, so that "click Fullbright" and "click Hitbox" reach its rows.
        TestClients.run(client, "press RIGHT_SHIFT", "tick");
    }

    private static Method handler(Class<?> mixin, String name, Class<?>... parameters) throws Exception {
        Method handler = mixin.getDeclaredMethod(name, parameters);
        handler.setAccessible(true);
        return handler;
    }

    @Test
    void fullbrightRowMakesTheLightmapIgnoreGamma() throws Exception {
        // The handler takes and returns the gamma option's value as an Object.
        Method handler = handler(LightTextureMixin.class, "citrusDev$fullbright", Object.class);
        LightTextureMixin mixin = new LightTextureMixin() { };
        Double gamma = Minecraft.getInstance().options.gamma().get();
        client.run("click Fullbright");
        // While Fullbright is on, the returned value is above 1.0 whatever the player's gamma is.
        assertTrue((Double) handler.invoke(mixin, gamma) > 1.0);
        client.run("click Fullbright");
        // When it is off again, the very same Double instance is passed through.
        assertSame(gamma, handler.invoke(mixin, gamma));
    }

    @Test
    void hitboxLinesTakeTheModuleColourWhileItIsOn() throws Exception {
        // The handler is static, which is why it is invoked with a null target.
        Method handler = handler(HitboxMixin.class, "citrusDev$hitboxColor", Args.class);
        // Alpha 0x20, red 0xFF, green 0x80, blue 0x00.
        Module_Hitbox.setArgbColor(0x20FF8000);
        List<Object> colours = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Twelve line arguments, in which indices 8 to 11 hold the four colour floats and
            // start at 1.0F.
            Object[] values = {null, null, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 1.0F, 1.0F, 1.0F, 1.0F};
            // This Args subclass writes each set() into the local array, so the test can read what
            // the handler changed.
            handler.invoke(null, new Args(values) {
                @Override
                @SuppressWarnings("unchecked")
                public <T> void set(int index, T value) {
                    values[index] = value;
                }

                @Override
                public void setAll(Object... all) {
                }
            });
            // Keeps only the four colour values of this pass.
            colours.addAll(Arrays.asList(values).subList(8, 12));
            // The first pass runs with the module off, and the click switches it on for the second
            // pass.
            client.run("click Hitbox");
        }
        // The first pass leaves white. The second gives red 1.0, green 128/255 and blue 0.0, with
        // the fourth value still 1.0F.
        assertEquals(List.of(1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 128 / 255.0F, 0.0F, 1.0F), colours);
    }

    @Test
    void noNameTagWhileAPreviewDraws() throws Exception {
        Method handler = handler(CosmeticRenderStateMixin.class, "citrusDev$hideNameTagInPreview", boolean.class);
        CosmeticRenderStateMixin mixin = new CosmeticRenderStateMixin() { };
        PlayerCosmeticManager.setHideNametagInPreview(true);
        // While the preview flag is set, the name tag is hidden whatever the input, and otherwise
        // the input is passed through.
        assertEquals(false, handler.invoke(mixin, true));
        PlayerCosmeticManager.setHideNametagInPreview(false);
        assertEquals(true, handler.invoke(mixin, true));
    }

    @Test
    void featuredServersJoinALoadedListThatHasNone() throws Exception {
        Method handler = handler(ServerListMixin.class, "citrusDev$addFeatured", CallbackInfo.class);
        // The mixin's serverList field is replaced with a plain list, so the test can watch what
        // the handler adds.
        Field field = ServerListMixin.class.getDeclaredField("serverList");
        field.setAccessible(true);
        ServerListMixin mixin = new ServerListMixin() { };
        List<ServerData> servers = new ArrayList<>();
        field.set(mixin, servers);
        // Casting null to Object passes it as the single CallbackInfo argument rather than as a
        // null varargs array.
        handler.invoke(mixin, (Object) null);
        // A list with no entries gets the whole featured list.
        assertEquals(FeaturedServers.LIST, servers);

        ServerData own = new ServerData("My entry", "blockvale.example", ServerData.Type.OTHER);
        servers.clear();
        servers.add(own);
        handler.invoke(mixin, (Object) null);
        // A list that already holds a featured address is left unchanged, even under a different
        // name.
        assertEquals(List.of(own), servers);
    }
}
