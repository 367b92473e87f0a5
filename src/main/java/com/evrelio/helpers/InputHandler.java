/*
 * Turns libGDX keyboard and mouse events into actions on the shared World, its Pendulum and the
 * serial link, and what a key does depends on whether the World reports the ready, running or
 * calibration state. keyDown mostly just claims a key, and the real action (starting, restarting,
 * going back to the setup screen, exiting) happens in keyUp when the key is released. Before the
 * comm link is closed, the handler runs a short busy-wait, then restarts the World with the static
 * filename set through setFilename. Mouse motion moves the cart, and clicks toggle the screen test
 * flag.
 */
package com.evrelio.helpers;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.evrelio.objects.Pendulum;
import com.evrelio.screens.SetupScreen;
import com.evrelio.testWorld.World;

public class InputHandler implements InputProcessor {
	
	/**
	 * Taken from the World in the constructor, so the World must already hold its pendulum and
	 * comm handler when this handler is built.
	 */
	private Pendulum myPend;
	private World myWorld;
	private CommHandler myComm;
	
 	/**
 	 * Static, so it is shared by every InputHandler and passed to each World.restart call; if
 	 * setFilename was never called, null is passed.
 	 */
 	private static String filename;
	
	//Ratio of screen size to game size
 	private float scaleFactorX;
	private float scaleFactorY;
	/**
	 * GWidth and GHeight hold the game size cut down to whole numbers; GWidth / 2 is where the
	 * cart is put back on restart.
	 */
	private float GWidth, GHeight, posx, posy;
	private Game game;

	public InputHandler(Game g, World world, float screenWdth, float screenHght, float gWidth, float gHeight){
		
		this.myWorld = world;
		this.game = g;
		this.myPend = myWorld.getPend();
		this.myComm = myWorld.getCom();

		// Example: a 1920 px wide window showing a 1360 unit wide game gives 1920 / 1360 ≈ 1.41.
		scaleFactorX = screenWdth / gWidth;
		scaleFactorY = screenHght / gHeight;
		
		GWidth = (int)gWidth;
		GHeight = (int)gHeight;
		
		posx = 0.0f;
		posy = GHeight - 150.0f;
	}
	
	
	/**
	 * Returning true marks the key as handled; the R and S checks act only on release, while O, Q,
	 * P and G act here on press.
	 */
	public boolean keyDown(int keycode) {
		
		if (myWorld.isReady()){
			if ( keycode == Keys.S){
				return true;
			}
		}
		if ( myWorld.isRunning() ){
			if ( keycode == Keys.R ){
				return true;
			}
		}
		
		if ( myWorld.isCalibr() ){
			if ( keycode == Keys.O ){
				if (myWorld.getScreenTest())
					myWorld.setScreenTest(false);
				else
					myWorld.setScreenTest(true);
				return true;
			}
		}
		
		// Q sends "c" in every state, so a Q press-and-release sends it once here and, while
		// running, again in keyUp.
		if ( keycode == Keys.Q ){
			CommHandler.writeData("c");
			return true;
		}
		
		// P and G fall through to return false even though they did act.
		if ( keycode == Keys.P ){
			myPend.setDisturb(true);
			myWorld.getRes().recordDisturb(myPend.getT());
		}
		else if ( keycode == Keys.G ){
			if (!myWorld.isGraph())
				myWorld.setGraph(true);
			else
				myWorld.setGraph(false);
		}
		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Only one branch runs, and ready wins over running, which wins over calibration.
		if ( myWorld.isReady() ) {
			if ( keycode == Keys.S ){
				myWorld.setStart(false);
				myWorld.setCurrentState(World.GameState.RUNNING);
				return true;
			}
			else if ( keycode == Keys.D ){
				myWorld.setCurrentState(World.GameState.RUNNING);
				// Like S this starts the run, but it also sets World's static blank-out flag,
				// which Result.saveResults reads to choose which blanking values it writes.
				World.setSblankout(true);
				return true;
			}
			else if ( keycode == Keys.R ){
				CommHandler.writeData("e");
				// Puts the pendulum back with the cart at half the game width; the World itself is
				// not restarted in this branch.
				myPend.onRestart(0., 0.01, (int)GWidth / 2);
				return true;
			}
			else if ( myWorld.isCalibr() && keycode == Keys.O ){
				myWorld.setScreenTest(false);
				return true;
			}
			else if ( keycode == Keys.Q ){ //switch to SetupScreen
				// Order matters: delay, close the link, restart the World, and only then swap in
				// the new screen.
				Wait();
				myComm.close();
				myWorld.restart(filename);
				game.setScreen(new SetupScreen(game));
				return true;
			}
			else if ( keycode == Keys.ESCAPE ){
				CommHandler.writeData("c");
				Wait();
				myComm.close();
				myWorld.restart(filename);
				Gdx.app.exit();
				return true;
			}
		}
		else if ( myWorld.isRunning() ){
			if ( keycode == Keys.R ){
				CommHandler.writeData("e");
				// Unlike the ready branch, R here restarts the World before it resets the
				// pendulum.
				myWorld.restart(filename);
				myPend.onRestart(0., 0.01, (int)GWidth / 2);
				return true;
			}
			else if ( keycode == Keys.Q ){ //switch to SetupScreen
				CommHandler.writeData("c");
				Wait();
				myComm.close();
				myWorld.restart(filename);
		
				game.setScreen(new SetupScreen(game));
				return true;
			}
			else if ( keycode == Keys.ESCAPE ){
				CommHandler.writeData("c");
				Wait();
				myComm.close();
				myWorld.restart(filename);
				Gdx.app.exit();;
				return true;
			}
		}
		else if ( myWorld.isCalibr() ){
			// In calibration, R restarts the World but leaves the pendulum as it is.
			if ( keycode == Keys.R ){
				CommHandler.writeData("e");
				myWorld.restart(filename);
				return true;
			}
			else if ( keycode == Keys.Q ){ //switch to SetupScreen
				Wait();
				myComm.close();
				myWorld.restart(filename);
				game.setScreen(new SetupScreen(game));
				return true;
			}
			else if ( keycode == Keys.ESCAPE ){
				CommHandler.writeData("c");
				Wait();
				myComm.close();
				myWorld.restart(filename);
				Gdx.app.exit();;
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Converts screen pixels to game units; the converted values are not used after this.
		screenX = scaleX(screenX);
		screenY = scaleY(screenY);
		
		if ( myWorld.isCalibr() ){
			if (myWorld.getScreenTest())
				myWorld.setScreenTest(false);
			else
				myWorld.setScreenTest(true);
		}
		
		
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		screenX = scaleX(screenX);
		screenY = scaleY(screenY);
		// Together with touchDown this keeps the test flag on only while the button is held, when
		// it starts off during calibration.
		if (myWorld.getScreenTest())
			myWorld.setScreenTest(false);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// Gets raw screen coordinates; the flag is true only in the running state.
		if (myWorld.isRunning())
			myPend.cartMove(true,screenX,screenY);
		else if (myWorld.isReady())
			myPend.cartMove(false,screenX,screenY);
		else if ( myWorld.isCalibr() )
			myPend.cartMove(false,screenX,screenY);
		return true;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
	
	// Short busy-wait delay
	private void Wait() {
		 // The delay comes only from 100000 loop passes; aa is never read, and how long it takes
		 // depends on the CPU.
		 int aa = 0; 
			for ( int k = 0; k < 100000; k++ ){
				aa += k^2;
			}
		}
	
	private int scaleX(int screenX) {
		// Truncates toward zero: 1000 / 1.41 gives 709.
		return (int) (screenX / scaleFactorX);
	}

	private int scaleY(int screenY) {
		return (int) (screenY / scaleFactorY);
	}
	
	public static void setFilename(String fileName) {
		// Has to be called before any key that restarts the World is released.
		filename = fileName;
	}

}
