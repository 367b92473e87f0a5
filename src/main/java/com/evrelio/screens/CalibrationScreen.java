/*
 * Runs the calibration view with the libGDX framework. The constructor builds a World, an
 * InputHandler and a Renderer sized to the window. Each frame clears the screen to white, advances
 * the world and then draws the graph and frame rate. On dispose it sends "c" through CommHandler,
 * runs a short busy loop and closes the connection.
 */
package com.evrelio.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.evrelio.helpers.CommHandler;
import com.evrelio.helpers.InputHandler;
import com.evrelio.testWorld.Renderer;
import com.evrelio.testWorld.World;

public class CalibrationScreen implements Screen{

	private World world;
	private CommHandler comm;
	private Renderer renderer;
	private float runTime;
	/**
	 * Static, so each constructed screen overwrites these sizes for every reader.
	 */
	public static float gameWidth;
	public static float gameHeight;
		
	public CalibrationScreen(Game g,CommHandler comm,double[] datas,boolean dir) {
		
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		gameWidth = screenWidth;
		// gameWidth equals screenWidth, so the ratio is 1 and gameHeight equals screenHeight; an
		// 800x480 window gives midpoints 400 and 240.
		gameHeight = screenHeight / (screenWidth / gameWidth);
		int midPointY = (int) (gameHeight / 2);
		int midPointX = (int) (gameWidth / 2);
		
		world = new World(midPointY,midPointX,comm,datas,dir);
		// Replaces the global input processor, so input goes only to this screen's world.
		Gdx.input.setInputProcessor(new InputHandler(g,world,screenWidth,screenHeight,gameWidth,gameHeight));		
		renderer = new Renderer(world, (int) gameHeight, (int) gameWidth, midPointY);
		this.comm=comm;
	}

	@Override
	public void show() {

	}

	@Override
	public void render(float delta) {
		runTime+=delta;
		Gdx.gl.glClearColor(1,1,1,0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The world is updated before drawing, so each frame shows the state just computed.
		world.update(delta, runTime);
		renderer.drawGraph();
		renderer.drawFps(delta,runTime);
		
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {
		
		// Order matters here: write "c", pause, then close comm.
		CommHandler.writeData("c");
		
		Wait();
		comm.close();
		
	}

	// short busy loop before closing the connection
	private void Wait() {
		// The pause is a fixed 10000-iteration loop rather than a timed sleep, so its length
		// depends on the machine.
		int k=0;
    	for(int i=0;i<10000;i++)
    		k=k+(i^2);	
	}
	
}
