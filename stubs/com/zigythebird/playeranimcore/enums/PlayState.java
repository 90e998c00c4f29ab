// Stand-in for the player animation library's PlayState: what an animation state handler answers.
// Only the value the mod uses.
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    STOP
}
