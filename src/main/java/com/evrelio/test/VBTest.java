/*
 * Boots the game by making a SetupScreen bound to this Game the first screen; disposal is left to
 * Game.
 */
package com.evrelio.test;

import com.badlogic.gdx.Game;
import com.evrelio.screens.SetupScreen;

public class VBTest extends Game {
	
    @Override
    public void create () {
        setScreen(new SetupScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
