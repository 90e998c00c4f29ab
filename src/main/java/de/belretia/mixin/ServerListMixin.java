package de.belretia.mixin;

import de.belretia.helper.FeaturedServers;

import java.util.List;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerList.class)
public abstract class ServerListMixin {

    @Shadow @Final private List<ServerData> serverList;

    /** Once the saved servers are loaded, the featured ones are added unless one of them is already there. */
    @Inject(method = "load", at = @At("TAIL"))
    private void citrusDev$addFeatured(CallbackInfo ci) {
        if (serverList.stream().noneMatch(FeaturedServers::isFeatured)) {
            serverList.addAll(FeaturedServers.LIST);
        }
    }
}
