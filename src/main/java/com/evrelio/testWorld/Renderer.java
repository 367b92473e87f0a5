/*
 * Draws each frame of the pendulum world through a y-down orthographic camera shared by one
 * SpriteBatch and one ShapeRenderer. render draws only when the World is in READY or RUNNING:
 * frame rate and time, then the cart and pendulum, then the graph area, with a prompt added in
 * READY. drawFps stores the pendulum clock in a field that drawPend then reads to decide whether
 * the rod falls in the blank-out window, so render calls drawFps first. drawGraph and drawFps also
 * have calibration branches for when they are called in that state.
 */
package com.evrelio.testWorld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

public class Renderer {

	private World myWorld;
	private OrthographicCamera cam;
	private ShapeRenderer shapeRenderer;
	private SpriteBatch batcher;
	private int midPointY;
	private int gameHeight;
	private int gameWidth;
	/**
	 * Static, so the last Renderer built replaces the font that every instance draws with.
	 */
	public static BitmapFont font;
	/**
	 * magn and magnt scale the pendulum tip offsets into pixels in drawPend; magnx only copies
	 * World's static scale when the Renderer is built.
	 */
	double magn;
	double magnx;
	double magnt;
	/**
	 * Pendulum time cached by drawFps outside calibration and read by the blank-out test in
	 * drawPend.
	 */
	private double t;

	public Renderer(World world, int gameHeight, int gameWidth,	int midPointY) {

		myWorld = world;
		this.gameHeight = gameHeight;
		this.gameWidth = gameWidth;
		this.setMidPointY(midPointY);
		
		cam = new OrthographicCamera();
		// y-down, so the origin is top-left and larger y values draw lower; the font below is
		// loaded flipped to match.
		cam.setToOrtho(true, gameWidth, gameHeight);
		
		batcher = new SpriteBatch();
		// Attach batcher to camera
		batcher.setProjectionMatrix(cam.combined);
	
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setProjectionMatrix(cam.combined);
		
		magnt = 5000;
		magn = 5000;
		magnx = World.magnx;
		
		font = new BitmapFont(Gdx.files.internal("default.fnt"), true);


	}

	
	public void render(float delta, float runTime) {
		if (myWorld.isReady()) {
			drawFps(delta, runTime);
			drawPend(runTime);
			drawGraph();
			// tend is the run length, so once the pendulum clock reaches it the success prompt
			// replaces the start prompt.
			if(myWorld.getPend().getT()<myWorld.tend)
				drawText("Press 'S' for practice, 'D' for blank-out test...");
			else
				drawText("Succesfull test! Press 'Q' to exit...");

		} else if (myWorld.isRunning()) {
			drawFps(delta, runTime);
			drawPend(runTime);
			drawGraph();
		} 
	}
	
	
	public void drawGraph() {
		// In calibration this sets the graph flag, plots over the whole screen and shows four live
		// readouts. Otherwise the readouts appear only while the graph flag is set, and the plot
		// sits in a 350 by 200 box at (960, 588).
		if(myWorld.isCalibr()){
			myWorld.setGraph(true);
			myWorld.getRes().plotter(shapeRenderer, gameWidth, gameHeight, 0, 0);
			batcher.begin();
			batcher.enableBlending();
			font.setColor(1, 0, 1, 1);
			font.draw(batcher, "position:" + String.format("%f", myWorld.getPend().getX1()), 700, 500);
			font.setColor(1, 0, 0, 1);
			font.draw(batcher, "filtered acc.:" + String.format("%f", myWorld.getPend().getXpp()), 700, 520);
			font.setColor(0, 1, 0, 1);
			font.draw(batcher, "raw acc.:" + String.format("%f", myWorld.getPend().getXpp1()), 700, 540);
			font.setColor(0, 0, 1, 1);
			font.draw(batcher, "combined acc.:" + String.format("%f", myWorld.getPend().getXpp3()), 700, 560);
			batcher.end();
		} else {
			if (myWorld.isGraph()) {
				batcher.begin();
				batcher.enableBlending();
				font.setColor(1, 0, 1, 1);
				font.draw(batcher, "position:" + String.format("%f", myWorld.getPend().getX1()), 960, 508);
				font.setColor(1, 0, 0, 1);
				font.draw(batcher, "pendulum angle:" + String.format("%f", myWorld.getPend().getFi()), 960, 528);
				font.setColor(0, 1, 0, 1);
				font.draw(batcher, "combined acc.:" + String.format("%f", myWorld.getPend().getXpp3()), 960, 548);
				font.setColor(0, 0, 1, 1);
				font.draw(batcher, "raw acc.:" + String.format("%f", myWorld.getPend().getXpp1()), 960, 568);
				batcher.end();
			}
			myWorld.getRes().plotter(shapeRenderer, 350, 200, 960, 588);
			
		}
		if (myWorld.getScreenTest()) {
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(0, 0, 0, 0);
			// Paints a 200-pixel vertical band and a 200-pixel horizontal band that cross at the
			// screen centre.
			shapeRenderer.rect(gameWidth/2 -100, 0 , 200, gameHeight);
			shapeRenderer.rect(0, gameHeight/2 -100, gameWidth, 200);
			shapeRenderer.end();
		}
	}

	
	private void drawText(String txt) {
		batcher.begin();
		batcher.enableBlending();
		font.setColor(1, 1, 1, 1);
		font.draw(batcher, txt, 350, 700);
		batcher.end();
	}
	
	
	public void drawFps(float delta, float runTime) {
        // Frame rate is the reciprocal of the frame time, truncated: delta 0.016 gives 62, and
        // delta 0 gives Integer.MAX_VALUE because the cast clamps infinity.
        final int fps = (int)(1 / delta);
        batcher.begin();
		batcher.enableBlending();
        font.setColor(1, 1, 1, 1);
        font.draw(batcher, String.format("%d", fps) + "FPS", 50, 700);
        batcher.end();
        
        // Calibration shows the screen's run time in black; otherwise the pendulum's own clock is
        // shown in white, which also refreshes the t field.
        if(myWorld.isCalibr()) {
        	batcher.begin();
    		batcher.enableBlending();
    		font.setColor(0, 0, 0, 1);
    		font.draw(batcher, String.format("t: %f [s]", runTime), 50, 50);
    		batcher.end();
        } else {
        	t = myWorld.getPend().getT();
    		batcher.begin();
    		batcher.enableBlending();
    		font.setColor(1, 1, 1, 1);
    		font.draw(batcher, String.format("t: %f [s]", t), 50, 50);
    		batcher.end();	
        }	
	}
	
	
	private void drawPend(float runTime) {
		// The cart is placed at the pendulum offsets from the horizontal middle and 9/10 down the
		// y-down screen, e.g. gameHeight 720 puts its base line at y 648.
		int p11 = myWorld.getPend().getPx1()+(gameWidth/2);
		int p12 = myWorld.getPend().getPy1()+(9*gameHeight/10);
		// The tip x offset is scaled by 5000; the y offset is scaled by 5000/length*0.11, e.g.
		// length 1 gives 550 pixels per unit of Py2.
		int p21 = p11+(int)(magnt*myWorld.getPend().getPx2());
		int p22 = p12+(int)(magn*myWorld.getPend().getPy2()/myWorld.getPend().getLength() * 0.11);
		
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(1, 1, 10f/255f, 1);
		shapeRenderer.rect(p11 - 25, p12 - 10, 50, 20);
		shapeRenderer.end();
		
		// The pendulum rod is hidden during the blank-out interval
		if(!World.isSblankout() || (!(World.getTstart()<=t && t<(World.getTstart()+World.getTlen())))) {
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(0, 0, 0, 1);
			shapeRenderer.rectLine(p11, p12, p21, p22, 5);
			shapeRenderer.end();
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(0, 0, 0, 1);
			shapeRenderer.circle(p21, p22 ,10);
			shapeRenderer.end();
		}
		
	}

	
	public int getMidPointY() {
		return midPointY;
	}

	
	public void setMidPointY(int midPointY) {
		this.midPointY = midPointY;
	}
	
	public int getGameHeight(){
		return gameHeight;
	}
	
	public int getGameWidth(){
		return gameWidth;
	}

}
