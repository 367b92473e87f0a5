package com.evrelio.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.evrelio.helpers.CommHandler;
import com.evrelio.helpers.InputHandler;
import com.evrelio.testWorld.Renderer;
import com.evrelio.testWorld.World;

/**
 * This screen holds the world and the renderer object and
 * does the game logic.
 *
 */

public class TestScreen implements Screen {
	    private World world; //the world object - stores system states
	    private Renderer renderer; //the renderer object - draws controls and prints
	    private CommHandler comm;
	    private float runTime; //the time explored by the simulator
	    public static float gameWidth; //the window width
	    public static float gameHeight; //the window height
	    public String fn;
	    private boolean cont;

	    /**
	     * The constructor of the window.
	     * @param game		the game handler
	     * @param comm		the communication handler
	     * @param datas		the array collecting the model parameters
	     * @param filname	the filename to save the data to
	     * @param dim		the model that should be used: if true, the 2D model will be used, otherwise the 1D model
	     * @param dir		the axis along which the manipulator should move: if true, movements are performed along the Y axis
	     */
	    public TestScreen(Game game, CommHandler comm,double datas[],String filname, boolean pdcon, boolean con, boolean dim, boolean dir) {
	    	
	        float screenWidth = Gdx.graphics.getWidth();
	        float screenHeight = Gdx.graphics.getHeight();
	        gameWidth = screenWidth;
	        // gameWidth equals screenWidth, so the ratio is 1 and gameHeight equals screenHeight;
	        // a 1024x768 window gives 768.
	        gameHeight = screenHeight / (screenWidth / gameWidth);
	        // The cast truncates, so an odd height of 767 gives midPointY 383.
	        int midPointY = (int) (gameHeight / 2);
	        int midPointX = (int) (gameWidth / 2);

	        fn=filname;
	        world = new World(midPointY,midPointX, datas, comm, pdcon, con, dim, dir); //initialize world with correct parameters
	        // Replaces the setup stage as input processor, so setup widgets stop receiving input
	        // from here on.
	        Gdx.input.setInputProcessor(new InputHandler(game,world, screenWidth, screenHeight, gameWidth, gameHeight));
	        renderer = new Renderer(world, (int) gameHeight, (int) gameWidth, midPointY);
	        // Previous and current positions start equal at the horizontal center, 512 for a 1024
	        // px window.
	        world.getPend().setXprev((int)gameWidth/2); //center the manipulator horizontally
	        world.getPend().setXcur((int)gameWidth/2);
	        this.comm=comm;
	        // The accelerometer flag is kept only to pick the background colour in render.
	        cont=con;

	    }

	    /**
	     * Redraw every frame.
	     * @param delta		time passed since last redraw
	     */
	    @Override
	    public void render(float delta) {
	    	//background color depends on the accelerometer control flag
	    	if(cont){
	    		// Reddish background while accelerometer control is on, the setup blue otherwise.
	    		Gdx.gl.glClearColor(1, 0.6f, 0.6f, 0.4f);
	        	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    	}else{
	    		Gdx.gl.glClearColor(0.6f, 0.6f, 1, 0.4f);
	        	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    	}
	        // runTime starts at 0 and sums frame deltas; the world updates before drawing so each
	        // frame shows the new state.
	        runTime+=delta; //add time step
	        world.update(delta, runTime); //update the system
	        renderer.render(delta, runTime); //redraw
	    }

	    @Override
	    public void resize(int width, int height) {
	    }

	    @Override
	    public void show() {
	    }

	    @Override
	    public void hide() {
	    }

	    @Override
	    public void pause() {
	    }

	    @Override
	    public void resume() {
	    }

	    @Override
	    public void dispose() {//close port
	    	// Sends "c" while the port is still open, then closes it, as the setup screen does.
	    	CommHandler.writeData("c");
			Wait();
	    	comm.close();
	    }

	    private void Wait(){
			int k=0;
			for(int i=0;i<10000;i++){
				k+=i^2;
			}
		}
}
