// Stand-in for authlib's YggdrasilAuthenticationService: the mod only names the type.
package com.mojang.authlib.yggdrasil;

public class YggdrasilAuthenticationService {
}
