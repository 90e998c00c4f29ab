/*
 * Exposes the authentication service through a default method that throws AssertionError unless
 * overridden.
 */
package de.belretia.mixinHelper;

import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;

public interface YggdrasilAuthenticationServiceGetter {
    default YggdrasilAuthenticationService authme$getAuthService() {throw new AssertionError();}
}
